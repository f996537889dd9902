/*
 * Plain record pairing a numeric id with a name and a phone number.
 */
package com.dradenix.moweather.data;

public class Contact {
	public int id;
	public String name;
	public String phoneNumber;
}
