package com.dradenix.moweather.data.event;

/**
 * Event bus notifies the page to toggle the city
 *
 */
public class ChangeCityEvent {
    /**
     * Index of the city to switch to.
     */
    public int position;
    public ChangeCityEvent(int position){
        this.position = position;
    }
}
