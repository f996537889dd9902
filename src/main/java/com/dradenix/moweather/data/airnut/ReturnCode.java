/*
 * Holds two public fields, an int c and a String p, with no methods.
 */
package com.dradenix.moweather.data.airnut;

public class ReturnCode {
	public int c;
	public String p;
}
