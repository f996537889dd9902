/*
 * Runs once per process, first setting up the global context holder and then the shared image
 * loader with its default configuration.
 */
package com.dradenix.moweather;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口
 * <p>
 * Hands the Application context to {@link Gl} before any screen, service or receiver runs, and
 * sets up the image loader that the screens' displayImage calls use.
 */
public class MojiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Gl.init(this);
        // The isInited check means the singleton is configured only the first time, and later
        // calls leave it untouched.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }
}
