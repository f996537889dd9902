/*
 * Holds one process-wide static list of URL strings, empty at start.
 */
package com.dradenix.moweather.util;

import java.util.ArrayList;

public class TaskBarDownloader {
	static public ArrayList<String> taskBarUrls = new ArrayList<String>();
}
