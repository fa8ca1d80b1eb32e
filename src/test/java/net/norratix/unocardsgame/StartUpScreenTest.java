/*
 * Checks the splash screen. Right after setup imageTwo is visible and textTwo is hidden. After
 * four seconds of main-looper time textTwo shows and an intent for MainScreen has been started.
 * That intent is then built into MainScreen, which passes only if its setup does not throw.
 */
package net.norratix.unocardsgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartUpScreenTest {
    @Test
    public void splashRevealsItsViewsThenOpensTheMenu() {
        ActivityController<StartUpScreen> controller = Robolectric.buildActivity(StartUpScreen.class).setup();
        StartUpScreen splash = controller.get();
        assertEquals(View.VISIBLE, splash.imageTwo.getVisibility());
        assertEquals(View.INVISIBLE, splash.textTwo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.VISIBLE, splash.textTwo.getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainScreen.class, next).setup();
    }
}
