/*
 * An empty class with no fields or methods beyond the default constructor.
 */
package com.dradenix.moweather.data.liveview;

public class PersonalMsg {

}
