// Stand-in for the sign-in SDK: the callback that a sign-in result is handed to.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
