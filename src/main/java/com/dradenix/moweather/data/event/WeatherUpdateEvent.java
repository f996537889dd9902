package com.dradenix.moweather.data.event;

import com.dradenix.moweather.util.weather.WeatherUpdater;

/**
 * Event bus to notify the page to update
 */
public class WeatherUpdateEvent {
    /**
     * Outcome of a weather update, passed to pages when it is published.
     */
    private WeatherUpdater.Result result;

    public WeatherUpdater.Result getResult() {
        return result;
    }

    public WeatherUpdateEvent(WeatherUpdater.Result result){
        this.result = result;
    }
}
