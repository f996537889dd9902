/*
 * Declares an empty HttpResponse class in this package, with no fields or methods.
 */
package com.dradenix.moweather.util.http.pb;

public class HttpResponse {
}
