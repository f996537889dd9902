/*
 * Reuses the free-rank listing, with rankType set to 1 before the parent's onCreate.
 */
package com.dradenix.moweather.activity.skinshop;

import android.os.Bundle;

public class SkinPayRankFragment extends SkinFreeRankFragment {	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.rankType = 1;
		super.onCreate(savedInstanceState);
	}
}
