/*
 * Four button states in a fixed order, since showState compares their ordinals 0 to 3.
 */
package com.dradenix.moweather.sns.friend;

/**
 * Follow-button state of a user row; the ordinal is passed to showState.
 */
public enum AttentionState {
	MySelf, AddAttention, EachotherAttention, CancleAttention
}
