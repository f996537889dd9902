/*
 * Nine alignment choices, each pairing a horizontal side with a vertical one.
 */
package com.dradenix.moweather.data.enumdata;

/**
 * UI对齐方式
 */

public enum ALIGN_TYPE {
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM,
}
