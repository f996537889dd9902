/*
 * Creates one HttpProtocolHandler eagerly and keeps it in a private static field.
 */
package com.dradenix.moweather.util.http.pb;

public class HttpProtocolHandler {
	private static HttpProtocolHandler instance = new HttpProtocolHandler();
}
