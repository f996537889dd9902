/*
 * Toggles following for one photographer. doInBackground reads the user at the given grid
 * position, flips isAttention for the request and calls code(). onPostExecute shows the outcome
 * with toast() and, only on rc code 0, stores the new state and refreshes the grid. code() and
 * toast() are static, so PersonalTabActivity reuses them.
 */
package com.dradenix.moweather.sns;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.data.liveview.PersonalAttention;
import com.dradenix.net.api.ApiClient;

import org.json.JSONObject;

/**
 * Follows, or unfollows when already followed, the photographer at a position of
 * PhotoGrapherActivity's grid.
 */
public class FollowTask extends AsyncTask<Integer, Void, Integer> {
    private static final String TAG = FollowTask.class.getSimpleName();
    private final PhotoGrapherActivity activity;
    private PersonalAttention user;
    private boolean follow;

    public FollowTask(PhotoGrapherActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // The list is read off the main thread, so the position must still be valid when the task
        // runs.
        user = activity.mPhotos.get(params[0]);
        follow = !user.isAttention;
        return code(follow, user.snsId, user.userId);
    }

    @Override
    protected void onPostExecute(Integer code) {
        toast(activity, code, follow);
        if (code == 0) {
            // The flag flips only after the server agreed, so a failure leaves the grid as it was.
            user.isAttention = follow;
            activity.mGridAdapter.notifyDataSetChanged();
        }
    }

    /** Sends a follow (or unfollow) of the comma lists; the answer's rc code, -1 = no answer. */
    public static int code(boolean follow, String snsIds, String userIds) {
        try {
            String body = follow ? ApiClient.getInstance().follow(snsIds, userIds)
                    : ApiClient.getInstance().unfollow(snsIds, userIds);
            // A null body or a missing rc code gives -1, the same as a thrown failure, so toast()
            // reports it as no network.
            return body == null ? -1 : new JSONObject(body).getJSONObject("rc").optInt("c", -1);
        } catch (Exception e) {
            Logger.e(TAG, "follow", e);
            return -1;
        }
    }

    /** Tells how a follow (or unfollow) went. */
    public static void toast(Context context, int code, boolean follow) {
        // Code 0 is success, 1 not logged in, -1 no answer, and any other code a failed follow or
        // unfollow.
        Toast.makeText(context, code == 0 ? (follow ? R.string.add_attention_success : R.string.cancle_attention_success)
                : code == 1 ? R.string.non_login : code == -1 ? R.string.network_not_connect
                : follow ? R.string.add_attention_failed : R.string.cancle_attention_failed, Toast.LENGTH_SHORT).show();
    }
}
