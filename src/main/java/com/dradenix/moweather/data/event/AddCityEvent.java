package com.dradenix.moweather.data.event;

/**
 * Event bus notifies the page to add cities
 *
 */
public class AddCityEvent {
    /**
     * Position where the city is added, together with its id and name.
     */
    public int position;
    public int cityID;
    public String cityName;

    public AddCityEvent(int position, int cityID, String cityName){
        this.position = position;
        this.cityID = cityID;
        this.cityName = cityName;
    }
}
