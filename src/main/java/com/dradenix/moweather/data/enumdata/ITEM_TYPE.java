package com.dradenix.moweather.data.enumdata;

/**
 * Custom list item，Including titles and item
 */

public enum ITEM_TYPE {
    /**
     * Kinds of rows a sectioned list can show.
     */
    SECTION_DIV, SECTION_CITY, SECTION_AIRNUT,
}
