/*
 * Keeps a list of weather domains, each with a score clamped to 0..3 that is also handed to Gl.
 * sortDomains orders the list so higher scores come first.
 */
package com.dradenix.moweather.data;

import com.dradenix.moweather.Gl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PushInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public class WeatherDomain implements Serializable {

		public String domain;
		public int score;

		/**
		 * The score is clamped before it is stored: setScore(5) keeps 3 and setScore(-2) keeps 0.
		 * The domain is read at call time and passed along, so set it first.
		 */
		public void setScore(int score) {

			if (score > 3)
				score = 3;
			else if (score < 0)
				score = 0;

			this.score = score;
			Gl.saveDomainScore(domain, this.score);

		}
	}

	public WeatherDomain createWeatherDomain() {
		return new WeatherDomain();
	}

	public ArrayList<WeatherDomain> weatherDomains;

	public String defaultDemain;

	public PushInfo() {
		weatherDomains = new ArrayList<PushInfo.WeatherDomain>();
	}

	class ComparatorDomain implements Comparator<WeatherDomain> {

		@Override
		public int compare(WeatherDomain object1, WeatherDomain object2) {
			// Returning 1 when object1 scores lower places it later, so scores 1, 3, 2 sort to 3,
			// 2, 1.
			if (object1.score < object2.score)
				return 1;
			else
				return -1;
		}
	}

	public void sortDomains() {
		if (!weatherDomains.isEmpty()) {
			ComparatorDomain comparator = new ComparatorDomain();
			Collections.sort(weatherDomains, comparator);
		}
	}
}
