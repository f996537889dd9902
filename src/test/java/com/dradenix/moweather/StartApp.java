package com.dradenix.moweather;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dradenix.moweather.activity.main.AddCityFirstRunActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README): starts the stand-in server, launches CSplashScreen as Android's
 * launcher would, follows every screen the app starts, and writes target/screens/NN-Activity.png
 * with one line per screen of the texts it shows. On the first run it picks a city by typing
 * its name (-Dcity=..., default Shanghai) into the search, as a user would; a second launch then
 * goes to the main screen. Not in the default test set: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        StubServer.start();
        run(System.getProperty("city", "Shanghai"));
        System.out.println("== second launch");
        run(null);
    }

    private void run(String city) throws Exception {
        Intent next = AppRunner.launcherIntent();
        for (int i = 0; next != null && i < 8; i++) {
            Activity activity = AppRunner.launch(next);
            if (activity instanceof AddCityFirstRunActivity && city != null) {
                show(activity);
                EditText search = (EditText) activity.findViewById(R.id.EditText01);
                search.setText(city);
                final GridView grid = (GridView) activity.findViewById(R.id.GridDefaultCity);
                AppRunner.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10000);
                show(activity);
                grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
                AppRunner.idle(500);
            } else {
                AppRunner.idle(3000);
            }
            show(activity);
            next = AppRunner.nextStarted();
        }
    }

    private void show(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        AppRunner.screenshot(activity, name);
        System.out.println("SCREEN " + name + ": " + String.join(" | ", AppRunner.texts(activity.getWindow().getDecorView())));
    }
}
