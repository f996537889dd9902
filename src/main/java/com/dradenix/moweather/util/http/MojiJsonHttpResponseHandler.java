/*
 * Interprets JSON replies whose rc object carries a code c and a message p. Code "0" passes the
 * whole response to the subclass's handleData and closes the activity's loading dialog. Any other
 * code, a parse or handleData failure, or a transport failure ends in showToast. showToast shows a
 * message while the activity is alive and then calls onResponseHandled.
 */
package com.dradenix.moweather.util.http;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.network.BaseAsynClient;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.airnut.ToastUtil;
import com.dradenix.moweather.util.log.MojiLog;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class MojiJsonHttpResponseHandler extends JsonHttpResponseHandler {
    private static final String TAG = MojiJsonHttpResponseHandler.class.getSimpleName();

	private Activity activity;
    /**
     * Set to false by disableToast. showToast then shows nothing but still closes the loading
     * dialog and calls onResponseHandled.
     */
    private Boolean toastEnabled=true;

    public MojiJsonHttpResponseHandler(Activity activity) {
        this.activity = activity;
    }

    public void disableToast () {
        this.toastEnabled = false;
    }


	@Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            MojiLog.debug(TAG, "response = " + response);
            JSONObject rcJsonObject = response.getJSONObject("rc");
            String code = rcJsonObject.optString("c");
            String p = rcJsonObject.optString("p");
            if ("0".equals(code)) {
                handleData(response);
                if (!isActivityGone(activity) && activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).dismissLoadingDialog();
                }
            } else {
                // Code 5001 resets BaseAsynClient's state and skips onError. Every other non-zero
                // code reaches onError before its message is shown.
                if ("5001".equals(code)) {
                    BaseAsynClient.resetState();
                    showToast(p);
                } else {
                    onError(code);
                    showToast(p);
                }
                MojiLog.debug("chao", "错误信息：" + p);
            }
        } catch (Exception e) {
            MojiLog.error(TAG, "", e);
            showErrorResource(R.string.network_exception);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        MojiLog.error(TAG, "", throwable);
        boolean hasNetErrorMsg = false;
        // A server message in errorResponse's rc.p is preferred. If there is none, or it cannot be
        // read, the generic network_exception text is shown.
        if (errorResponse != null) {
            try {
                MojiLog.debug(TAG, "response = " + errorResponse);
                JSONObject rcJsonObject = errorResponse.getJSONObject("rc");
                String p = rcJsonObject.optString("p");
                showToast(p);
                hasNetErrorMsg = true;
            } catch (Exception e) {
                MojiLog.error(TAG, "", throwable);
            }
        }

        if (!hasNetErrorMsg) {
            showErrorResource(R.string.network_exception);
        }
    }

    protected abstract void handleData(JSONObject response) throws Exception;

    protected void showToast(String medNotice) {
        if (!isActivityGone(activity)) {
            if(toastEnabled){
                ToastUtil.show(activity, medNotice, Toast.LENGTH_SHORT);
            }
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).dismissLoadingDialog();
            }
        }
        // Called even when the activity is gone. The success path with code 0 does not pass
        // through here.
        onResponseHandled();
    }

    protected void showErrorResource(int resourceId) {
        String errorMessage = ResUtil.getStringById(resourceId);
        showToast(errorMessage);
    }

    protected void onError(String code) {
    }

    protected void onResponseHandled() {
    }

    public void showNetworkError() {
        showErrorResource(R.string.network_exception);
    }

    /**
     * Checks this handler's own activity field; the argument is not used.
     */
    protected boolean isActivityGone(Activity activity) {
        return this.activity == null || this.activity.isFinishing();
    }
}
