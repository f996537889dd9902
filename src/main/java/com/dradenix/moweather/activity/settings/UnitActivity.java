/*
 * Lets the user choose temperature, wind-speed and pressure units from three radio groups, and
 * stores them only when the title-bar button is pressed. The base activity's hooks fill the
 * fields. onPreInit reads the stored units and locale and allocates the button array, which
 * initViews then fills before restoring the stored choice. initListeners keeps the unit fields in
 * step with taps, and initData loads the unit symbol arrays. Each unit is an int that is also its
 * button's index in unitButtons: 0–1 temperature, 2–7 wind, 8–11 pressure. The click handler saves
 * the units, flags city info for update, posts a CloseEvent and finishes.
 */
package com.dradenix.moweather.activity.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.CloseEvent;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class UnitActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Pending selections, not yet persisted; each value equals the index of its RadioButton in
     * unitButtons, so temperature is 0–1, wind 2–7 and pressure 8–11.
     */
    private int temperatureUnit;
    private int windUnit;
    private int pressureUnit;

    private RadioGroup temperatureGroup;
    private RadioGroup windGroup;
    private RadioGroup pressureGroup;
    /**
     * Fixed order that the unit codes rely on; reordering the assignments in initViews changes
     * which unit each code means.
     */
    private RadioButton[] unitButtons;
    private LinearLayout contentLayout;
    private Button titleButton;

    /**
     * Loaded in initData; saveUnits indexes them by unit code minus the group's first code.
     */
    private String[] temperatureSymbols;
    private String[] speedSymbols;
    private String[] pressureSymbols;

    /**
     * Region and locale decide whether the last wind option (index 7) is shown.
     */
    private int region;
    private String language;
    private String country;
    private int titleColor;
    private int textColor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostInit()
    {
        // The button inflated here is the only control that commits the chosen units.
        View menu = LayoutInflater.from(this).inflate(R.layout.change_setting_title, null);
        titleButton = (Button)menu.findViewById(R.id.change_setting_title_btn);
        titleButton.setOnClickListener(this);
        initTitleBar();
        addToTitleBar(menu);
        titleNameView.setText(R.string.setting_units_setup);
    }

    @Override
    protected void onPreInit()
    {
        // Twelve slots cover every unit code; the array must exist before initViews assigns into
        // it.
        unitButtons = new RadioButton[12];
        region = Gl.getRegion();
        Locale locale = getResources().getConfiguration().locale;
        language = locale.getLanguage();
        country = locale.getCountry();
        titleColor = ResUtil.getColorById(R.color.setting_item_title);
        textColor =  ResUtil.getColorById(R.color.setting_text);
        temperatureUnit = Gl.getTemperatureUnit();
        windUnit = Gl.getWindUnit();
        pressureUnit = Gl.getPressureUnit();
    }

    @Override
    protected void initAttributes()
    {
        setContentView(R.layout.layout_unit);
    }

    @Override
    protected void initViews()
    {
        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        temperatureGroup = (RadioGroup)findViewById(R.id.unit_rg_temp);
        windGroup = (RadioGroup)findViewById(R.id.unit_rg_wind);
        pressureGroup = (RadioGroup)findViewById(R.id.unit_rg_pressure);
        unitButtons[0] = (RadioButton)findViewById(R.id.unit_rg_temp_centigrade);
        unitButtons[1] = (RadioButton)findViewById(R.id.unit_rg_temp_f);

        unitButtons[2] = (RadioButton)findViewById(R.id.unit_rg_wind_beau);
        unitButtons[3] = (RadioButton)findViewById(R.id.unit_rg_wind_km);
        unitButtons[4] = (RadioButton)findViewById(R.id.unit_rg_wind_mile);
        unitButtons[5] = (RadioButton)findViewById(R.id.unit_rg_wind_meter);
        unitButtons[6] = (RadioButton)findViewById(R.id.unit_rg_wind_kt);
        unitButtons[7] = (RadioButton)findViewById(R.id.unit_rg_wind_hk);

        unitButtons[8] = (RadioButton)findViewById(R.id.unit_rg_pressure_hPa);
        unitButtons[9] = (RadioButton)findViewById(R.id.unit_rg_pressure_mmHg);
        unitButtons[10] = (RadioButton)findViewById(R.id.unit_rg_pressure_inHg);
        unitButtons[11] = (RadioButton)findViewById(R.id.unit_rg_pressure_mbar);
        // Because && binds tighter than ||, button 7 is shown when region is 3 whatever the
        // locale, or when the locale is zh with country HK whatever the region. For example,
        // region 3 with en_US shows it. Otherwise its visibility is left as the layout sets it.
        if (region == 3 || language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("HK"))
        {
            unitButtons[7].setVisibility(View.VISIBLE);
        }

        // Checks one button per group, so each group starts on the stored unit.
        restoreSelection();
    }

    @Override
    protected void initListeners()
    {
        temperatureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // If the id matches neither branch, such as -1 after a group is cleared, the
                // previous value is kept but is still reported.
                if (checkedId == R.id.unit_rg_temp_centigrade)
                {
                    temperatureUnit = 0;
                }
                else if (checkedId == R.id.unit_rg_temp_f)
                {
                    temperatureUnit = 1;
                }
                StatUtil.reportTagWithValue(STAT_TAG.set_unit_click, "" + temperatureUnit);
            }
        });

        windGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.unit_rg_wind_beau)
                {
                    // Wind codes start at 2 to match their unitButtons indices; saveUnits
                    // subtracts 2 to index speedSymbols.
                    windUnit = 2;
                }
                else if (checkedId == R.id.unit_rg_wind_km)
                {
                    windUnit = 3;
                }
                else if (checkedId == R.id.unit_rg_wind_mile)
                {
                    windUnit = 4;
                }
                else if (checkedId == R.id.unit_rg_wind_meter)
                {
                    windUnit = 5;
                }
                else if (checkedId == R.id.unit_rg_wind_kt)
                {
                    windUnit = 6;
                }
                else if (checkedId == R.id.unit_rg_wind_hk)
                {
                    windUnit = 7;
                }
                StatUtil.reportTagWithValue(STAT_TAG.set_unit_click, "" + windUnit);
            }
        });

        pressureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.unit_rg_pressure_hPa)
                {
                    // Pressure codes start at 8 to match their unitButtons indices; saveUnits
                    // subtracts 8 to index pressureSymbols.
                    pressureUnit = 8;
                }
                else if (checkedId == R.id.unit_rg_pressure_mmHg)
                {
                    pressureUnit = 9;
                }
                else if (checkedId == R.id.unit_rg_pressure_inHg)
                {
                    pressureUnit = 10;
                }
                else if (checkedId == R.id.unit_rg_pressure_mbar)
                {
                    pressureUnit = 11;
                }
                StatUtil.reportTagWithValue(STAT_TAG.set_unit_click, "" + pressureUnit);
            }
        });

    }

    @Override
    protected void initData()
    {
        // The arrays must follow the button order and hold at least 2 temperature, 6 speed and 4
        // pressure entries, or saveUnits throws ArrayIndexOutOfBoundsException.
        temperatureSymbols = getResources().getStringArray(R.array.units_temperature_symbol);
        speedSymbols = getResources().getStringArray(R.array.units_speed_symbol);
        pressureSymbols = getResources().getStringArray(R.array.units_pressure_symbol);

        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks for which Util.canClick returns false are ignored entirely, so nothing is saved.
        if (!Util.canClick())
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.change_setting_title_btn:
               // Saving comes before the update flag and the CloseEvent, so anything reacting to
               // them reads the new units from Gl.
               saveUnits();
               Toast.makeText(this, R.string.my_setting_units_changing, Toast.LENGTH_SHORT).show();
                WeatherData.needCityInfoUpdate();
                CloseEvent event = new CloseEvent();
                EventBus.getDefault().post(event);

                finish();
                break;
        }
    }

    private void restoreSelection()
    {
        // Reloads from Gl rather than using the onPreInit values, so any unsaved selection is
        // discarded.
        temperatureUnit = Gl.getTemperatureUnit();
        windUnit = Gl.getWindUnit();
        pressureUnit = Gl.getPressureUnit();

        // unit values double as indices into unitButtons
        unitButtons[temperatureUnit].setChecked(true);
        unitButtons[windUnit].setChecked(true);
        unitButtons[pressureUnit].setChecked(true);
    }

    private void saveUnits()
    {
        // Symbol and code are stored together. For example, windUnit 4 stores speedSymbols[2] and
        // pressureUnit 10 stores pressureSymbols[2]; temperature needs no offset because its codes
        // start at 0.
        Gl.saveUnitSymbol(UnitType.Temperature.name(), temperatureSymbols[temperatureUnit]);
        Gl.saveUnitSymbol(UnitType.Speed.name(), speedSymbols[windUnit - 2]);
        Gl.saveUnitSymbol(UnitType.Pressure.name(), pressureSymbols[pressureUnit - 8]);
        Gl.setTemperatureUnit(temperatureUnit);
        Gl.setWindUnit(windUnit);
        Gl.setPressureUnit(pressureUnit);
    }

    /**
     * Constant names are used as the storage keys for the unit symbols, so renaming Temperature,
     * Speed or Pressure changes the key. Setting and Length are not used in this class.
     */
    public static enum UnitType
    {
        Setting,
        Temperature,
        Speed,
        Pressure,
        Length
    }
}
