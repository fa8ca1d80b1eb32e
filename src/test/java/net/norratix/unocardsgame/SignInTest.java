/*
 * Robolectric tests of sign-in from three entry points, against a GameServer started on port 8093
 * before each test and stopped after it. signIn clicks a login view, takes the start-for-result
 * request it records, answers it with a result code and a JSON profile, then drains the main
 * looper. Results that depend on the server are awaited with waitFor. post sends a raw form to the
 * app's join URL so a test can seed accounts or query the server directly, and pref reads stored
 * preferences.
 */
package net.norratix.unocardsgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import gameserver.GameServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign-in from the menu's LOGIN, the multiplayer popup's LOGIN and the leaderboard's MY RANK. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * One profile with id 7 is used by every test. Its first name is the base of the username the
     * app generates.
     */
    static final String ANN = "{\"id\":\"7\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@x.org\"}";
    GameServer server;
    SharedPref share = new SharedPref();
    Activity app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(8093);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void menuLoginStoresTheUserAndShowsNamePointsAndRank() throws Exception {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen menu = controller.get();
        menu.player_name.performClick();
        signIn(menu, menu.popup.getContentView().findViewById(R.id.login_buttons), Activity.RESULT_OK, ANN);
        waitFor(() -> menu.player_name.getText().toString().equals("Ann Lee"));
        // A new account's username is its first name followed by a number from 100 to 999. Its
        // counters and life all start at zero.
        assertTrue(pref("uname").matches("Ann[1-9][0-9][0-9]"));
        assertEquals("YES|Ann|Lee|7|0|0|0|0", pref("fblogin") + "|" + pref("fname") + "|" + pref("lname") + "|"
                + pref("fb_id") + "|" + pref("won_online") + "|" + pref("lost_online") + "|" + pref("draw_online") + "|" + pref("life"));
        assertEquals("0", menu.points.getText().toString());
        assertMultiplayerPopupOpen(menu);
        // Pausing and resuming refreshes the rank. On a server that was fresh for this test, the
        // only account is #1.
        controller.pause().resume();
        waitFor(() -> menu.ranks.getText().toString().equals("#1"));
    }

    @Test
    public void multiplayerLoginOfAKnownAccountTakesTheServersCountsAndOpensMultiplayer() throws Exception {
        // The account for id 7 exists on the server before sign-in, so the app must adopt its
        // username and counts. Three wins, one loss and no draws show as 25 points.
        assertEquals("success", post("type=facebook_add&uname=Ann457&fb_id=7&won=3&lost=1&draw=0&life=5"));
        MainScreen menu = Robolectric.buildActivity(MainScreen.class).setup().get();
        // On a fresh menu, im3 opens the centre item, online multiplayer. RANDOM then shows the
        // popup's own login_button.
        menu.findViewById(R.id.im3).performClick();
        menu.popup.getContentView().findViewById(R.id.random).performClick();
        signIn(menu, menu.popup.getContentView().findViewById(R.id.login_button), Activity.RESULT_OK, ANN);
        waitFor(() -> pref("fblogin").equals("YES"));
        assertEquals("Ann457|3|1|0|5", pref("uname") + "|" + pref("won_online") + "|" + pref("lost_online") + "|"
                + pref("draw_online") + "|" + pref("life"));
        assertEquals("Ann Lee", menu.player_name.getText().toString());
        assertEquals("25", menu.points.getText().toString());
        assertMultiplayerPopupOpen(menu);
    }

    @Test
    public void leaderboardMyRankSignsInRetryingATakenNameAndShowsMyRank() throws Exception {
        List<Callable<String>> seeds = new ArrayList<>();
        // Usernames with suffixes 111 to 999 are seeded under other ids, 16 posts at a time. The
        // expected username after sign-in is the first name, three digits and a trailing 1.
        for (int n = 111; n <= 999; n++) {
            String form = "type=facebook_add&uname=Ann" + n + "&fb_id=s" + n;
            seeds.add(() -> post(form));
        }
        ExecutorService pool = Executors.newFixedThreadPool(16);
        for (Future<String> reply : pool.invokeAll(seeds))
            assertEquals("success", reply.get());
        pool.shutdown();
        // Five local wins become the 50 points shown at the top of the podium after sign-in.
        share.addshared("won_online", "5", RuntimeEnvironment.getApplication());
        LeaderBoard board = Robolectric.buildActivity(LeaderBoard.class).setup().get();
        // MY RANK is clicked only after the top-50 reply has been stored in myJSON.
        waitFor(() -> board.myJSON != null);
        board.myrank.performClick();
        signIn(board, board.popup.getContentView().findViewById(R.id.login_buttons), Activity.RESULT_OK, ANN);
        waitFor(() -> board.r1_name.getText().toString().equals("Ann Lee"));
        assertTrue(pref("uname").matches("Ann[1-9][0-9][0-9]1"));
        assertEquals("YES|Ann|Lee|7", pref("fblogin") + "|" + pref("fname") + "|" + pref("lname") + "|" + pref("fb_id"));
        assertEquals("50", board.r1_points.getText().toString());
        // After sign-in the rank bar is visible and the top-50 bar is invisible.
        assertEquals(View.VISIBLE, board.bar_myrank.getVisibility());
        assertEquals(View.INVISIBLE, board.bar_top50.getVisibility());
    }

    @Test
    public void cancelledSignInChangesNothing() throws Exception {
        MainScreen menu = Robolectric.buildActivity(MainScreen.class).setup().get();
        menu.player_name.performClick();
        signIn(menu, menu.popup.getContentView().findViewById(R.id.login_buttons), Activity.RESULT_CANCELED, ANN);
        CountDownLatch drained = new CountDownLatch(1);
        // Tasks on AsyncTask's serial executor run in order. Once this marker task has run, every
        // task queued before it has finished, and the state can be checked.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
        // Nothing was stored: the keys still read new, the menu still says LOGIN, and the popup
        // has closed.
        assertEquals("new|new|new", pref("fblogin") + "|" + pref("uname") + "|" + pref("fname"));
        assertEquals("LOGIN", menu.player_name.getText().toString());
        assertFalse(menu.popup.isShowing());
        assertEquals("ERRORS", post("type=facebook_add&fb_id=7"));
    }

    void signIn(Activity activity, View loginButton, int resultCode, String profile) {
        loginButton.performClick();
        // The login click records a start-for-result. receiveResult sends that same request back
        // with the chosen code, so the activity's onActivityResult runs as it would after the SDK
        // answers.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, new Intent().putExtra("profile", profile));
        shadowOf(getMainLooper()).idle();
    }

    static void assertMultiplayerPopupOpen(MainScreen menu) {
        assertTrue(menu.popup.isShowing());
        assertNotNull(menu.popup.getContentView().findViewById(R.id.group));
    }

    String pref(String key) {
        return share.getshared(key, RuntimeEnvironment.getApplication());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 tries of 50 ms each, about 20 s, before the final assertion fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String post(String form) throws Exception {
        // The URL comes from the app's own string resource, so the tests seed and query the same
        // endpoint the app uses.
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.multiplayer_join)).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The reply is trimmed so trailing whitespace or newlines do not break the equality
        // checks.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }
}
