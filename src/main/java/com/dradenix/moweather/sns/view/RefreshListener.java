/*
 * The callback a PullToFreshContainer calls on a long enough pull.
 */
package com.dradenix.moweather.sns.view;

/**
 * Told by PullToFreshContainer when the user pulls its list down far enough and lets go.
 */
public interface RefreshListener {
	void onContainerRefresh();
}
