/*
 * Declares an empty RemoteUtil class with no fields or methods.
 */
package com.dradenix.moweather.util.http.pb;

public class RemoteUtil {
}
