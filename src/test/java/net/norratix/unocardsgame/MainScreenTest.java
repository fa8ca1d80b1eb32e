/*
 * Robolectric tests of the main menu activity. Each test builds a fresh MainScreen and drives it
 * with clicks or direct calls, draining the main looper so posted work runs. It then checks shown
 * text, popup and dialog content, stored preferences, or the next start intent recorded by the
 * shadow. The helpers click a view by id, click the first view found by its text, and name the
 * started activity.
 */
package net.norratix.unocardsgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MainScreen menu;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before each test. The exit test calls this again to get a new menu after the old
        // one finishes.
        menu = Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted to the main thread before the test
        // reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is clicked, so the text must pick out the intended view first. An
        // empty result throws IndexOutOfBoundsException.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        Intent next = shadowOf(menu).getNextStartedActivity();
        // An explicit intent reports its target class. An intent without a component, such as a
        // store-page view, falls back to its data string. If nothing was started, next is null and
        // this throws.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void arrowsCycleFiveItemsAndWrapAndTheCentreOneOpens() {
        // The centre slot text3 starts on online multiplayer, and text2 and text4 hold its
        // neighbours. Stepping right gives single player, review game, leaderboard, how to play,
        // then wraps around.
        assertEquals("ONLINE\nMULTIPLAYER", menu.text3.getText().toString());
        click(R.id.arrow_right);
        assertEquals("SINGLE\nPLAYER", menu.text3.getText().toString());
        click(R.id.arrow_right);
        click(R.id.arrow_right);
        assertEquals("LEADERBOARD", menu.text3.getText().toString());
        assertEquals("REVIEW\nGAME", menu.text2.getText().toString());
        click(R.id.arrow_left);
        assertEquals("REVIEW\nGAME", menu.text3.getText().toString());
        assertEquals("LEADERBOARD", menu.text4.getText().toString());
        // From review game, three more left steps pass single player and online multiplayer, then
        // wrap past the start to how to play.
        click(R.id.arrow_left);
        click(R.id.arrow_left);
        click(R.id.arrow_left);
        assertEquals("HOW TO\nPLAY", menu.text3.getText().toString());
        click(R.id.im3);
        assertEquals(HowToPlay.class.getName(), started());
        // One more left step from how to play wraps to leaderboard, and the centre image im3 opens
        // it.
        click(R.id.arrow_left);
        click(R.id.im3);
        assertEquals(LeaderBoard.class.getName(), started());
    }

    @Test
    public void howToPlayShowsTheRules() {
        click(R.id.arrow_left);
        click(R.id.im3);
        // The recorded intent is replayed into a real HowToPlay activity, so the rules layout is
        // inflated and searched. Exactly one view carries that phrase.
        HowToPlay rules = Robolectric.buildActivity(HowToPlay.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<>();
        rules.getWindow().getDecorView().findViewsWithText(found, "WILD DRAW FOUR", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void scoreCardShowsCountsAndPoints() {
        SharedPref share = new SharedPref();
        share.addshared("won_online", "3", menu);
        share.addshared("draw_online", "1", menu);
        share.addshared("lost_online", "2", menu);
        clickText("SCORES");
        View card = menu.popup.getContentView();
        assertEquals("3", ((TextView) card.findViewById(R.id.won1)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.won2)).getText().toString());
        assertEquals("2", ((TextView) card.findViewById(R.id.lost)).getText().toString());
        // The expected totals fit ten per win, five per draw and minus five per loss: 30 + 5 - 10
        // = 25. After nine losses, 30 + 5 - 45 is below zero and the card shows 0. Reopening the
        // card also shows that it rereads the counters each time.
        assertEquals("TOTAL POINTS : 25", ((TextView) card.findViewById(R.id.tpoints)).getText().toString());
        share.addshared("lost_online", "9", menu);
        clickText("SCORES");
        assertEquals("TOTAL POINTS : 0", ((TextView) menu.popup.getContentView().findViewById(R.id.tpoints)).getText().toString());
    }

    @Test
    public void signedInRandomShowsOnlyTheSearch() {
        new SharedPref().addshared("fblogin", "YES", menu);
        // select_mode(null) opens the multiplayer popup directly. With fblogin set to YES, RANDOM
        // goes to the search without the guest step.
        menu.select_mode(null);
        menu.popup.getContentView().findViewById(R.id.random).performClick();
        // The search starts a poll timer, which is cancelled at once so its repeated requests
        // stop. Only the visibility of l2 and l3 is checked.
        menu.pollTimer.cancel();
        View popup = menu.popup.getContentView();
        assertEquals(View.GONE, popup.findViewById(R.id.l2).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.l3).getVisibility());
    }

    @Test
    public void reviewOpensTheStorePage() {
        click(R.id.arrow_right);
        click(R.id.arrow_right);
        click(R.id.im3);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.button2).performClick();
        // Accepting the review dialog opens the store page as a data intent, stores rate_us as
        // yes, and dismisses the dialog.
        assertEquals("market://details?id=net.norratix.unocardsgame", started());
        assertEquals("yes", new SharedPref().getshared("rate_us", menu));
        assertFalse(rate.isShowing());
    }

    @Test
    public void backShowsTheExitDialogFourTimesThenTheReviewThenExits() {
        // Each round uses a fresh menu from open(). Back presses one to four show the exit dialog
        // without button2, and the fifth shows the review dialog that has it. Cancelling either
        // dialog finishes the menu. ssi_ads counts these exits but stops at 4, hence Math.min.
        for (int i = 1; i <= 5; i++) {
            menu.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(i == 5, dialog.findViewById(R.id.button2) != null);
            dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menu.isFinishing());
            assertEquals("" + Math.min(i, 4), new SharedPref().getshared("ssi_ads", menu));
            open();
        }
        // With ssi_ads at 4, accepting the review dialog's button2 keeps the menu open. The next
        // back press then finishes it with no dialog interaction.
        menu.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void otherAppsOpenTheirStorePages() {
        menu.onBackPressed();
        // The children of the exit dialog's content root open store pages for other apps, in the
        // listed order, starting at index 1. The first child is skipped.
        ViewGroup apps = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        apps = (ViewGroup) apps.getChildAt(0);
        String[] store = {"com.sample.notify", "net.norratix.sequence", "com.norratix.ludo", "com.norratix.fakeemail"};
        for (int i = 0; i < store.length; i++) {
            apps.getChildAt(i + 1).performClick();
            assertEquals("market://details?id=" + store[i], started());
        }
        // No further intent is queued, so each click started exactly one activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
