/*
 * Wraps a public list of SkinConsumRecord that starts empty.
 */
package com.dradenix.moweather.data.skin;

import java.util.ArrayList;
import java.util.List;

public class SkinConsumRecords {

	public List<SkinConsumRecord> skinConsumRecords = new ArrayList<SkinConsumRecord>();
}
