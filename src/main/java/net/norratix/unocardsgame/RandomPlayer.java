package net.norratix.unocardsgame;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RandomPlayer extends AppCompatActivity {


    /**
     * Player1's idle-limit timer. timer_player creates a new one each time, and timer_cancel stops
     * it and sets it back to null, so at most one is referenced at a time; onDestroy also cancels
     * it.
     */
    Timer timer;
    /**
     * The animator that is filling the current seat's ring. count() keeps it here so that the next
     * call can cancel it before the ring moves to another seat.
     */
    ObjectAnimator ring;
    /**
     * Set by showInterstitial once an ad has been shown or skipped. After that, game_over goes
     * through showInterstitial instead of drawing its own overlay.
     */
    boolean ad_check = false;
    Bitmap cachedBitmap1 = null;
    /**
     * Opponent picture fetched by ImageDownloaderTask. win_final_anim uses it for the player2 and
     * player3 entries and falls back to a drawable while it is still null.
     */
    Bitmap downloadedPicBitmap = null;
    Bitmap cachedBitmap3 = null;
    Bitmap cachedBitmap4 = null;

    /**
     * The seat whose turn it is, and the seat change_player expects to follow it. Both hold
     * "player1" to "player4" and are built into SQL as player_name values, so the spelling must
     * match the rows in uno_cards exactly.
     */
    String player = "", next_player = "";
    /**
     * Colour letter (r, y, g or b) chosen for the wild card on top of the pile. card_process,
     * comp_player and pass_button use it in place of the "w" of a wild top card.
     */
    String color_change = "";
    /**
     * adss holds the interstitial ad unit id, which onCreate reads from string resources.
     */
    String change_player_anim = "", adss;
    /**
     * total_players is the seat count that change_player's guards check. icards is the upper bound
     * of onCreate's deal loop. mem_joined is the number of seats actually playing, which winner
     * uses to rank finishers. player_timer counts the ticks of player1's idle timer.
     */
    int total_players = 4, icards = 0, mem_joined = 4, player_timer = 0;
    /**
     * Marks that the computer seat has already drawn once this turn. When it is set, comp_player
     * passes instead of drawing again; change_player clears it at each turn change.
     */
    boolean comp_pick_check = false;
    /**
     * Set by a skip card, or by a reverse when only two seats still hold cards. change_player uses
     * it up by moving one seat further and then resets it.
     */
    boolean skip = false;
    /**
     * Once game_over or win_final_anim sets this, every animation popup returns early and the back
     * key closes the end popup instead of asking whether to quit.
     */
    boolean back_check_anim = false;
    boolean anim_check = false;
    /**
     * False while onCreate deals the opening hands. It turns true on the last pass of the deal
     * loop, which enables the animations, the UNO penalty and the idle-timer finish.
     */
    boolean screen_load = false;
    /**
     * True when player1 pressed UNO while holding two or fewer cards. While it is set, uno_player
     * does not apply the two-card penalty.
     */
    boolean uno_player1 = false;
    PopupWindow windows3 = null;
    /**
     * True for the order player1, player2, player3, player4, and false for the reverse order.
     * after_card_anim_normal flips it on each reverse card.
     */
    Boolean rotation = true;
    /**
     * Set when player1 draws during the turn. It blocks a second draw, and pass_button requires it
     * before allowing a pass. change_player clears it when the turn comes back to player1.
     */
    Boolean p1_pickup = false;
    /**
     * Per-seat finished flags. change_player passes over any seat whose flag is set, and onCreate
     * uses the same flags to take unused seats out of the rotation.
     */
    Boolean p1_won = false;
    Boolean p2_won = false;
    Boolean p3_won = false;
    Boolean p4_won = false;
    /**
     * Chooses how card_pickups draws: true draws at once, false plays the pick-up animation first
     * and draws when it ends. After the deal, card_pickups clears it on every immediate draw, so a
     * caller that wants several instant draws sets it to true before each call.
     */
    Boolean pick_anim = true;
    /**
     * When set, change_player runs its rotation only to refresh next_player, then keeps the given
     * seat as current instead of handing the turn over. change_player clears the flag itself.
     */
    boolean change_nxtplayer = false;
    /**
     * Two-step flag for play_wild_card. False means the card still has to fly to the pile; true,
     * set by card_anim's end callback, means the wild should now take effect.
     */
    boolean wild_anim = false;
    /**
     * Holds play_wild_card's colors argument across the card animation, so the second step can
     * read it.
     */
    boolean wild_color = false;
    /**
     * Set by winner once every place is decided. After that, change_player and comp_player do
     * nothing.
     */
    boolean game_won = false;
    /**
     * Two-step flag for comp_player. False starts the random thinking delay; true makes the next
     * call choose and play a card at once.
     */
    boolean wait_timer = false;
    /**
     * Set once player1 has played, or has opened the wild colour dialog, during the turn, so
     * card_selected ignores further taps. change_player clears it when player1's turn comes round
     * again.
     */
    boolean player_played = false;
    /**
     * Cursor over a computer seat's wild cards, parked here by play_wild_card while the card
     * animation runs. comp_player checks against it so that it does not close a cursor that is
     * still waiting to be read.
     */
    Cursor wild_after = null;
    /**
     * Handle to the app's private database that holds uno_cards. onCreate opens it, and every
     * method reads and writes it on the UI thread.
     */
    SQLiteDatabase database;
    /**
     * SharedPref helper through which the setup flag, the opponent's details, the pictures and the
     * win and loss counts are read and written.
     */
    SharedPref share;
    Context context;
    Resources res;
    /**
     * Seat names in finishing order. winner fills them and win_final_anim completes them; an empty
     * string means that place is still open.
     */
    String winner1 = "";
    /**
     * winner2, plus the opponent's full name, user name and picture link, which onCreate reads
     * through share.
     */
    String winner2 = "", p2_username, p2_piclink, p2_fullname;
    String winner3 = "";
    String winner4 = "";
    /**
     * Popups: windows is used by card_anim1; windows1 by the card fly, draw and pick-up
     * animations; windows2 by the single-finisher popup; windows5 by the UNO penalty; windows7 by
     * the skip, reverse and game-over overlays. Each method dismisses the popup already in its
     * slot before creating a new one.
     */
    PopupWindow windows, windows1, windows2, windows5, windows7;
    /**
     * Screen positions captured in onWindowFocusChanged: a start point for each seat and the
     * pile's position. count_down is the tick index of card_anim1's movement.
     */
    int p1AnimX, p1AnimY, p2AnimX, p2AnimY, p3AnimX, p3AnimY, p4AnimX, p4AnimY, count_down, cardUsedX, cardUsedY;
    /**
     * progressBar points at the ring of the seat whose turn it is; progressBar1 to progressBar4
     * are the four seats' rings.
     */
    ProgressBar progressBar, progressBar1, progressBar2, progressBar3, progressBar4;
    LinearLayout linear_used, p1_linear;
    /**
     * card_used is the top of the discard pile and keeps the card name in its tag. Player1's
     * fifteen slots also keep their card name in the tag, and an empty tag marks a free slot.
     * Opponent slots show card backs, ten per seat, and only their visibility matters. win1 to
     * win4 are the finishing badges.
     */
    ImageView card_used, p1_pic, p2_pic, p3_pic, p4_pic, p1Card1, p1Card2, p1Card3, p1Card4, p1Card5, p1Card6, p1Card7, p1Card8, p1Card9, p1Card10,
            p1Card11, p1Card12, p1Card13, p1Card14, p1Card15, p2Card1, p2Card2, p2Card3, p2Card4, p2Card5, p2Card6, p2Card7, p2Card8, p2Card9, p2Card10,
            p3Card1, p3Card2, p3Card3, p3Card4, p3Card5, p3Card6, p3Card7, p3Card8, p3Card9, p3Card10, p4Card1, p4Card2, p4Card3, p4Card4, p4Card5, p4Card6,
            p4Card7, p4Card8, p4Card9, p4Card10, win1, win2, win3, win4;
    /**
     * The UNO and pass labels for each seat, the seat names, and the " + n" labels that
     * remove_comp_card shows when a computer hand holds more than ten cards.
     */
    TextView p1_uno, p1_pass, p2_uno, p2_pass, p3_uno, p3_pass, p4_uno, p4_pass, p2_names, p3_names, p2_count, p3_count, p4_count;
    InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Seat-count setting stored as a string. onCreate sets it to "2" before reading it, which
     * selects the setup where player1 plays against player3.
     */
    String share_mem = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        share = new SharedPref();
        // Opens or creates the private database file. The uno_cards table inside it is the whole
        // card state of the game.
        database = context.openOrCreateDatabase("ssikings.db", MODE_PRIVATE, null);
        res = getResources();

        // With this value, only the first branch of the seat setup below runs.
        share_mem = "2";

        // On later launches the table already holds the deck, so every row is put back into the
        // draw pile with no holder. The UPDATE is sent through rawQuery, which only runs the
        // statement when the cursor is first moved, so the moveToNext call is what makes the
        // update happen.
        if (share.getshared("db_create", context).equals("done")) {
            Cursor c = database.rawQuery("UPDATE uno_cards SET status = 'Y',player_name='' WHERE status != 'Y' OR player_name!=''", null);
            c.moveToNext();
            c.close();
        } else {
            // First launch: the table is rebuilt from scratch, the flag is recorded so later
            // launches take the reset path, and create_dbs inserts the deck.
            database.execSQL("DROP TABLE IF EXISTS uno_cards;");
            database.execSQL("CREATE TABLE IF NOT EXISTS uno_cards(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_no VARCHAR(30), card_name VARCHAR(30), status VARCHAR(20), player_name VARCHAR(20));");
            share.addshared("db_create", "done", context);
            create_dbs();
        }

        // Views must be bound here, because the starting card and the deal below write to
        // card_used and to the card slots.
        initial();

        // Turns up a random card from the pile that is not a wild, draw-four, draw-two, reverse or
        // skip. The first top card is therefore a plain coloured number, so card_process can read
        // a real colour letter and value from it.
        Cursor ssa = database.rawQuery("SELECT card_name FROM uno_cards WHERE status = 'Y' and (card_name != 'wd4' AND card_name != 'wwild' AND card_name NOT LIKE '%d2' AND card_name NOT LIKE '%rev' AND card_name NOT LIKE '%skip') ORDER BY RANDOM() LIMIT 1", null);
        ssa.moveToFirst();

        String cname = ssa.getString(ssa.getColumnIndex("card_name"));
        // Card names are also drawable resource names, so the image is looked up by name at run
        // time. The tag keeps the name for the rule checks that follow.
        int resID = res.getIdentifier(cname, "drawable", getPackageName());

        card_used.setImageResource(resID);
        card_used.setTag("" + cname);
        ssa.close();

        // Opponent details saved through share. The picture link is downloaded only when it is a
        // real value, not the "new" or "NA" markers and not empty.
        p2_fullname = share.getshared("p2_name_random", context);
        p2_username = share.getshared("p2_uname_random", context);
        p2_piclink = share.getshared("p2_pic_random", context);
        //set profile picture
        if (!p2_piclink.equals("new") && !p2_piclink.equals("NA") && !p2_piclink.equals("")) {
            // Downloads on a background thread and sets the picture on p3_pic, the seat this
            // opponent sits in.
            new ImageDownloaderTask(p3_pic).execute(p2_piclink);
        }

        // Player1 moves first; next_player is corrected below for the seats that are in play.
        player = "player1";
        next_player = "player2";

        // Marking player2 and player4 as already won takes them out of change_player's rotation,
        // so player1 and player3 alternate. The opponent's name goes on the player3 seat, with the
        // user name shown for guests.
        if (share_mem.equalsIgnoreCase("2")) {
            total_players = 3;
            p2_won = true;
            p4_won = true;
            mem_joined = 2;
            next_player = "player3";
            if (p2_fullname.equalsIgnoreCase("Guests")) {
                p3_names.setText("" + p2_username);
            } else
                p3_names.setText("" + p2_fullname);
            p2_names.setText("-");
        } else if (share_mem.equalsIgnoreCase("3")) {
            total_players = 3;
            p4_won = true;
            mem_joined = 3;
        } else if (share_mem.equalsIgnoreCase("4")) {
            total_players = 4;
            mem_joined = 4;
        }

        // icards bounds the deal loop below at seven passes per active seat plus one final pass
        // that finishes loading. For example, three seats give 23, so the loop runs for i = 1 to
        // 22.
        if (total_players == 2)
            icards = 16;
        else if (total_players == 3)
            icards = 23;
        else if (total_players == 4)
            icards = 30;


        // Deals one card per pass in blocks: i = 1 to 7 goes to player1, 8 to 14 to player2
        // (skipped in the two-seat setup), 15 to 21 to player3, and 22 to 28 to player4. The first
        // pass beyond the active seats (i = 22 with three seats) sets screen_load and clears
        // pick_anim. That switches on animated, penalty-checked drawing for the rest of the game.
        // Each card_pickups call here draws a single card immediately.
        for (int i = 1; i < icards; i++) {
            if (i < 8)
                card_pickups("player1", 7);
            else if (i < 15) {
                if (!share_mem.equals("2"))
                    card_pickups("player2", 7);
            } else if (i < 22 && total_players > 2)
                card_pickups("player3", 7);
            else if (i < 29 && total_players > 3)
                card_pickups("player4", 7);
            else {
                shout("SCREEN LOAD " + i, false);
                screen_load = true;
                pick_anim = false;
            }
        }

        // Player1's picture is stored as Base64 text through share, with "new" meaning none has
        // been saved yet.
        String previouslyEncodedImage = share.getshared("pic_bitmap", context);
        if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            p1_pic.setImageBitmap(bitmap);
        }

        // Empty popups are created so that later isShowing and dismiss calls, for example in
        // onBackPressed, have an object to work on before any animation has run.
        windows3 = new PopupWindow();
        windows1 = new PopupWindow();
        windows2 = new PopupWindow();
        windows5 = new PopupWindow();
        windows7 = new PopupWindow();

        // The banner ad loads now. The interstitial is preloaded by ads() so it is ready to show
        // at the end of the game.
        adss = getResources().getString(R.string.int_single);
        mAdView = findViewById(R.id.adViewoutmis);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adss);
        ads();

        // Player1's ring starts here for the first turn; change_player moves progressBar to the
        // other seats later.
        progressBar = progressBar1;
        count();

    }

    /**
     * Fills the current player's ring from 0 to 500 over 60 seconds, after stopping the last
     * player's ring. change_player treats a value under 499 as a ring that has not run out.
     */
    public void count() {
        if (ring != null)
            ring.cancel();
        // ofInt animates the ProgressBar's progress property. With DecelerateInterpolator the ring
        // fills quickly at first and slows toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        ring = animation;
        animation.setDuration(60000); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        // The drawable is set each time because change_player clears the drawable of the ring it
        // leaves, which hides that ring.
        progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular));
    }

    /**
     * Binds every view the game uses and puts them in their pre-deal state: all card slots hidden,
     * player1's slot tags emptied so card_pickups treats them as free, labels and badges hidden,
     * and default pictures set. onCreate runs this before reading card_used or dealing any card.
     */
    protected void initial() {
        card_used = findViewById(R.id.card_used);
        p1_linear = findViewById(R.id.player_linear);
        linear_used = findViewById(R.id.linear_used_card);
        progressBar1 = findViewById(R.id.progressBar1);
        progressBar2 = findViewById(R.id.progressBar2);
        progressBar3 = findViewById(R.id.progressBar3);
        progressBar4 = findViewById(R.id.progressBar4);
        p1_pic = findViewById(R.id.p1_pic);
        p2_pic = findViewById(R.id.p2_pic);
        p3_pic = findViewById(R.id.p3_pic);
        p4_pic = findViewById(R.id.p4_pic);

        // Each picture's layer type is set to hardware and then straight to software, so software
        // rendering is what stays in effect.
        p1_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        p1_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        p2_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        p2_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        p3_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        p3_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        p4_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        p4_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        win1 = findViewById(R.id.win1);
        win2 = findViewById(R.id.win2);
        win3 = findViewById(R.id.win3);
        win4 = findViewById(R.id.win4);
        p1Card1 = findViewById(R.id.p11);
        p1Card2 = findViewById(R.id.p12);
        p1Card3 = findViewById(R.id.p13);
        p1Card4 = findViewById(R.id.p14);
        p1Card5 = findViewById(R.id.p15);
        p1Card6 = findViewById(R.id.p16);
        p1Card7 = findViewById(R.id.p17);
        p1Card8 = findViewById(R.id.p18);
        p1Card9 = findViewById(R.id.p19);
        p1Card10 = findViewById(R.id.p110);
        p1Card11 = findViewById(R.id.p111);
        p1Card12 = findViewById(R.id.p112);
        p1Card13 = findViewById(R.id.p113);
        p1Card14 = findViewById(R.id.p114);
        p1Card15 = findViewById(R.id.p115);
        p2Card1 = findViewById(R.id.p21);
        p2Card2 = findViewById(R.id.p22);
        p2Card3 = findViewById(R.id.p23);
        p2Card4 = findViewById(R.id.p24);
        p2Card5 = findViewById(R.id.p25);
        p2Card6 = findViewById(R.id.p26);
        p2Card7 = findViewById(R.id.p27);
        p2Card8 = findViewById(R.id.p28);
        p2Card9 = findViewById(R.id.p29);
        p2Card10 = findViewById(R.id.p210);
        p3Card1 = findViewById(R.id.p31);
        p3Card2 = findViewById(R.id.p32);
        p3Card3 = findViewById(R.id.p33);
        p3Card4 = findViewById(R.id.p34);
        p3Card5 = findViewById(R.id.p35);
        p3Card6 = findViewById(R.id.p36);
        p3Card7 = findViewById(R.id.p37);
        p3Card8 = findViewById(R.id.p38);
        p3Card9 = findViewById(R.id.p39);
        p3Card10 = findViewById(R.id.p310);

        p4Card1 = findViewById(R.id.p41);
        p4Card2 = findViewById(R.id.p42);
        p4Card3 = findViewById(R.id.p43);
        p4Card4 = findViewById(R.id.p44);
        p4Card5 = findViewById(R.id.p45);
        p4Card6 = findViewById(R.id.p46);
        p4Card7 = findViewById(R.id.p47);
        p4Card8 = findViewById(R.id.p48);
        p4Card9 = findViewById(R.id.p49);
        p4Card10 = findViewById(R.id.p410);

        p3_names = findViewById(R.id.p3_name);
        p2_names = findViewById(R.id.p2_name);
        p2_count = findViewById(R.id.p2_count);
        p3_count = findViewById(R.id.p3_count);
        p4_count = findViewById(R.id.p4_count);
        p1_uno = findViewById(R.id.p1_uno);
        p1_pass = findViewById(R.id.p1_pass);
        p2_uno = findViewById(R.id.p2_uno);
        p2_pass = findViewById(R.id.p2_pass);
        p3_uno = findViewById(R.id.p3_uno);
        p3_pass = findViewById(R.id.p3_pass);
        p4_uno = findViewById(R.id.p4_uno);
        p4_pass = findViewById(R.id.p4_pass);

        // The overflow count labels stay hidden until remove_comp_card finds ten or more cards in
        // a computer hand.
        p2_count.setVisibility(View.INVISIBLE);
        p3_count.setVisibility(View.INVISIBLE);
        p4_count.setVisibility(View.INVISIBLE);

        p2_uno.setVisibility(View.INVISIBLE);
        p2_pass.setVisibility(View.INVISIBLE);
        p3_uno.setVisibility(View.INVISIBLE);
        p3_pass.setVisibility(View.INVISIBLE);
        p4_uno.setVisibility(View.INVISIBLE);
        p4_pass.setVisibility(View.INVISIBLE);

        p1Card1.setVisibility(View.GONE);
        p1Card2.setVisibility(View.GONE);
        p1Card3.setVisibility(View.GONE);
        p1Card4.setVisibility(View.GONE);
        p1Card5.setVisibility(View.GONE);
        p1Card6.setVisibility(View.GONE);
        p1Card7.setVisibility(View.GONE);
        p1Card8.setVisibility(View.GONE);
        p1Card9.setVisibility(View.GONE);
        p1Card10.setVisibility(View.GONE);
        p1Card11.setVisibility(View.GONE);
        p1Card12.setVisibility(View.GONE);
        p1Card13.setVisibility(View.GONE);
        p1Card14.setVisibility(View.GONE);
        p1Card15.setVisibility(View.GONE);

        p2Card1.setVisibility(View.GONE);
        p2Card2.setVisibility(View.GONE);
        p2Card3.setVisibility(View.GONE);
        p2Card4.setVisibility(View.GONE);
        p2Card5.setVisibility(View.GONE);
        p2Card6.setVisibility(View.GONE);
        p2Card7.setVisibility(View.GONE);
        p2Card8.setVisibility(View.GONE);
        p2Card9.setVisibility(View.GONE);
        p2Card10.setVisibility(View.GONE);

        p3Card1.setVisibility(View.GONE);
        p3Card2.setVisibility(View.GONE);
        p3Card3.setVisibility(View.GONE);
        p3Card4.setVisibility(View.GONE);
        p3Card5.setVisibility(View.GONE);
        p3Card6.setVisibility(View.GONE);
        p3Card7.setVisibility(View.GONE);
        p3Card8.setVisibility(View.GONE);
        p3Card9.setVisibility(View.GONE);
        p3Card10.setVisibility(View.GONE);

        p4Card1.setVisibility(View.GONE);
        p4Card2.setVisibility(View.GONE);
        p4Card3.setVisibility(View.GONE);
        p4Card4.setVisibility(View.GONE);
        p4Card5.setVisibility(View.GONE);
        p4Card6.setVisibility(View.GONE);
        p4Card7.setVisibility(View.GONE);
        p4Card8.setVisibility(View.GONE);
        p4Card9.setVisibility(View.GONE);
        p4Card10.setVisibility(View.GONE);

        // An empty tag is the free-slot marker for player1's hand. card_pickups, check_cards and
        // card_checkup all test for it, so every slot must start with one.
        p1Card1.setTag("");
        p1Card2.setTag("");
        p1Card3.setTag("");
        p1Card4.setTag("");
        p1Card5.setTag("");
        p1Card6.setTag("");
        p1Card7.setTag("");
        p1Card8.setTag("");
        p1Card9.setTag("");
        p1Card10.setTag("");
        p1Card11.setTag("");
        p1Card12.setTag("");
        p1Card13.setTag("");
        p1Card14.setTag("");
        p1Card15.setTag("");


        p2_pic.setBackground(null);
        p3_pic.setBackground(null);
        p4_pic.setBackground(null);


        p1_pic.setImageResource(R.drawable.p2);
        p2_pic.setImageResource(R.drawable.p21);
        p3_pic.setImageResource(R.drawable.p3);
        p4_pic.setImageResource(R.drawable.p4);

        win1.setVisibility(View.GONE);
        win2.setVisibility(View.GONE);
        win3.setVisibility(View.GONE);
        win4.setVisibility(View.GONE);


        // Picture taps are registered with empty handlers, so tapping a seat picture has no
        // effect.
        p1_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }


        });

        p2_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        p3_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        p4_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }

    /**
     * Deck-tap handler for player1. It allows one draw per turn, guarded by p1_pickup, and only
     * during player1's turn. After the deal pick_anim is normally false, so the tap plays the
     * pick-up animation and the card arrives when the animation ends.
     */
    public void new_card(View v) {

        if (player.equalsIgnoreCase("player1")) {
            if (!p1_pickup) {
                p1_pickup = true;

                card_pickups(player, 1);
            }
        }
    }

    /**
     * Draws one random card from the pile for seat p_name. With pick_anim true it draws at once:
     * the card appears in player1's first free slot, or as the next card back of a computer seat,
     * and one matching row moves from 'Y' to 'N' with that holder. With pick_anim false it only
     * starts card_anim_rev, whose end callback calls back here with pick_anim true. The returned
     * int is the initial 0 on every path.
     */
    public int card_pickups(String p_name, int next_count) {
        int num = 0;

        if (pick_anim) {
            // Once loading is done, an immediate draw resets the flag, so the next call animates
            // unless its caller sets the flag again.
            if (screen_load)
                pick_anim = false;

            // Picks from the draw pile in random order. The cursor is empty once every card is
            // either held or played.
            Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'Y' ORDER BY RANDOM() LIMIT 1", null);

            if (ss.getCount() != 0) {
                String cname = " ";
                ss.moveToNext();

                cname = ss.getString(ss.getColumnIndex("card_name"));
                ss.close();

                // Player1's slots are filled in order from 1 to 15, and the first slot with an
                // empty tag takes the card. If all fifteen are taken, the card is still recorded
                // in the table but is not shown.
                if (p_name.equalsIgnoreCase("player1")) {
                    if (p1Card1.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card1.setImageResource(resID);
                        p1Card1.setTag("" + cname);
                        p1Card1.setVisibility(View.VISIBLE);
                    } else if (p1Card2.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card2.setImageResource(resID);
                        p1Card2.setTag("" + cname);
                        p1Card2.setVisibility(View.VISIBLE);
                    } else if (p1Card3.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card3.setImageResource(resID);
                        p1Card3.setTag("" + cname);
                        p1Card3.setVisibility(View.VISIBLE);
                    } else if (p1Card4.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card4.setImageResource(resID);
                        p1Card4.setTag("" + cname);
                        p1Card4.setVisibility(View.VISIBLE);
                    } else if (p1Card5.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card5.setImageResource(resID);
                        p1Card5.setTag("" + cname);
                        p1Card5.setVisibility(View.VISIBLE);
                    } else if (p1Card6.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card6.setImageResource(resID);
                        p1Card6.setTag("" + cname);
                        p1Card6.setVisibility(View.VISIBLE);
                    } else if (p1Card7.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card7.setImageResource(resID);
                        p1Card7.setTag("" + cname);
                        p1Card7.setVisibility(View.VISIBLE);
                    } else if (p1Card8.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card8.setImageResource(resID);
                        p1Card8.setTag("" + cname);
                        p1Card8.setVisibility(View.VISIBLE);
                    } else if (p1Card9.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card9.setImageResource(resID);
                        p1Card9.setTag("" + cname);
                        p1Card9.setVisibility(View.VISIBLE);
                    } else if (p1Card10.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card10.setImageResource(resID);
                        p1Card10.setTag("" + cname);
                        p1Card10.setVisibility(View.VISIBLE);
                    } else if (p1Card11.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card11.setImageResource(resID);
                        p1Card11.setTag("" + cname);
                        p1Card11.setVisibility(View.VISIBLE);
                    } else if (p1Card12.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card12.setImageResource(resID);
                        p1Card12.setTag("" + cname);
                        p1Card12.setVisibility(View.VISIBLE);
                    } else if (p1Card13.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card13.setImageResource(resID);
                        p1Card13.setTag("" + cname);
                        p1Card13.setVisibility(View.VISIBLE);
                    } else if (p1Card14.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card14.setImageResource(resID);
                        p1Card14.setTag("" + cname);
                        p1Card14.setVisibility(View.VISIBLE);
                    } else if (p1Card15.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card15.setImageResource(resID);
                        p1Card15.setTag("" + cname);
                        p1Card15.setVisibility(View.VISIBLE);
                    }

                } else if (p_name.equalsIgnoreCase("player2")) {
                    if (p2Card1.getVisibility() == View.GONE) {

                        p2Card1.setVisibility(View.VISIBLE);
                    } else if (p2Card2.getVisibility() == View.GONE) {

                        p2Card2.setVisibility(View.VISIBLE);
                    } else if (p2Card3.getVisibility() == View.GONE) {

                        p2Card3.setVisibility(View.VISIBLE);
                    } else if (p2Card4.getVisibility() == View.GONE) {

                        p2Card4.setVisibility(View.VISIBLE);
                    } else if (p2Card5.getVisibility() == View.GONE) {

                        p2Card5.setVisibility(View.VISIBLE);
                    } else if (p2Card6.getVisibility() == View.GONE) {

                        p2Card6.setVisibility(View.VISIBLE);
                    } else if (p2Card7.getVisibility() == View.GONE) {

                        p2Card7.setVisibility(View.VISIBLE);
                    } else if (p2Card8.getVisibility() == View.GONE) {

                        p2Card8.setVisibility(View.VISIBLE);
                    } else if (p2Card9.getVisibility() == View.GONE) {

                        p2Card9.setVisibility(View.VISIBLE);
                    } else if (p2Card10.getVisibility() == View.GONE) {

                        p2Card10.setVisibility(View.VISIBLE);
                    }
                } else if (p_name.equalsIgnoreCase("player3")) {
                    if (p3Card1.getVisibility() == View.GONE) {

                        p3Card1.setVisibility(View.VISIBLE);
                    } else if (p3Card2.getVisibility() == View.GONE) {

                        p3Card2.setVisibility(View.VISIBLE);
                    } else if (p3Card3.getVisibility() == View.GONE) {

                        p3Card3.setVisibility(View.VISIBLE);
                    } else if (p3Card4.getVisibility() == View.GONE) {

                        p3Card4.setVisibility(View.VISIBLE);
                    } else if (p3Card5.getVisibility() == View.GONE) {

                        p3Card5.setVisibility(View.VISIBLE);
                    } else if (p3Card6.getVisibility() == View.GONE) {

                        p3Card6.setVisibility(View.VISIBLE);
                    } else if (p3Card7.getVisibility() == View.GONE) {

                        p3Card7.setVisibility(View.VISIBLE);
                    } else if (p3Card8.getVisibility() == View.GONE) {

                        p3Card8.setVisibility(View.VISIBLE);
                    } else if (p3Card9.getVisibility() == View.GONE) {

                        p3Card9.setVisibility(View.VISIBLE);
                    } else if (p3Card10.getVisibility() == View.GONE) {

                        p3Card10.setVisibility(View.VISIBLE);
                    }
                } else if (p_name.equalsIgnoreCase("player4")) {
                    if (p4Card1.getVisibility() == View.GONE) {

                        p4Card1.setVisibility(View.VISIBLE);
                    } else if (p4Card2.getVisibility() == View.GONE) {

                        p4Card2.setVisibility(View.VISIBLE);
                    } else if (p4Card3.getVisibility() == View.GONE) {

                        p4Card3.setVisibility(View.VISIBLE);
                    } else if (p4Card4.getVisibility() == View.GONE) {

                        p4Card4.setVisibility(View.VISIBLE);
                    } else if (p4Card5.getVisibility() == View.GONE) {

                        p4Card5.setVisibility(View.VISIBLE);
                    } else if (p4Card6.getVisibility() == View.GONE) {

                        p4Card6.setVisibility(View.VISIBLE);
                    } else if (p4Card7.getVisibility() == View.GONE) {

                        p4Card7.setVisibility(View.VISIBLE);
                    } else if (p4Card8.getVisibility() == View.GONE) {

                        p4Card8.setVisibility(View.VISIBLE);
                    } else if (p4Card9.getVisibility() == View.GONE) {

                        p4Card9.setVisibility(View.VISIBLE);
                    } else if (p4Card10.getVisibility() == View.GONE) {

                        p4Card10.setVisibility(View.VISIBLE);
                    }
                }

                shout("Card Name " + cname + " " + p_name, false);

                // The deck holds duplicate names, so the subquery picks a single drawable row with
                // this name and only that row is marked as held. As with every UPDATE here, it
                // runs when the cursor is moved.
                Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'N', player_name='" + p_name + "' WHERE id = (SELECT id FROM uno_cards WHERE card_name = '" + cname + "' AND status = 'Y' LIMIT 1)", null);
                ca.moveToNext();
                ca.close();

                // During player1's own turn after loading, each draw rechecks the UNO state.
                // uno_player may itself draw penalty cards through this method.
                if (player.equalsIgnoreCase("player1") && screen_load) {
                    uno_player();
                }
            } else {
                // The pile is empty: every played card ('R') goes back into the pile and the draw
                // is tried again for one card. After loading, pick_anim was already cleared above,
                // so the retry animates before it draws.
                System.out.println("NO CARDS LEFT IN CARD PICKUPS");
                ss.close();

                Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'Y', player_name='' WHERE  status = 'R'", null);
                ca.moveToNext();
                ca.close();

                card_pickups(p_name, 1);
            }

        } else {
            // Animated path: card_anim_rev plays the pick-up and calls this method with pick_anim
            // true when it ends.
            card_anim_rev(p_name);
        }
        return num;
    }

    /**
     * Gives seat p_name a named card instead of a random one. Player1 gets it in the first free
     * slot among slots 1 to 4, player4 gets a card back in the first hidden slot among slots 1 to
     * 5, and one drawable row with that name is marked as held. For other seats only the table
     * changes.
     */
    public void trial_pickups(String p_name, String cname) {


        if (p_name.equalsIgnoreCase("player1")) {
            if (p1Card1.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p1Card1.setImageResource(resID);
                p1Card1.setTag("" + cname);
                p1Card1.setVisibility(View.VISIBLE);
            } else if (p1Card2.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p1Card2.setImageResource(resID);
                p1Card2.setTag("" + cname);
                p1Card2.setVisibility(View.VISIBLE);
            } else if (p1Card3.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p1Card3.setImageResource(resID);
                p1Card3.setTag("" + cname);
                p1Card3.setVisibility(View.VISIBLE);
            } else if (p1Card4.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p1Card4.setImageResource(resID);
                p1Card4.setTag("" + cname);
                p1Card4.setVisibility(View.VISIBLE);
            }
        } else if (p_name.equalsIgnoreCase("player4")) {
            if (p4Card1.getVisibility() == View.GONE) {

                p4Card1.setVisibility(View.VISIBLE);
            } else if (p4Card2.getVisibility() == View.GONE) {

                p4Card2.setVisibility(View.VISIBLE);
            } else if (p4Card3.getVisibility() == View.GONE) {

                p4Card3.setVisibility(View.VISIBLE);
            } else if (p4Card4.getVisibility() == View.GONE) {

                p4Card4.setVisibility(View.VISIBLE);
            } else if (p4Card5.getVisibility() == View.GONE) {

                p4Card5.setVisibility(View.VISIBLE);
            }
        }


        Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'N', player_name='" + p_name + "' WHERE id = (SELECT id FROM uno_cards WHERE card_name = '" + cname + "' AND status = 'Y' LIMIT 1)", null);
        ca.moveToNext();
        ca.close();

    }

    /**
     * Routes a tap on one of player1's fifteen slots to card_process, but only during player1's
     * turn and only before player1 has played in that turn.
     */
    public void card_selected(View v) {
        if (player.equalsIgnoreCase("player1")) {
            if (!player_played) {
                switch (v.getId()) {
                    case R.id.p11:
                        card_process(p1Card1);
                        break;
                    case R.id.p12:
                        card_process(p1Card2);
                        break;
                    case R.id.p13:
                        card_process(p1Card3);
                        break;
                    case R.id.p14:
                        card_process(p1Card4);
                        break;
                    case R.id.p15:
                        card_process(p1Card5);
                        break;
                    case R.id.p16:
                        card_process(p1Card6);
                        break;
                    case R.id.p17:
                        card_process(p1Card7);
                        break;
                    case R.id.p18:
                        card_process(p1Card8);
                        break;
                    case R.id.p19:
                        card_process(p1Card9);
                        break;
                    case R.id.p110:
                        card_process(p1Card10);
                        break;
                    case R.id.p111:
                        card_process(p1Card11);
                        break;
                    case R.id.p112:
                        card_process(p1Card12);
                        break;
                    case R.id.p113:
                        card_process(p1Card13);
                        break;
                    case R.id.p114:
                        card_process(p1Card14);
                        break;
                    case R.id.p115:
                        card_process(p1Card15);
                        break;
                }
            }
        }
    }

    /**
     * Checks whether player1's card can go on the top card. Card names are a colour letter (r, y,
     * g, b, or w for wild) followed by a value: a digit, d2, skip or rev. The tag is split with a
     * space in front, so element 1 is the colour letter and the elements after it the value, of
     * which one character is read for two-letter names and two for longer ones, as in comp_player.
     */
    protected void card_process(ImageView im) {
        // pused is the tapped card and cused the top of the pile; both come from view tags that
        // hold card names.
        String pused = im.getTag().toString();
        Boolean play_card = false;
        String cused = card_used.getTag().toString();
        String[] c = (" " + card_used.getTag().toString()).split("");


        // A wild on top has no colour of its own, so the colour chosen for it stands in. For
        // example, a "wwild" top with color_change "g" makes c[1] equal "g".
        if (c[1].equalsIgnoreCase("w")) {
            c[1] = color_change;
            shout("COLOR CHANGE " + color_change, false);
        }

        // A draw-two can be played on any draw-two, on a wild top when it has the chosen colour,
        // or when its colour letter equals the top's colour.
        if (pused.contains("d2")) {
            if (cused.contains("d2")) {
                play_card = true;
            } else if (cused.contains("w") && pused.contains("" + c[1])) {
                play_card = true;
            } else if (pused.equals("" + c[1] + "d2")) {
                play_card = true;
            } else {
                play_card = false;
            }
        } else if (pused.contains("rev") && c[1].contains("r") && !cused.contains("rev")) {
            // With a red top card that is not a reverse, only the red reverse can be played; a
            // reverse of another colour is refused in this branch.
            if (pused.equalsIgnoreCase("rrev") && c[1].contains("r"))
                play_card = true;
            else
                play_card = false;
        } else if ((!pused.contains("" + c[1]) && !pused.contains(c.length < 4 ? c[2] : c[2] + c[3])) || pused.contains("wild") || pused.contains("wd4")) {
            // This branch is reached when the card shares neither colour letter nor value with the
            // top, or is a wild. For example, top "g7" and tap "b4" share nothing, so play_card
            // stays false and the tap does nothing, while "b7" contains "7" and goes to the last
            // branch. A wild opens the colour dialog, which completes the play itself.
            if (pused.contains("wild") || pused.contains("wd4")) {
                show_color_changer(im, pused);
                player_played = true;
                play_card = false;
            }
        } else {
            // The card shares the top's colour letter or its value, for example "b7" on "g7".
            play_card = true;
        }

        // The slot is emptied at once while card_anim moves the card. When the animation ends,
        // after_card_anim_normal moves the row to 'R' and hands the turn on.
        if (play_card) {
            card_anim(cardUsedX, cardUsedY, false, pused, player);
            im.setVisibility(View.GONE);
            im.setTag("");

            // The played card's row is still 'N' at this point, because its status only changes
            // when the animation ends, so this count still includes that card.
            Cursor check_card_inhand = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' AND player_name='player1'", null);
            if (check_card_inhand.getCount() == 0) {
                p1_won = true;
                winner("player1");

                shout("PLAYER HAS CARDS1 " + check_card_inhand.getCount(), false);
            }
            check_card_inhand.close();
            // Blocks further taps until change_player gives player1 the turn again.
            player_played = true;
        }
    }

    /**
     * Moves the turn to the next seat that has not finished, in the order set by rotation, and
     * sets next_player to the seat after it; a pending skip moves one seat further. It then shows
     * the UNO state of the seat that just moved, moves the ring to the new seat, and either starts
     * the computer's move through comp_player or sets up player1's turn. With change_nxtplayer set
     * it only refreshes next_player and keeps p as the current seat. Once game_won is set it does
     * nothing.
     */
    protected void change_player(String p) {
        // A new turn starts with the computer not yet having drawn.
        comp_pick_check = false;
        // Kept so that the UNO labels of the seat that just moved can be updated after player
        // changes.
        String prev_player = player;
        if (!game_won) {
            // Forward order is 1, 2, 3, 4. In the two-seat setup (player2 and player4 marked won,
            // total_players 3): from player1, player2 is passed over, so player3 becomes current
            // with next_player player1; from player3, player1 becomes current with next_player
            // player3.
            if (rotation) {
                if (player.equals("player1")) {
                    // player2 is taken if it is still playing; otherwise the search tries player3,
                    // then player4, and the total_players checks keep out seats beyond the count.
                    // If no later seat is playing, player is left unchanged.
                    if (!p2_won) {
                        player = "player2";
                        if (total_players > 2 && !p3_won) {
                            next_player = "player3";
                        } else if (total_players > 3 && !p4_won) {
                            next_player = "player4";
                        } else {
                            next_player = "player1";
                        }
                    } else {
                        if (total_players > 2 && !p3_won) {
                            player = "player3";
                            if (total_players > 3 && !p4_won) {
                                next_player = "player4";
                            } else {
                                next_player = "player1";
                            }
                        } else if (total_players > 3 && !p4_won) {
                            player = "player4";
                            next_player = "player1";
                        }
                    }

                    // skip moves the turn straight to the seat after the chosen one and is then
                    // used up. With two seats left, that is the seat that has just played.
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player2")) {
                    // From player2 onward the search wraps round to player1 once the later seats
                    // are finished, and next_player is the first seat still playing after the
                    // chosen one.
                    if (total_players > 2 && !p3_won) {
                        player = "player3";
                        if (total_players > 3 && !p4_won) {
                            next_player = "player4";
                        } else if (!p1_won) {
                            next_player = "player1";
                        } else
                            next_player = "player2";
                    } else if (total_players > 3 && !p4_won) {
                        player = "player4";
                        if (!p1_won) {
                            next_player = "player1";
                        } else
                            next_player = "player2";

                    } else if (!p1_won) {
                        player = "player1";
                        next_player = "player2";
                    }

                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player3")) {
                    if (total_players > 3 && !p4_won) {
                        player = "player4";
                        if (!p1_won) {
                            next_player = "player1";
                        } else if (!p2_won) {
                            next_player = "player2";
                        } else {
                            next_player = "player2";
                        }
                    } else if (!p1_won) {
                        player = "player1";
                        if (!p2_won) {
                            next_player = "player2";
                        } else {
                            next_player = "player3";
                        }
                    } else if (!p2_won) {
                        player = "player2";
                        next_player = "player3";

                    }
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player4")) {
                    if (!p1_won) {
                        player = "player1";
                        if (!p2_won) {
                            next_player = "player2";
                        } else if (!p3_won) {
                            next_player = "player3";
                        } else
                            next_player = "player4";

                    } else if (!p2_won) {
                        player = "player2";
                        if (!p3_won) {
                            next_player = "player3";
                        } else
                            next_player = "player4";
                    } else if (!p3_won) {
                        player = "player3";
                        next_player = "player4";
                    }
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                }
            } else {
                // Reverse order is 1, 4, 3, 2, with the same passing over of finished seats and
                // the same one-step skip.
                if (player.equals("player1")) {
                    if (total_players > 3 && !p4_won) {
                        player = "player4";
                        if (total_players > 2 && !p3_won) {
                            next_player = "player3";
                        } else if (!p2_won) {
                            next_player = "player2";
                        } else {
                            next_player = "player1";
                        }
                    } else if (total_players > 2 && !p3_won) {
                        player = "player3";
                        if (!p2_won) {
                            next_player = "player2";
                        } else {
                            next_player = "player1";
                        }
                    } else if (!p2_won) {
                        player = "player2";
                        next_player = "player1";
                    }

                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player2")) {
                    if (!p1_won) {
                        player = "player1";
                        if (total_players > 3 && !p4_won) {
                            next_player = "player4";
                        } else if (total_players > 2 && !p3_won) {
                            next_player = "player3";
                        } else
                            next_player = "player2";

                    } else if (total_players > 3 && !p4_won) {
                        player = "player4";
                        if (total_players > 3 && !p3_won) {
                            next_player = "player3";
                        } else
                            next_player = "player2";

                    } else if (total_players > 2 && !p3_won) {
                        player = "player3";
                        next_player = "player2";
                    }

                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player3")) {
                    if (!p2_won) {
                        player = "player2";
                        if (!p1_won) {
                            next_player = "player1";
                        } else if (total_players > 3 && !p4_won) {
                            next_player = "player4";
                        } else
                            next_player = "player3";
                    } else if (!p1_won) {
                        player = "player1";
                        if (total_players > 3 && !p4_won) {
                            next_player = "player4";
                        } else {
                            next_player = "player3";
                        }

                    } else if (total_players > 3 && !p4_won) {
                        player = "player4";
                        next_player = "player3";
                    }
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player4")) {
                    if (!p3_won) {
                        player = "player3";
                        if (!p2_won) {
                            next_player = "player2";
                        } else if (!p1_won) {
                            next_player = "player1";
                        } else
                            next_player = "player4";

                    } else if (!p2_won) {
                        player = "player2";
                        if (!p1_won) {
                            next_player = "player1";
                        } else
                            next_player = "player4";
                    } else if (!p1_won) {
                        player = "player1";
                        next_player = "player4";
                    }
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                }
            }

            // A computer seat's turn: show the UNO state of the seat that just moved, move the
            // ring, and start the computer's move.
            if (!player.equalsIgnoreCase("player1") && !change_nxtplayer) {
                shout("Change Player " + player, false);

                // The seat that just moved is checked with uno if it is a computer seat, or with
                // uno_player if it is player1.
                if (!prev_player.equals("player1")) {
                    uno(prev_player);
                } else
                    uno_player();

                switch (player) {
                    case "player1":

                        // Both branches clear the drawable of the ring being left, which hides it;
                        // a ring that had not filled also has its view animation cleared. count()
                        // then cancels the old animator and starts the new seat's ring.
                        if (progressBar.getProgress() < 499) {
                            shout("PROGRESSSSSSSS " + progressBar.getProgress(), false);

                            progressBar.clearAnimation();
                            progressBar.setProgressDrawable(null);
                        } else
                            progressBar.setProgressDrawable(null);


                        progressBar = progressBar1;
                        timer_cancel();
                        timer_player(1);
                        count();
                        break;
                    case "player2":

                        if (progressBar.getProgress() < 499) {
                            shout("PROGRESSSSSSSS " + progressBar.getProgress(), false);

                            progressBar.clearAnimation();
                            progressBar.setProgressDrawable(null);
                        } else
                            progressBar.setProgressDrawable(null);

                        progressBar = progressBar2;
                        count();
                        break;
                    case "player3":

                        if (progressBar.getProgress() < 499) {
                            shout("PROGRESSSSSSSS " + progressBar.getProgress(), false);

                            progressBar.clearAnimation();
                            progressBar.setProgressDrawable(null);
                        } else
                            progressBar.setProgressDrawable(null);

                        progressBar = progressBar3;
                        count();
                        break;
                    case "player4":

                        if (progressBar.getProgress() < 499) {
                            shout("PROGRESSSSSSSS " + progressBar.getProgress(), false);

                            progressBar.clearAnimation();
                            progressBar.setProgressDrawable(null);
                        } else
                            progressBar.setProgressDrawable(null);

                        progressBar = progressBar4;
                        count();
                        break;
                    default:
                        shout("CHANGE PLAYER INDICATOR ERROR", false);
                        break;
                }
                // Starts the computer's move. wait_timer is normally false here, so the random
                // thinking delay runs first.
                comp_player(player);

            } else if (player.equalsIgnoreCase("player1") && !change_nxtplayer) {
                // Player1's turn: the per-turn flags are reset so player1 can draw once and play
                // once, both seats' UNO state is checked, the ring moves, and the idle timer
                // starts again.
                uno(prev_player);
                p1_pickup = false;
                uno_player();
                player_played = false;

                if (progressBar.getProgress() < 499) {
                    shout("PROGRESSSSSSSS " + progressBar.getProgress(), false);

                    progressBar.clearAnimation();
                    progressBar.setProgressDrawable(null);
                } else
                    progressBar.setProgressDrawable(null);

                progressBar = progressBar1;
                count();
                timer_cancel();
                // Restarts the idle timer, which ends the game if player1 takes too long.
                timer_player(1);
            } else if (change_nxtplayer) {
                // Refresh only: the rotation above put the seat that follows p into player, so
                // that value becomes next_player and p stays current. Callers use this when
                // next_player equals player, so that a draw penalty goes to the seat that really
                // follows.
                next_player = player;
                player = p;
                shout("CHANGING NEXT PLAYER " + p + " to " + next_player, false);
                change_nxtplayer = false;
            }
        }
    }

    /**
     * Plays one turn for computer seat p in two calls. The first call, with wait_timer false,
     * stops player1's idle timer and waits a random 5 to 15 seconds, then sets wait_timer and
     * calls itself. The second call picks a card with SQL queries over p's hand and plays it, or
     * draws once and tries again, or passes. Each step checks for a network connection and ends
     * the game through game_over when there is none.
     */
    protected void comp_player(final String p) {
        if (!game_won) {

            if (!wait_timer) {
                timer_cancel();
                int cp = 0;
                int min = 0;
                Random rand = new Random();
                // nextInt(10) gives 0 to 9. Values 0 to 7 map to fixed delays and 8 or 9 fall to
                // the default of 10 seconds; for example, 4 waits 15 seconds.
                int otp = rand.nextInt((9 - min) + 1) + min;

                switch (otp) {
                    case 0:
                        cp = 7000;
                        break;
                    case 1:
                        cp = 5000;
                        break;
                    case 2:
                        cp = 11000;
                        break;
                    case 3:
                        cp = 8000;
                        break;
                    case 4:
                        cp = 15000;
                        break;
                    case 5:
                        cp = 12000;
                        break;
                    case 6:
                        cp = 10000;
                        break;
                    case 7:
                        cp = 6000;
                        break;
                    default:
                        cp = 10000;
                        break;
                }

                // onTick is empty; only the end of the delay matters.
                new CountDownTimer(cp, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // The network is checked when the delay ends, and without it the game ends.
                    public void onFinish() {
                        if (isNetworkAvailable()) {
                            wait_timer = true;
                            comp_player(p);
                        } else {
                            game_over(player);
                        }
                    }
                }.start();
            } else if (wait_timer) {
                if (isNetworkAvailable()) {
                    // Cleared so that the seat's next turn starts with a fresh delay.
                    wait_timer = false;
                    String cnames = "";
                    String cused = card_used.getTag().toString();
                    String[] cused1 = (" " + cused).split("");
                    String card_check;

                    // If player1 has finished but is still named as next, next_player is refreshed
                    // first, so the one-card check below looks at a seat that is still playing.
                    if (next_player.equalsIgnoreCase("player1") && p1_won) {
                        change_nxtplayer = true;
                        change_player(player);
                    }

                    // Reads the top card's value the way card_process does: one character for
                    // two-letter names and two for longer names. For example, "r5" gives "5",
                    // "gskip" gives "sk" and "yd2" gives "d2".
                    if (cused1.length < 4)
                        card_check = cused1[2];
                    else
                        card_check = cused1[2] + cused1[3];

                    // With a wild on top, the colour chosen for it is used.
                    if (cused1[1].contains("w"))
                        cused1[1] = color_change;


                    // ssa is the next seat's hand; ss1 holds p's draw-two, skip and reverse cards
                    // in the top colour; ss2 holds p's wild cards sorted by name, so "wd4" comes
                    // before "wwild".
                    Cursor ssa = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + next_player + "' ORDER BY ID DESC", null);
                    Cursor ss1 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and (card_name = '" + cused1[1] + "d2' OR card_name = '" + cused1[1] + "skip' OR card_name = '" + cused1[1] + "rev') ORDER BY ID DESC", null);
                    Cursor ss2 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name like 'w%' ORDER BY card_name ASC", null);
                    // When the next seat is down to one card, p plays an action card in the top
                    // colour if it has one, or otherwise a wild whose colour is chosen to avoid
                    // the next seat's main colour.
                    if (ssa.getCount() == 1 && (ss1.getCount() != 0 || ss2.getCount() != 0)) {
                        if (ss1.getCount() != 0) {
                            play_normal_card(ss1, p);
                        } else if (ss2.getCount() != 0) {
                            play_wild_card(ss2, p, true);
                            shout(player + " COMP USED CARD WILDs " + next_player, false);
                        }
                        shout("COMP USED CARD IF " + card_check, false);
                    } else {
                        // Normal choice, in order: a card of the top colour, then a card with the
                        // top's value, then a wild if p holds fewer than four cards, and otherwise
                        // a draw. Sorting same-colour names in descending order puts skip before
                        // reverse before draw-two before the highest digit, for example "rskip",
                        // "rrev", "rd2", "r9".
                        Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name like '" + cused1[1] + "%' ORDER BY card_name DESC", null);
                        Cursor sss;

                        // On a draw-two top, value matches include other draw-twos. On a wild top,
                        // only a card named "w5" counts. Otherwise draw-twos and draw-fours are
                        // left out of the value match.
                        if (cused.equalsIgnoreCase("wd4") || cused.equalsIgnoreCase("wwild") || cused.contains("d2")) {
                            if (cused.contains("d2")) {
                                shout("NEW QUERY FOR D2 " + cnames, false);
                                sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and (card_name like '%" + card_check + "%' and card_name != 'wd4') ORDER BY ID DESC", null);
                            } else
                                sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name = 'w5' ORDER BY ID DESC", null);
                        } else {
                            shout("NEW QUERY FOR NO WILD " + cnames, false);
                            sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and (card_name like '%" + card_check + "%' and card_name != 'wd4' and card_name NOT LIKE '%d2') ORDER BY ID DESC", null);
                        }

                        // ss3 repeats the wild query for the normal path, and ss4 counts p's whole
                        // hand so that wilds are only used when the hand has fewer than four
                        // cards.
                        Cursor ss3 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name like 'w%' ORDER BY card_name ASC", null);

                        Cursor ss4 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "'", null);

                        shout(player + " COMP USED CARD ELSE " + card_check, false);

                        if (ss.getCount() != 0) {
                            play_normal_card(ss, p);
                        } else if (sss.getCount() != 0) {
                            play_normal_card(sss, p);
                        } else if (ss3.getCount() != 0 && ss4.getCount() < 4) {
                            play_wild_card(ss3, p, false);
                        } else {
                            shout(player + " PLAY 4 " + card_check, false);
                            // First failure this turn: draw one card through the pick-up animation
                            // (pick_anim false). After 1.5 seconds, by which point the 0.8-second
                            // animation has delivered the card, the choice runs again with
                            // wait_timer set, so there is no new delay.
                            if (!comp_pick_check) {
                                comp_pick_check = true;
                                pick_anim = false;
                                card_pickups(p, 1);

                                new CountDownTimer(1500, 500) {
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    public void onFinish() {
                                        wait_timer = true;
                                        comp_player(p);
                                    }
                                }.start();
                            } else {
                                // Second failure this turn: show the pass label, refresh p's card
                                // backs, and hand the turn on.
                                pass(player);
                                comp_pick_check = false;
                                remove_comp_card(player);
                                change_player(p);
                            }
                        }
                        // A cursor handed to play_wild_card stays open until its animation ends.
                        ss.close();
                        sss.close();
                        ss4.close();
                        if (wild_after != ss3)
                            ss3.close();
                    }
                    // ss2 is left open when play_wild_card has parked it in wild_after for the
                    // animation callback.
                    ssa.close();
                    ss1.close();
                    if (wild_after != ss2)
                        ss2.close();
                } else {
                    game_over(player);
                }
            } else {
                game_over(player);
            }
        }
    }

    /**
     * Shows a computer seat's pass label for 1.5 seconds. Player1 has no label in this method;
     * pass_button styles its own button.
     */
    protected void pass(final String p) {


        switch (p) {
            case "player2":
                p2_pass.setVisibility(View.VISIBLE);
                break;
            case "player3":
                p3_pass.setVisibility(View.VISIBLE);
                break;
            case "player4":
                p4_pass.setVisibility(View.VISIBLE);
                break;
        }

        new CountDownTimer(1500, 500) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                switch (p) {
                    case "player2":
                        p2_pass.setVisibility(View.INVISIBLE);
                        break;
                    case "player3":
                        p3_pass.setVisibility(View.INVISIBLE);
                        break;
                    case "player4":
                        p4_pass.setVisibility(View.INVISIBLE);
                        break;

                }
            }
        }.start();
    }

    /**
     * Updates a computer seat's UNO label from its held-card count. One card shows the label; none
     * hides it, marks the seat as finished and calls winner; more than one hides it. Only player2
     * to player4 are mapped, so for player1 the index stays -1 and nothing changes.
     */
    protected void uno(String p) {
        int i = -1;
        Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name='" + p + "'", null);
        shout("UNO " + p + " " + ss.getCount(), false);

        if (ss.getCount() == 1) {
            switch (p) {
                case "player2":
                    i = 0;
                    break;
                case "player3":
                    i = 1;
                    break;
                case "player4":
                    i = 2;
                    break;
            }

            switch (i) {
                case 0:
                    p2_uno.setVisibility(View.VISIBLE);

                    break;
                case 1:
                    p3_uno.setVisibility(View.VISIBLE);

                    break;
                case 2:
                    p4_uno.setVisibility(View.VISIBLE);

                    break;
                default:

                    break;
            }
        } else if (ss.getCount() == 0) {
            switch (p) {
                case "player2":
                    i = 0;
                    break;
                case "player3":
                    i = 1;
                    break;
                case "player4":
                    i = 2;
                    break;
            }

            switch (i) {
                case 0:
                    p2_uno.setVisibility(View.INVISIBLE);
                    p2_won = true;
                    winner(p);
                    break;
                case 1:
                    p3_uno.setVisibility(View.INVISIBLE);
                    p3_won = true;
                    winner(p);
                    break;
                case 2:
                    p4_uno.setVisibility(View.INVISIBLE);
                    p4_won = true;
                    winner(p);
                    break;
            }

        } else {
            switch (p) {
                case "player2":
                    i = 0;
                    break;
                case "player3":
                    i = 1;
                    break;
                case "player4":
                    i = 2;
                    break;
            }

            switch (i) {
                case 0:
                    p2_uno.setVisibility(View.INVISIBLE);

                    break;
                case 1:
                    p3_uno.setVisibility(View.INVISIBLE);

                    break;
                case 2:
                    p4_uno.setVisibility(View.INVISIBLE);

                    break;
            }

        }
        ss.close();
    }

    /**
     * UNO tap by player1 during its own turn. With two or fewer held cards, which includes the
     * moment before playing the second-to-last card, the declaration is recorded and check_cards
     * brings the slots back in line with the table; otherwise the button is reset.
     */
    public void uno_button(View v) {

        if (player.equals("player1")) {
            Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name='player1'", null);
            shout("UNO player1 " + ss.getCount(), false);

            if (ss.getCount() <= 2) {
                uno_player1 = true;
                p1_uno.setBackgroundResource(R.drawable.border_wred);
                p1_uno.setTextColor(Color.parseColor("#FFFFFF"));

                check_cards();
            } else {
                uno_player1 = false;
                p1_uno.setBackgroundResource(R.drawable.border_profile);
                p1_uno.setTextColor(Color.parseColor("#CCCCCC"));
            }
            ss.close();
        }
    }

    /**
     * Checks how many cards player1 holds. At two or fewer without a declaration the button is
     * styled as a prompt, and at exactly one the penalty animation runs and two cards are drawn at
     * once. At zero, if not already recorded, player1 is marked as finished. Above two the
     * declaration is cleared, so it has to be made again next time.
     */
    protected void uno_player() {

        Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name='player1'", null);
        shout("UNO player1 " + ss.getCount(), false);

        int countt = ss.getCount();

        if (countt <= 2) {

            if (!uno_player1) {

                p1_uno.setBackgroundResource(R.drawable.border_profile);
                p1_uno.setTextColor(Color.parseColor("#FFFFFF"));

                if (countt == 1) {
                    penalty_draw("player1", 2);

                    // pick_anim is set before each draw because an immediate draw clears it after
                    // loading. Example during player1's turn: holding 1 card, the first draw makes
                    // 2 and the nested check in card_pickups finds 2, so there is no further
                    // penalty; the second draw makes 3, which resets the button.
                    pick_anim = true;
                    card_pickups("player1", 1);
                    pick_anim = true;
                    card_pickups("player1", 1);
                }
            }
            // p1_won guards against recording the same finish twice when this check runs again
            // after player1 has gone out.
            if (countt == 0 && !p1_won) {
                p1_won = true;
                winner("player1");

                uno_player1 = false;
                p1_uno.setBackgroundResource(R.drawable.border_profile);
                p1_uno.setTextColor(Color.parseColor("#CCCCCC"));
                p1_uno.setVisibility(View.GONE);
                p1_pass.setVisibility(View.GONE);
            }
        } else {
            uno_player1 = false;
            p1_uno.setBackgroundResource(R.drawable.border_profile);
            p1_uno.setTextColor(Color.parseColor("#CCCCCC"));
        }
        ss.close();

    }

    /**
     * Pass by player1, allowed only after drawing this turn. It first lays the hand out again from
     * the table, then refuses the pass with a hint if any held card matches the top colour or
     * value, using the same queries as comp_player. Otherwise it marks the pass, rechecks UNO with
     * the declaration cleared, hands the turn on and restores the button after 1.5 seconds.
     */
    public void pass_button(View v) {

        if (player.equalsIgnoreCase("player1")) {
            if (!p1_pickup) {
                Toast.makeText(context, "Pull a card from the Deck of cards", Toast.LENGTH_LONG).show();
            } else {
                // card_checkup rebuilds the slots from the table, sorted by name, so the views
                // match the rows player1 holds.
                card_checkup("player1");
                String cused = card_used.getTag().toString();
                String[] cused1 = (" " + cused).split("");
                String card_check;

                if (cused1[1].contains("w"))
                    cused1[1] = color_change;

                if (cused1.length < 4)
                    card_check = cused1[2];
                else
                    card_check = cused1[2] + cused1[3];

                Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and card_name like '" + cused1[1] + "%' ORDER BY card_name DESC", null);

                Cursor sss;

                if (cused.equalsIgnoreCase("wd4") || cused.equalsIgnoreCase("wwild") || cused.contains("d2")) {
                    if (cused.contains("d2"))
                        sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and (card_name like '%" + card_check + "%' and card_name != 'wd4') ORDER BY ID DESC", null);
                    else
                        sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and card_name = 'w5' ORDER BY ID DESC", null);
                } else {
                    sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and (card_name like '%" + card_check + "%' and card_name NOT like '%d2%' and card_name != 'wd4') ORDER BY ID DESC", null);
                }

                if (ss.getCount() != 0) {
                    Toast.makeText(context, "Play the card of same color", Toast.LENGTH_LONG).show();
                } else if (sss.getCount() != 0) {
                    Toast.makeText(context, "Play the card of same number with different color", Toast.LENGTH_LONG).show();
                } else {
                    p1_pass.setBackgroundResource(R.drawable.border_wred);
                    p1_pass.setTextColor(Color.parseColor("#FFFFFF"));

                    // The declaration is dropped so that uno_player applies the penalty if player1
                    // is down to one card.
                    uno_player1 = false;
                    uno_player();
                    change_player(player);

                    // The button keeps its pressed style for 1.5 seconds, then p1_pickup is
                    // cleared.
                    new CountDownTimer(1500, 500) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            p1_pickup = false;

                            p1_pass.setBackgroundResource(R.drawable.border_profile);
                            p1_pass.setTextColor(Color.parseColor("#CCCCCC"));
                        }
                    }.start();
                }
                ss.close();
                sss.close();
            }
        }
    }

    /**
     * Counts player1's filled slots and compares that number with the held rows in the table. If
     * they differ, every slot is cleared and rebuilt from the table rows.
     */
    public void check_cards() {
        Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name='player1'", null);
        int ccnt = 0;

        if (!p1Card1.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card2.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card3.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card4.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card5.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card6.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card7.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card8.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card9.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card10.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card11.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card12.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card13.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card14.getTag().equals("")) {
            ccnt = ccnt + 1;
        }
        if (!p1Card15.getTag().equals("")) {
            ccnt = ccnt + 1;
        }

        if (ccnt != ss.getCount()) {

            p1Card1.setTag("");
            p1Card2.setTag("");
            p1Card3.setTag("");
            p1Card4.setTag("");
            p1Card5.setTag("");
            p1Card6.setTag("");
            p1Card7.setTag("");
            p1Card8.setTag("");
            p1Card9.setTag("");
            p1Card10.setTag("");
            p1Card11.setTag("");
            p1Card12.setTag("");
            p1Card13.setTag("");
            p1Card14.setTag("");
            p1Card15.setTag("");
            p1Card1.setVisibility(View.GONE);
            p1Card2.setVisibility(View.GONE);
            p1Card3.setVisibility(View.GONE);
            p1Card4.setVisibility(View.GONE);
            p1Card5.setVisibility(View.GONE);
            p1Card6.setVisibility(View.GONE);
            p1Card7.setVisibility(View.GONE);
            p1Card8.setVisibility(View.GONE);
            p1Card9.setVisibility(View.GONE);
            p1Card10.setVisibility(View.GONE);
            p1Card11.setVisibility(View.GONE);
            p1Card12.setVisibility(View.GONE);
            p1Card13.setVisibility(View.GONE);
            p1Card14.setVisibility(View.GONE);
            p1Card15.setVisibility(View.GONE);


            // only the first two slots are refilled; this runs when at most two cards are left
            while (ss.moveToNext()) {
                String cname = ss.getString(ss.getColumnIndex("card_name"));

                if (p1Card1.getTag().equals("")) {
                    int resID = res.getIdentifier(cname, "drawable", getPackageName());
                    p1Card1.setImageResource(resID);
                    p1Card1.setTag("" + cname);
                    p1Card1.setVisibility(View.VISIBLE);
                } else if (p1Card2.getTag().equals("")) {
                    int resID = res.getIdentifier(cname, "drawable", getPackageName());
                    p1Card2.setImageResource(resID);
                    p1Card2.setTag("" + cname);
                    p1Card2.setVisibility(View.VISIBLE);
                }
            }
        }
        ss.close();
    }

    /**
     * Plays the first row of a computer seat's candidate cursor. A non-wild goes to the pile
     * through card_anim; a wild goes to play_wild_card without colour avoidance. An empty cursor
     * plays nothing. The cursor is closed here.
     */
    protected void play_normal_card(Cursor ss, String p) {

        if (ss.moveToNext()) {
            String cnames = ss.getString(ss.getColumnIndex("card_name"));

            if (!cnames.equalsIgnoreCase("wd4") && !cnames.equalsIgnoreCase("wwild")) {
                card_anim(cardUsedX, cardUsedY, false, cnames, p);
            } else {
                play_wild_card(ss, p, false);
            }
        }
        ss.close();
    }

    /**
     * Plays a wild from cursor ss2 for seat p in two steps. The first call saves the cursor and
     * colors and starts the card animation, whose end sets wild_anim and calls back. The second
     * call puts the card on the pile, marks it as played, chooses the colour, deals four cards to
     * next_player for a draw-four, shows the chosen colour and hands the turn on after 3 seconds.
     */
    protected void play_wild_card(Cursor ss2, String p, boolean colors) {
        if (wild_anim) {
            wild_after = null;
            wild_color = false;
            wild_anim = false;
            // next_player is refreshed first if it points at the current seat, so that a draw-four
            // goes to the seat that really follows.
            if (player.equals(next_player)) {
                change_nxtplayer = true;
                change_player(player);
            }
            if (ss2.moveToNext()) {
                String cnames = ss2.getString(ss2.getColumnIndex("card_name"));
                int resID = res.getIdentifier(cnames, "drawable", getPackageName());
                card_used.setImageResource(resID);
                card_used.setTag("" + cnames);

                shout(p + " COMP USED CARD WILD " + cnames + " COUNT " + ss2.getCount(), false);

                // Marks one of p's held rows with this name as played.
                Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'R', player_name='' WHERE ID = (SELECT ID FROM uno_cards WHERE card_name = '" + cnames + "' AND player_name = '" + p + "' AND status = 'N' LIMIT 1)", null);
                ca.moveToNext();
                ca.close();

                // Groups p's remaining cards by their first letter, largest group first, to find
                // the colour p holds most of. For example, two "b" cards and one "r" card give
                // "b".
                Cursor cas = database.rawQuery("SELECT substr(card_name,1,1) as color, COUNT(*) as cnt FROM uno_cards  WHERE player_name = '" + p + "' AND status = 'N' GROUP BY substr(card_name,1,1) ORDER BY cnt DESC", null);

                if (cas.getCount() != 0) {
                    cas.moveToFirst();
                    shout("COUNT " + cas.getString(cas.getColumnIndex("cnt")) + " CNAME " + cas.getString(cas.getColumnIndex("color")), false);

                    // Four immediate draws for the next seat, each preceded by setting pick_anim
                    // because an immediate draw clears it; card_anim_draw only plays the
                    // animation.
                    if (cnames.equalsIgnoreCase("wd4")) {
                        card_anim_draw(next_player, 4);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = false;

                        color_change = cas.getString(cas.getColumnIndex("color"));
                    } else if (!colors)
                        color_change = cas.getString(cas.getColumnIndex("color"));
                    else {
                        // Colour choice when the next seat is close to going out: keep p's main
                        // colour unless the next seat's main colour is the same, in which case
                        // shift r to y, y to g, g to b, and b to r. For example, if both hold
                        // mostly "g", the colour becomes "b".
                        Cursor cas1 = database.rawQuery("SELECT substr(card_name,1,1) as color, COUNT(*) as cnt FROM uno_cards  WHERE player_name = '" + next_player + "' AND status = 'N' GROUP BY substr(card_name,1,1) ORDER BY cnt DESC", null);
                        cas1.moveToFirst();
                        shout("COUNT1 " + cas1.getString(cas1.getColumnIndex("cnt")) + " CNAME " + cas1.getString(cas1.getColumnIndex("color")), false);

                        if (!cas1.getString(cas1.getColumnIndex("color")).equalsIgnoreCase(cas.getString(cas.getColumnIndex("color")))) {
                            color_change = cas.getString(cas.getColumnIndex("color"));
                        } else {

                            switch (cas1.getString(cas1.getColumnIndex("color"))) {
                                case "r":
                                    color_change = "y";
                                    break;
                                case "y":
                                    color_change = "g";
                                    break;
                                case "g":
                                    color_change = "b";
                                    break;
                                case "b":
                                    color_change = "r";
                                    break;
                                default:
                                    color_change = "y";
                                    break;
                            }
                        }
                        cas1.close();

                    }
                } else {
                    // p holds no cards after this wild, so yellow is used.
                    color_change = "y";
                    if (cnames.equalsIgnoreCase("wd4")) {

                        card_anim_draw(next_player, 4);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = true;
                        card_pickups(next_player, 1);
                        pick_anim = false;
                    }
                }

                // A grouped letter other than r, y, g or b, such as "w" from wild cards still
                // held, falls back to yellow here.
                if (!color_change.equalsIgnoreCase("")) {
                    switch (color_change) {
                        case "r":
                            card_used.setBackgroundResource(R.drawable.border_wred);
                            break;
                        case "y":
                            card_used.setBackgroundResource(R.drawable.border_wyellow);
                            break;
                        case "g":
                            card_used.setBackgroundResource(R.drawable.border_wgreen);
                            break;
                        case "b":
                            card_used.setBackgroundResource(R.drawable.border_wblue);
                            break;
                        default:
                            color_change = "y";
                            card_used.setBackgroundResource(R.drawable.border_wyellow);
                            break;
                    }
                }
                cas.close();
                remove_comp_card(p);
                // The colour dialog lasts 3 seconds, the same as the delay before the turn moves
                // on.
                show_wild_anim(color_change);

                new CountDownTimer(3000, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        change_player(p);
                    }
                }.start();

            }
            ss2.close();
        } else {
            // First step: the cursor and colour flag are parked for the callback, and the cursor
            // must stay open until then.
            wild_after = ss2;
            wild_color = colors;
            card_anim(cardUsedX, cardUsedY, false, "wild", player);
        }
    }

    /**
     * Brings a computer seat's card backs in line with the rows it holds. Under ten cards, every
     * slot after the count is hidden (3 cards hides slots 4 to 10) along with the overflow label.
     * At ten or more, the label shows the excess; for example, 12 cards gives " + 2". This method
     * only hides slots; card_pickups is what shows them.
     */
    protected void remove_comp_card(String p) {
        Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "'", null);

        int counts = ss.getCount();
        shout(p + " REMOVE COUNT " + ss.getCount(), false);

        if (p.equalsIgnoreCase("player2")) {

            if (counts < 10) {
                p2_count.setVisibility(View.INVISIBLE);
                switch (counts) {
                    case 0:
                        p2Card1.setVisibility(View.GONE);
                        p2Card2.setVisibility(View.GONE);
                        p2Card3.setVisibility(View.GONE);
                        p2Card4.setVisibility(View.GONE);
                        p2Card5.setVisibility(View.GONE);
                        p2Card6.setVisibility(View.GONE);
                        p2Card7.setVisibility(View.GONE);
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 1:
                        p2Card2.setVisibility(View.GONE);
                        p2Card3.setVisibility(View.GONE);
                        p2Card4.setVisibility(View.GONE);
                        p2Card5.setVisibility(View.GONE);
                        p2Card6.setVisibility(View.GONE);
                        p2Card7.setVisibility(View.GONE);
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 2:
                        p2Card3.setVisibility(View.GONE);
                        p2Card4.setVisibility(View.GONE);
                        p2Card5.setVisibility(View.GONE);
                        p2Card6.setVisibility(View.GONE);
                        p2Card7.setVisibility(View.GONE);
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 3:
                        p2Card4.setVisibility(View.GONE);
                        p2Card5.setVisibility(View.GONE);
                        p2Card6.setVisibility(View.GONE);
                        p2Card7.setVisibility(View.GONE);
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 4:
                        p2Card5.setVisibility(View.GONE);
                        p2Card6.setVisibility(View.GONE);
                        p2Card7.setVisibility(View.GONE);
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 5:
                        p2Card6.setVisibility(View.GONE);
                        p2Card7.setVisibility(View.GONE);
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 6:
                        p2Card7.setVisibility(View.GONE);
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 7:
                        p2Card8.setVisibility(View.GONE);
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 8:
                        p2Card9.setVisibility(View.GONE);
                        p2Card10.setVisibility(View.GONE);
                        break;
                    case 9:
                        p2Card10.setVisibility(View.GONE);
                        break;
                }
            } else {
                counts = counts - 10;
                p2_count.setText(" + " + counts);
                p2_count.setVisibility(View.VISIBLE);
            }
        } else if (p.equalsIgnoreCase("player3")) {

            if (counts < 10) {
                p3_count.setVisibility(View.INVISIBLE);
                switch (counts) {
                    case 0:
                        p3Card1.setVisibility(View.GONE);
                        p3Card2.setVisibility(View.GONE);
                        p3Card3.setVisibility(View.GONE);
                        p3Card4.setVisibility(View.GONE);
                        p3Card5.setVisibility(View.GONE);
                        p3Card6.setVisibility(View.GONE);
                        p3Card7.setVisibility(View.GONE);
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 1:
                        p3Card2.setVisibility(View.GONE);
                        p3Card3.setVisibility(View.GONE);
                        p3Card4.setVisibility(View.GONE);
                        p3Card5.setVisibility(View.GONE);
                        p3Card6.setVisibility(View.GONE);
                        p3Card7.setVisibility(View.GONE);
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 2:
                        p3Card3.setVisibility(View.GONE);
                        p3Card4.setVisibility(View.GONE);
                        p3Card5.setVisibility(View.GONE);
                        p3Card6.setVisibility(View.GONE);
                        p3Card7.setVisibility(View.GONE);
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 3:
                        p3Card4.setVisibility(View.GONE);
                        p3Card5.setVisibility(View.GONE);
                        p3Card6.setVisibility(View.GONE);
                        p3Card7.setVisibility(View.GONE);
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 4:
                        p3Card5.setVisibility(View.GONE);
                        p3Card6.setVisibility(View.GONE);
                        p3Card7.setVisibility(View.GONE);
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 5:
                        p3Card6.setVisibility(View.GONE);
                        p3Card7.setVisibility(View.GONE);
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 6:
                        p3Card7.setVisibility(View.GONE);
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 7:
                        p3Card8.setVisibility(View.GONE);
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 8:
                        p3Card9.setVisibility(View.GONE);
                        p3Card10.setVisibility(View.GONE);
                        break;
                    case 9:
                        p3Card10.setVisibility(View.GONE);
                        break;
                }
            } else {
                counts = counts - 10;
                p3_count.setText(" + " + counts);
                p3_count.setVisibility(View.VISIBLE);
            }
        } else if (p.equalsIgnoreCase("player4")) {

            if (counts < 10) {
                p4_count.setVisibility(View.INVISIBLE);
                switch (counts) {
                    case 0:
                        p4Card1.setVisibility(View.GONE);
                        p4Card2.setVisibility(View.GONE);
                        p4Card3.setVisibility(View.GONE);
                        p4Card4.setVisibility(View.GONE);
                        p4Card5.setVisibility(View.GONE);
                        p4Card6.setVisibility(View.GONE);
                        p4Card7.setVisibility(View.GONE);
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 1:
                        p4Card2.setVisibility(View.GONE);
                        p4Card3.setVisibility(View.GONE);
                        p4Card4.setVisibility(View.GONE);
                        p4Card5.setVisibility(View.GONE);
                        p4Card6.setVisibility(View.GONE);
                        p4Card7.setVisibility(View.GONE);
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 2:
                        p4Card3.setVisibility(View.GONE);
                        p4Card4.setVisibility(View.GONE);
                        p4Card5.setVisibility(View.GONE);
                        p4Card6.setVisibility(View.GONE);
                        p4Card7.setVisibility(View.GONE);
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 3:
                        p4Card4.setVisibility(View.GONE);
                        p4Card5.setVisibility(View.GONE);
                        p4Card6.setVisibility(View.GONE);
                        p4Card7.setVisibility(View.GONE);
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 4:
                        p4Card5.setVisibility(View.GONE);
                        p4Card6.setVisibility(View.GONE);
                        p4Card7.setVisibility(View.GONE);
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 5:
                        p4Card6.setVisibility(View.GONE);
                        p4Card7.setVisibility(View.GONE);
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 6:
                        p4Card7.setVisibility(View.GONE);
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 7:
                        p4Card8.setVisibility(View.GONE);
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 8:
                        p4Card9.setVisibility(View.GONE);
                        p4Card10.setVisibility(View.GONE);
                        break;
                    case 9:
                        p4Card10.setVisibility(View.GONE);
                        break;
                }
            } else {
                counts = counts - 10;
                p4_count.setText(" + " + counts);
                p4_count.setVisibility(View.VISIBLE);
            }
        }
        ss.close();
    }

    /**
     * Lets player1 choose the colour for a wild. The dialog does not block, so the value returned
     * is the initial false, and the play is completed in the dismiss listener. Taps outside do not
     * close it, and a dismissal without a choice, such as from the back key, shows it again.
     */
    protected boolean show_color_changer(final ImageView im, final String pused) {
        // next_player is refreshed if it points at player1, so that a draw-four goes to the seat
        // that follows.
        if (player.equals(next_player)) {
            change_nxtplayer = true;
            change_player(player);
        }

        final boolean[] cs = {false};

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.color_changer);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView red = dialog.findViewById(R.id.red);
        ImageView yellow = dialog.findViewById(R.id.yellow);
        ImageView green = dialog.findViewById(R.id.green);
        ImageView blue = dialog.findViewById(R.id.blue);
        red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_change = "r";
                cs[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wred);
                dialog.dismiss();
            }
        });

        yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_change = "y";
                cs[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wyellow);
                dialog.dismiss();
            }
        });

        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_change = "g";
                cs[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wgreen);
                dialog.dismiss();
            }
        });

        blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_change = "b";
                cs[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wblue);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Once a colour is chosen: put the wild on the pile, empty player1's slot, move
                // its row to 'R', deal four cards to the next seat for a draw-four, and hand the
                // turn on after 3 seconds. If the next seat holds no cards, the turn does not move
                // and a toast is shown.
                if (cs[0]) {
                    int resID = res.getIdentifier(pused, "drawable", getPackageName());
                    card_used.setImageResource(resID);
                    card_used.setTag(pused);
                    im.setVisibility(View.GONE);
                    im.setTag("");

                    Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'R', player_name='' WHERE ID = (SELECT ID FROM uno_cards WHERE card_name = '" + pused + "' AND player_name = '" + player + "' AND status = 'N' LIMIT 1)", null);
                    ca.moveToNext();
                    ca.close();

                    Cursor check_card_inhand = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' AND player_name='" + next_player + "'", null);
                    if (check_card_inhand.getCount() > 0) {
                        if (pused.equalsIgnoreCase("wd4")) {
                            card_anim_draw(next_player, 4);

                            for (int i = 0; i < 4; i++) {
                                pick_anim = true;
                                card_pickups(next_player, 1);
                            }
                        }
                        shout(player + " USED CARD WILD " + pused, false);

                        new CountDownTimer(3000, 500) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                change_player(player);
                            }
                        }.start();
                    } else
                        Toast.makeText(context, "Game Over as no cards left", Toast.LENGTH_LONG).show();
                    check_card_inhand.close();
                } else {
                    dialog.show();
                }
            }
        });
        dialog.show();
        return cs[0];
    }

    /**
     * Moves a small card popup from the current seat's recorded position toward (xx, yy) over 2
     * seconds, then calls after_card_anim_normal. Each 100 ms tick moves it by one sixteenth of
     * the distance; for example, start x 800 and target 400 give a step of 25 per tick. onFinish
     * puts it exactly at (xx, yy). Seats 3 and 4 move along y with the opposite sign. It does
     * nothing once back_check_anim is set.
     */
    private void card_anim1(final int xx, final int yy, boolean pick_up, final String cname, final String p) {


        try {
            if (windows != null) {
                if (windows.isShowing())
                    windows.dismiss();
            }
        } catch (Exception e) {
        }
        if (!back_check_anim) {
            LayoutInflater inflater = getLayoutInflater();
            final View layout = inflater.inflate(R.layout.card_anim, null);

            if (player.equalsIgnoreCase("player3")) {

            } else {

            }
            // Not focusable or touchable, so the popup never takes input away from the game
            // screen.
            windows = new PopupWindow(layout, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            windows.setFocusable(false);
            windows.setTouchable(false);
            windows.setOutsideTouchable(false);
            int xa = 0, ya = 0;
            ImageView view = layout.findViewById(R.id.imageView);

            if (player.equals("player1")) {
                xa = p1AnimX;
                ya = p1AnimY;
            } else if (player.equalsIgnoreCase("player2")) {
                xa = p2AnimX;
                ya = p2AnimY;
            } else if (player.equalsIgnoreCase("player3")) {
                xa = p3AnimX;
                ya = p3AnimY;
            } else if (player.equalsIgnoreCase("player4")) {
                xa = p4AnimX;
                ya = p4AnimY;
            }

            final int finalXa = xa;
            final int finalYa = ya;
            // The popup is shown once the layout has been posted, and on Android 7.0 and later it
            // is also shown straight away below. Exceptions from the posted show are dropped.
            layout.post(new Runnable() {
                public void run() {
                    try {
                        if (player.equalsIgnoreCase("player3"))
                            windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
                        else
                            windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
                        windows.showAsDropDown(layout);
                    } catch (Exception e) {

                    }
                }
            });

            // On Android 7.1 (N_MR1) only, the popup height is limited to the screen height below
            // the layout's position before the immediate show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + ya;

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows.setHeight(screenHeight - offsetY);
                }

                if (!isFinishing()) {
                    if (player.equalsIgnoreCase("player3"))
                        windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
                    else
                        windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
                }

            }


            int xa1 = 0, ya1 = 0;


            if (!player.equalsIgnoreCase("player5")) {

                xa1 = xa - xx;
                ya1 = ya - yy;


            }

            // Integer division drops the remainder, so a distance under 16 pixels gives no
            // movement until onFinish.
            xa1 = xa1 / 16;
            ya1 = ya1 / 16;
            count_down = 0;

            final int finalYa1 = ya1;
            final int finalXa1 = xa1;
            new CountDownTimer(2000, 100) {

                public void onTick(long millisUntilFinished) {

                    int yys = 0, xxs = 0;
                    if (player.equalsIgnoreCase("player1") || player.equalsIgnoreCase("player2")) {
                        yys = finalYa - (finalYa1 * count_down);
                        xxs = finalXa - (finalXa1 * count_down);

                    } else if (player.equalsIgnoreCase("player4") || player.equalsIgnoreCase("player3")) {

                        yys = finalYa + (finalYa1 * count_down);
                        xxs = finalXa - (finalXa1 * count_down);

                    }
                    try {

                        if (!player.equalsIgnoreCase("player5")) {

                            windows.update(xxs, yys, -1, -1, true);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    ++count_down;

                }

                public void onFinish() {

                    try {

                        if (!player.equalsIgnoreCase("player5")) {
                            windows.update(xx, yy, -1, -1, true);
                        }

                        windows.dismiss();
                    } catch (Exception e) {

                    }

                    anim_check = true;
                    after_card_anim_normal(cname, p);
                }

            }.start();


        }
    }

    /**
     * Flies the played card into the pile in a full-screen popup for 800 ms, starting from the
     * side of the seat in player. For a normal card, the end callback clears the pile's wild
     * colour border and calls after_card_anim_normal with p. For "wild", it sets wild_anim and
     * resumes play_wild_card with the saved cursor. It runs only after the deal and before
     * back_check_anim is set; otherwise no callback fires.
     */
    private void card_anim(final int xx, final int yy, boolean pick_up, final String cname, final String p) {
        // Each animation sets p2_count's text back to " + "; remove_comp_card writes the real
        // count when it shows the label.
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (screen_load) {
                try {
                    if (windows1 != null) {
                        if (windows1.isShowing())
                            windows1.dismiss();
                    }
                } catch (Exception e) {
                }

                final View layout = getLayoutInflater().inflate(R.layout.card_anim_drop, null);
                windows1 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                windows1.setFocusable(false);
                windows1.setTouchable(false);
                windows1.setOutsideTouchable(false);
                int xa = 0;
                final int ya = 0;

                final int[] finalXa = {xa};
                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows1.showAtLocation(layout, Gravity.CENTER, finalXa[0], ya);
                            windows1.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + ya;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows1.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        windows1.showAtLocation(layout, Gravity.CENTER, finalXa[0], ya);
                }
                ImageView im = layout.findViewById(R.id.imageView);

                Animation anim = null;
                // Starting offsets in pixels relative to the final spot: player1 starts 300 below,
                // player2 500 to the left, player3 300 above and player4 600 to the right.
                if (player.equalsIgnoreCase("player1")) {
                    anim = new TranslateAnimation(0, 0, 300, 0);
                } else if (player.equalsIgnoreCase("player2")) {
                    anim = new TranslateAnimation(-500, 0, 0, 0);
                } else if (player.equalsIgnoreCase("player3")) {
                    anim = new TranslateAnimation(0, 0, -300, 0);
                } else if (player.equalsIgnoreCase("player4")) {
                    anim = new TranslateAnimation(600, 0, 0, 0);
                }
                anim.setDuration(800);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The popup is dismissed before the follow-up step, because that step may
                        // open another popup in the same slot.
                        windows1.dismiss();
                        if (!cname.equals("wild")) {
                            anim_check = true;
                            card_used.setBackground(null);
                            after_card_anim_normal(cname, p);
                        } else {
                            wild_anim = true;
                            play_wild_card(wild_after, p, wild_color);
                        }

                    }
                });
                im.startAnimation(anim);
            }
        }
    }

    /**
     * Pick-up animation toward seat p, lasting 800 ms. When it ends, one card is drawn at once,
     * with pick_anim set for that call and cleared afterwards. This is the delayed half of
     * card_pickups, and it runs only after the deal and before back_check_anim is set.
     */
    private void card_anim_rev(final String p) {
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (screen_load) {
                try {
                    if (windows1 != null) {
                        if (windows1.isShowing())
                            windows1.dismiss();
                    }
                } catch (Exception e) {
                }

                final View layout = getLayoutInflater().inflate(R.layout.card_anim_pickup, null);

                windows1 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                windows1.setFocusable(false);
                windows1.setTouchable(false);
                windows1.setOutsideTouchable(false);
                int xa = 0;
                final int ya = 0;
                final int[] finalXa = {xa};
                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows1.showAtLocation(layout, Gravity.CENTER, finalXa[0], ya);
                            windows1.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + ya;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows1.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        windows1.showAtLocation(layout, Gravity.CENTER, finalXa[0], ya);
                }
                ImageView im = layout.findViewById(R.id.imageView);

                Animation anim = null;
                // The opposite of card_anim's movement: the card moves from the centre toward the
                // seat.
                if (p.equalsIgnoreCase("player1")) {
                    anim = new TranslateAnimation(0, 0, 0, 300);
                } else if (p.equalsIgnoreCase("player2")) {
                    anim = new TranslateAnimation(0, -600, 0, 0);
                } else if (p.equalsIgnoreCase("player3")) {
                    anim = new TranslateAnimation(0, 0, 0, -300);
                } else if (p.equalsIgnoreCase("player4")) {
                    anim = new TranslateAnimation(0, 600, 0, 0);
                }
                anim.setDuration(800);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        windows1.dismiss();

                        pick_anim = true;
                        card_pickups(p, 1);
                        pick_anim = false;
                    }
                });
                im.startAnimation(anim);
            }
        }
    }

    /**
     * Repeats the pick-up animation c times toward seat p, 600 ms each, for penalty draws. The
     * cards themselves are drawn by the caller.
     */
    private void card_anim_draw(final String p, final int c) {
        p2_count.setText(" + ");
        final int[] cnts = {1};
        if (!back_check_anim) {
            if (screen_load) {
                try {
                    if (windows1 != null) {
                        if (windows1.isShowing())
                            windows1.dismiss();
                    }
                } catch (Exception e) {
                }

                final View layout = getLayoutInflater().inflate(R.layout.card_anim_pickup, null);

                windows1 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                windows1.setFocusable(false);
                windows1.setTouchable(false);
                windows1.setOutsideTouchable(false);
                int xa = 0, ya = 0;
                final int[] finalXa = {xa};
                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows1.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                            windows1.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + ya;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows1.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        windows1.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                }
                final ImageView im = layout.findViewById(R.id.imageView);

                Animation anim = null;
                if (p.equalsIgnoreCase("player1")) {
                    anim = new TranslateAnimation(0, 0, 0, 300);
                } else if (p.equalsIgnoreCase("player2")) {
                    anim = new TranslateAnimation(0, -600, 0, 0);
                } else if (p.equalsIgnoreCase("player3")) {
                    anim = new TranslateAnimation(0, 0, 0, -300);
                } else if (p.equalsIgnoreCase("player4")) {
                    anim = new TranslateAnimation(0, 600, 0, 0);
                }
                anim.setDuration(600);

                final Animation finalAnim = anim;
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // cnts counts finished runs. For c = 2, the first end restarts the
                        // animation (cnts becomes 2) and the second end dismisses it. For c = 4,
                        // the ends at counts 1, 2 and 3 restart it and the fourth end dismisses
                        // it.
                        if (cnts[0] == c) {
                            windows1.dismiss();
                        } else {
                            switch (cnts[0]) {
                                case 1:
                                    im.startAnimation(finalAnim);
                                    break;
                                case 2:
                                    if (c != 2)
                                        im.startAnimation(finalAnim);
                                    break;
                                case 3:
                                    im.startAnimation(finalAnim);
                                    break;
                            }
                            cnts[0]++;
                        }
                    }
                });
                im.startAnimation(anim);
            }
        }
    }

    /**
     * Completes a non-wild play once its animation ends: shows cnames on the pile, moves one of
     * p's held rows with that name to 'R', refreshes the computer hand, applies the card's effect
     * and hands the turn on.
     */
    protected void after_card_anim_normal(String cnames, String p) {
        int resID = res.getIdentifier(cnames, "drawable", getPackageName());
        card_used.setImageResource(resID);
        card_used.setTag("" + cnames);
        shout("CARD USED " + cnames + " PLAYER " + p, false);
        Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'R', player_name='' WHERE id = (SELECT id FROM uno_cards WHERE card_name = '" + cnames + "' AND player_name = '" + p + "' AND status = 'N' LIMIT 1)", null);
        ca.moveToNext();
        ca.close();

        // Card backs exist only for computer seats.
        if (!player.equalsIgnoreCase("player1"))
            remove_comp_card(player);

        // Draw-two: next_player is refreshed if needed, two cards are dealt to it at once with the
        // draw animation, and the turn moves on after 2 seconds.
        if (cnames.contains("d2")) {
            if (player.equalsIgnoreCase(next_player)) {
                change_nxtplayer = true;
                change_player(p);
            }
            card_anim_draw(next_player, 2);
            pick_anim = true;
            card_pickups(next_player, 1);
            pick_anim = true;
            card_pickups(next_player, 1);
            pick_anim = false;

            new CountDownTimer(2000, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // With skip cleared, change_player gives the turn to the seat that has just
                    // drawn.
                    skip = false;
                    change_player(player);
                }
            }.start();
        } else if (cnames.contains("skip")) {
            // Skip: the overlay is shown and skip is set so change_player passes over one seat.
            // When a computer seat played the skip, wait_timer is set, so the next computer turn
            // plays without the random delay. The overlay is dismissed when the turn changes after
            // 2.5 seconds.
            skipped(player);
            skip = true;
            if (!player.equals("player1"))
                wait_timer = true;

            new CountDownTimer(2500, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    change_player(next_player);
                    windows7.dismiss();
                }
            }.start();

        } else if (cnames.contains("rev")) {

            // Counts the seats that still hold cards; only held rows keep a player_name. With
            // exactly two, a reverse acts as a skip and the same seat plays again.
            Cursor check_plyr = database.rawQuery("SELECT player_name FROM uno_cards WHERE player_name != '' GROUP BY player_name", null);

            if (check_plyr.getCount() == 2)
                skip = true;
            check_plyr.close();

            if (!player.equals("player1"))
                wait_timer = true;
            // Flips the direction; the pile background shows round1 for forward play and round2
            // for reverse play.
            if (!rotation) {
                reverses(false);
                linear_used.setBackgroundResource(R.drawable.round1);
                rotation = true;
            } else {
                reverses(true);
                linear_used.setBackgroundResource(R.drawable.round2);
                rotation = false;
            }

            new CountDownTimer(2500, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    change_player(player);
                    windows7.dismiss();
                }
            }.start();


        } else {
            // A plain card: no pending skip, so the turn moves on at once.
            skip = false;
            change_player(player);
        }
    }

    /**
     * Called by comp_player when no network is available. It runs only once, because
     * back_check_anim then blocks repeats and later animations. Before any ad has run, it shows
     * the game-over overlay, whose dismissal (through onBackPressed) finishes the activity; once
     * ad_check is set, it goes through showInterstitial instead.
     */
    protected void game_over(String p) {
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (!game_won) {
                back_check_anim = true;

                if (!ad_check) {
                    try {
                        if (windows7 != null) {
                            if (windows7.isShowing())
                                windows7.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    final View layout = getLayoutInflater().inflate(R.layout.game_over, null);

                    // Neither focusable nor touchable, so this overlay cannot be tapped away;
                    // onBackPressed dismisses it while back_check_anim is set.
                    windows7 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    windows7.setFocusable(false);
                    windows7.setTouchable(false);
                    windows7.setOutsideTouchable(false);

                    final int[] finalXa = {0};
                    layout.post(new Runnable() {
                        public void run() {
                            try {
                                windows7.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                                windows7.showAsDropDown(layout);
                            } catch (Exception e) {

                            }
                        }
                    });
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        final int[] location = new int[2];
                        layout.getLocationOnScreen(location);
                        int offsetY = location[1] + layout.getHeight() + 0;
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            int screenHeight = wm.getDefaultDisplay().getHeight();
                            windows7.setHeight(screenHeight - offsetY);
                        }
                        if (!isFinishing())
                            try {
                                windows7.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                            } catch (Exception e) {
                            }
                    }
                    // Dismissing the overlay ends the activity.
                    windows7.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            finish();

                        }
                    });

                } else
                    showInterstitial("game_over", player);
            }
        }
    }


    /**
     * Debug message hook with an empty body, so calls to it have no effect on the game.
     */
    public void shout(String prin, boolean t) {

    }

    /**
     * Records on-screen positions once the window has focus and the views have been laid out:
     * player1's picture, the three count labels as the other seats' points, and the pile.
     * card_anim1 starts from the seat points, and cardUsedX and cardUsedY are passed to each
     * play's animation as its target.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final int[] p00 = new int[2];
        p1_pic.getLocationOnScreen(p00);
        p1AnimX = p00[0];
        p1AnimY = p00[1];

        final int[] c00 = new int[2];
        p2_count.getLocationOnScreen(c00);
        p2AnimX = c00[0];
        p2AnimY = c00[1];

        final int[] c01 = new int[2];
        p3_count.getLocationOnScreen(c01);
        p3AnimX = c01[0];
        p3AnimY = c01[1];

        final int[] c02 = new int[2];
        p4_count.getLocationOnScreen(c02);
        p4AnimX = c02[0];
        p4AnimY = c02[1];

        final int[] c03 = new int[2];
        card_used.getLocationOnScreen(c03);
        cardUsedX = c03[0];
        cardUsedY = c03[1];


    }

    /**
     * Records seat p as finished and works out its place from the number of seats still holding
     * cards: place equals mem_joined minus holders. With two seats, if player3 empties its hand
     * and only player1 still holds cards, player3 takes place 1. A first place for player1 adds
     * one to the stored win count. When only one seat is left the game is won; if player1 finishes
     * while more than one other seat still holds cards, those seats are ranked by fewest cards and
     * the game ends.
     */
    protected void winner(String p) {
        Cursor cc = database.rawQuery("SELECT player_name FROM uno_cards WHERE player_name != '' GROUP by player_name", null);
        int count = cc.getCount();
        cc.close();

        count = mem_joined - count;
        win_anim(p, "" + count);
        switch (p) {
            case "player1":
                win1.setVisibility(View.VISIBLE);
                p1_pic.setPadding(8, 8, 8, 8);
                if (count == 1) {
                    win1.setBackgroundResource(R.drawable.winner1);
                    p1_pic.setBackgroundResource(R.drawable.win_gold1);

                    // The stored count is text, read through share and parsed before adding one.
                    int won = Integer.parseInt(share.getshared("won_online", context)) + 1;
                    share.addshared("won_online", "" + won, context);

                } else if (count == 2) {
                    win1.setBackgroundResource(R.drawable.winner2);
                    p1_pic.setBackgroundResource(R.drawable.win_silver2);
                } else if (count == 3) {
                    win1.setBackgroundResource(R.drawable.winner3);
                    p1_pic.setBackgroundResource(R.drawable.win_bronze3);
                }
                break;
            case "player2":
                win2.setVisibility(View.VISIBLE);
                p2_pic.setPadding(8, 8, 8, 8);
                if (count == 1) {
                    win2.setBackgroundResource(R.drawable.winner1);
                    p2_pic.setBackgroundResource(R.drawable.win_gold1);
                } else if (count == 2) {
                    win2.setBackgroundResource(R.drawable.winner2);
                    p2_pic.setBackgroundResource(R.drawable.win_silver2);
                } else if (count == 3) {
                    win2.setBackgroundResource(R.drawable.winner3);
                    p2_pic.setBackgroundResource(R.drawable.win_bronze3);
                }
                break;
            case "player3":
                win3.setVisibility(View.VISIBLE);
                p3_pic.setPadding(8, 8, 8, 8);
                if (count == 1) {
                    win3.setBackgroundResource(R.drawable.winner1);
                    p3_pic.setBackgroundResource(R.drawable.win_gold1);
                } else if (count == 2) {
                    win3.setBackgroundResource(R.drawable.winner2);
                    p3_pic.setBackgroundResource(R.drawable.win_silver2);
                } else if (count == 3) {
                    win3.setBackgroundResource(R.drawable.winner3);
                    p3_pic.setBackgroundResource(R.drawable.win_bronze3);
                }

                break;
            case "player4":
                win4.setVisibility(View.VISIBLE);
                p4_pic.setPadding(8, 8, 8, 8);
                if (count == 1) {
                    win4.setBackgroundResource(R.drawable.winner1);
                    p4_pic.setBackgroundResource(R.drawable.win_gold1);
                } else if (count == 2) {
                    win4.setBackgroundResource(R.drawable.winner2);
                    p4_pic.setBackgroundResource(R.drawable.win_silver2);
                } else if (count == 3) {
                    win4.setBackgroundResource(R.drawable.winner3);
                    p4_pic.setBackgroundResource(R.drawable.win_bronze3);
                }

                break;
        }


        // The first empty name among winner1 to winner3 takes p.
        if (winner1.equalsIgnoreCase("")) {

            winner1 = p;
        } else if (winner2.equalsIgnoreCase("")) {
            winner2 = p;
        } else if (winner3.equalsIgnoreCase("")) {
            winner3 = p;
        }

        // Only one seat remains, so every place is known.
        if (mem_joined == (count + 1)) {
            shout("GAME WON", true);
            game_won = true;

        } else {
            if (p.equals("player1")) {
                // Player1 has gone out, so the remaining seats are ranked by fewest held cards and
                // given the next places until all are filled. With four seats and player1 first:
                // there are 3 holders, so place 1; the two smallest hands get places 2 and 3, and
                // the loop stops when count + 1 equals 4.
                Cursor cc1 = database.rawQuery("SELECT player_name, count(*) as cn FROM uno_cards WHERE player_name != '' GROUP by player_name ORDER BY cn ASC", null);
                while (cc1.moveToNext()) {

                    String ps = cc1.getString(cc1.getColumnIndex("player_name"));
                    if (winner1.equalsIgnoreCase("")) {
                        winner1 = ps;
                    } else if (winner2.equalsIgnoreCase("")) {
                        winner2 = ps;
                    } else if (winner3.equalsIgnoreCase("")) {
                        winner3 = ps;
                    }
                    count++;
                    if (mem_joined == (count + 1)) {
                        shout("GAME WON", true);
                        game_won = true;
                        // After 4 seconds, while win_anim's popup would run for 5, the finisher
                        // popup is closed if still open, the remaining card backs are hidden, and
                        // the final standings are reached through showInterstitial.
                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                if (windows2.isShowing())
                                    windows2.dismiss();
                                if (game_won) {
                                    p2Card1.setVisibility(View.GONE);
                                    p2Card2.setVisibility(View.GONE);
                                    p2Card3.setVisibility(View.GONE);
                                    p2Card4.setVisibility(View.GONE);
                                    p2Card5.setVisibility(View.GONE);
                                    p2Card6.setVisibility(View.GONE);
                                    p2Card7.setVisibility(View.GONE);
                                    p2Card8.setVisibility(View.GONE);
                                    p2Card9.setVisibility(View.GONE);
                                    p2Card10.setVisibility(View.GONE);

                                    p3Card1.setVisibility(View.GONE);
                                    p3Card2.setVisibility(View.GONE);
                                    p3Card3.setVisibility(View.GONE);
                                    p3Card4.setVisibility(View.GONE);
                                    p3Card5.setVisibility(View.GONE);
                                    p3Card6.setVisibility(View.GONE);
                                    p3Card7.setVisibility(View.GONE);
                                    p3Card8.setVisibility(View.GONE);
                                    p3Card9.setVisibility(View.GONE);
                                    p3Card10.setVisibility(View.GONE);

                                    p4Card1.setVisibility(View.GONE);
                                    p4Card2.setVisibility(View.GONE);
                                    p4Card3.setVisibility(View.GONE);
                                    p4Card4.setVisibility(View.GONE);
                                    p4Card5.setVisibility(View.GONE);
                                    p4Card6.setVisibility(View.GONE);
                                    p4Card7.setVisibility(View.GONE);
                                    p4Card8.setVisibility(View.GONE);
                                    p4Card9.setVisibility(View.GONE);
                                    p4Card10.setVisibility(View.GONE);

                                    showInterstitial("winner", player);
                                }
                            }
                        }.start();
                        break;
                    }
                }
                cc1.close();
            }
        }
    }

    /**
     * Shows a 5-second popup with the finisher's picture, name and place badge; win_type "1", "2"
     * or "3" selects the gold, silver or bronze badge. If game_won is set when the popup closes,
     * the interstitial and then the final standings follow.
     */
    protected void win_anim(final String p, final String win_type) {
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (screen_load) {
                try {
                    if (windows2 != null) {
                        if (windows2.isShowing())
                            windows2.dismiss();
                    }
                } catch (Exception e) {
                }

                final View layout = getLayoutInflater().inflate(R.layout.winner_animation, null);

                windows2 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                windows2.setFocusable(false);
                windows2.setTouchable(false);
                windows2.setOutsideTouchable(false);

                final int[] finalXa = {0};

                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows2.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                            windows2.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + 0;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows2.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        windows2.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                }
                ImageView win = layout.findViewById(R.id.win);
                ImageView win_pic = layout.findViewById(R.id.win_pic);
                TextView win_name = layout.findViewById(R.id.win_name);

                win_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                win_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                if (p.equalsIgnoreCase("player1")) {
                    // Player1's own stored picture is used, or the default drawable when the
                    // stored value is "new".
                    String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                    if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                        byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        win_pic.setImageBitmap(bitmap);
                    } else
                        win_pic.setImageResource(R.drawable.p2);
                } else if (p.equalsIgnoreCase("player2")) {
                    win_pic.setImageResource(R.drawable.p21);
                } else if (p.equalsIgnoreCase("player3")) {
                    win_pic.setImageResource(R.drawable.p3);
                } else
                    win_pic.setImageResource(R.drawable.p4);

                if (win_type.equalsIgnoreCase("1")) {
                    win.setVisibility(View.VISIBLE);
                    win.setBackgroundResource(R.drawable.winner1);
                    win_pic.setBackgroundResource(R.drawable.win_gold1);
                    win_name.setText(p.toUpperCase());
                } else if (win_type.equalsIgnoreCase("2")) {
                    win.setVisibility(View.VISIBLE);
                    win.setBackgroundResource(R.drawable.winner2);
                    win_pic.setBackgroundResource(R.drawable.win_silver2);
                    win_name.setText(p.toUpperCase());
                } else if (win_type.equalsIgnoreCase("3")) {
                    win.setVisibility(View.VISIBLE);
                    win.setBackgroundResource(R.drawable.winner3);
                    win_pic.setBackgroundResource(R.drawable.win_bronze3);
                    win_name.setText(p.toUpperCase());
                }


                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        windows2.dismiss();

                        if (game_won) {
                            showInterstitial("winner", player);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Builds the final standings popup from winner1 to winner3 and ends the activity when the
     * popup is dismissed. It sets back_check_anim, so the back key dismisses the popup. Places
     * that are still open are filled in first for two- and three-seat games.
     */
    protected void win_final_anim(String p) {
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (screen_load) {
                back_check_anim = true;


                try {
                    if (windows3 != null) {
                        if (windows3.isShowing())
                            windows3.dismiss();
                    }
                } catch (Exception e) {
                }
                LayoutInflater inflater = getLayoutInflater();
                final View layout = inflater.inflate(R.layout.final_winner, null);


                windows3 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                windows3.setFocusable(false);
                windows3.setTouchable(false);
                windows3.setOutsideTouchable(true);

                final int[] finalXa = {0};
                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows3.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                            windows3.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + 0;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows3.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        try {
                            windows3.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                        } catch (Exception e) {
                        }
                }
                ImageView view = layout.findViewById(R.id.win1);
                ImageView win_pic1 = layout.findViewById(R.id.win_pic1);
                TextView win_name1 = layout.findViewById(R.id.win_name1);
                ImageView view1 = layout.findViewById(R.id.win2);
                ImageView win_pic2 = layout.findViewById(R.id.win_pic2);
                TextView win_name2 = layout.findViewById(R.id.win_name2);
                ImageView win3 = layout.findViewById(R.id.win3);
                ImageView win_pic3 = layout.findViewById(R.id.win_pic3);
                TextView win_name3 = layout.findViewById(R.id.win_name3);

                win_pic1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                win_pic1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                win_pic2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                win_pic2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                win_pic3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                win_pic3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                if (mem_joined == 2) {
                    //hide the third winner slot
                    if (!winner1.equalsIgnoreCase("player1")) {
                        // With two seats, the other place goes to whichever of player1 and the
                        // opponent did not win. The uppercase value still matches the
                        // case-insensitive checks below. A loss for player1 adds one to the stored
                        // loss count.
                        winner2 = "PLAYER1";

                        int won = Integer.parseInt(share.getshared("lost_online", context)) + 1;
                        share.addshared("lost_online", "" + won, context);

                    } else {
                        winner2 = "PLAYER2";
                    }

                    win3.setVisibility(View.INVISIBLE);
                    win_pic3.setVisibility(View.INVISIBLE);
                    win_name3.setVisibility(View.INVISIBLE);

                } else if (mem_joined == 3) {
                    // Three seats: the third place goes to whichever of player1, player2 and
                    // player3 is not already in the first two places.
                    if (winner1.equalsIgnoreCase("player1") || winner2.equalsIgnoreCase("player1"))
                        if (winner1.equalsIgnoreCase("player2") || winner2.equalsIgnoreCase("player2"))
                            winner3 = "PLAYER3";
                        else
                            winner3 = "PLAYER2";
                    else
                        winner3 = "PLAYER1";

                }

                if (winner1.equalsIgnoreCase("player1")) {
                    String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                    if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                        byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        win_pic1.setImageBitmap(bitmap);
                    } else
                        win_pic1.setImageResource(R.drawable.p2);
                    win_name1.setText("ME");
                } else if (winner1.equalsIgnoreCase("player2")) {
                    // The opponent's downloaded picture and the player3 name label are used for
                    // both the player2 and player3 entries.
                    if (downloadedPicBitmap == null)
                        win_pic1.setImageResource(R.drawable.p3);
                    else
                        win_pic1.setImageBitmap(downloadedPicBitmap);
                    win_name1.setText(p3_names.getText().toString());
                } else if (winner1.equalsIgnoreCase("player3")) {
                    if (downloadedPicBitmap == null)
                        win_pic1.setImageResource(R.drawable.p3);
                    else
                        win_pic1.setImageBitmap(downloadedPicBitmap);
                    win_name1.setText(p3_names.getText().toString());
                } else if (winner1.equalsIgnoreCase("player4")) {
                    win_pic1.setImageResource(R.drawable.p4);

                }

                if (winner2.equalsIgnoreCase("player1")) {
                    String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                    if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                        byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        win_pic2.setImageBitmap(bitmap);
                    } else
                        win_pic2.setImageResource(R.drawable.p2);
                    win_name2.setText("ME");
                } else if (winner2.equalsIgnoreCase("player2")) {
                    if (downloadedPicBitmap == null)
                        win_pic2.setImageResource(R.drawable.p3);
                    else
                        win_pic2.setImageBitmap(downloadedPicBitmap);
                    win_name2.setText(p3_names.getText().toString());
                } else if (winner2.equalsIgnoreCase("player3")) {
                    if (downloadedPicBitmap == null)
                        win_pic2.setImageResource(R.drawable.p3);
                    else
                        win_pic2.setImageBitmap(downloadedPicBitmap);
                    win_name2.setText(p3_names.getText().toString());
                } else if (winner2.equalsIgnoreCase("player4")) {
                    win_pic2.setImageResource(R.drawable.p4);

                }

                if (winner3.equalsIgnoreCase("player1")) {
                    String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                    if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                        byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        win_pic3.setImageBitmap(bitmap);
                    } else
                        win_pic3.setImageResource(R.drawable.p2);
                } else if (winner3.equalsIgnoreCase("player2")) {
                    win_pic3.setImageResource(R.drawable.p21);

                } else if (winner3.equalsIgnoreCase("player3")) {

                    win_pic3.setImageResource(R.drawable.p3);

                } else if (winner3.equalsIgnoreCase("player4")) {
                    win_pic3.setImageResource(R.drawable.p4);

                }

                // Dismissing the standings, through onBackPressed, ends the activity.
                windows3.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Plays the UNO penalty popup sliding toward seat p for 800 ms, but only after the deal. The
     * penalty cards themselves are drawn by the caller.
     */
    private void penalty_draw(final String p, int c) {
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (!screen_load)
                return;
            else {
                try {
                    if (windows5 != null) {
                        if (windows5.isShowing())
                            windows5.dismiss();
                    }
                } catch (Exception e) {
                }


                final View layout = getLayoutInflater().inflate(R.layout.uno_penalty, null);

                windows5 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                windows5.setFocusable(false);
                windows5.setTouchable(false);
                windows5.setOutsideTouchable(false);


                final int[] finalXa = {0};
                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows5.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                            windows5.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + 0;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows5.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        windows5.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                }

                LinearLayout ll = layout.findViewById(R.id.ll);

                Animation anim = null;
                if (p.equalsIgnoreCase("player1")) {
                    anim = new TranslateAnimation(0, 0, 0, 300);
                } else if (p.equalsIgnoreCase("player2")) {
                    anim = new TranslateAnimation(0, -600, 0, 0);
                } else if (p.equalsIgnoreCase("player3")) {
                    anim = new TranslateAnimation(0, 0, 0, -300);
                } else if (p.equalsIgnoreCase("player4")) {
                    anim = new TranslateAnimation(0, 600, 0, 0);
                }

                anim.setDuration(800);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        windows5.dismiss();

                    }
                });
                ll.startAnimation(anim);
            }
        }
    }

    /**
     * Shows the skip overlay in windows7; the timer in after_card_anim_normal dismisses it.
     * Nothing is shown once the game is won or back_check_anim is set.
     */
    protected void skipped(final String p) {
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (game_won)
                return;
            else {
                try {
                    if (windows7 != null) {
                        if (windows7.isShowing())
                            windows7.dismiss();
                    }
                } catch (Exception e) {
                }


                final View layout = getLayoutInflater().inflate(R.layout.skipped, null);

                windows7 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // Unlike the card animations, this overlay is focusable and touchable, so touches
                // do not reach the table while it is showing.
                windows7.setFocusable(true);
                windows7.setTouchable(true);
                windows7.setOutsideTouchable(false);

                final int[] finalXa = {0};
                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows7.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                            windows7.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + 0;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows7.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        windows7.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                }

            }
        }
    }

    /**
     * Shows the reverse overlay in windows7 with the image for the new direction: round2 when
     * rotate is true, round1 otherwise. The timer in after_card_anim_normal dismisses it.
     */
    protected void reverses(boolean rotate) {
        p2_count.setText(" + ");
        if (!back_check_anim) {
            if (game_won)
                return;
            else {
                try {
                    if (windows7 != null) {
                        if (windows7.isShowing())
                            windows7.dismiss();
                    }
                } catch (Exception e) {
                }


                final View layout = getLayoutInflater().inflate(R.layout.reverses, null);

                windows7 = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                windows7.setFocusable(true);
                windows7.setTouchable(true);
                windows7.setOutsideTouchable(false);

                final int[] finalXa = {0};
                layout.post(new Runnable() {
                    public void run() {
                        try {
                            windows7.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                            windows7.showAsDropDown(layout);
                        } catch (Exception e) {

                        }
                    }
                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final int[] location = new int[2];
                    layout.getLocationOnScreen(location);
                    int offsetY = location[1] + layout.getHeight() + 0;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        windows7.setHeight(screenHeight - offsetY);
                    }
                    if (!isFinishing())
                        windows7.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                }

                ImageView rev = layout.findViewById(R.id.im_rev);

                if (rotate) {
                    rev.setImageResource(R.drawable.round2);
                } else
                    rev.setImageResource(R.drawable.round1);


            }

        }
    }

    /**
     * Reuses the colour dialog as a 3-second notice of the colour chosen for a computer's wild.
     * Each 500 ms tick paints one square in the chosen colour, starting with that colour's own
     * square, until all four are painted, and the dialog closes when the timer ends. A value other
     * than r, y, g or b paints nothing.
     */
    protected void show_wild_anim(final String color_changes) {

        final boolean[] cs = {false};

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.color_changer);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView red = dialog.findViewById(R.id.red);
        final ImageView yellow = dialog.findViewById(R.id.yellow);
        final ImageView green = dialog.findViewById(R.id.green);
        final ImageView blue = dialog.findViewById(R.id.blue);
        TextView text = dialog.findViewById(R.id.textView2);
        text.setText("Color Selected");

        // is counts the squares painted so far; once it reaches 4, the remaining ticks do nothing.
        final int[] is = {0};
        new CountDownTimer(3000, 500) {
            public void onTick(long millisUntilFinished) {

                if (color_changes.equals("r")) {
                    if (is[0] == 0) {
                        red.setBackgroundColor(Color.parseColor("#ED1B24"));
                        is[0]++;
                    } else if (is[0] == 1) {
                        blue.setBackgroundColor(Color.parseColor("#ED1B24"));
                        is[0]++;
                    } else if (is[0] == 2) {
                        green.setBackgroundColor(Color.parseColor("#ED1B24"));
                        is[0]++;
                    } else if (is[0] == 3) {
                        yellow.setBackgroundColor(Color.parseColor("#ED1B24"));
                        is[0]++;
                    }
                } else if (color_changes.equals("y")) {
                    if (is[0] == 0) {
                        yellow.setBackgroundColor(Color.parseColor("#FFDF01"));
                        is[0]++;
                    } else if (is[0] == 1) {
                        red.setBackgroundColor(Color.parseColor("#FFDF01"));
                        is[0]++;
                    } else if (is[0] == 2) {
                        blue.setBackgroundColor(Color.parseColor("#FFDF01"));
                        is[0]++;
                    } else if (is[0] == 3) {
                        green.setBackgroundColor(Color.parseColor("#FFDF01"));
                        is[0]++;
                    }
                } else if (color_changes.equals("g")) {
                    if (is[0] == 1) {
                        yellow.setBackgroundColor(Color.parseColor("#00A650"));
                        is[0]++;
                    } else if (is[0] == 2) {
                        red.setBackgroundColor(Color.parseColor("#00A650"));
                        is[0]++;
                    } else if (is[0] == 3) {
                        blue.setBackgroundColor(Color.parseColor("#00A650"));
                        is[0]++;
                    } else if (is[0] == 0) {
                        green.setBackgroundColor(Color.parseColor("#00A650"));
                        is[0]++;
                    }
                } else if (color_changes.equals("b")) {
                    if (is[0] == 2) {
                        yellow.setBackgroundColor(Color.parseColor("#0094DA"));
                        is[0]++;
                    } else if (is[0] == 3) {
                        red.setBackgroundColor(Color.parseColor("#0094DA"));
                        is[0]++;
                    } else if (is[0] == 0) {
                        blue.setBackgroundColor(Color.parseColor("#0094DA"));
                        is[0]++;
                    } else if (is[0] == 1) {
                        green.setBackgroundColor(Color.parseColor("#0094DA"));
                        is[0]++;
                    }
                }
            }

            public void onFinish() {
                dialog.dismiss();
            }
        }.start();


        dialog.show();
    }

    /**
     * Loads the next interstitial; it is called at start-up and again after each ad closes.
     */
    public void ads() {
        AdRequest adRequests = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequests);
    }

    /**
     * Shows the interstitial if one is loaded and, after it closes, continues with next: "winner"
     * opens the final standings, "game_over" takes the game-over path and "back" finishes the
     * activity. With no ad loaded, it continues straight away. ad_check is set either way, which
     * makes a later game_over skip its own overlay.
     */
    private void showInterstitial(final String next, final String p) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    {
                        ads();

                        ad_check = true;
                        if (next.equalsIgnoreCase("winner"))
                            win_final_anim(p);
                        else if (next.equalsIgnoreCase("game_over"))
                            game_over(p);
                        else if (next.equalsIgnoreCase("back"))
                            finish();
                    }

                }
            });


        } else {

            ad_check = true;
            if (next.equalsIgnoreCase("winner"))
                win_final_anim(p);
            else if (next.equalsIgnoreCase("game_over"))
                game_over(p);
            else if (next.equalsIgnoreCase("back"))
                finish();
        }

    }

    /**
     * During play, asks for confirmation before leaving through an ad. After the game has ended
     * (back_check_anim is set), it dismisses the standings popup, or otherwise the overlay in
     * windows7; their dismiss listeners finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (!back_check_anim) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.back_button);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button button_create = dialog.findViewById(R.id.button_create);
            Button button_dismis = dialog.findViewById(R.id.button_dismiss);
            button_create.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showInterstitial("back", "");
                }
            });
            button_dismis.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {

            // windows3 is created empty in onCreate, so isShowing can be called before the final
            // popup exists.
            if (windows3.isShowing())
                windows3.dismiss();
            else {
                try {
                    if (windows7.isShowing())
                        windows7.dismiss();
                } catch (Exception e) {
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // The banner ad is paused and resumed along with the activity.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    @Override
    protected void onDestroy() {
        // Stops player1's idle timer thread along with the activity.
        timer_cancel();
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fetches an image over HTTP on the calling thread and decodes it. It returns null on a
     * non-200 status, an exception or data that cannot be decoded, and the connection is
     * disconnected in finally on every path.
     */
    private Bitmap downloadBitmap(String url) {

        Bitmap bitmap = null;

        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            Log.w("ImageDownloader", "Error downloading image from " + url);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Runs downloadBitmap off the UI thread and sets the result on the given view. The view is
     * held through a weak reference, so the task does not keep it alive.
     */
    public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task gets the default picture instead of the bitmap.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);

                        // Kept for the final standings, and also saved through share as a
                        // full-quality JPEG in Base64 under "p2_bitmap".
                        downloadedPicBitmap = bitmap;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                        byte[] imageButtonBytes = baos.toByteArray();
                        String encodedImageDrawable = Base64.encodeToString(imageButtonBytes, Base64.DEFAULT);
                        share.addshared("p2_bitmap", encodedImageDrawable, context);
                    } else {
                        imageView.setImageResource(R.drawable.p2);
                    }
                }
            }
        }
    }

    /**
     * True when there is an active, connected network; comp_player checks this before each
     * computer move.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Player1's idle limit: a Timer thread ticks every 2 seconds from time 0, and on the 30th
     * tick, about 58 seconds in, it ends the game on the UI thread with a toast and finish().
     * Callers stop any earlier timer first with timer_cancel. Before the deal has finished
     * loading, reaching the limit does nothing.
     */
    protected void timer_player(int sc) {
        player_timer = 0;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                player_timer++;
                if (player_timer == 30) {
                    if (screen_load)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timer_cancel();

                                if (!isFinishing()) {
                                    Toast.makeText(RandomPlayer.this, "GAME OVER", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        });
                }
            }
        }, 0, 2000);
    }

    /**
     * Stops and forgets the idle timer. The loop body runs at most once because timer is set to
     * null, and resetting player_timer means the next count starts from zero.
     */
    protected void timer_cancel() {
        while (timer != null) {
            shout("TIMER CANCELED by " + player, false);
            player_timer = 0;
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Rebuilds player1's slots from the held rows sorted by card name; for example, b3, g7 and r5
     * fill slots 1 to 3. With no held cards the slots are left as they are. Only player1 is
     * handled, and more than fifteen cards leaves the extra cards unshown.
     */
    public void card_checkup(String p_name) {

        Cursor ss = database.rawQuery("SELECT card_name FROM uno_cards WHERE status = 'N' AND player_name = '" + p_name + "' ORDER BY card_name ASC", null);
        if (ss.getCount() != 0) {
            p1Card1.setTag("");
            p1Card2.setTag("");
            p1Card3.setTag("");
            p1Card4.setTag("");
            p1Card5.setTag("");
            p1Card6.setTag("");
            p1Card7.setTag("");
            p1Card8.setTag("");
            p1Card9.setTag("");
            p1Card10.setTag("");
            p1Card11.setTag("");
            p1Card12.setTag("");
            p1Card13.setTag("");
            p1Card14.setTag("");
            p1Card15.setTag("");
            p1Card1.setVisibility(View.GONE);
            p1Card2.setVisibility(View.GONE);
            p1Card3.setVisibility(View.GONE);
            p1Card4.setVisibility(View.GONE);
            p1Card5.setVisibility(View.GONE);
            p1Card6.setVisibility(View.GONE);
            p1Card7.setVisibility(View.GONE);
            p1Card8.setVisibility(View.GONE);
            p1Card9.setVisibility(View.GONE);
            p1Card10.setVisibility(View.GONE);
            p1Card11.setVisibility(View.GONE);
            p1Card12.setVisibility(View.GONE);
            p1Card13.setVisibility(View.GONE);
            p1Card14.setVisibility(View.GONE);
            p1Card15.setVisibility(View.GONE);

            while (ss.moveToNext()) {
                String cname = ss.getString(ss.getColumnIndex("card_name"));
                if (p_name.equalsIgnoreCase("player1")) {
                    if (p1Card1.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card1.setImageResource(resID);
                        p1Card1.setTag("" + cname);
                        p1Card1.setVisibility(View.VISIBLE);
                    } else if (p1Card2.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card2.setImageResource(resID);
                        p1Card2.setTag("" + cname);
                        p1Card2.setVisibility(View.VISIBLE);
                    } else if (p1Card3.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card3.setImageResource(resID);
                        p1Card3.setTag("" + cname);
                        p1Card3.setVisibility(View.VISIBLE);
                    } else if (p1Card4.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card4.setImageResource(resID);
                        p1Card4.setTag("" + cname);
                        p1Card4.setVisibility(View.VISIBLE);
                    } else if (p1Card5.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card5.setImageResource(resID);
                        p1Card5.setTag("" + cname);
                        p1Card5.setVisibility(View.VISIBLE);
                    } else if (p1Card6.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card6.setImageResource(resID);
                        p1Card6.setTag("" + cname);
                        p1Card6.setVisibility(View.VISIBLE);
                    } else if (p1Card7.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card7.setImageResource(resID);
                        p1Card7.setTag("" + cname);
                        p1Card7.setVisibility(View.VISIBLE);
                    } else if (p1Card8.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card8.setImageResource(resID);
                        p1Card8.setTag("" + cname);
                        p1Card8.setVisibility(View.VISIBLE);
                    } else if (p1Card9.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card9.setImageResource(resID);
                        p1Card9.setTag("" + cname);
                        p1Card9.setVisibility(View.VISIBLE);
                    } else if (p1Card10.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card10.setImageResource(resID);
                        p1Card10.setTag("" + cname);
                        p1Card10.setVisibility(View.VISIBLE);
                    } else if (p1Card11.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card11.setImageResource(resID);
                        p1Card11.setTag("" + cname);
                        p1Card11.setVisibility(View.VISIBLE);
                    } else if (p1Card12.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card12.setImageResource(resID);
                        p1Card12.setTag("" + cname);
                        p1Card12.setVisibility(View.VISIBLE);
                    } else if (p1Card13.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card13.setImageResource(resID);
                        p1Card13.setTag("" + cname);
                        p1Card13.setVisibility(View.VISIBLE);
                    } else if (p1Card14.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card14.setImageResource(resID);
                        p1Card14.setTag("" + cname);
                        p1Card14.setVisibility(View.VISIBLE);
                    } else if (p1Card15.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p1Card15.setImageResource(resID);
                        p1Card15.setTag("" + cname);
                        p1Card15.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        ss.close();
    }

    /**
     * Inserts the full deck of 108 drawable rows: for each colour one 0, two each of 1 to 9, two
     * draw-twos, two reverses and two skips, plus four wwild and four wd4. Each name is a colour
     * letter followed by a value and matches a drawable name. id_no holds the card's number, with
     * 10 for draw-two, 11 for reverse, 12 for skip, 13 for wild and 14 for draw-four.
     */
    protected void create_dbs() {

        insert_dbs("13", "wwild", "Y", "", "black");
        insert_dbs("12", "gskip", "Y", "", "black");
        insert_dbs("12", "yskip", "Y", "", "black");
        insert_dbs("12", "rskip", "Y", "", "black");
        insert_dbs("14", "wd4", "Y", "", "red");
        insert_dbs("12", "rskip", "Y", "", "black");
        insert_dbs("12", "gskip", "Y", "", "black");
        insert_dbs("12", "bskip", "Y", "", "black");
        insert_dbs("12", "bskip", "Y", "", "black");
        insert_dbs("11", "yrev", "Y", "", "red");
        insert_dbs("11", "yrev", "Y", "", "red");
        insert_dbs("11", "brev", "Y", "", "red");
        insert_dbs("13", "wwild", "Y", "", "black");
        insert_dbs("11", "brev", "Y", "", "red");
        insert_dbs("11", "grev", "Y", "", "red");
        insert_dbs("11", "grev", "Y", "", "red");
        insert_dbs("11", "rrev", "Y", "", "red");
        insert_dbs("11", "rrev", "Y", "", "red");
        insert_dbs("10", "yd2", "Y", "", "black");
        insert_dbs("10", "yd2", "Y", "", "black");
        insert_dbs("10", "gd2", "Y", "", "black");
        insert_dbs("10", "gd2", "Y", "", "black");
        insert_dbs("12", "yskip", "Y", "", "black");
        insert_dbs("10", "rd2", "Y", "", "black");
        insert_dbs("14", "wd4", "Y", "", "red");
        insert_dbs("10", "rd2", "Y", "", "black");
        insert_dbs("10", "bd2", "Y", "", "black");
        insert_dbs("10", "bd2", "Y", "", "black");
        insert_dbs("9", "b9", "Y", "", "black");
        insert_dbs("9", "g9", "Y", "", "black");
        insert_dbs("9", "y9", "Y", "", "red");
        insert_dbs("9", "r9", "Y", "", "red");
        insert_dbs("13", "wwild", "Y", "", "black");
        insert_dbs("8", "b8", "Y", "", "black");
        insert_dbs("8", "g8", "Y", "", "black");
        insert_dbs("8", "r8", "Y", "", "red");
        insert_dbs("8", "y8", "Y", "", "red");
        insert_dbs("7", "y7", "Y", "", "black");
        insert_dbs("7", "g7", "Y", "", "black");
        insert_dbs("7", "r7", "Y", "", "red");
        insert_dbs("7", "b7", "Y", "", "red");
        insert_dbs("6", "b6", "Y", "", "black");
        insert_dbs("6", "g6", "Y", "", "black");
        insert_dbs("14", "wd4", "Y", "", "red");
        insert_dbs("6", "r6", "Y", "", "red");
        insert_dbs("6", "y6", "Y", "", "red");
        insert_dbs("5", "r5", "Y", "", "black");
        insert_dbs("5", "b5", "Y", "", "black");
        insert_dbs("5", "g5", "Y", "", "red");
        insert_dbs("5", "y5", "Y", "", "red");
        insert_dbs("4", "b4", "Y", "", "black");
        insert_dbs("4", "r4", "Y", "", "black");
        insert_dbs("4", "g4", "Y", "", "red");
        insert_dbs("4", "y4", "Y", "", "red");
        insert_dbs("3", "b3", "Y", "", "black");
        insert_dbs("3", "r3", "Y", "", "black");
        insert_dbs("3", "g3", "Y", "", "red");
        insert_dbs("3", "y3", "Y", "", "red");
        insert_dbs("2", "b2", "Y", "", "black");
        insert_dbs("2", "r2", "Y", "", "black");
        insert_dbs("2", "y2", "Y", "", "red");
        insert_dbs("2", "g2", "Y", "", "red");
        insert_dbs("1", "b1", "Y", "", "black");
        insert_dbs("1", "r1", "Y", "", "black");
        insert_dbs("1", "y1", "Y", "", "red");
        insert_dbs("13", "wwild", "Y", "", "black");
        insert_dbs("1", "g1", "Y", "", "red");
        insert_dbs("9", "b9", "Y", "", "black");
        insert_dbs("9", "g9", "Y", "", "black");
        insert_dbs("9", "y9", "Y", "", "red");
        insert_dbs("9", "r9", "Y", "", "red");
        insert_dbs("8", "b8", "Y", "", "black");
        insert_dbs("8", "g8", "Y", "", "black");
        insert_dbs("14", "wd4", "Y", "", "red");
        insert_dbs("8", "r8", "Y", "", "red");
        insert_dbs("8", "y8", "Y", "", "red");
        insert_dbs("7", "y7", "Y", "", "black");
        insert_dbs("7", "g7", "Y", "", "black");
        insert_dbs("7", "r7", "Y", "", "red");
        insert_dbs("7", "b7", "Y", "", "red");
        insert_dbs("6", "b6", "Y", "", "black");
        insert_dbs("6", "g6", "Y", "", "black");
        insert_dbs("6", "r6", "Y", "", "red");
        insert_dbs("6", "y6", "Y", "", "red");
        insert_dbs("5", "r5", "Y", "", "black");
        insert_dbs("5", "b5", "Y", "", "black");
        insert_dbs("5", "g5", "Y", "", "red");
        insert_dbs("5", "y5", "Y", "", "red");
        insert_dbs("4", "b4", "Y", "", "black");
        insert_dbs("4", "r4", "Y", "", "black");
        insert_dbs("4", "g4", "Y", "", "red");
        insert_dbs("4", "y4", "Y", "", "red");
        insert_dbs("3", "b3", "Y", "", "black");
        insert_dbs("3", "r3", "Y", "", "black");
        insert_dbs("3", "g3", "Y", "", "red");
        insert_dbs("3", "y3", "Y", "", "red");
        insert_dbs("2", "b2", "Y", "", "black");
        insert_dbs("2", "r2", "Y", "", "black");
        insert_dbs("2", "y2", "Y", "", "red");
        insert_dbs("2", "g2", "Y", "", "red");
        insert_dbs("1", "b1", "Y", "", "black");
        insert_dbs("1", "r1", "Y", "", "black");
        insert_dbs("1", "y1", "Y", "", "red");
        insert_dbs("1", "g1", "Y", "", "red");
        insert_dbs("0", "b0", "Y", "", "black");
        insert_dbs("0", "r0", "Y", "", "black");
        insert_dbs("0", "y0", "Y", "", "red");
        insert_dbs("0", "g0", "Y", "", "red");

    }

    /**
     * Adds one row through ContentValues; the table's autoincrement id numbers the rows in
     * insertion order, which the ORDER BY ID queries rely on.
     */
    protected void insert_dbs(final String id_no, final String image_name, String status, String pname, String color) {
        ContentValues ss = new ContentValues();
        ss.put("id_no", "" + id_no);
        ss.put("card_name", "" + image_name);
        ss.put("status", "" + status);
        ss.put("player_name", "" + pname);
        database.insert("uno_cards", null, ss);
    }

}
