/*
 * Sends one comment from a small edit screen. commentRedirect packs the picture, the target
 * comment and the mode into the intent. onCreate reads them and, only in reply mode, keeps the
 * comment and shows "@name". A click checks the text and the network, disables the button, sends
 * on a background task, then either finishes on rc code 0 or shows the code and re-enables the
 * button.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.PictureData.PicCommentsInfo;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.net.api.ApiClient;

import org.json.JSONObject;

/**
 * 评论: writes a comment on a picture, or (mode "recomment") a reply to one of its comments, from
 * outside the picture screen (the message lists).
 */
public class CommentActivity extends Activity implements View.OnClickListener {

	private Picture picture;
	private PicCommentsInfo comment;
	private EditText edit;

	public static void commentRedirect(Activity activity, Picture picture, PicCommentsInfo comment, String mode) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra(PictureFragment.STRING_PICTUREINFO, picture);
		intent.putExtra(PictureFragment.STRING_PICCMINFO, comment);
		intent.putExtra(PictureFragment.STRING_APLY_TYPE, mode);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		picture = (Picture) getIntent().getSerializableExtra(PictureFragment.STRING_PICTUREINFO);
		// In any other mode comment stays null, and the send then passes an empty reply id, making
		// it a plain comment.
		if (PictureFragment.STRING_SEND_RECOMMENT.equals(getIntent().getStringExtra(PictureFragment.STRING_APLY_TYPE))) {
			comment = (PicCommentsInfo) getIntent().getSerializableExtra(PictureFragment.STRING_PICCMINFO);
			((TextView) findViewById(R.id.tv_remark_text)).setText("@" + comment.name);
		}
		edit = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.send_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text is trimmed, so spaces alone count as empty.
		final String text = edit.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.sns_ugc_comment_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!DeviceUtil.isConnectInternet(this)) {
			Toast.makeText(this, R.string.sns_net_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling the button keeps repeated taps from sending the same comment twice while the
		// request runs.
		v.setEnabled(false);
		new MojiAsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					// text was captured as final before the task started, so edits made meanwhile
					// do not change what is sent.
					String body = ApiClient.getInstance().sendComment(picture.id, text, comment == null ? "" : comment.commentId);
					return new JSONObject(body).getJSONObject("rc").getInt("c");
				} catch (Exception e) {
					// Any failure becomes -1 (no reply, non-JSON, or no rc), which is then shown
					// like a server error code.
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer code) {
				if (code == 0) {
					Toast.makeText(CommentActivity.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(CommentActivity.this, getString(R.string.sns_error_code) + code, Toast.LENGTH_SHORT).show();
					findViewById(R.id.send_btn).setEnabled(true);
				}
			}
		}.execute();
	}
}
