/*
 * Adds nothing; behaviour comes from the KIND argument that PersonalMsgFragment reads.
 */
package com.dradenix.moweather.sns.message;

public class MsgCommentFragment extends PersonalMsgFragment {
}
