// Stand-in for the sign-in SDK. Nothing signs in by itself: an activity result handed to the
// activity reaches the registered callback here. A result of RESULT_OK whose data carries a
// "profile" extra (the me-request's JSON: id, first_name, last_name, email) is a sign-in with that
// profile; any other result is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    FacebookCallback<LoginResult> callback;

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * requestCode is ignored here, unlike the real manager, which answers only registered codes.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null)
            return false;
        String profile = data == null ? null : data.getStringExtra("profile");
        if (resultCode != Activity.RESULT_OK || profile == null) {
            callback.onCancel();
            return true;
        }
        try {
            JSONObject me = new JSONObject(profile);
            callback.onSuccess(new LoginResult(new AccessToken("token-" + me.getString("id"), me)));
        } catch (Exception e) {
            callback.onError(new FacebookException());
        }
        return true;
    }
}
