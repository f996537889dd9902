/*
 * Plain holder with a single flag that starts as false.
 */
package com.dradenix.moweather.data;

public class Blog{
	public boolean shareTypeExist = false;
}
