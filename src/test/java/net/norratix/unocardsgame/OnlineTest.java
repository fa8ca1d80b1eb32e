/*
 * End-to-end Robolectric tests of the online flows. A GameServer is started on port 8093 before
 * each test and stopped after it, and every activity opened through open() is torn down first.
 * Server replies arrive off the main thread, so waitFor polls a condition every 50 ms for up to
 * 200 tries (about 10 s) and idles the main looper between tries. The helpers enter the random or
 * group search as a guest, sign in by feeding a profile as an activity result, and open the
 * leaderboard. Each test then follows the intents one screen starts into the next screen.
 */
package net.norratix.unocardsgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Random match, groups, leaderboard and rank on resume through the app's screens, against the
 * game server stand-in on port 8093.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    GameServer server;
    /**
     * Controllers of every activity opened through open(), kept so stopServer can shut them down.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    final SharedPref share = new SharedPref();
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(8093);
    }

    @After
    public void stopServer() {
        // Each activity is taken through pause, stop and destroy before the server is stopped, so
        // its own shutdown callbacks run while the port is still served.
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy();
        server.stop();
    }

    static void waitFor(BooleanSupplier done) {
        // The loop stops early once the condition holds. Otherwise the final assertTrue fails the
        // test after about 10 s instead of letting it hang.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    static Intent started(Activity a, Class<?> type) {
        // A start request may come from a reply handled later, so the helper first peeks until one
        // is queued without consuming it. It then pops the request and checks its target class
        // before returning it for open().
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Menu ONLINE MULTIPLAYER, RANDOM or GROUP, then GUEST with the name typed. */
    MainScreen guest(boolean random, String name) {
        return guest(open(MainScreen.class, null), random, name);
    }

    MainScreen guest(MainScreen menu, boolean random, String name) {
        menu.select_mode(null);
        menu.popup.getContentView().findViewById(random ? R.id.random : R.id.group).performClick();
        // The content view is fetched again after the click, so the guest form is looked up in
        // what the popup shows after RANDOM or GROUP.
        View popup = menu.popup.getContentView();
        popup.findViewById(R.id.guest).performClick();
        ((EditText) popup.findViewById(R.id.editText)).setText(name);
        // button2 submits the typed name. A name under four characters is refused at this point
        // with a toast.
        popup.findViewById(R.id.button2).performClick();
        return menu;
    }

    Multiplayer_SelectGroup groups(String name) {
        // The start intent of the group search is replayed into a real Multiplayer_SelectGroup, so
        // its list and dialogs can be driven.
        return open(Multiplayer_SelectGroup.class, started(guest(false, name), Multiplayer_SelectGroup.class));
    }

    /** Signs in from the menu's LOGIN with a profile, the sign-in SDK answering as an activity result. */
    void signIn(MainScreen menu, String id, String first, int won) {
        // Preferences are cleared so the previous user's keys are gone. won_online is then seeded
        // so the new account starts with that many wins.
        app.getSharedPreferences("MyPrefs", 0).edit().clear().putString("won_online", "" + won).commit();
        menu.fb_login(null);
        menu.popup.getContentView().findViewById(R.id.login_buttons).performClick();
        String profile = "{\"id\":\"" + id + "\",\"first_name\":\"" + first + "\",\"last_name\":\"Test\"}";
        // Request code 1 with RESULT_OK and a JSON profile extra plays the part of the SDK's
        // answer. The method returns only once fblogin reads YES.
        menu.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("profile", profile));
        waitFor(() -> share.getshared("fblogin", app).equals("YES"));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The 3 s poll timer's work, done at once: n empty searches. */
    static void emptyPolls(MainScreen menu, int n) {
        // The timer is cancelled only once type shows the search has begun. Each round then sets
        // newresult to new, runs one SendPostRequest by hand, and waits until the reply overwrites
        // the value.
        waitFor(() -> menu.type.equals("join_random_search"));
        menu.pollTimer.cancel();
        for (int i = 0; i < n; i++) {
            menu.newresult = "new";
            menu.new SendPostRequest().execute();
            waitFor(() -> !menu.newresult.equals("new"));
        }
    }

    @Test
    public void guestWithNoOpponentPlaysAGuestAfterFiveEmptyPolls() {
        MainScreen menu = guest(true, "Anna");
        // Five empty polls end the search with a guest opponent, stored as Guests under
        // p2_name_random, and RandomPlayer opens.
        emptyPolls(menu, 5);
        started(menu, RandomPlayer.class);
        assertEquals("Guests", share.getshared("p2_name_random", app));
        // a second search from the same menu counts its empty polls from none again
        guest(menu, true, "Anna");
        // A single empty poll on the second search leaves it searching with nothing started. The
        // count therefore restarts, rather than carrying on from five.
        emptyPolls(menu, 1);
        assertEquals("join_random_search", menu.type);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void secondPlayerFindsTheWaitingOneAndBothOpenTheMatch() {
        MainScreen first = guest(true, "Anna");
        waitFor(() -> first.type.equals("join_random_search"));
        // The first searcher's generated username is what the second one should see in search2
        // once the server pairs them.
        String anna = first.uname;
        MainScreen second = guest(true, "Bert");
        waitFor(() -> second.search2.getText().toString().equals(anna));
        // idleFor moves the main looper's clock two seconds ahead so delayed posts run. Both
        // screens then open Multiplayer_Online, and each shows the other's username.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(second, Multiplayer_Online.class);
        started(first, Multiplayer_Online.class);
        assertEquals(second.uname, first.search2.getText().toString());
    }

    @Test
    public void guestNameUnderFourCharactersIsRefused() {
        MainScreen menu = guest(true, "Ann");
        assertEquals("Please Enter Your Name (Minimum 4 characters req.)", ShadowToast.getTextOfLatestToast());
        // A refused name never starts the poll timer, so it stays null.
        assertNull(menu.pollTimer);
    }

    @Test
    public void groupsAreCreatedListedJoinedAndPlayed() {
        Multiplayer_SelectGroup host = groups("Anna");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog none = ShadowDialog.getLatestDialog();
        // With no groups, the screen shows a dialog whose create button opens the name dialog.
        // That dialog's own button_create sends the request.
        none.findViewById(R.id.button_create).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edit_gname)).setText("Uno Club");
        create.findViewById(R.id.button_create).performClick();
        started(host, Multiplayer_MainGroup.class);

        Multiplayer_SelectGroup guest = groups("Bert");
        waitFor(() -> guest.list.getAdapter() != null);
        View row = guest.list.getAdapter().getView(0, null, guest.list);
        assertEquals("Uno Club", text(row, R.id.name));
        // Right after creation the row shows one member out of four.
        assertEquals("1 / 4", text(row, R.id.members));
        guest.list.performItemClick(row, 0, 0);
        Multiplayer_MainGroup group = open(Multiplayer_MainGroup.class, started(guest, Multiplayer_MainGroup.class));
        assertEquals("Uno Club", group.group_name.getText().toString());
        group.play.performClick();
        started(group, Multiplayer_Online.class);
        assertEquals("Uno Club", share.getshared("p2_name", app));
    }

    @Test
    public void groupMistakesAreRefused() throws Exception {
        Multiplayer_SelectGroup host = groups("Anna");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        host.create_group(null);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edit_gname)).setText("ab");
        create.findViewById(R.id.button_create).performClick();
        // Two characters break the 3-to-12 length rule. The error is written inside the dialog,
        // which stays open, so the same dialog is reused for the corrected name.
        assertEquals("Group Name should contain minimum 3 & maximum 12 characters.", text(create.getWindow().getDecorView(), R.id.error_msg));
        ((EditText) create.findViewById(R.id.edit_gname)).setText("Uno Club");
        create.findViewById(R.id.button_create).performClick();
        started(host, Multiplayer_MainGroup.class);

        Multiplayer_SelectGroup taken = groups("Bert");
        waitFor(() -> taken.list.getAdapter() != null);
        taken.create_group(null);
        create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edit_gname)).setText("Uno Club");
        create.findViewById(R.id.button_create).performClick();
        // The server refuses a name that is already taken, and the screen reports this as a toast.
        waitFor(() -> "This Name is not Available".equals(ShadowToast.getTextOfLatestToast()));

        // Erin's list is drawn before Bert, Cara and Dave join Anna: the server refuses her join to
        // the full group, and her list comes back from the next poll showing it full.
        Multiplayer_SelectGroup erin = groups("Erin");
        waitFor(() -> erin.list.getAdapter() != null);
        // Three joiners plus the creator fill the group to four.
        for (String name : new String[] {"Bert", "Cara", "Dave"}) {
            Multiplayer_SelectGroup joiner = groups(name);
            waitFor(() -> joiner.list.getAdapter() != null);
            joiner.list.performItemClick(joiner.list.getAdapter().getView(0, null, joiner.list), 0, 0);
            started(joiner, Multiplayer_MainGroup.class);
        }
        erin.list.performItemClick(erin.list.getAdapter().getView(0, null, erin.list), 0, 0);
        // The first click goes out from a list drawn before the group filled. The wait is for the
        // list polled afterwards to show a single row reading 4 / 4. A second click is then
        // refused with the full-group toast.
        waitFor(() -> erin.list.getAdapter().getCount() == 1
                && text(erin.list.getAdapter().getView(0, null, erin.list), R.id.members).equals("4 / 4"));
        erin.list.performItemClick(erin.list.getAdapter().getView(0, null, erin.list), 0, 0);
        assertEquals("This Group is Full, Select any other Group!!", ShadowToast.getTextOfLatestToast());

        // with the server gone Erin's create fails, and her list is polled again
        server.stop();
        erin.create_group(null);
        create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edit_gname)).setText("Erin Club");
        create.findViewById(R.id.button_create).performClick();
        waitFor(() -> erin.type.equals("join_fetch") && erin.refreshTimer != null);
        // A new server is started so stopServer has one to stop.
        server = GameServer.start(8093);
    }

    @Test
    public void signedInUsersRankShowsOnTheMenuOnResume() {
        ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class).setup();
        opened.add(c);
        // Two accounts sign in on the same menu, the first with one win and the second with none.
        // The menu stays signed in as the second.
        signIn(c.get(), "101", "Bob", 1);
        signIn(c.get(), "102", "Ann", 0);
        c.pause().resume();
        // Resuming refreshes the rank. With no wins the second account is #2, and once its local
        // won_online rises to 3 and the menu resumes again, it is #1.
        waitFor(() -> c.get().ranks.getText().toString().equals("#2"));
        share.addshared("won_online", "3", app);
        c.pause().resume();
        waitFor(() -> c.get().ranks.getText().toString().equals("#1"));
    }

    /** The menu's LEADERBOARD, as a guest: the top 50. */
    LeaderBoard board(MainScreen menu) {
        // Clearing preferences makes the viewer a guest. menuPosition 1 makes select_mode start
        // LeaderBoard. The method returns once the list adapter is set.
        app.getSharedPreferences("MyPrefs", 0).edit().clear().commit();
        menu.menuPosition = 1;
        menu.select_mode(null);
        LeaderBoard board = open(LeaderBoard.class, started(menu, LeaderBoard.class));
        waitFor(() -> board.list.getAdapter() != null);
        return board;
    }

    @Test
    public void leaderBoardShowsThePodiumAndTheRest() {
        MainScreen menu = open(MainScreen.class, null);
        String[] names = {"Ann", "Bob", "Cid", "Dee"};
        int[] won = {2, 4, 1, 3};
        for (int i = 0; i < 4; i++) {
            // Each pass signs in a new account with ids 200 to 203, each with its own number of
            // wins.
            signIn(menu, "20" + i, names[i], won[i]);
            if (i == 1) { // two players: the first two places on the podium, the list empty
                LeaderBoard two = board(menu);
                assertEquals("Bob Test 40 Ann Test 20", two.r1_name.getText() + " " + two.r1_points.getText() + " "
                        + two.r2_name.getText() + " " + two.r2_points.getText());
                assertEquals(0, two.list.getAdapter().getCount());
            }
        }
        LeaderBoard board = board(menu);
        // At ten points per win, 4, 3, 2 and 1 wins give 40, 30, 20 and 10. The top three fill the
        // podium, and only the fourth reaches the list, as rank #4.
        assertEquals("Bob Test 40 Dee Test 30 Ann Test 20", board.r1_name.getText() + " " + board.r1_points.getText() + " "
                + board.r2_name.getText() + " " + board.r2_points.getText() + " " + board.r3_name.getText() + " " + board.r3_points.getText());
        assertEquals(1, board.list.getAdapter().getCount());
        View row = board.list.getAdapter().getView(0, null, board.list);
        assertEquals("#4 Cid Test 10", text(row, R.id.rank) + " " + text(row, R.id.name) + " " + text(row, R.id.points));
    }
}
