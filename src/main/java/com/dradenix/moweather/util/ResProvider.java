/*
 * Turns raw weather values into text in the units the user has chosen. Each unit setting is read
 * from Gl under a UnitActivity.UnitType name and matched against a symbol string array in the
 * resources. The position of the matching symbol selects the conversion, so the order of those
 * arrays must match the case numbers here. formatUnitValue first fills any missing setting with
 * the first symbol of its array and then converts; getUnitValue supplies the suffix that
 * formatSpeed appends, and the code getters map the same positions to short identifiers.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResProvider {

    /**
     * Sixteen compass labels in clockwise order, starting at north.
     */
    private static final String[] DIRECTIONS = {
            "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"
    };
    private static HashMap<String, String> valueMap = null;
    private static String[] valueArray = null;

    /**
     * str must hold at least one character; the first is upper-cased and the rest is kept as it
     * is.
     */
    public static String capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
    }


    public static String getUnitValue(String unitKey) {
        String unitValue = "";

        // Keys are compared with ==, which compares references, so only the same string instance
        // matches, such as an identical literal passed by a caller; any other key returns an empty
        // string.
        if (unitKey == "unit_degree") {
            unitValue = Gl.getSetting(UnitActivity.UnitType.Temperature.name());
        } else if (unitKey == "unit_distance") {
            unitValue = Gl.getSetting(UnitActivity.UnitType.Length.name());
        } else if (unitKey == "unit_speed") {
            unitValue = Gl.getSetting(UnitActivity.UnitType.Speed.name());
            // Position 0 of the speed symbols is the Beaufort scale, which gets the voice_level
            // string as its suffix. Position 5 gets no suffix, because formatUnitValue already
            // returns a units_hk_description entry for it.
            List<String> unittype = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_speed_symbol));
            if (unittype.get(0).equals(unitValue)) {
                unitValue = Gl.getContext().getResources().getString(R.string.voice_level);
            } else if (unittype.get(5).equals(unitValue)) {
                unitValue = "";
            }
        } else if (unitKey == "unit_pressure") {
            unitValue = Gl.getSetting(UnitActivity.UnitType.Pressure.name());
        }

        return unitValue;
    }

    public static void initUnitDefaults() {

        // Starts at index 1, so the first UnitType constant is never checked or saved here. A null
        // or empty setting is replaced by the first symbol of its array and saved; a constant with
        // no matching branch is saved as an empty string.
        for (int i = 1; i < UnitActivity.UnitType.values().length; i++) {
            String newunitvalue = Gl.getSetting(UnitActivity.UnitType.values()[i].name());
            if (newunitvalue == null || "".equals(newunitvalue)) {
                newunitvalue = "";
                if (i == UnitActivity.UnitType.Temperature.ordinal())
                    newunitvalue = Gl.getContext().getResources().getStringArray(R.array.units_temperature_symbol)[0];
                else if (i == UnitActivity.UnitType.Speed.ordinal())
                    newunitvalue = Gl.getContext().getResources().getStringArray(R.array.units_speed_symbol)[0];
                else if (i == UnitActivity.UnitType.Pressure.ordinal())
                    newunitvalue = Gl.getContext().getResources().getStringArray(R.array.units_pressure_symbol)[0];
                else if (i == UnitActivity.UnitType.Length.ordinal())
                    newunitvalue = Gl.getContext().getResources().getStringArray(R.array.units_length_symbol)[0];

                Gl.saveSetting(UnitActivity.UnitType.values()[i].name(), newunitvalue);
            }
        }
    }

    public static String formatUnitValue(String unitKey, Object unitValueObject) {
        // Gives every unit setting a value before it is looked up; a stored symbol that is not in
        // its array still leaves the result empty.
        initUnitDefaults();

        String unitValue = "";

        if (unitKey == "unit_degree") {
            String unitDegree = Gl.getSetting(UnitActivity.UnitType.Temperature.name());
            List<String> units = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_temperature_symbol));
            if (units.contains(unitDegree)) {
                switch (units.indexOf(unitDegree)) {
                    case 0:        // Unit for Celsius, no calculation needed
                        unitValue += unitValueObject;
                        break;

                    case 1:    // Unit for Fahrenheit
                        // The value must be an Integer in Celsius; 20 gives round(32 + 36.0) = 68.
                        unitValue += Math.round(32 + ((Integer) unitValueObject).intValue() * 1.8f);
                        break;
                }
            }
        } else if (unitKey == "unit_distance") {
            String unitDegree = Gl.getSetting(UnitActivity.UnitType.Length.name());
            List<String> units = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_length_symbol));
            if (units.contains(unitDegree)) {
                switch (units.indexOf(unitDegree)) {
                    case 0:        //Unit for KILOMETER (KM) = 1000 M
                        // Takes integer metres and produces decimal text: 1500 gives 1.5
                        // kilometres; the mile branch divides by 1609.344 without rounding, so
                        // long decimals can appear.
                        unitValue += ((Integer) unitValueObject).intValue() / 1000f;
                        break;

                    case 1:    // Unit for MILE  = 1609.344M
                        unitValue += ((Integer) unitValueObject).intValue() / 1609.344f;
                        break;
                }
            }
        } else if (unitKey == "unit_speed") {
            String unitDegree = Gl.getSetting(UnitActivity.UnitType.Speed.name());
            List<String> units = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_speed_symbol));
            if (units.contains(unitDegree)) {
                // Speed must arrive as a Double in metres per second, while the other unit keys
                // cast to Integer; passing the wrong boxed type throws ClassCastException.
                double speed = ((Double) unitValueObject).doubleValue();

                switch (units.indexOf(unitDegree)) {
                    case 0:        //Beaufort scale
                        // Bands are tested in rising order against float thresholds: 9.0 falls
                        // between 8.0 and 10.8 and gives level 5, and 56.1 or more gives 17. The
                        // final else is reached only for NaN, because every comparison with NaN is
                        // false.
                        if (speed < 0.3f) {
                            unitValue += 0;
                        } else if (speed >= 0.3f && speed < 1.6f) {
                            unitValue += 1;
                        } else if (speed >= 1.6f && speed < 3.4f) {
                            unitValue += 2;
                        } else if (speed >= 3.4f && speed < 5.5f) {
                            unitValue += 3;
                        } else if (speed >= 5.5f && speed < 8.0f) {
                            unitValue += 4;
                        } else if (speed >= 8.0f && speed < 10.8f) {
                            unitValue += 5;
                        } else if (speed >= 10.8f && speed < 13.9f) {
                            unitValue += 6;
                        } else if (speed >= 13.9f && speed < 17.2f) {
                            unitValue += 7;
                        } else if (speed >= 17.2f && speed < 20.8f) {
                            unitValue += 8;
                        } else if (speed >= 20.8f && speed < 24.5f) {
                            unitValue += 9;
                        } else if (speed >= 24.5f && speed < 28.5f) {
                            unitValue += 10;
                        } else if (speed >= 28.5f && speed < 32.7f) {
                            unitValue += 11;
                        } else if (speed >= 32.7f && speed < 37.0f) {
                            unitValue += 12;
                        } else if (speed >= 37.0f && speed < 41.5f) {
                            unitValue += 13;
                        } else if (speed >= 41.5f && speed < 46.2f) {
                            unitValue += 14;
                        } else if (speed >= 46.2f && speed < 51.0f) {
                            unitValue += 15;
                        } else if (speed >= 51.0f && speed < 56.1f) {
                            unitValue += 16;
                        } else if (speed >= 56.1f) {
                            unitValue += 17;
                        } else {
                            unitValue += 0;
                        }
                        break;

                    case 1:    // Unit for Kilometer per hour
                        // Rounds to one decimal: 5.0 m/s times 3.6 gives 18.0 km/h.
                        unitValue += Math.round(speed * 3.6f * 10) / 10f;
                        break;

                    case 2:    // Unit for Miles per hour
                        // Converts to miles per hour with one decimal: 10 m/s gives 36000 /
                        // 1609.344 = 22.37, shown as 22.4.
                        unitValue += Math.round(speed * 3600d / 1609.343994140625d * 10) / 10f;
                        break;

                    case 3:    // Unit for Meters per Second
                        unitValue += Math.round(speed * 10) / 10f;
                        break;

                    case 4:    // Unit for Knots
                        // Uses a nautical mile of 1852 m: 10 m/s gives 19.44 knots, shown as 19.4.
                        unitValue += Math.round(speed * 3600d / 1852d * 10) / 10f;
                        break;

                    case 5:    // Unit for Hong Kong Observation Table
                        // The bands use whole km/h after rounding: 10 m/s is 36 km/h and picks
                        // hk[3]; the description array needs at least eight entries.
                        long realSpeed = Math.round(speed * 3.6f);
                        String[] hk = Gl.getContext().getResources().getStringArray(R.array.units_hk_description);
                        if (realSpeed < 2) {
                            unitValue += hk[0];
                        } else if (realSpeed >= 2 && realSpeed < 13) {
                            unitValue += hk[1];
                        } else if (realSpeed >= 13 && realSpeed < 31) {
                            unitValue += hk[2];
                        } else if (realSpeed >= 31 && realSpeed < 41) {
                            unitValue += hk[3];
                        } else if (realSpeed >= 41 && realSpeed < 63) {
                            unitValue += hk[4];
                        } else if (realSpeed >= 63 && realSpeed < 88) {
                            unitValue += hk[5];
                        } else if (realSpeed >= 88 && realSpeed < 118) {
                            unitValue += hk[6];
                        } else if (realSpeed >= 118) {
                            unitValue += hk[7];
                        }
                        break;
                }
            }
        } else if (unitKey == "unit_pressure") {

            String unitDegree = Gl.getSetting(UnitActivity.UnitType.Pressure.name());
            List<String> units = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_pressure_symbol));
            if (units.contains(unitDegree)) {
                switch (units.indexOf(unitDegree)) {
                    case 0:    // Unit for Hectopascal
                        unitValue += unitValueObject;
                        break;

                    case 1:   // Unit for Mm Hg
                        // Integer hectopascals are divided and rounded to whole numbers: 1013
                        // gives 760 here, and 30 in the inches branch below.
                        unitValue += Math.round(((Integer) unitValueObject).intValue() / 1.333f);
                        break;

                    case 2:    // Unit for Inches Hg
                        unitValue += Math.round(((Integer) unitValueObject).intValue() / 33.864f);
                        break;

                    case 3:    // Unit for Millibars
                        unitValue += unitValueObject;
                        break;

                }
            }
        }

        return unitValue;
    }

    public static String getTemperatureUnitCode() {
        String unitCode = "";

        // A symbol that is not in the array keeps index 0 and gives c; every position other than 0
        // gives f.
        String unitType = Gl.getSetting(UnitActivity.UnitType.Temperature.name());
        MojiLog.debug("tl", "unitDegree = " + unitType);


        List<String> unitTypes = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_temperature_symbol));
        int index = 0;
        if (unitTypes.contains(unitType))
            index = unitTypes.indexOf(unitType);

        switch (index) {
            case 0:
                unitCode = "c";
                break;

            default:
                unitCode = "f";
                break;
        }

        return unitCode;
    }

    public static String getSpeedUnitCode() {
        String unitCode = "";

        String unitType = Gl.getSetting(UnitActivity.UnitType.Speed.name());
        MojiLog.debug("tl", "unitSpeed = " + unitType);


        // An unknown setting falls back to position 0 and so to beau; the default branch is taken
        // only for positions beyond 5.
        List<String> unitTypes = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_speed_symbol));
        int index = 0;
        if (unitTypes.contains(unitType))
            index = unitTypes.indexOf(unitType);

        switch (index) {
            case 0:    //Beaufort scale
                unitCode = "beau";
                break;

            case 1:    // Unit for Kilometer per hour
                unitCode = "kmh";
                break;

            case 2:    // Unit for Miles per hour
                unitCode = "mph";
                break;

            case 3:    // Unit for Meters per Second
                unitCode = "ms";
                break;

            case 4:    // Unit for Knots
                unitCode = "knot";
                break;

            case 5:    // Unit for Hong Kong Observation Table
                unitCode = "hk";
                break;

            default:
                unitCode = "ms";
                break;
        }

        return unitCode;
    }

    public static String formatSpeed(String tag, double value) {
        String unitKey = Gl.getSetting(UnitActivity.UnitType.Speed.name());

        List<String> unittype = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_speed_symbol));
        if (unittype.contains(unitKey)) {
            // For the Beaufort scale the numeric value is ignored and the caller's tag text gets
            // the suffix, while an empty tag gives an empty string. Other units convert the value
            // through formatUnitValue, which also fills missing settings, and then append
            // getUnitValue's suffix.
            if (unittype.indexOf(unitKey) == 0) {
                return Util.isEmpty(tag) ? "" : tag + getUnitValue("unit_speed");
            } else
                return
                        formatUnitValue("unit_speed", Double.valueOf(value)) + getUnitValue("unit_speed");
        } else
            return "";
    }


    public static String formatTemperature(int value) {
        String unitDegree = Gl.getSetting(UnitActivity.UnitType.Temperature.name());
        List<String> units = Arrays.asList(Gl.getContext().getResources().getStringArray(R.array.units_temperature_symbol));

        // Unlike formatUnitValue, this method does not fill missing settings, so an unset or
        // unknown temperature unit gives an empty string; otherwise the stored symbol is appended,
        // as in 68 followed by the Fahrenheit symbol for an input of 20.
        String temperature = "";
        if (units.contains(unitDegree)) {
            switch (units.indexOf(unitDegree)) {
                case 0:        // Unit for Celsius, no calculation needed
                    temperature = value + unitDegree;
                    break;

                case 1:    // Unit for Fahrenheit
                    temperature = Math.round(32 + (Integer.valueOf(value)) * 1.8f) + unitDegree;
                    break;
            }
        }
        return temperature;
    }

}
