// Stand-in for the sign-in SDK: the login button. Like the real one, a click runs the app's own
// listener, then starts the sign-in screen for a result; that result, handed back to the activity,
// reaches the callback registered with the CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private OnClickListener appListener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (appListener != null)
                    appListener.onClick(v);
                ((Activity) getContext()).startActivityForResult(new Intent("com.facebook.LOGIN"), 64206);
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appListener = listener;
    }

    /**
     * Ignored here, unlike the real button, which requests these permissions at sign-in.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }
}
