// Stand-in for the ads SDK: the listener of an interstitial ad, which never opens here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
