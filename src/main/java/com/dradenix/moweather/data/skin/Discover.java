/*
 * An empty class with no fields or methods beyond the default constructor.
 */
package com.dradenix.moweather.data.skin;

public class Discover {

}
