package com.dradenix.moweather;

public final class BuildConfig {
}
