// Stand-in for the sign-in SDK: there is nothing to set up, since nothing signs in by itself here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void setApplicationId(String applicationId) {
    }

    /**
     * Does nothing here, unlike the real SDK, which sets itself up.
     */
    public static void sdkInitialize(Context context) {
    }
}
