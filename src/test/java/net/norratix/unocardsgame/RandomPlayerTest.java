/*
 * Robolectric tests of the game against a random opponent. Before each test a menu is set up and
 * the guest opponent's preferences are written as the menu leaves them. Each test then builds a
 * RandomPlayer, arranges cards with SinglePlayerTest's lay, plays by clicking hand slots or
 * buttons, and advances time with idle. ended checks the game-over flag, the stored won and lost
 * counters, and where ME appears on the final popup.
 */
package net.norratix.unocardsgame;

import static net.norratix.unocardsgame.SinglePlayerTest.held;
import static net.norratix.unocardsgame.SinglePlayerTest.idle;
import static net.norratix.unocardsgame.SinglePlayerTest.lay;
import static net.norratix.unocardsgame.SinglePlayerTest.slotWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomPlayerTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPref share = new SharedPref();

    /** What MainScreen leaves behind for a guest opponent before it opens RandomPlayer. */
    @Before
    public void fromTheMenu() {
        Robolectric.buildActivity(MainScreen.class).setup();
        share.addshared("p2_name_random", "Guests", app);
        share.addshared("p2_uname_random", " @guest7", app);
        share.addshared("p2_pic_random", "NA", app);
    }

    static ImageView[] slots(RandomPlayer a) {
        // The fifteen hand slots of player one in order, as lay and slotWith receive them.
        return new ImageView[]{a.p1Card1, a.p1Card2, a.p1Card3, a.p1Card4, a.p1Card5, a.p1Card6, a.p1Card7,
                a.p1Card8, a.p1Card9, a.p1Card10, a.p1Card11, a.p1Card12, a.p1Card13, a.p1Card14, a.p1Card15};
    }

    static RandomPlayer play(String pile, String... hands) {
        RandomPlayer a = Robolectric.buildActivity(RandomPlayer.class).setup().get();
        lay(a.database, slots(a), a.card_used, "r5", pile, hands);
        return a;
    }

    /** The game is over, the counters read won and lost, and the final screen shows ME at myPlace. */
    void ended(RandomPlayer a, String won, String lost, int myPlace) {
        assertTrue(a.game_won);
        assertEquals(won, share.getshared("won_online", app));
        assertEquals(lost, share.getshared("lost_online", app));
        assertEquals("ME", ((TextView) a.windows3.getContentView().findViewById(myPlace)).getText().toString());
    }

    @Test
    public void playerOneWinsAndTheWinIsCounted() {
        RandomPlayer a = Robolectric.buildActivity(RandomPlayer.class).setup().get();
        // A new game deals seven cards to each seat, and the opponent's stored username shows on
        // the player-three side.
        assertEquals(7, held(a.database, "player1"));
        assertEquals(7, held(a.database, "player3"));
        assertEquals(" @guest7", a.p3_names.getText().toString());
        lay(a.database, slots(a), a.card_used, "r5", "", "player1:r7,rd2", "player3:r9,b1");
        // UNO is pressed while two cards are still held, before the next-to-last one goes down.
        a.p1_uno.performClick();
        slotWith(slots(a), "r7").performClick();
        // Sixteen seconds give the opponent time to answer with r9 and hand the turn back to
        // player1.
        idle(16000);
        assertEquals("r9", a.card_used.getTag());
        assertEquals("player1", a.player);
        // a last draw-two: each card the opponent takes checks my empty hand again, the win counts once
        slotWith(slots(a), "rd2").performClick();
        idle(6000);
        // A won_online of exactly 1, with ME in win_name1, confirms first place and a single
        // count.
        ended(a, "1", "0", R.id.win_name1);
    }

    @Test
    public void theOpponentOutFirstCountsALoss() {
        RandomPlayer a = play("", "player1:r7,b1,b2", "player3:r9");
        slotWith(slots(a), "r7").performClick();
        // The opponent plays its only card, r9, while player1 still holds two cards. The loss is
        // counted and ME is shown in second place.
        idle(22000);
        ended(a, "0", "1", R.id.win_name2);
    }

    @Test
    public void onABlueReverseARedNumberIsRefused() {
        RandomPlayer a = play("", "player1:r9,b4", "player3:g3,g4");
        // The pile tag is set directly to brev. r9 matches neither its colour nor its symbol and
        // is refused, while b4 shares the colour and is played.
        a.card_used.setTag("brev");
        slotWith(slots(a), "r9").performClick();
        assertFalse(a.player_played);
        slotWith(slots(a), "b4").performClick();
        assertTrue(a.player_played);
    }

    @Test
    public void passIsRefusedBeforeADrawAndHandsTheTurnOnAfterIt() {
        RandomPlayer a = play("y3", "player1:b1,g2", "player3:g3,g4");
        a.p1_pass.performClick();
        assertEquals("player1", a.player);
        ((ViewGroup) a.linear_used.getParent()).getChildAt(0).performClick();
        idle(900);
        assertEquals(3, held(a.database, "player1"));
        a.p1_pass.performClick();
        assertEquals("player3", a.player);
    }

    @Test
    public void aMinuteIdleOnMyTurnEndsTheGame() throws InterruptedException {
        RandomPlayer a = play("", "player1:r7,b1,b2", "player3:r9,b3");
        slotWith(slots(a), "r7").performClick();
        idle(16000);
        assertEquals("player1", a.player);
        a.player_timer = 27; // 54 s of the idle timer's 2 s ticks gone by
        // Real sleeps between idles give the idle timer's ticks time to fire. The loop stops after
        // 200 rounds of 50 ms if the screen never finishes.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(a.isFinishing());
        assertEquals("GAME OVER", ShadowToast.getTextOfLatestToast());
    }
}
