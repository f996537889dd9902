/*
 * Stores the app's city slots as one process-wide array, which slots() creates lazily from the
 * slot file and each city's file. Those files are rewritten whenever a slot changes. Public
 * methods synchronize on the class and go through slots(), so the first call of any of them
 * triggers the load. Every change writes the affected city file and then the slot file. Files are
 * read or written only when Gl.getAppContext() returns a context; without one, reads yield empty
 * slots and writes are skipped.
 */
package com.dradenix.moweather.data.weather;

import android.content.Context;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 城市天气数据.
 * The nine city slots (index 0 to 8), kept in memory and saved in the app's files dir so they
 * survive a restart: "weather_slots.ser" holds the city id and name of each slot,
 * "city_<cityId>.ser" the whole CityWeatherInfo of that city. The files are read on first use.
 * A slot is set when its show type is not ST_NOSET and its city id is not 0; set slots are kept
 * at the lowest indexes.
 */
public class WeatherData {

    private static final String TAG = "WeatherData";
    private static final int SLOT_COUNT = 9;
    private static final String SLOTS_FILE = "weather_slots.ser";

    /** Version record, splash screens and festivals of the last weather reply that had them. */
    public static VersionData versionData;
    public static SplashData splashData;
    public static FestivalData festivalData;

    /**
     * Null until the first slots() call; afterwards it always holds SLOT_COUNT non-null entries,
     * with empty slots as fresh CityWeatherInfo objects.
     */
    private static CityWeatherInfo[] cities;

    /**
     * The city in slot index, never null for 0 to 8; null for any other index.
     */
    public static synchronized CityWeatherInfo getCityInfo(int index) {
        if (index < 0 || index >= SLOT_COUNT) {
            return null;
        }
        return slots()[index];
    }

    public static CityWeatherInfo getCurrentCityInfo() {
        return getCityInfo(Gl.getCurrentCityIndex());
    }

    /**
     * Puts info into slot index and saves it.
     */
    public static synchronized void setCityInfo(int index, CityWeatherInfo info) {
        // index must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException here, unlike
        // getCityInfo, which returns null.
        slots()[index] = info;
        save(index);
    }

    /**
     * Empties slot index. The weather file of the city that was there stays until removeSerFile.
     */
    public static synchronized void createCityInfo(int index) {
        // Only the slot file is rewritten, and it now records id 0 for this index.
        slots()[index] = new CityWeatherInfo();
        saveSlots();
    }

    /**
     * Deletes the saved weather of a city that is no longer in any slot.
     */
    public static void removeSerFile(int cityId) {
        Context context = Gl.getAppContext();
        if (context != null) {
            // Not synchronized and does not touch the slots; the result of delete is ignored, so a
            // missing file is not an error.
            new File(context.getFilesDir(), cityFile(cityId)).delete();
        }
    }

    public static synchronized int getCityCount() {
        int count = 0;
        for (CityWeatherInfo info : slots()) {
            if (isSet(info)) {
                count++;
            }
        }
        return count;
    }

    public static boolean isSetCity() {
        return getCityCount() > 0;
    }

    /**
     * True when there is another city to switch to.
     */
    public static boolean hasMoreCity() {
        return getCityCount() > 1;
    }

    public static int getCurrentCityID() {
        CityWeatherInfo info = getCurrentCityInfo();
        // Returns the stored id, so the located city gives -99 rather than the id that getCityID
        // resolves.
        return info == null ? 0 : info.m_cityID;
    }

    /**
     * Names of the set cities, in slot order.
     */
    public static synchronized ArrayList<String> getAvailableCityNameList() {
        ArrayList<String> names = new ArrayList<String>();
        for (CityWeatherInfo info : slots()) {
            if (isSet(info)) {
                names.add(info.mCityName);
            }
        }
        return names;
    }

    /**
     * Marks every set city for a fresh update, e.g. after the units or the language changed.
     */
    public static synchronized void needCityInfoUpdate() {
        CityWeatherInfo[] all = slots();
        for (int i = 0; i < all.length; i++) {
            if (isSet(all[i])) {
                all[i].forceUpdate = true;
                // Each set city's file is rewritten together with the slot file, so the flag
                // survives a restart.
                save(i);
            }
        }
    }

    private static boolean isSet(CityWeatherInfo info) {
        // Both conditions are needed: a slot with a show type but id 0, or with an id but
        // ST_NOSET, counts as empty and is neither counted, named nor saved.
        return info.mShowType != CityWeatherInfo.ShowType.ST_NOSET && info.m_cityID != 0;
    }

    private static String cityFile(int cityId) {
        return "city_" + cityId + ".ser";
    }

    private static CityWeatherInfo[] slots() {
        // Built once per process; the saved ids and names are arrays parallel to the slots.
        if (cities == null) {
            cities = new CityWeatherInfo[SLOT_COUNT];
            int[] ids = new int[SLOT_COUNT];
            String[] names = new String[SLOT_COUNT];
            Object saved = read(SLOTS_FILE);
            // A missing or unreadable slot file leaves all ids at 0, so every slot starts empty.
            if (saved instanceof Object[]) {
                ids = (int[]) ((Object[]) saved)[0];
                names = (String[]) ((Object[]) saved)[1];
            }
            for (int i = 0; i < SLOT_COUNT; i++) {
                CityWeatherInfo info = null;
                // Example: with saved ids {123, 0, ...}, slot 0 loads city_123.ser and slot 1 gets
                // an empty CityWeatherInfo.
                if (ids[i] != 0) {
                    Object city = read(cityFile(ids[i]));
                    if (city instanceof CityWeatherInfo) {
                        info = (CityWeatherInfo) city;
                    } else {
                        // the weather file is lost: keep the city and fetch its weather again
                        info = new CityWeatherInfo();
                        info.m_cityID = ids[i];
                        info.mCityName = names[i];
                        info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
                    }
                }
                cities[i] = info != null ? info : new CityWeatherInfo();
            }
        }
        return cities;
    }

    private static void save(int index) {
        CityWeatherInfo info = slots()[index];
        // An empty slot has no city file to write, and its old file, if any, is left alone.
        if (isSet(info)) {
            write(cityFile(info.m_cityID), info);
        }
        saveSlots();
    }

    private static void saveSlots() {
        // Unset indexes stay at id 0 with a null name, which slots() reads back as empty.
        int[] ids = new int[SLOT_COUNT];
        String[] names = new String[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            CityWeatherInfo info = slots()[i];
            if (isSet(info)) {
                ids[i] = info.m_cityID;
                names[i] = info.mCityName;
            }
        }
        write(SLOTS_FILE, new Object[]{ids, names});
    }

    private static Object read(String name) {
        Context context = Gl.getAppContext();
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Any failure, including a class that no longer matches the saved data, is logged and
            // read as absent.
            return in.readObject();
        } catch (Exception e) {
            MojiLog.error(TAG, "read " + name, e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // nothing left to do
            }
        }
    }

    /**
     * Writes to a temporary file first, so a crash never leaves half a file behind.
     */
    private static void write(String name, Object value) {
        Context context = Gl.getAppContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), name);
        File tmp = new File(context.getFilesDir(), name + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(value);
            // Closed before renaming so the data is flushed first; setting out to null keeps
            // finally from closing it twice.
            out.close();
            out = null;
            // Reached only after a complete write, so on any earlier failure the previous file
            // stays untouched and only the temporary file may remain.
            if (!tmp.renameTo(file)) {
                MojiLog.error(TAG, "cannot rename " + tmp);
            }
        } catch (Exception e) {
            MojiLog.error(TAG, "write " + name, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // nothing left to do
            }
        }
    }
}
