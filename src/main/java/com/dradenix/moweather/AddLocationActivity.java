package com.dradenix.moweather;

import com.dradenix.moweather.activity.main.AddCityFragmentActivity;

/**
 * The older city list's "add a city": the main version's add-city screen.
 */
public class AddLocationActivity extends AddCityFragmentActivity {
}
