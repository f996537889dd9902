// Stand-in for the Kakao Android SDK 1.0's LoginButton: a click logs in as the account of the
// property kakao.account (see com.kakao.Session). Its face is a plain button with the word KakaoTalk.
package com.kakao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.kakao.Session;
import com.kakao.SessionCallback;

public class LoginButton extends FrameLayout {

    private SessionCallback loginSessionCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button face = new Button(context);
        face.setText("KakaoTalk");
        face.setClickable(false);
        face.setDuplicateParentStateEnabled(true);
        addView(face, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Session.getCurrentSession() == null) {
                    Session.initializeSession(getContext(), loginSessionCallback);
                }
                Session.getCurrentSession().open(loginSessionCallback);
            }
        });
    }

    public void setLoginSessionCallback(SessionCallback callback) {
        loginSessionCallback = callback;
    }
}
