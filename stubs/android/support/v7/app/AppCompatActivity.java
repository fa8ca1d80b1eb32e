// Stand-in for the support library's AppCompatActivity, which the registries here do not serve:
// the plain framework Activity is the base class of every screen.
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends the plain Activity, unlike the support library's class, which extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
