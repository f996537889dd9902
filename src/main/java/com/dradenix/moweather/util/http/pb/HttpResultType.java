/*
 * Defines exactly two constants, STRING and BYTES, and nothing else.
 */
package com.dradenix.moweather.util.http.pb;

public enum HttpResultType {
	STRING, BYTES;
}
