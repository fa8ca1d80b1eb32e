/*
 * Drives the single-player game activity under Robolectric with its own card database. Each test
 * starts a game and uses lay to rewrite the uno_cards rows and player one's hand slots to a known
 * table. It then taps slots or buttons and moves the main looper's clock with idle so the
 * computer's timed turns run. Last, it checks the turn, top card, hand sizes and ranking. lay and
 * held touch the activity's database and views, so they come after setup; a click with no idle
 * after it leaves every delayed move pending.
 */
package net.norratix.unocardsgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {

    /**
     * Main-looper tasks run only when this clock moves: each task due within the next ms
     * milliseconds runs, so idle(0) runs just what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts a game as the menu does: "2", "3" or "4" members. */
    static MainActivity start(String members) {
        // The member count is stored before the activity is built, so it is in place when setup
        // runs onCreate.
        new SharedPref().addshared("single_members", members, org.robolectric.RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ImageView[] slots(MainActivity a) {
        return new ImageView[]{a.p11, a.p12, a.p13, a.p14, a.p15, a.p16, a.p17, a.p18, a.p19, a.p110,
                a.p111, a.p112, a.p113, a.p114, a.p115};
    }

    /**
     * Lays the table: top card, the hands ("player3:r9,b1"), and a draw pile holding only the
     * given cards; every other card is on the discard pile.
     */
    static void lay(MainActivity a, String top, String pile, String... hands) {
        lay(a.database, slots(a), a.card_used, top, pile, hands);
    }

    static void lay(SQLiteDatabase db, ImageView[] slots, ImageView used, String top, String pile, String... hands) {
        // Every card first goes to the discard pile (R) with no owner, so each later update can
        // take one R row of a name from the whole deck; as lay and held use them, Y marks the draw
        // pile and N a card in a hand.
        db.execSQL("UPDATE uno_cards SET status = 'R', player_name = ''");
        // "".split(",") gives one empty string, which isEmpty skips; a name listed twice moves two
        // copies, and a name with no R copy left matches no row and changes nothing.
        for (String c : pile.split(","))
            if (!c.isEmpty())
                db.execSQL("UPDATE uno_cards SET status = 'Y' WHERE id = (SELECT id FROM uno_cards WHERE card_name = ? AND status = 'R' LIMIT 1)", new Object[]{c});
        // Every slot gets a non-null tag here, which slotWith's getTag().equals relies on.
        for (ImageView s : slots) {
            s.setTag("");
            s.setVisibility(View.GONE);
        }
        int slot = 0;
        for (String h : hands) {
            // "player3:r9,b1" gives p = "player3" and the cards r9 and b1; only player1's cards
            // also fill slots, so "player1:r7,r3" makes p11 r7 and p12 r3, both visible.
            String p = h.split(":")[0];
            for (String c : h.split(":")[1].split(",")) {
                db.execSQL("UPDATE uno_cards SET status = 'N', player_name = ? WHERE id = (SELECT id FROM uno_cards WHERE card_name = ? AND status = 'R' LIMIT 1)", new Object[]{p, c});
                if (p.equals("player1")) {
                    slots[slot].setTag(c);
                    slots[slot++].setVisibility(View.VISIBLE);
                }
            }
        }
        // The top card is set only as the tag of card_used; its row stays on the discard pile.
        used.setTag(top);
    }

    static int held(MainActivity a, String p) {
        return held(a.database, p);
    }

    static int held(SQLiteDatabase db, String p) {
        Cursor c = db.rawQuery("SELECT id FROM uno_cards WHERE status = 'N' AND player_name = ?", new String[]{p});
        int n = c.getCount();
        c.close();
        return n;
    }

    static ImageView slotWith(MainActivity a, String card) {
        return slotWith(slots(a), card);
    }

    static ImageView slotWith(ImageView[] slots, String card) {
        // Of two equal cards the lower slot is returned; a card not found fails the test with its
        // name.
        for (ImageView s : slots)
            if (s.getTag().equals(card))
                return s;
        throw new AssertionError(card + " not in hand");
    }

    @Test
    public void vsOneFromTheMenuPlaysToTheFinalRanking() {
        MainScreen menu = Robolectric.buildActivity(MainScreen.class).setup().get();
        menu.findViewById(R.id.arrow_right).performClick();
        menu.findViewById(R.id.im3).performClick();
        menu.popup.getContentView().findViewById(R.id.vs1).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A vs-one game deals seven cards each to player1 and player3 and none to player2 or
        // player4.
        assertEquals(7, held(a, "player1"));
        assertEquals(7, held(a, "player3"));
        assertEquals(0, held(a, "player2") + held(a, "player4"));

        lay(a, "r5", "", "player1:r7,r3", "player3:r9,b1");
        // Uno is called before r7 leaves one card; within a second the computer answers r9, shows
        // its own uno with b1 left, and the turn returns.
        a.p1_uno.performClick();
        slotWith(a, "r7").performClick();
        idle(1000);
        assertEquals("r9", a.card_used.getTag());
        assertEquals("player1", a.player);
        assertEquals(1, held(a, "player1"));
        assertEquals(View.VISIBLE, a.p3_uno.getVisibility());
        // r3 goes on r9 by colour and empties the hand; six seconds later the ranking reads
        // PLAYER1 then PLAYER2, and dismissing it is expected to finish the activity.
        slotWith(a, "r3").performClick();
        idle(6000);
        assertTrue(a.game_won);
        View ranking = a.windows3.getContentView();
        assertEquals("PLAYER1", ((TextView) ranking.findViewById(R.id.win_name1)).getText().toString());
        assertEquals("PLAYER2", ((TextView) ranking.findViewById(R.id.win_name2)).getText().toString());
        a.windows3.dismiss();
        assertTrue(a.isFinishing());
    }

    /** Each case: top card, chosen wild colour, card tapped, whether it goes on. */
    @Test
    public void whatMayGoOnTheTopCard() {
        MainActivity a = start("2");
        String[][] cases = {
                {"r5", "", "r7", "y"}, {"r5", "", "b5", "y"}, {"r5", "", "b7", "n"},
                {"gskip", "", "rskip", "y"}, {"rskip", "", "b5", "n"},
                {"r5", "", "rd2", "y"}, {"r5", "", "bd2", "n"}, {"yd2", "", "bd2", "y"},
                {"r5", "", "rrev", "y"}, {"r5", "", "brev", "n"},
                {"brev", "", "r9", "n"}, {"brev", "", "grev", "y"}, {"brev", "", "b4", "y"},
                {"wwild", "g", "g3", "y"}, {"wwild", "g", "r3", "n"},
                {"wd4", "b", "bd2", "y"}, {"wd4", "b", "rd2", "n"},
        };
        for (String[] c : cases) {
            // Each case resets player_played, so the assertion sees only this tap; for example
            // wwild with colour g takes g3 but not r3, and brev takes b4 by colour and grev by
            // kind.
            a.card_used.setTag(c[0]);
            a.color_change = c[1];
            a.player_played = false;
            a.p11.setTag(c[2]);
            a.p11.performClick();
            assertEquals(c[0] + " <- " + c[2], c[3].equals("y"), a.player_played);
        }
    }

    @Test
    public void wildDrawFourTakesTheChosenColourAndFourCards() {
        MainActivity a = start("2");
        // The draw pile holds only yellow cards, so nothing the computer draws can be green.
        lay(a, "r5", "y1,y2,y3,y4,y6", "player1:wd4,g2,b1", "player3:b9,b8");
        slotWith(a, "wd4").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.green).performClick();
        idle(0);
        assertEquals("wd4", a.card_used.getTag());
        assertEquals("g", a.color_change);
        // Six is the computer's two cards plus four from wd4; player one keeps g2 and b1.
        assertEquals(6, held(a, "player3"));
        assertEquals(2, held(a, "player1"));
        // the computer, holding no green, draws, and play comes back to player1 on green
        idle(8000);
        assertEquals("player1", a.player);
        assertEquals(7, held(a, "player3"));
        a.player_played = false;
        slotWith(a, "b1").performClick();
        // The computer drew once and played nothing, so green still rules: b1 is refused and g2
        // taken.
        assertFalse(a.player_played);
        slotWith(a, "g2").performClick();
        assertTrue(a.player_played);
    }

    /** Computers hold no red and draw only yellow, so each of them draws and passes. */
    static MainActivity playFirst(String card) {
        // The computers hold only green and can draw only yellow, so none can play on red and each
        // turn just moves on; what the tests see comes from player one's card alone.
        MainActivity a = start("4");
        lay(a, "r5", "y1,y2,y3,y4,y6,y7,y8,y9", "player1:" + card + ",b1", "player2:g1,g2", "player3:g3,g4", "player4:g6,g7");
        slotWith(a, card).performClick();
        return a;
    }

    @Test
    public void drawTwoGivesTwoAndSkipAndReverseSetTheTurnOrder() {
        MainActivity a = playFirst("rd2");
        idle(1000);
        assertEquals(4, held(a, "player2"));

        a = playFirst("rskip");
        // rskip passes over player2, so the turn reaches player3.
        idle(2400);
        assertEquals("player3", a.player);

        a = playFirst("rrev");
        idle(2400);
        // rrev turns the order round: rotation becomes false and play goes from player1 to
        // player4.
        assertFalse(a.rotation);
        assertEquals("player4", a.player);
    }

    @Test
    public void unoMissedCostsTwoCardsAndPassComesOnlyAfterADraw() {
        MainActivity a = start("2");
        lay(a, "r5", "y1,y2,y3", "player1:r7,b1", "player3:g3,g4");
        slotWith(a, "r7").performClick();
        idle(900);
        // r7 leaves one card without uno called; two penalty cards make three.
        assertEquals(3, held(a, "player1"));

        a = start("2");
        lay(a, "r5", "y3", "player1:b1,g2,b3", "player3:g3,g4");
        a.p1_pass.performClick();
        assertEquals("player1", a.player);
        ((ViewGroup) a.linear_used.getParent()).getChildAt(0).performClick();
        idle(900);
        assertEquals(4, held(a, "player1"));
        // a slot out of step with the table: pass lays the whole hand out again
        a.p13.setTag("");
        a.p1_pass.performClick();
        assertEquals("player3", a.player);
        int shown = 0;
        for (ImageView s : slots(a))
            if (!s.getTag().equals("") && s.getVisibility() == View.VISIBLE)
                shown++;
        assertEquals(4, shown);
    }

    @Test
    public void leavingMidGameCancelsTheComputersPendingTurn() {
        new SharedPref().addshared("single_members", "2", org.robolectric.RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // the computer holds nothing to play on r7: it draws, and its retry waits on a timer
        lay(a, "r5", "y1", "player1:r7,b1,b2", "player3:g3,g4");
        slotWith(a, "r7").performClick();
        idle(1500);
        // The activity is destroyed 1.5 s into the computer's turn; eight more seconds must leave
        // the turn with player3, so no pending retry may run after destroy.
        c.pause().stop().destroy();
        idle(8000);
        assertEquals("player3", a.player);
    }

    @Test
    public void playerOneOutFirstRanksTheRestByCardsLeft() {
        MainActivity a = start("3");
        lay(a, "r5", "", "player1:r7", "player2:g1,g2,g3", "player3:b4");
        // Uno counts as called, so the last card brings no two-card penalty.
        a.uno_player1 = true;
        slotWith(a, "r7").performClick();
        idle(6000);
        assertTrue(a.game_won);
        assertEquals("player1", a.winner1);
        // player3, one card left, ranks above player2 with three: the rest go by fewest cards.
        assertEquals("player3", a.winner2);
        View ranking = a.windows3.getContentView();
        assertEquals("PLAYER2", ((TextView) ranking.findViewById(R.id.win_name3)).getText().toString());
    }
}
