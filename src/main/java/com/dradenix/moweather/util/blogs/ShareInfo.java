/*
 * An empty class with no fields or methods, so its instances carry no state.
 */
package com.dradenix.moweather.util.blogs;

public class ShareInfo {
}
