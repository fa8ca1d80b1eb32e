/*
 * Runs a single-device card game in which the human holds seat player1 and the app plays up to
 * three computer seats. Every card is a row of the SQLite table uno_cards, and its status places
 * it in the deck ('Y'), in a hand ('N', with player_name set) or among played cards ('R').
 * onCreate builds or resets the table, deals through card_pickups and turns a top card face up.
 * The human then acts through card_selected, new_card, pass_button and uno_button, while computer
 * turns run in comp_player. Each play runs an animation popup whose end callback calls
 * after_card_anim_normal or the second phase of play_wild_card, which apply the card and pass the
 * turn through change_player on a CountDownTimer. Turn state sits in shared fields (player,
 * next_player, rotation, skip, the won flags), and the flags pick_anim, wild_anim and
 * change_nxtplayer must be set just before the calls that read them.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Whose turn it is, as one of the strings "player1" to "player4". player1 is the human; when
     * change_player lands on any other value it starts comp_player for that seat.
     */
    String player = "";
    /**
     * Seat that would act after player, recomputed by change_player from rotation and the won
     * flags. Draw-two and wd4 penalties, the one-card blocking check and the wild colour choice
     * all aim at this seat, so it must be current before any of them run.
     */
    String next_player = "";
    /**
     * Colour letter r, y, g or b chosen for the last wild card. card_process, comp_player and
     * pass_button put it in place of the "w" letter when the top card is wild, so matching after a
     * wild is tested against this colour.
     */
    String color_change = "";
    String change_player_anim = "";
    /**
     * Highest seat number in play; change_player does not choose seats above it. The two-member
     * setting still uses 3 here and leaves seats 2 and 4 out by marking them won instead.
     */
    int total_players = 4;
    /**
     * The dealing loop in onCreate runs icards - 1 passes: seven per seat plus one final pass that
     * ends setup. For four seats, 30 gives 29 passes, 28 deals and the final pass.
     */
    int icards = 0;
    /**
     * Number of seats taking part (2, 3 or 4). winner subtracts the count of seats still holding
     * cards from it to get a finishing place, and the game ends when that place plus one equals
     * this value, that is when one seat is left.
     */
    int mem_joined = 4;
    /**
     * Set once a computer has drawn in its current turn, so that the timed retry of comp_player
     * passes instead of drawing a second card. change_player clears it at every turn change.
     */
    boolean comp_pick_check = false;
    /**
     * When true, the next change_player moves the turn one seat further, to the seat it computed
     * as next_player, and clears the flag. Skip cards set it, and so do reverse cards when only
     * two seats still hold cards.
     */
    boolean skip = false;
    /**
     * Becomes true once win_final_anim starts. The animation and banner methods do nothing while
     * it is set, and onBackPressed then closes the podium instead of asking to quit.
     */
    boolean back_check_anim = false;
    boolean anim_check = false;
    /**
     * False while onCreate deals. card_anim, card_anim_rev, card_anim_draw, win_anim and
     * penalty_draw show nothing until it is true, and card_pickups only rechecks the human's UNO
     * state after it.
     */
    boolean screen_load = false;
    /**
     * Set when the human taps UNO while holding two cards or fewer. uno_player only applies the
     * one-card penalty while this is false, and clears it whenever the hand grows past two.
     */
    boolean uno_player1 = false;
    /**
     * Card slots of the human's hand. A slot's tag holds the card name it shows, and an empty tag
     * marks it free; card_pickups, check_cards and card_process all rely on that marker.
     */
    ImageView p11, p12, p13, p14, p15, p16, p17, p18, p19, p110, p111, p112, p113, p114, p115;
    /**
     * Face-down backs for the three computer hands, ten per seat. Only their visibility is used:
     * card_pickups reveals the first hidden one per draw, and remove_comp_card hides the surplus
     * after plays.
     */
    ImageView p21, p22, p23, p24, p25, p26, p27, p28, p29, p210;
    ImageView p31, p32, p33, p34, p35, p36, p37, p38, p39, p310;
    ImageView p41, p42, p43, p44, p45, p46, p47, p48, p49, p410;
    ImageView p1_pic, p2_pic, p3_pic, p4_pic;
    /**
     * Finishing badges beside each seat, shown by winner with a first, second or third place
     * image.
     */
    ImageView win1, win2, win3, win4;
    TextView p2_count, p3_count, p4_count, p1_uno, p1_pass, p2_uno, p3_uno, p4_uno, p2_names, p3_names,
            p4_names, p2_pass, p3_pass, p4_pass;

    /**
     * Screen coordinates captured in onWindowFocusChanged. The pairs pNAnimX/pNAnimY hold x/y for
     * each player's anchor view, and cardUsedX/cardUsedY hold x/y for the discard pile.
     */
    int p1AnimX, p1AnimY, p2AnimX, p2AnimY, p3AnimX, p3AnimY, p4AnimX, p4AnimY, cardUsedX, cardUsedY;
    /**
     * linear_used shows the direction of play through its background, switched by
     * after_card_anim_normal whenever a reverse card is applied.
     */
    LinearLayout p1_linear, linear_used;
    ProgressBar progressBar;
    PopupWindow windows3 = null;// FINAL WINNER
    /**
     * True for play in the order 1, 2, 3, 4, false for 1, 4, 3, 2; after_card_anim_normal toggles
     * it for every reverse card.
     */
    Boolean rotation = true;
    Boolean p1_pickup = false;// KNOWS WHETHER TO ALLOW PICK FROM DECK OR TO PLAY THE CARD
    /**
     * A seat's flag is set when it has finished, and onCreate also sets it for seats that are not
     * in play. change_player checks these flags before choosing a seat.
     */
    Boolean p1_won = false;
    Boolean p2_won = false;
    Boolean p3_won = false;
    Boolean p4_won = false;
    /**
     * Controls card_pickups: true draws at once, false first plays the pickup animation, whose end
     * sets it true and calls card_pickups again. An immediate draw after setup clears it again, so
     * callers that deal several cards in a row set it true before every call.
     */
    Boolean pick_anim = true;
    /**
     * Asks change_player for a recompute only: it stores the seat it computed in next_player and
     * restores player to the argument, without starting anyone's turn.
     */
    boolean change_nxtplayer = false;
    /**
     * False on the first call of play_wild_card, which only starts the throw animation; the
     * animation end sets it true so the second call places the card and chooses the colour.
     */
    boolean wild_anim = false;
    /**
     * The colors argument of play_wild_card, kept for the second call that runs when the throw
     * animation ends.
     */
    boolean wild_color = false;
    /**
     * Set by winner once a single seat is left. change_player and comp_player do nothing while it
     * is true, and the end-of-game timers check it before showing the interstitial.
     */
    boolean game_won = false;
    /**
     * Blocks further taps on the human's slots after a card is played or the colour picker is
     * opened, until change_player starts the next human turn.
     */
    boolean player_played = false;
    /**
     * Cursor of wild cards held by play_wild_card between its two phases. comp_player compares its
     * own cursors against it so that it does not close the one still waiting for the second phase.
     */
    Cursor wild_after = null;
    /** Every timer started here; onDestroy cancels them before it closes the table they query. */
    ArrayList<CountDownTimer> timers = new ArrayList<>();
    /**
     * Seats in finishing order, filled by winner and completed by win_final_anim for the podium;
     * an empty string marks a place not yet taken.
     */
    String winner1 = "", winner2 = "", winner3 = "", winner4 = "";
    /**
     * Member count read from preferences ("2", "3" or "4"); onCreate uses it to decide which seats
     * take part and how many cards to deal.
     */
    String share_mem = "";
    boolean ad_check = false;
    //ADS
    String adss;
    InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Popups for the animations: windows for the moving card, windows1 for throw and pickup,
     * windows2 for the finisher, windows5 for the UNO penalty and windows7 for the skip and
     * reverse banners. Each show method dismisses its own popup before replacing it with a new
     * one.
     */
    PopupWindow windows, windows1, windows2, windows5, windows7;
    /**
     * Tick counter of the moving card in card_anim1, reset to zero before each run.
     */
    int count_down;
    /**
     * Discard pile. Its tag holds the name of the top card that every matching rule reads, and its
     * background shows the colour chosen for a wild card until the next normal play clears it.
     */
    ImageView card_used;
    Context context;
    /**
     * Card table shared by every method; onDestroy closes it after cancelling the timers.
     */
    SQLiteDatabase database;
    SharedPref share;
    Resources res;


    /**
     * Sets up a new game each time the activity is created: prepares the card table, finds the
     * views, turns up a starting card, fixes the seats from the member setting, deals seven cards
     * per seat and starts loading ads. player1 always opens the game.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_player);
        context = this;
        share = new SharedPref();
        // Opens the app-private database file that holds the card table, creating it when absent.
        database = context.openOrCreateDatabase("ssikings.db", MODE_PRIVATE, null);
        res = getResources();
        share_mem = share.getshared("single_members", context);

        // The table and its deck rows are built only while the stored flag is not "done"; later
        // launches keep the rows and reset their state instead.
        if (!share.getshared("db_create", context).equals("done")) {
            database.execSQL("DROP TABLE IF EXISTS uno_cards;");
            // id_no is written at insert only; every lookup in this class goes by card_name,
            // status, player_name and id.
            database.execSQL("CREATE TABLE IF NOT EXISTS uno_cards(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "id_no VARCHAR(30), card_name VARCHAR(30), status VARCHAR(20), player_name VARCHAR(20));");
            share.addshared("db_create", "done", context);//SETS DB CREATED ONCE
            create_dbs();
        } else {
            // Returns every card to the deck with no owner, including played cards. rawQuery runs
            // its statement only when the cursor is first read, so the moveToNext that follows is
            // what performs the UPDATE; the same pattern is used for every UPDATE in this class.
            Cursor c = database.rawQuery("UPDATE uno_cards SET status = 'Y',player_name='' WHERE status != 'Y' OR player_name!=''", null);
            c.moveToNext();
            c.close();
        }
        // Must run before the deal, because it looks up the views and clears the slot tags that
        // card_pickups reads to find free slots.
        initial();

        // Draws a random deck card for the pile, leaving out wild, draw-two, reverse and skip
        // names, so the game opens on a number card.
        Cursor ssa = database.rawQuery("SELECT card_name FROM uno_cards WHERE status = 'Y' and (card_name != 'wd4' AND card_name != 'wwild' AND card_name NOT LIKE '%d2' AND card_name NOT LIKE '%rev' AND card_name NOT LIKE '%skip') ORDER BY RANDOM() LIMIT 1", null);
        ssa.moveToFirst();
        String cname = ssa.getString(ssa.getColumnIndex("card_name"));
        // Card names double as drawable resource names, so getIdentifier turns a name such as "g7"
        // into its image; every place that shows a card face uses this lookup.
        int resID = res.getIdentifier(cname, "drawable", getPackageName());
        card_used.setImageResource(resID);
        card_used.setTag("" + cname);
        ssa.close();
        player = "player1"; //STARTING PLAYER PLAYER1
        next_player = "player2";//NEXT PLAYER PLAYER2

        // Two members: seats 1 and 3 play, facing each other. Seats 2 and 4 are marked won so
        // change_player steps over them, next_player becomes player3, and the seat-3 label reads
        // PLAYER 2.
        if (share_mem.equalsIgnoreCase("2")) {
            total_players = 3;
            p2_won = true;
            p4_won = true;
            mem_joined = 2;
            next_player = "player3";
            p3_names.setText("PLAYER 2");

            p2_names.setVisibility(View.INVISIBLE);
            p2_pic.setVisibility(View.INVISIBLE);
            p4_pic.setVisibility(View.INVISIBLE);
            p4_names.setVisibility(View.INVISIBLE);
        } else if (share_mem.equalsIgnoreCase("3")) {
            total_players = 3;
            p4_won = true;
            mem_joined = 3;
            p4_pic.setVisibility(View.INVISIBLE);
            p4_names.setVisibility(View.INVISIBLE);
        } else if (share_mem.equalsIgnoreCase("4")) {
            total_players = 4;
            mem_joined = 4;
        }

        if (total_players == 2)//ICARDS WILL BE THE CARDS PICKED BASED ON NUMBER OF PLAYERS
            icards = 16;
        else if (total_players == 3)
            icards = 23;
        else if (total_players == 4)
            icards = 30;

        // pick_anim is still true here, so every dealt card is placed without animation. With four
        // seats (icards 30), i = 1 to 7 deal to player1, 8 to 14 to player2, 15 to 21 to player3,
        // 22 to 28 to player4, and i = 29 reaches the final branch. With three seats (icards 23),
        // i = 22 reaches it.
        for (int i = 1; i < icards; i++) {
            if (i < 8)//PLAYER1
                card_pickups("player1", 7);
            else if (i < 15)//PLAYER2
            {
                // In the two-member game seat 2 is empty, so passes 8 to 14 deal nothing.
                if (!share_mem.equals("2"))
                    card_pickups("player2", 7);
            } else if (i < 22 && total_players > 2)
                card_pickups("player3", 7);
            else if (i < 29 && total_players > 3)
                card_pickups("player4", 7);
            else {
                shout("SCREEN LOAD " + i, false);
                // The final pass ends setup: screen_load turns on the animations and the human UNO
                // check, and pick_anim false makes the next plain draw animate first.
                screen_load = true;
                pick_anim = false;
            }
        }
        // The human's picture is kept as a Base64 string; the value "new" means none was saved,
        // and the drawable set in initial stays.
        String previouslyEncodedImage = share.getshared("pic_bitmap", context);
        if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            p1_pic.setImageBitmap(bitmap);
        }
        // Empty popups are created up front so the isShowing checks and dismiss calls in the show
        // methods and timers have an object before the first real popup replaces each one.
        windows3 = new PopupWindow();
        windows1 = new PopupWindow();
        windows2 = new PopupWindow();

        windows5 = new PopupWindow();
        windows7 = new PopupWindow();

        // Loads the banner ad and starts loading the interstitial that showInterstitial shows at
        // the end of the game or on quitting.
        adss = getResources().getString(R.string.int_single);
        mAdView = findViewById(R.id.adViewoutmis);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adss);
        ads();
    }

    /**
     * Fills the progress bar from 0 to 500 over one minute with a slowing curve; a one-minute
     * timer then clears the bar's view animation. The timer joins the list that onDestroy cancels.
     */
    public void count() {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        animation.setDuration(60000); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        timers.add(new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                progressBar.clearAnimation();
            }
        }.start());
    }


    /**
     * Looks up every view, hides all card slots and per-seat labels and badges, sets the default
     * pictures, and clears the human slot tags to "", the free-slot marker the rest of the class
     * relies on.
     */
    protected void initial() //INITIALIZES THE BUTTONS
    {

        card_used = findViewById(R.id.card_used);
        p1_linear = findViewById(R.id.player_linear);
        linear_used = findViewById(R.id.linear_used_card);

        p1_pic = findViewById(R.id.p1_pic);
        p2_pic = findViewById(R.id.p2_pic);
        p3_pic = findViewById(R.id.p3_pic);
        p4_pic = findViewById(R.id.p4_pic);
        // A hardware layer followed by a software layer leaves each picture on a software layer,
        // since the second call replaces the first.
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

        p11 = findViewById(R.id.p11);
        p12 = findViewById(R.id.p12);
        p13 = findViewById(R.id.p13);
        p14 = findViewById(R.id.p14);
        p15 = findViewById(R.id.p15);
        p16 = findViewById(R.id.p16);
        p17 = findViewById(R.id.p17);
        p18 = findViewById(R.id.p18);
        p19 = findViewById(R.id.p19);
        p110 = findViewById(R.id.p110);
        p111 = findViewById(R.id.p111);
        p112 = findViewById(R.id.p112);
        p113 = findViewById(R.id.p113);
        p114 = findViewById(R.id.p114);
        p115 = findViewById(R.id.p115);

        p21 = findViewById(R.id.p21);
        p22 = findViewById(R.id.p22);
        p23 = findViewById(R.id.p23);
        p24 = findViewById(R.id.p24);
        p25 = findViewById(R.id.p25);
        p26 = findViewById(R.id.p26);
        p27 = findViewById(R.id.p27);
        p28 = findViewById(R.id.p28);
        p29 = findViewById(R.id.p29);
        p210 = findViewById(R.id.p210);

        p31 = findViewById(R.id.p31);
        p32 = findViewById(R.id.p32);
        p33 = findViewById(R.id.p33);
        p34 = findViewById(R.id.p34);
        p35 = findViewById(R.id.p35);
        p36 = findViewById(R.id.p36);
        p37 = findViewById(R.id.p37);
        p38 = findViewById(R.id.p38);
        p39 = findViewById(R.id.p39);
        p310 = findViewById(R.id.p310);

        p41 = findViewById(R.id.p41);
        p42 = findViewById(R.id.p42);
        p43 = findViewById(R.id.p43);
        p44 = findViewById(R.id.p44);
        p45 = findViewById(R.id.p45);
        p46 = findViewById(R.id.p46);
        p47 = findViewById(R.id.p47);
        p48 = findViewById(R.id.p48);
        p49 = findViewById(R.id.p49);
        p410 = findViewById(R.id.p410);

        p3_names = findViewById(R.id.p3_name);
        p2_names = findViewById(R.id.p2_name);
        p4_names = findViewById(R.id.p4_name);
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

        p2_count.setVisibility(View.INVISIBLE);
        p3_count.setVisibility(View.INVISIBLE);
        p4_count.setVisibility(View.INVISIBLE);
        p2_uno.setVisibility(View.INVISIBLE);
        p2_pass.setVisibility(View.INVISIBLE);
        p3_uno.setVisibility(View.INVISIBLE);
        p3_pass.setVisibility(View.INVISIBLE);
        p4_uno.setVisibility(View.INVISIBLE);
        p4_pass.setVisibility(View.INVISIBLE);

        p11.setVisibility(View.GONE);
        p12.setVisibility(View.GONE);
        p13.setVisibility(View.GONE);
        p14.setVisibility(View.GONE);
        p15.setVisibility(View.GONE);
        p16.setVisibility(View.GONE);
        p17.setVisibility(View.GONE);
        p18.setVisibility(View.GONE);
        p19.setVisibility(View.GONE);
        p110.setVisibility(View.GONE);
        p111.setVisibility(View.GONE);
        p112.setVisibility(View.GONE);
        p113.setVisibility(View.GONE);
        p114.setVisibility(View.GONE);
        p115.setVisibility(View.GONE);

        p21.setVisibility(View.GONE);
        p22.setVisibility(View.GONE);
        p23.setVisibility(View.GONE);
        p24.setVisibility(View.GONE);
        p25.setVisibility(View.GONE);
        p26.setVisibility(View.GONE);
        p27.setVisibility(View.GONE);
        p28.setVisibility(View.GONE);
        p29.setVisibility(View.GONE);
        p210.setVisibility(View.GONE);

        p31.setVisibility(View.GONE);
        p32.setVisibility(View.GONE);
        p33.setVisibility(View.GONE);
        p34.setVisibility(View.GONE);
        p35.setVisibility(View.GONE);
        p36.setVisibility(View.GONE);
        p37.setVisibility(View.GONE);
        p38.setVisibility(View.GONE);
        p39.setVisibility(View.GONE);
        p310.setVisibility(View.GONE);

        p41.setVisibility(View.GONE);
        p42.setVisibility(View.GONE);
        p43.setVisibility(View.GONE);
        p44.setVisibility(View.GONE);
        p45.setVisibility(View.GONE);
        p46.setVisibility(View.GONE);
        p47.setVisibility(View.GONE);
        p48.setVisibility(View.GONE);
        p49.setVisibility(View.GONE);
        p410.setVisibility(View.GONE);

        // Only the human slots carry tags; computer slots are tracked by visibility alone.
        p11.setTag("");
        p12.setTag("");
        p13.setTag("");
        p14.setTag("");
        p15.setTag("");
        p16.setTag("");
        p17.setTag("");
        p18.setTag("");
        p19.setTag("");
        p110.setTag("");
        p111.setTag("");
        p112.setTag("");
        p113.setTag("");
        p114.setTag("");
        p115.setTag("");

        // Removes any turn highlight; change_player later puts border_round on the active seat's
        // picture.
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

        // The empty listeners make the four pictures clickable without any action.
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
     * Deck tap for the human, allowed once per turn: p1_pickup stays true until the pass button's
     * timer or the start of the next human turn in change_player clears it. After setup pick_anim
     * is false, so the draw first animates and then lands in the first free slot.
     */
    public void new_card(View v) {
        if (player.equalsIgnoreCase("player1") && !p1_pickup) {
            p1_pickup = true;
            card_pickups(player, 1);
        }
    }

    /**
     * Moves one random deck card into p_name's hand, in the table and on screen, and returns 0.
     * With pick_anim false it only starts card_anim_rev, which makes the real draw when its
     * animation ends. An empty deck is refilled from the played cards and the draw is repeated.
     */
    public int card_pickups(String p_name, int next_count) {
        // After setup an immediate draw uses up the flag: it goes back to false so the next plain
        // call animates again. During the deal screen_load is false, so the flag stays true for
        // every dealt card.
        if (pick_anim) {
            if (screen_load)
                pick_anim = false;
            Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'Y' ORDER BY RANDOM() LIMIT 1", null);
            if (ss.getCount() != 0) {
                ss.moveToNext();
                String cname = ss.getString(ss.getColumnIndex("card_name"));
                ss.close();
                // The human gets the card face up in the first slot with an empty tag. When all
                // fifteen slots are taken, the card is still recorded in the table but no slot
                // shows it.
                if (p_name.equalsIgnoreCase("player1")) {
                    if (p11.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p11.setImageResource(resID);
                        p11.setTag("" + cname);
                        p11.setVisibility(View.VISIBLE);
                    } else if (p12.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p12.setImageResource(resID);
                        p12.setTag("" + cname);
                        p12.setVisibility(View.VISIBLE);
                    } else if (p13.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p13.setImageResource(resID);
                        p13.setTag("" + cname);
                        p13.setVisibility(View.VISIBLE);
                    } else if (p14.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p14.setImageResource(resID);
                        p14.setTag("" + cname);
                        p14.setVisibility(View.VISIBLE);
                    } else if (p15.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p15.setImageResource(resID);
                        p15.setTag("" + cname);
                        p15.setVisibility(View.VISIBLE);
                    } else if (p16.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p16.setImageResource(resID);
                        p16.setTag("" + cname);
                        p16.setVisibility(View.VISIBLE);
                    } else if (p17.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p17.setImageResource(resID);
                        p17.setTag("" + cname);
                        p17.setVisibility(View.VISIBLE);
                    } else if (p18.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p18.setImageResource(resID);
                        p18.setTag("" + cname);
                        p18.setVisibility(View.VISIBLE);
                    } else if (p19.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p19.setImageResource(resID);
                        p19.setTag("" + cname);
                        p19.setVisibility(View.VISIBLE);
                    } else if (p110.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p110.setImageResource(resID);
                        p110.setTag("" + cname);
                        p110.setVisibility(View.VISIBLE);
                    } else if (p111.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p111.setImageResource(resID);
                        p111.setTag("" + cname);
                        p111.setVisibility(View.VISIBLE);
                    } else if (p112.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p112.setImageResource(resID);
                        p112.setTag("" + cname);
                        p112.setVisibility(View.VISIBLE);
                    } else if (p113.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p113.setImageResource(resID);
                        p113.setTag("" + cname);
                        p113.setVisibility(View.VISIBLE);
                    } else if (p114.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p114.setImageResource(resID);
                        p114.setTag("" + cname);
                        p114.setVisibility(View.VISIBLE);
                    } else if (p115.getTag().equals("")) {
                        int resID = res.getIdentifier(cname, "drawable", getPackageName());
                        p115.setImageResource(resID);
                        p115.setTag("" + cname);
                        p115.setVisibility(View.VISIBLE);
                    }
                } else if (p_name.equalsIgnoreCase("player2")) {
                    if (p21.getVisibility() == View.GONE)
                        p21.setVisibility(View.VISIBLE);
                    else if (p22.getVisibility() == View.GONE)
                        p22.setVisibility(View.VISIBLE);
                    else if (p23.getVisibility() == View.GONE)
                        p23.setVisibility(View.VISIBLE);
                    else if (p24.getVisibility() == View.GONE)
                        p24.setVisibility(View.VISIBLE);
                    else if (p25.getVisibility() == View.GONE)
                        p25.setVisibility(View.VISIBLE);
                    else if (p26.getVisibility() == View.GONE)
                        p26.setVisibility(View.VISIBLE);
                    else if (p27.getVisibility() == View.GONE)
                        p27.setVisibility(View.VISIBLE);
                    else if (p28.getVisibility() == View.GONE)
                        p28.setVisibility(View.VISIBLE);
                    else if (p29.getVisibility() == View.GONE)
                        p29.setVisibility(View.VISIBLE);
                    else if (p210.getVisibility() == View.GONE)
                        p210.setVisibility(View.VISIBLE);
                } else if (p_name.equalsIgnoreCase("player3")) {
                    if (p31.getVisibility() == View.GONE)
                        p31.setVisibility(View.VISIBLE);
                    else if (p32.getVisibility() == View.GONE)
                        p32.setVisibility(View.VISIBLE);
                    else if (p33.getVisibility() == View.GONE)
                        p33.setVisibility(View.VISIBLE);
                    else if (p34.getVisibility() == View.GONE)
                        p34.setVisibility(View.VISIBLE);
                    else if (p35.getVisibility() == View.GONE)
                        p35.setVisibility(View.VISIBLE);
                    else if (p36.getVisibility() == View.GONE)
                        p36.setVisibility(View.VISIBLE);
                    else if (p37.getVisibility() == View.GONE)
                        p37.setVisibility(View.VISIBLE);
                    else if (p38.getVisibility() == View.GONE)
                        p38.setVisibility(View.VISIBLE);
                    else if (p39.getVisibility() == View.GONE)
                        p39.setVisibility(View.VISIBLE);
                    else if (p310.getVisibility() == View.GONE)
                        p310.setVisibility(View.VISIBLE);
                } else if (p_name.equalsIgnoreCase("player4")) {
                    if (p41.getVisibility() == View.GONE)
                        p41.setVisibility(View.VISIBLE);
                    else if (p42.getVisibility() == View.GONE)
                        p42.setVisibility(View.VISIBLE);
                    else if (p43.getVisibility() == View.GONE)
                        p43.setVisibility(View.VISIBLE);
                    else if (p44.getVisibility() == View.GONE)
                        p44.setVisibility(View.VISIBLE);
                    else if (p45.getVisibility() == View.GONE)
                        p45.setVisibility(View.VISIBLE);
                    else if (p46.getVisibility() == View.GONE)
                        p46.setVisibility(View.VISIBLE);
                    else if (p47.getVisibility() == View.GONE)
                        p47.setVisibility(View.VISIBLE);
                    else if (p48.getVisibility() == View.GONE)
                        p48.setVisibility(View.VISIBLE);
                    else if (p49.getVisibility() == View.GONE)
                        p49.setVisibility(View.VISIBLE);
                    else if (p410.getVisibility() == View.GONE)
                        p410.setVisibility(View.VISIBLE);
                }
                shout("Card Name " + cname + " " + p_name, false);
                // Marks one deck row with this name as held by p_name. The deck has duplicates of
                // many names, so the subquery with LIMIT 1 chooses a single row among them.
                Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'N', player_name='" + p_name + "' WHERE id = (SELECT id FROM uno_cards WHERE card_name = '" + cname + "' AND status = 'Y' LIMIT 1)", null);
                ca.moveToNext();
                ca.close();
                // When it is the human's turn, each draw rechecks the UNO state through
                // uno_player, which may reset the UNO button or finish the human.
                if (player.equalsIgnoreCase("player1") && screen_load)
                    uno_player();
            } else {
                // Deck exhausted: all played cards ('R') return to the deck and the call repeats.
                // After setup the flag was already cleared at the top, so the repeat goes through
                // the pickup animation; during the deal it draws at once.
                System.out.println("NO CARDS LEFT IN CARD PICKUPS");
                ss.close();
                Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'Y', player_name='' WHERE  status = 'R'", null);
                ca.moveToNext();
                ca.close();
                card_pickups(p_name, 1);
            }
        } else
            card_anim_rev(p_name);
        return 0;
    }

    /**
     * Gives a named card, not a random one, to a seat and records it in the table. player1 can
     * receive it in the first four slots and player4 in the first five backs; for other seat names
     * only the table changes.
     */
    public void trial_pickups(String p_name, String cname) {
        if (p_name.equalsIgnoreCase("player1")) {
            if (p11.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p11.setImageResource(resID);
                p11.setTag("" + cname);
                p11.setVisibility(View.VISIBLE);
            } else if (p12.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p12.setImageResource(resID);
                p12.setTag("" + cname);
                p12.setVisibility(View.VISIBLE);
            } else if (p13.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p13.setImageResource(resID);
                p13.setTag("" + cname);
                p13.setVisibility(View.VISIBLE);
            } else if (p14.getTag().equals("")) {
                int resID = res.getIdentifier(cname, "drawable", getPackageName());
                p14.setImageResource(resID);
                p14.setTag("" + cname);
                p14.setVisibility(View.VISIBLE);
            }
        } else if (p_name.equalsIgnoreCase("player4")) {
            if (p41.getVisibility() == View.GONE)
                p41.setVisibility(View.VISIBLE);
            else if (p42.getVisibility() == View.GONE)
                p42.setVisibility(View.VISIBLE);
            else if (p43.getVisibility() == View.GONE)
                p43.setVisibility(View.VISIBLE);
            else if (p44.getVisibility() == View.GONE)
                p44.setVisibility(View.VISIBLE);
            else if (p45.getVisibility() == View.GONE)
                p45.setVisibility(View.VISIBLE);
        }
        Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'N', player_name='" + p_name + "' WHERE id = (SELECT id FROM uno_cards WHERE card_name = '" + cname + "' AND status = 'Y' LIMIT 1)", null);
        ca.moveToNext();
        ca.close();
    }

    /**
     * Passes a tap on one of the fifteen hand slots to card_process, but only during the human's
     * turn and before a card has been played or the colour picker opened in that turn.
     */
    public void card_selected(View v) {
        if (player.equalsIgnoreCase("player1") && !player_played) {
            switch (v.getId()) {
                case R.id.p11:
                    card_process(p11);
                    break;
                case R.id.p12:
                    card_process(p12);
                    break;
                case R.id.p13:
                    card_process(p13);
                    break;
                case R.id.p14:
                    card_process(p14);
                    break;
                case R.id.p15:
                    card_process(p15);
                    break;
                case R.id.p16:
                    card_process(p16);
                    break;
                case R.id.p17:
                    card_process(p17);
                    break;
                case R.id.p18:
                    card_process(p18);
                    break;
                case R.id.p19:
                    card_process(p19);
                    break;
                case R.id.p110:
                    card_process(p110);
                    break;
                case R.id.p111:
                    card_process(p111);
                    break;
                case R.id.p112:
                    card_process(p112);
                    break;
                case R.id.p113:
                    card_process(p113);
                    break;
                case R.id.p114:
                    card_process(p114);
                    break;
                case R.id.p115:
                    card_process(p115);
                    break;
            }
        }
    }

    /**
     * Decides whether the tapped human card may go on the discard pile. Wild cards open the colour
     * picker instead, and play continues from that dialog. The tag is split with a space in front,
     * so index 1 is the colour letter, and the value is index 2, or indexes 2 and 3 for longer
     * names, as in comp_player. When the top card is a wild card, the chosen colour stands in for
     * its letter.
     */
    protected void card_process(ImageView im) {
        // pused is the tapped card, cused the top card of the pile; both are names in the
        // colour-plus-value form written by create_dbs.
        String pused = im.getTag().toString();
        boolean play_card = false;
        String cused = card_used.getTag().toString();
        String[] c = (" " + card_used.getTag().toString()).split("");
        // The chosen colour replaces only the colour letter; the value key still comes from the
        // wild card's own name.
        if (c[1].equalsIgnoreCase("w")) {
            c[1] = color_change;
            shout("COLOR CHANGE " + color_change, false);
        }
        // A draw-two is accepted on any draw-two, on a wild top card when it has the chosen
        // colour, or on a top card of its own colour.
        if (pused.contains("d2")) {
            if (cused.contains("d2"))//##############if"YELLOW DRAW2" is card used and "YELLOW DRAW2" is picked
                play_card = true;
            else if (cused.contains("w") && pused.contains(c[1]))//##############if"WILD DRAW2" is card used and "YELLOW DRAW2" is picked
                play_card = true;
            else if (pused.equals(c[1] + "d2"))//##############if"RED DRAW2" or "YELLOW DRAW2" is card used and "RED DRAW2" is picked
                play_card = true;
            else
                play_card = false;
        } else if (pused.contains("rev") && c[1].contains("r") && !cused.contains("rev")) {
            if (pused.equalsIgnoreCase("rrev") && (c[1].contains("r")))
                play_card = true;
            else
                play_card = false;
        } else if (!pused.contains(c[1]) && !pused.contains(c.length < 4 ? c[2] : c[2] + c[3]) || pused.contains("wild") || pused.contains("wd4")) {
            if (pused.contains("wild") || pused.contains("wd4")) {
                //color picker
                show_color_changer(im, pused);
                // The wild card is not played here: the picker's dismiss listener places it and
                // passes the turn, and player_played blocks other taps meanwhile.
                play_card = false;
                player_played = true;
            }
        } else {
            play_card = true;
        }
        // The slot is freed at once while the card flies to the pile; after_card_anim_normal moves
        // the row to 'R' and applies the card's effect when the animation ends.
        if (play_card) {
            card_anim(cardUsedX, cardUsedY, false, pused, player);
            im.setVisibility(View.GONE);
            im.setTag("");
            // Finishes the human when the table shows no row left in player1's hand.
            Cursor check_card_inhand = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' AND player_name='player1'", null);
            if (check_card_inhand.getCount() == 0) {
                p1_won = true;
                winner("player1");
                shout("PLAYER HAS CARDS1 " + check_card_inhand.getCount(), false);
            }
            check_card_inhand.close();
            player_played = true;
        }
    }

    /**
     * Passes the turn to the next seat that has not finished, following rotation, and sets
     * next_player to the seat after it; a pending skip then moves one seat further. The argument
     * matters only when change_nxtplayer is set. After the move it refreshes the UNO state of the
     * seat that just played, moves the highlight, and either starts comp_player or reopens the
     * human controls.
     */
    protected void change_player(String p) {
        comp_pick_check = false;
        String prev_player = player;
        if (!game_won) {
            // Clockwise order 1, 2, 3, 4, passing over finished seats and seats above
            // total_players. For example, from player1 with player2 finished and four seats in
            // play, the turn goes to player3 and next_player becomes player4. If no seat
            // qualifies, player stays unchanged.
            if (rotation) {
                if (player.equals("player1")) {
                    if (!p2_won) {
                        player = "player2";
                        if (total_players > 2 && !p3_won)
                            next_player = "player3";
                        else if (total_players > 3 && !p4_won)
                            next_player = "player4";
                        else
                            next_player = "player1";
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

                    // Skip: the turn jumps to the computed next_player, which is not recomputed
                    // and so now equals player. play_wild_card, show_color_changer and
                    // after_card_anim_normal test for that equality and recompute next_player
                    // through change_nxtplayer before aiming a penalty.
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player2")) {
                    if (total_players > 2 && !p3_won) {
                        player = "player3";
                        if (total_players > 3 && !p4_won)
                            next_player = "player4";
                        else if (!p1_won)
                            next_player = "player1";
                        else
                            next_player = "player2";
                    } else {
                        if (total_players > 3 && !p4_won) {
                            player = "player4";
                            if (!p1_won)
                                next_player = "player1";
                            else
                                next_player = "player2";
                        } else {
                            if (!p1_won) {
                                player = "player1";
                                next_player = "player2";
                            }
                        }
                    }

                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player3")) {
                    if (total_players > 3 && !p4_won) {
                        player = "player4";
                        if (!p1_won)
                            next_player = "player1";
                        else if (!p2_won)
                            next_player = "player2";
                        else
                            next_player = "player2";
                    } else {
                        if (!p1_won) {
                            player = "player1";
                            if (!p2_won)
                                next_player = "player2";
                            else
                                next_player = "player3";
                        } else {
                            if (!p2_won) {
                                player = "player2";
                                next_player = "player3";
                            }
                        }
                    }
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                } else if (player.equals("player4")) {
                    if (!p1_won) {
                        player = "player1";
                        if (!p2_won)
                            next_player = "player2";
                        else if (!p3_won)
                            next_player = "player3";
                        else
                            next_player = "player4";
                    } else {
                        if (!p2_won) {
                            player = "player2";
                            if (!p3_won)
                                next_player = "player3";
                            else
                                next_player = "player4";
                        } else {
                            if (!p3_won) {
                                player = "player3";
                                next_player = "player4";
                            }

                        }
                    }
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                }
            }
            //================ANTI CLOCKWISE=================
            else {
                // Anticlockwise order 1, 4, 3, 2 under the same rules. For example, from player1
                // in a three-seat game the turn goes to player3 and next_player becomes player2.
                if (player.equals("player1")) {
                    if (total_players > 3 && !p4_won) {
                        player = "player4";
                        if (total_players > 2 && !p3_won) {
                            next_player = "player3";
                        } else {
                            if (!p2_won) {
                                next_player = "player2";
                            } else
                                next_player = "player1";
                        }
                    } else {
                        if (total_players > 2 && !p3_won) {
                            player = "player3";
                            if (!p2_won) {
                                next_player = "player2";
                            } else
                                next_player = "player1";
                        } else {
                            if (!p2_won) {
                                player = "player2";
                                next_player = "player1";
                            }
                        }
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
                        } else {
                            if (total_players > 2 && !p3_won) {
                                next_player = "player3";
                            } else
                                next_player = "player2";
                        }
                    } else {
                        if (total_players > 3 && !p4_won) {
                            player = "player4";
                            if (total_players > 3 && !p3_won)
                                next_player = "player3";
                            else
                                next_player = "player2";
                        } else {
                            if (total_players > 2 && !p3_won) {
                                player = "player3";
                                next_player = "player2";
                            }
                        }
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
                        } else {
                            if (total_players > 3 && !p4_won)
                                next_player = "player4";
                            else
                                next_player = "player3";
                        }

                    } else {
                        if (!p1_won) {
                            player = "player1";
                            if (total_players > 3 && !p4_won)
                                next_player = "player4";
                            else
                                next_player = "player3";
                        } else {
                            if (total_players > 3 && !p4_won) {
                                player = "player4";
                                next_player = "player3";
                            }
                        }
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
                        } else {
                            if (!p1_won)
                                next_player = "player1";
                            else
                                next_player = "player4";
                        }
                    } else {
                        if (!p2_won) {
                            player = "player2";
                            if (!p1_won)
                                next_player = "player1";
                            else
                                next_player = "player4";

                        } else {
                            if (!p1_won) {
                                player = "player1";
                                next_player = "player4";
                            }
                        }
                    }
                    if (skip) {
                        player = next_player;
                        skip = false;
                    }
                }
            }

            // A computer seat now acts. The seat that just played gets its UNO state refreshed
            // (uno for a computer, uno_player for the human), then comp_player runs for the new
            // seat within this same call.
            if (!player.equalsIgnoreCase("player1") && !change_nxtplayer) {
                shout("Change Player " + player, false);
                if (!prev_player.equals("player1"))
                    uno(prev_player);
                else
                    uno_player();

                // Finished seats keep their medal background, so only seats still playing lose
                // their highlight here.
                switch (player) {
                    case "player1":
                        p1_pic.setBackgroundResource(R.drawable.border_round);
                        if (!p2_won)
                            p2_pic.setBackground(null);
                        if (!p3_won)
                            p3_pic.setBackground(null);
                        if (!p4_won)
                            p4_pic.setBackground(null);
                        break;
                    case "player2":
                        p2_pic.setBackgroundResource(R.drawable.border_round);
                        if (!p1_won)
                            p1_pic.setBackground(null);
                        if (!p3_won)
                            p3_pic.setBackground(null);
                        if (!p4_won)
                            p4_pic.setBackground(null);
                        break;
                    case "player3":
                        p3_pic.setBackgroundResource(R.drawable.border_round);
                        if (!p2_won)
                            p2_pic.setBackground(null);
                        if (!p1_won)
                            p1_pic.setBackground(null);
                        if (!p4_won)
                            p4_pic.setBackground(null);
                        break;
                    case "player4":
                        p4_pic.setBackgroundResource(R.drawable.border_round);
                        if (!p2_won)
                            p2_pic.setBackground(null);
                        if (!p3_won)
                            p3_pic.setBackground(null);
                        if (!p1_won)
                            p1_pic.setBackground(null);
                        break;
                    default:
                        shout("CHANGE PLAYER INDICATOR ERROR", false);
                        break;
                }
                comp_player(player);
            } else if (player.equalsIgnoreCase("player1") && !change_nxtplayer) {
                uno(prev_player);
                p1_pickup = false;
                uno_player();
                player_played = false;
                p1_pic.setBackgroundResource(R.drawable.border_round);
                if (!p2_won)
                    p2_pic.setBackground(null);
                if (!p3_won)
                    p3_pic.setBackground(null);
                if (!p4_won)
                    p4_pic.setBackground(null);
            } else if (change_nxtplayer) {
                next_player = player;
                player = p;
                shout("CHANGING NEXT PLAYER " + p + " to " + next_player, false);
                change_nxtplayer = false;
            }
        }
    }

    /**
     * Plays one computer turn for seat p. It prefers a card of the top colour, then a card
     * matching the top card's value key, then a wild card when the hand has fewer than four cards;
     * otherwise it draws once and retries after 1.5 s, and passes if the retry still finds
     * nothing. When the following seat holds one card, an action card of the current colour or a
     * wild card is tried first.
     */
    protected void comp_player(String p) {
        if (!game_won) {
            String cnames = "";
            String cused = card_used.getTag().toString();
            String[] cused1 = (" " + cused).split("");
            // If the following seat is the finished human, next_player is recomputed first so
            // penalties and the one-card check aim at a seat still playing.
            if (next_player.equalsIgnoreCase("player1") && p1_won) {
                change_nxtplayer = true;
                change_player(player);
            }
            String card_check;
            // The match key is the character after the colour, or the next two characters for
            // longer names. For example, with the space put in front before the split, "r5"
            // gives [" ", "r", "5"] and the key "5", while "rskip" gives the key "sk".
            if (cused1.length < 4)
                card_check = cused1[2];
            else
                card_check = cused1[2] + cused1[3];
            // The colour swap comes after the key is taken, so a wild top card still yields a key
            // from its own name: "wwild" gives "wi" and "wd4" gives "d4".
            if (cused1[1].contains("w"))
                cused1[1] = color_change;
            Cursor ssa = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + next_player + "' ORDER BY ID DESC", null); //CHECKING WHAT THE NEXT PLAYER HAS IN ORDER TO FORCE INTO WILD PLAY OF UNO
            // ss1 holds p's draw-two, skip and reverse cards of the current colour; ss2 holds p's
            // wild cards sorted by name, so "wd4" comes before "wwild".
            Cursor ss1 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and (card_name = '" + cused1[1] + "d2' OR card_name = '" + cused1[1] + "skip' OR card_name = '" + cused1[1] + "rev') ORDER BY ID DESC", null);
            Cursor ss2 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name like 'w%' ORDER BY card_name ASC", null);
            // Blocking play: the following seat has exactly one card and p holds an action or wild
            // card. The wild is played with colors true, so play_wild_card avoids the colour that
            // seat holds most.
            if (ssa.getCount() == 1 && (ss1.getCount() != 0 || ss2.getCount() != 0)) {
                if (ss1.getCount() != 0)
                    play_normal_card(ss1, p);
                else if (ss2.getCount() != 0) {
                    play_wild_card(ss2, p, true);
                    shout(player + " COMP USED CARD WILDs " + next_player, false);
                }
                shout("COMP USED CARD IF " + card_check, false);
            } else {
                // Cards of the top colour sorted by name descending, so "rskip" is tried before
                // "rrev", "rrev" before "rd2", and "r9" before "r1".
                Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name like '" + cused1[1] + "%' ORDER BY card_name DESC", null);
                Cursor sss;
                // Value matches depend on the top card: after a draw-two, any name containing "d2"
                // except wd4; after a wild, only the exact name "w5"; otherwise names containing
                // the key, excluding draw-twos and wd4.
                if (cused.equalsIgnoreCase("wd4") || cused.equalsIgnoreCase("wwild") || cused.contains("d2")) {
                    if (cused.contains("d2")) {
                        shout("NEW QUERY FOR D2 " + cnames, false);
                        sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and (card_name like '%" + card_check + "%' and card_name != 'wd4') ORDER BY ID DESC", null);
                    } else {
                        sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name = 'w5' ORDER BY ID DESC", null);
                    }
                } else {
                    shout("NEW QUERY FOR NO WILD " + cnames, false);
                    sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and (card_name like '%" + card_check + "%' and card_name != 'wd4' and card_name NOT LIKE '%d2') ORDER BY ID DESC", null);
                }

                Cursor ss3 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "' and card_name like 'w%' ORDER BY card_name ASC", null);
                Cursor ss4 = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + p + "'", null);// WILD CARDS ARE ONLY PLAYED WITH FEWER THAN 4 CARDS IN HAND
                shout(player + " COMP USED CARD ELSE " + card_check, false);
                if (ss.getCount() != 0)
                    play_normal_card(ss, p);
                else if (sss.getCount() != 0)
                    play_normal_card(sss, p);
                else if (ss3.getCount() != 0 && ss4.getCount() < 4)
                    play_wild_card(ss3, p, false);
                else {
                    shout(player + " PLAY 4 " + card_check, false);
                    // First failure in this turn: one card is drawn through the 800 ms pickup
                    // animation because pick_anim is false, so the retry 1.5 s later already sees
                    // the new card in the table.
                    if (!comp_pick_check) {
                        comp_pick_check = true;
                        pick_anim = false;
                        card_pickups(p, 1);
                        timers.add(new CountDownTimer(1500, 500) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                comp_player(p);// RETRY WITH THE PICKED CARD
                            }
                        }.start());
                    } else {
                        // Second failure: PASS is shown, the card backs are refreshed and the turn
                        // moves on.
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
                // ss3 is only kept open when the wild phase stored it for the second call, which
                // closes it then.
                if (wild_after != ss3)
                    ss3.close();
            }
            ssa.close();
            ss1.close();
            if (wild_after != ss2)
                ss2.close();
        }
    }

    /**
     * Shows a computer seat's PASS label for 1.5 s; the human's pass button is styled in
     * pass_button instead.
     */
    protected void pass(String p) {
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
        timers.add(new CountDownTimer(1500, 500) {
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
        }.start());
    }

    /**
     * Sets a computer seat's UNO label from its hand size: one card shows it, no cards hide it and
     * finish the seat through winner, any other count hides it. "player1" matches no case, so only
     * the count is read.
     */
    protected void uno(String p) {
        Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name='" + p + "'", null);
        shout("UNO " + p + " " + ss.getCount(), false);
        if (ss.getCount() == 1) {
            switch (p) {
                case "player2":
                    p2_uno.setVisibility(View.VISIBLE);
                    break;
                case "player3":
                    p3_uno.setVisibility(View.VISIBLE);
                    break;
                case "player4":
                    p4_uno.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (ss.getCount() == 0) {
            switch (p) {
                case "player2":
                    p2_uno.setVisibility(View.INVISIBLE);
                    p2_won = true;
                    winner(p);
                    break;
                case "player3":
                    p3_uno.setVisibility(View.INVISIBLE);
                    p3_won = true;
                    winner(p);
                    break;
                case "player4":
                    p4_uno.setVisibility(View.INVISIBLE);
                    p4_won = true;
                    winner(p);
                    break;
            }
        } else {
            switch (p) {
                case "player2":
                    p2_uno.setVisibility(View.INVISIBLE);
                    break;
                case "player3":
                    p3_uno.setVisibility(View.INVISIBLE);
                    break;
                case "player4":
                    p4_uno.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        ss.close();
    }

    /**
     * Lets the human call UNO during their own turn while holding two cards or fewer, so the call
     * can be made before playing the second-to-last card. With more cards the call is withdrawn
     * and the button restyled.
     */
    public void uno_button(View v) {
        if (player.equals("player1")) {
            Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name='player1'", null);
            shout("UNO player1 " + ss.getCount(), false);
            if (ss.getCount() <= 2) {
                uno_player1 = true;
                p1_uno.setBackgroundResource(R.drawable.border_wred);
                p1_uno.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                uno_player1 = false;
                p1_uno.setBackgroundResource(R.drawable.border_profile);
                p1_uno.setTextColor(Color.parseColor("#CCCCCC"));
            }
            ss.close();
        }
    }

    /**
     * Checks the human's hand after draws and turn changes. With one card and no UNO call, the
     * penalty banner runs and two cards are drawn at once; with no cards the human finishes; with
     * more than two cards any earlier call is cleared.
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
                    // When the turn is the human's, each penalty draw re-enters uno_player through
                    // card_pickups; the hand then holds two or more cards, so no second penalty
                    // follows.
                    penalty_draw("player1", 2);
                    pick_anim = true;
                    card_pickups("player1", 1);
                    pick_anim = true;
                    card_pickups("player1", 1);
                }
            }
            // The p1_won test keeps winner from running twice for the human.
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
     * Human pass, allowed only after drawing in this turn. check_cards first re-syncs the slots
     * with the table, then the colour and value queries that comp_player uses decide whether a
     * playable card is held; if one is, a message asks for it, otherwise the turn passes. Wild
     * cards are not counted, so a hand of only playable wilds still allows a pass.
     */
    public void pass_button(View v) {
        if (player.equals("player1")) {
            if (p1_pickup) {
                check_cards();
                String cused = card_used.getTag().toString();
                Cursor ss, sss;
                String[] cused1 = (" " + cused).split("");
                // Here the colour swap comes before the key, but the key comes from indexes 2 and
                // 3, which the swap does not touch.
                if (cused1[1].contains("w"))
                    cused1[1] = color_change;
                String card_check;
                if (cused1.length < 4)
                    card_check = cused1[2];
                else
                    card_check = cused1[2] + cused1[3];

                // The same colour query as comp_player; any row found means a same-colour card is
                // in hand and the pass is refused.
                ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and card_name like '" + cused1[1] + "%' ORDER BY card_name DESC", null);
                if (cused.equalsIgnoreCase("wd4") || cused.equalsIgnoreCase("wwild") || cused.contains("d2")) {
                    if (cused.contains("d2"))//##############if"YELLOW DRAW2" is card used and "YELLOW DRAW2" is picked
                        sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and (card_name like '%" + card_check + "%' and card_name != 'wd4') ORDER BY ID DESC", null);
                    else {
                        sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and card_name = 'w5' ORDER BY ID DESC", null);
                    }
                } else
                    sss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name = '" + player + "' and (card_name like '%" + card_check + "%' and card_name NOT like '%d2%' and card_name != 'wd4') ORDER BY ID DESC", null);
                if (ss.getCount() != 0)
                    Toast.makeText(context, "Play the card of same color", Toast.LENGTH_LONG).show();
                else if (sss.getCount() != 0)
                    Toast.makeText(context, "Play the card of same number with different color", Toast.LENGTH_LONG).show();
                else {
                    // Passing: the button is highlighted, the UNO call is dropped and rechecked,
                    // and change_player moves on at once; the timer only restores the button and
                    // p1_pickup after 1.5 s.
                    p1_pass.setBackgroundResource(R.drawable.border_wred);
                    p1_pass.setTextColor(Color.parseColor("#FFFFFF"));
                    uno_player1 = false;
                    uno_player();
                    change_player(player);
                    timers.add(new CountDownTimer(1500, 500) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            p1_pickup = false;
                            p1_pass.setBackgroundResource(R.drawable.border_profile);
                            p1_pass.setTextColor(Color.parseColor("#CCCCCC"));
                        }
                    }.start());
                }
                ss.close();
                sss.close();
            } else
                Toast.makeText(context, "Pull a card from the Deck of cards", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares the number of filled human slots with the player1 rows in hand. On any mismatch all
     * fifteen slots are cleared and refilled in query order, with the first-free-slot rule that
     * card_pickups also uses; rows beyond fifteen get no slot.
     */
    public void check_cards() {
        Cursor ss = database.rawQuery("SELECT * FROM uno_cards WHERE status = 'N' and player_name='player1'", null);
        int ccnt = 0;
        if (!p11.getTag().equals(""))
            ccnt++;
        if (!p12.getTag().equals(""))
            ccnt++;
        if (!p13.getTag().equals(""))
            ccnt++;
        if (!p14.getTag().equals(""))
            ccnt++;
        if (!p15.getTag().equals(""))
            ccnt++;
        if (!p16.getTag().equals(""))
            ccnt++;
        if (!p17.getTag().equals(""))
            ccnt++;
        if (!p18.getTag().equals(""))
            ccnt++;
        if (!p19.getTag().equals(""))
            ccnt++;
        if (!p110.getTag().equals(""))
            ccnt++;
        if (!p111.getTag().equals(""))
            ccnt++;
        if (!p112.getTag().equals(""))
            ccnt++;
        if (!p113.getTag().equals(""))
            ccnt++;
        if (!p114.getTag().equals(""))
            ccnt++;
        if (!p115.getTag().equals(""))
            ccnt++;
        if (ccnt != ss.getCount()) {
            p11.setTag("");
            p12.setTag("");
            p13.setTag("");
            p14.setTag("");
            p15.setTag("");
            p16.setTag("");
            p17.setTag("");
            p18.setTag("");
            p19.setTag("");
            p110.setTag("");
            p111.setTag("");
            p112.setTag("");
            p113.setTag("");
            p114.setTag("");
            p115.setTag("");
            p11.setVisibility(View.GONE);
            p12.setVisibility(View.GONE);
            p13.setVisibility(View.GONE);
            p14.setVisibility(View.GONE);
            p15.setVisibility(View.GONE);
            p16.setVisibility(View.GONE);
            p17.setVisibility(View.GONE);
            p18.setVisibility(View.GONE);
            p19.setVisibility(View.GONE);
            p110.setVisibility(View.GONE);
            p111.setVisibility(View.GONE);
            p112.setVisibility(View.GONE);
            p113.setVisibility(View.GONE);
            p114.setVisibility(View.GONE);
            p115.setVisibility(View.GONE);
            while (ss.moveToNext()) {
                String cname = ss.getString(ss.getColumnIndex("card_name"));
                if (p11.getTag().equals("")) {
                    int resID = res.getIdentifier(cname, "drawable", getPackageName());
                    p11.setImageResource(resID);
                    p11.setTag("" + cname);
                    p11.setVisibility(View.VISIBLE);
                } else if (p12.getTag().equals("")) {
                    int resID = res.getIdentifier(cname, "drawable", getPackageName());
                    p12.setImageResource(resID);
                    p12.setTag("" + cname);
                    p12.setVisibility(View.VISIBLE);
                } else {
                    // Slots three to fifteen follow the same first-free rule through a loop,
                    // stopping at the first empty one.
                    for (ImageView slot : new ImageView[]{p13, p14, p15, p16, p17, p18, p19, p110, p111, p112, p113, p114, p115})
                        if (slot.getTag().equals("")) {
                            slot.setImageResource(res.getIdentifier(cname, "drawable", getPackageName()));
                            slot.setTag("" + cname);
                            slot.setVisibility(View.VISIBLE);
                            break;
                        }
                }
            }
        }
        ss.close();
    }

    /**
     * Plays the first row of the cursor for seat p: a wild name goes to play_wild_card without the
     * blocking colour choice, any other card flies to the pile through card_anim. The cursor is
     * closed here.
     */
    protected void play_normal_card(Cursor ss, String p) {
        if (ss.moveToNext()) {
            String cnames = ss.getString(ss.getColumnIndex("card_name"));
            if (cnames.equalsIgnoreCase("wd4") || cnames.equalsIgnoreCase("wwild"))
                play_wild_card(ss, p, false);
            else {
                card_anim(cardUsedX, cardUsedY, false, cnames, p);
            }
        }
        ss.close();
    }

    /**
     * Runs in two phases. The first call (wild_anim false) keeps the cursor and colour mode and
     * starts the throw animation under the name "wild"; its end sets wild_anim and calls again.
     * The second call places the cursor's first wild on the pile, picks a colour, deals four cards
     * to next_player for wd4, refreshes the backs, shows the colour and passes the turn after 3 s.
     */
    protected void play_wild_card(Cursor ss2, String p, boolean colors) {
        if (wild_anim) {
            wild_after = null;
            wild_color = false;
            wild_anim = false;
            // After a skip left player equal to next_player, next_player is recomputed so the
            // draws and the colour choice aim at the right seat.
            if (player.equals(next_player)) {
                change_nxtplayer = true;
                change_player(player);
            }
            if (ss2.moveToNext()) {
                String cnames = ss2.getString(ss2.getColumnIndex("card_name"));
                int resID = res.getIdentifier(cnames, "drawable", getPackageName());
                card_used.setImageResource(resID);
                card_used.setTag(cnames);
                shout(p + " COMP USED CARD WILD " + cnames + " COUNT " + ss2.getCount(), false);
                // The played wild moves to 'R' before the colour count below, so it is not counted
                // among p's remaining cards.
                Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'R', player_name='' WHERE ID = (SELECT ID FROM uno_cards WHERE card_name = '" + cnames + "' AND player_name = '" + p + "' AND status = 'N' LIMIT 1)", null);
                ca.moveToNext();
                ca.close();
                // Counts p's remaining cards by first letter, largest group first; the top letter
                // is the colour p holds most. For a hand of r3, r7 and g2 it gives r (2) before g
                // (1).
                Cursor cas = database.rawQuery("SELECT substr(card_name,1,1) as color, COUNT(*) as cnt FROM uno_cards  WHERE player_name = '" + p + "' AND status = 'N' GROUP BY substr(card_name,1,1) ORDER BY cnt DESC", null);
                if (cas.getCount() != 0) {
                    cas.moveToFirst();
                    shout("COUNT " + cas.getString(cas.getColumnIndex("cnt")) + " CNAME " + cas.getString(cas.getColumnIndex("color")), false);
                    // wd4: four immediate draws for next_player while card_anim_draw replays its
                    // animation four times. pick_anim is set true before each call because each
                    // immediate draw clears it, and the last assignment leaves it false for later
                    // animated draws.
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
                    } else if (!colors) {
                        color_change = cas.getString(cas.getColumnIndex("color"));
                    } else {
                        // Blocking mode: p's main colour is kept unless the following seat also
                        // holds most of that colour; then the next colour in the cycle r, y, g, b,
                        // r is used. If both hold mostly g, the choice is b.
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
                                // A letter outside r, y, g and b, such as w when wild cards form
                                // the largest group of the other seat, falls back to yellow.
                                default:
                                    color_change = "y";
                                    break;
                            }
                        }
                        cas1.close();
                    }
                } else {
                    // p has no cards left after the wild, so yellow is used, and a wd4 still deals
                    // its four cards.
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
                if (!color_change.equalsIgnoreCase("")) {
                    // The pile's border shows the chosen colour; any other value is forced to
                    // yellow here, so color_change is always one of the four letters afterwards.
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
                // Refreshes p's backs, shows the colour dialog for 3 s, and passes the turn when a
                // timer of the same length ends.
                remove_comp_card(p);
                show_wild_anim(color_change);
                timers.add(new CountDownTimer(3000, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        change_player(p);
                    }
                }.start());
            }
            ss2.close();
        } else {
            // First phase: the cursor stays open for the second call, which closes it after
            // reading the card.
            wild_after = ss2;
            wild_color = colors;
            card_anim(cardUsedX, cardUsedY, false, "wild", player);
        }
    }

    /**
     * Hides card backs so that seat p shows one back per card in hand, up to ten. The cases fall
     * through: starting at the card count, that back and every later one are hidden. With 3 cards,
     * backs 4 to 10 are hidden and backs 1 to 3 stay as they were. With 10 or more, backs are left
     * alone and the label shows the excess, so 13 cards give " + 3".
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
                        p21.setVisibility(View.GONE);
                    case 1:
                        p22.setVisibility(View.GONE);
                    case 2:
                        p23.setVisibility(View.GONE);
                    case 3:
                        p24.setVisibility(View.GONE);
                    case 4:
                        p25.setVisibility(View.GONE);
                    case 5:
                        p26.setVisibility(View.GONE);
                    case 6:
                        p27.setVisibility(View.GONE);
                    case 7:
                        p28.setVisibility(View.GONE);
                    case 8:
                        p29.setVisibility(View.GONE);
                    case 9:
                        p210.setVisibility(View.GONE);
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
                        p31.setVisibility(View.GONE);
                    case 1:
                        p32.setVisibility(View.GONE);
                    case 2:
                        p33.setVisibility(View.GONE);
                    case 3:
                        p34.setVisibility(View.GONE);
                    case 4:
                        p35.setVisibility(View.GONE);
                    case 5:
                        p36.setVisibility(View.GONE);
                    case 6:
                        p37.setVisibility(View.GONE);
                    case 7:
                        p38.setVisibility(View.GONE);
                    case 8:
                        p39.setVisibility(View.GONE);
                    case 9:
                        p310.setVisibility(View.GONE);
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
                        p41.setVisibility(View.GONE);
                    case 1:
                        p42.setVisibility(View.GONE);
                    case 2:
                        p43.setVisibility(View.GONE);
                    case 3:
                        p44.setVisibility(View.GONE);
                    case 4:
                        p45.setVisibility(View.GONE);
                    case 5:
                        p46.setVisibility(View.GONE);
                    case 6:
                        p47.setVisibility(View.GONE);
                    case 7:
                        p48.setVisibility(View.GONE);
                    case 8:
                        p49.setVisibility(View.GONE);
                    case 9:
                        p410.setVisibility(View.GONE);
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
     * Opens the human's colour picker for a wild card. show() returns without waiting, so the
     * listeners carry the outcome: a colour tap stores the letter and styles the pile, and the
     * dismiss listener then places the card, applies wd4 and passes the turn after 3 s. A
     * dismissal without a colour shows the picker again.
     */
    protected boolean show_color_changer(final ImageView im, final String pused) {
        if (player.equals(next_player)) {
            change_nxtplayer = true;
            change_player(player);
        }
        // A one-element array lets the listeners change the flag, since an anonymous class can
        // only capture effectively final locals.
        final boolean card_select[] = {false};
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
                card_select[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wred);
                dialog.dismiss();
            }
        });

        yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_change = "y";
                card_select[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wyellow);
                dialog.dismiss();
            }
        });

        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_change = "g";
                card_select[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wgreen);
                dialog.dismiss();
            }
        });

        blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_change = "b";
                card_select[0] = true;
                card_used.setBackgroundResource(R.drawable.border_wblue);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The card is placed, its slot freed and its row moved to 'R' only after a colour
                // was chosen.
                if (card_select[0]) {
                    int resID = res.getIdentifier(pused, "drawable", getPackageName());
                    card_used.setImageResource(resID);
                    card_used.setTag(pused);
                    im.setVisibility(View.GONE);
                    im.setTag("");
                    Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'R', player_name='' WHERE ID = (SELECT ID FROM uno_cards WHERE card_name = '" + pused + "' AND player_name = '" + player + "' AND status = 'N' LIMIT 1)", null);
                    ca.moveToNext();
                    ca.close();

                    // The following seat must still hold cards for the game to go on; otherwise a
                    // message reports the end and no turn change is scheduled.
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
                        timers.add(new CountDownTimer(3000, 500) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                change_player(player);
                            }
                        }.start());
                    } else {
                        Toast.makeText(context, "Game Over as no cards left", Toast.LENGTH_LONG).show();
                    }
                    check_card_inhand.close();
                } else
                    dialog.show();
            }
        });
        dialog.show();
        // card_process ignores this value; it is read right after show(), before any tap.
        return card_select[0];
    }

    /**
     * Moves a card popup from the acting seat's anchor toward (xx, yy) in steps, then calls
     * after_card_anim_normal. Each step is the distance divided by 16 with integer division,
     * applied on each 100 ms tick of a 2 s timer; at the end the popup jumps to (xx, yy) and
     * closes. With a start x of 600 and a target of 200 the step is 25, so tick n places x at 600
     * - 25n.
     */
    private void card_anim1(final int xx, final int yy, final boolean pick_up, final String cname, final String p) {
        int yas, xas;
        try {
            // windows stays null until the first run of this method, so the isShowing check sits
            // in a try.
            if (windows.isShowing())
                windows.dismiss();
        } catch (Exception ss) {

        }
        if (!back_check_anim) {
            LayoutInflater inflater = getLayoutInflater();
            final View layout = inflater.inflate(R.layout.card_anim, null);
            windows = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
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
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!player.equalsIgnoreCase("player3"))
                            windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
                        else
                            windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
                        windows.showAsDropDown(layout);
                    } catch (Exception ss) {

                    }
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + ya;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    if (!player.equalsIgnoreCase("player3"))
                        windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
                    else
                        windows.showAtLocation(layout, Gravity.NO_GRAVITY, finalXa, finalYa);
            }

            if (!player.equalsIgnoreCase("player5")) {
                xas = finalXa - xx;
                yas = finalYa - yy;
            } else {
                xas = 0;
                yas = 0;
            }
            xas = xas / 16;
            yas = yas / 16;
            count_down = 0;
            final int finalYas = yas;
            final int finalXas = xas;
            timers.add(new CountDownTimer(2000, 100) {
                public void onTick(long millisUntilFinished) {
                    int yys = 0;
                    int xxs = 0;
                    // Seats 1 and 2 subtract the step on both axes; seats 3 and 4 add it on y and
                    // subtract it on x.
                    if (player.equalsIgnoreCase("player1") || player.equalsIgnoreCase("player2")) {
                        yys = finalYa - finalYas * count_down;
                        xxs = finalXa - finalXas * count_down;
                    } else if (player.equalsIgnoreCase("player4") || player.equalsIgnoreCase("player3")) {
                        yys = finalYa + finalYas * count_down;
                        xxs = finalXa - finalXas * count_down;
                    }

                    try {
                        if (!player.equalsIgnoreCase("player5"))
                            windows.update(xxs, yys, -1, -1, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count_down++;
                }

                public void onFinish() {
                    try {
                        if (!player.equalsIgnoreCase("player5"))
                            windows.update(xx, yy, -1, -1, true);
                        windows.dismiss();
                    } catch (Exception ss) {

                    }
                    anim_check = true;
                    after_card_anim_normal(cname, p);
                }
            }.start());
        }
    }

    /**
     * Throws a card toward the pile: a full-screen popup slides the card image in from the acting
     * seat's side over 800 ms. The end callback closes the popup and either applies the card
     * through after_card_anim_normal or, for the name "wild", runs the second phase of
     * play_wild_card. While back_check_anim is set or setup is unfinished, nothing is shown and
     * neither continuation runs.
     */
    private void card_anim(int xx, int yy, boolean pick_up, final String cname, final String p) {
        p2_count.setText(" + ");
        if (!back_check_anim && screen_load) {
            try {
                if (windows1.isShowing())
                    windows1.dismiss();
            } catch (Exception ss) {
            }
            final View layout = getLayoutInflater().inflate(R.layout.card_anim_drop, null);
            windows1 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows1.setFocusable(false);
            windows1.setTouchable(false);
            windows1.setOutsideTouchable(false);
            final int finalXa = 0;
            // The popup is shown from a posted runnable and, on Android N and later, also
            // directly; failures in these show calls are caught so they do not stop the game. On
            // N_MR1 the height is set to the screen height minus the layout's offset.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows1.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows1.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows1.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    windows1.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
            }
            ImageView im = layout.findViewById(R.id.imageView);
            Animation anim = null;
            // Start offsets in pixels, all ending at the image's resting place: the human's card
            // comes from 300 below, player2's from 500 to the left, player3's from 300 above,
            // player4's from 600 to the right.
            if (player.equalsIgnoreCase("player1"))
                anim = new TranslateAnimation(0, 0, 300, 0);
            else if (player.equalsIgnoreCase("player2"))
                anim = new TranslateAnimation(-500, 0, 0, 0);
            else if (player.equalsIgnoreCase("player3"))
                anim = new TranslateAnimation(0, 0, -300, 0);
            else if (player.equalsIgnoreCase("player4"))
                anim = new TranslateAnimation(600, 0, 0, 0);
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
                    if (!cname.equals("wild")) {
                        anim_check = true;
                        // A normal play clears the wild colour border from the pile.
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

    /**
     * Pickup animation: the card slides from its resting place toward seat p over 800 ms, and the
     * end callback draws one card at once by setting pick_anim true around a card_pickups call,
     * leaving it false afterwards.
     */
    private void card_anim_rev(final String p) {
        p2_count.setText(" + ");
        if (!back_check_anim && screen_load) {
            try {
                if (windows1.isShowing())
                    windows1.dismiss();
            } catch (Exception ss) {
            }
            final View layout = getLayoutInflater().inflate(R.layout.card_anim_pickup, null);
            windows1 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows1.setFocusable(false);
            windows1.setTouchable(false);
            windows1.setOutsideTouchable(false);
            final int finalXa = 0;
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows1.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows1.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows1.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    windows1.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
            }
            ImageView im = layout.findViewById(R.id.imageView);
            Animation anim = null;
            if (p.equalsIgnoreCase("player1"))
                anim = new TranslateAnimation(0, 0, 0, 300);
            else if (p.equalsIgnoreCase("player2"))
                anim = new TranslateAnimation(0, -600, 0, 0);
            else if (p.equalsIgnoreCase("player3"))
                anim = new TranslateAnimation(0, 0, 0, -300);
            else if (p.equalsIgnoreCase("player4"))
                anim = new TranslateAnimation(0, 600, 0, 0);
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

    /**
     * Replays the pickup animation toward seat p c times as the picture of a penalty draw; the
     * cards themselves are drawn by the caller. cnts counts finished runs: for c = 4, runs 1 to 3
     * restart it and run 4 closes the popup; for c = 2, run 1 restarts it and run 2 closes it.
     */
    private void card_anim_draw(final String p, final int c) {
        final int[] cnts = {1};
        p2_count.setText(" + ");
        if (!back_check_anim && screen_load) {
            try {
                if (windows1.isShowing())
                    windows1.dismiss();
            } catch (Exception ss) {
            }
            final View layout = getLayoutInflater().inflate(R.layout.card_anim_pickup, null);
            windows1 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows1.setFocusable(false);
            windows1.setTouchable(false);
            windows1.setOutsideTouchable(false);
            final int finalXa = 0;
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows1.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows1.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows1.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    windows1.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
            }
            final ImageView im = layout.findViewById(R.id.imageView);
            Animation anim = null;
            if (p.equalsIgnoreCase("player1"))
                anim = new TranslateAnimation(0, 0, 0, 300);
            else if (p.equalsIgnoreCase("player2"))
                anim = new TranslateAnimation(0, -600, 0, 0);
            else if (p.equalsIgnoreCase("player3"))
                anim = new TranslateAnimation(0, 0, 0, -300);
            else if (p.equalsIgnoreCase("player4"))
                anim = new TranslateAnimation(0, 600, 0, 0);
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
                    // replays the animation once per drawn card
                    if (cnts[0] == c)
                        windows1.dismiss();
                    else {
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

    /**
     * Completes a non-wild play: the card tops the pile, one matching row held by p moves to 'R',
     * the computer's backs are refreshed, and the card decides how the turn moves. Draw-two deals
     * two cards to next_player and passes the turn after 2 s, skip shows its banner and passes
     * with skip set after 1.5 s, reverse flips rotation and passes after 1.5 s, any other card
     * passes at once.
     */
    protected void after_card_anim_normal(String cnames, String p) {
        int resID = res.getIdentifier(cnames, "drawable", getPackageName());
        card_used.setImageResource(resID);
        card_used.setTag(cnames);
        shout("CARD USED " + cnames + " PLAYER " + p, false);
        // The subquery limits the change to a row that p holds, so duplicates in the deck or in
        // other hands are untouched.
        Cursor ca = database.rawQuery("UPDATE uno_cards SET status = 'R', player_name='' WHERE id = " +
                "(SELECT id FROM uno_cards WHERE card_name = '" + cnames + "' AND player_name = '" + p + "' AND status = 'N' LIMIT 1)", null);
        ca.moveToNext();
        ca.close();
        // player is still the seat that played at this point, because change_player has not run
        // yet.
        if (!player.equalsIgnoreCase("player1"))
            remove_comp_card(player);

        // The drawing seat is not skipped: skip is cleared before the turn moves, so that seat
        // plays next with its two new cards.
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
            timers.add(new CountDownTimer(2000, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    skip = false;
                    change_player(player);
                }
            }.start());
        } else if (cnames.contains("skip")) {
            // The banner stays up until the timer below dismisses windows7 after the turn change.
            skipped(player);
            skip = true;
            timers.add(new CountDownTimer(1500, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    change_player(next_player);
                    windows7.dismiss();
                }
            }.start());

        } else if (cnames.contains("rev")) {
            // Counts seats that still hold cards. With two left, a reverse also sets skip, so the
            // turn comes back to the seat that played it.
            Cursor check_plyr = database.rawQuery("SELECT player_name FROM uno_cards WHERE player_name != '' GROUP BY player_name", null);
            if (check_plyr.getCount() == 2)
                skip = true;
            check_plyr.close();
            // The pile background shows the direction: round1 while play runs 1, 2, 3, 4 and
            // round2 for the reverse order.
            if (!rotation) {
                reverses(false);
                linear_used.setBackgroundResource(R.drawable.round1);
                rotation = true;
            } else {
                reverses(true);
                linear_used.setBackgroundResource(R.drawable.round2);
                rotation = false;
            }
            timers.add(new CountDownTimer(1500, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    change_player(player);
                    windows7.dismiss();
                }
            }.start());
        } else {
            skip = false;
            change_player(player);
        }
    }

    /**
     * Records the on-screen positions used as animation anchors: the human's picture, the three
     * computer count labels and the pile. Views report screen positions only after layout, so they
     * are read here rather than in onCreate, and refreshed on every focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int[] p00 = new int[2];
        p1_pic.getLocationOnScreen(p00);
        p1AnimX = p00[0];
        p1AnimY = p00[1];

        int[] c00 = new int[2];
        p2_count.getLocationOnScreen(c00);
        p2AnimX = c00[0];
        p2AnimY = c00[1];

        int[] c01 = new int[2];
        p3_count.getLocationOnScreen(c01);
        p3AnimX = c01[0];
        p3AnimY = c01[1];

        int[] c02 = new int[2];
        p4_count.getLocationOnScreen(c02);
        p4AnimX = c02[0];
        p4AnimY = c02[1];
        int[] c03 = new int[2];
        card_used.getLocationOnScreen(c03);
        cardUsedX = c03[0];
        cardUsedY = c03[1];
    }

    /**
     * Inserts the deck, one row per card, all in the deck with no owner. A name is a colour letter
     * (r, y, g, b) or w for wild, followed by the value: a digit, skip, rev, d2, d4 or wild. Every
     * matching rule relies on this form, with index 1 of the split name as colour and the rest as
     * value key. Many names repeat, so updates pick one row through a LIMIT 1 subquery.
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
     * Inserts one card row; id comes from AUTOINCREMENT, and id_no, card_name, status and
     * player_name come from the arguments.
     */
    protected void insert_dbs(String id_no, String image_name, String status, String pname, String color) {
        ContentValues ss = new ContentValues();
        ss.put("id_no", "" + id_no);
        ss.put("card_name", "" + image_name);
        ss.put("status", "" + status);
        ss.put("player_name", "" + pname);
        database.insert("uno_cards", null, ss);
    }

    /**
     * The body is empty, so the many calls that pass status text have no effect on play.
     */
    public void shout(String prin, boolean t) {
    }

    /**
     * Records a seat that has just emptied its hand. Its place is mem_joined minus the number of
     * seats still holding cards: with four seats and player3 finishing first, three seats still
     * hold cards, so player3 is first. It then shows the badge and medal, fills the first free
     * winner slot, and ends the game when one seat is left.
     */
    protected void winner(String p) {
        // Only rows in a hand carry a player name, so grouping by name counts the seats that still
        // hold cards.
        Cursor cc = database.rawQuery("SELECT player_name FROM uno_cards WHERE player_name != '' GROUP by player_name", null);
        int count = cc.getCount();
        cc.close();
        count = mem_joined - count;// finishing position of this player
        win_anim(p, count + "");
        switch (p) {
            case "player1":
                win1.setVisibility(View.VISIBLE);
                p1_pic.setPadding(8, 8, 8, 8);
                if (count == 1) {
                    win1.setBackgroundResource(R.drawable.winner1);
                    p1_pic.setBackgroundResource(R.drawable.win_gold1);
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
        if (winner1.equalsIgnoreCase("")) {
            winner1 = p;
        } else if (winner2.equalsIgnoreCase("")) {
            winner2 = p;
        } else if (winner3.equalsIgnoreCase("")) {
            winner3 = p;
        }

        // One seat left: game_won stops further turns, and the win_anim timer, which reads the
        // flag only when it ends, then leads to the interstitial and the podium.
        if (mem_joined == count + 1) {
            shout("GAME WON", true);
            game_won = true;
        } else if (p.equals("player1")) {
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
                if (mem_joined == count + 1) {
                    shout("GAME WON", true);
                    game_won = true;
                    // After 4 s the finisher popup closes, all computer backs are hidden and the
                    // interstitial is shown, which leads to the podium.
                    timers.add(new CountDownTimer(4000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (windows2.isShowing())
                                windows2.dismiss();
                            if (game_won) {
                                p21.setVisibility(View.GONE);
                                p22.setVisibility(View.GONE);
                                p23.setVisibility(View.GONE);
                                p24.setVisibility(View.GONE);
                                p25.setVisibility(View.GONE);
                                p26.setVisibility(View.GONE);
                                p27.setVisibility(View.GONE);
                                p28.setVisibility(View.GONE);
                                p29.setVisibility(View.GONE);
                                p210.setVisibility(View.GONE);

                                p31.setVisibility(View.GONE);
                                p32.setVisibility(View.GONE);
                                p33.setVisibility(View.GONE);
                                p34.setVisibility(View.GONE);
                                p35.setVisibility(View.GONE);
                                p36.setVisibility(View.GONE);
                                p37.setVisibility(View.GONE);
                                p38.setVisibility(View.GONE);
                                p39.setVisibility(View.GONE);
                                p310.setVisibility(View.GONE);

                                p41.setVisibility(View.GONE);
                                p42.setVisibility(View.GONE);
                                p43.setVisibility(View.GONE);
                                p44.setVisibility(View.GONE);
                                p45.setVisibility(View.GONE);
                                p46.setVisibility(View.GONE);
                                p47.setVisibility(View.GONE);
                                p48.setVisibility(View.GONE);
                                p49.setVisibility(View.GONE);
                                p410.setVisibility(View.GONE);
                                showInterstitial("winner", player);
                            }
                        }
                    }.start());
                    break; // Breaks the loop once the condition is met
                }
            }
            cc1.close();
        }
    }

    /**
     * Shows a seat's finishing popup for 5 s with its picture, medal and name; places other than 1
     * to 3 show no medal. When it closes during a finished game it leads to the interstitial and
     * the podium.
     */
    protected void win_anim(final String p, final String win_type) {
        p2_count.setText(" + ");
        if (!back_check_anim && screen_load) {
            try {
                if (windows2.isShowing())
                    windows2.dismiss();
            } catch (Exception ss) {
            }
            final View layout = getLayoutInflater().inflate(R.layout.winner_animation, null);
            windows2 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows2.setFocusable(false);
            windows2.setTouchable(false);
            windows2.setOutsideTouchable(false);
            final int finalXa = 0;
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows2.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows2.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows2.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    windows2.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
            }
            ImageView win = layout.findViewById(R.id.win);
            ImageView win_pic = layout.findViewById(R.id.win_pic);
            TextView win_name = layout.findViewById(R.id.win_name);
            win_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            win_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (p.equalsIgnoreCase("player1")) {
                String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                    byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    win_pic.setImageBitmap(bitmap);
                } else
                    win_pic.setImageResource(R.drawable.p2);
            } else if (p.equalsIgnoreCase("player2"))
                win_pic.setImageResource(R.drawable.p21);
            else if (p.equalsIgnoreCase("player3"))
                win_pic.setImageResource(R.drawable.p3);
            else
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

            timers.add(new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    windows2.dismiss();
                    if (game_won)
                        showInterstitial("winner", player);
                }
            }.start());
        }
    }


    /**
     * Shows the podium and ends the activity when the popup closes. back_check_anim is set first,
     * which stops every other popup and makes the back key close this one.
     */
    protected void win_final_anim(String p) {
        p2_count.setText(" + ");
        if (!back_check_anim && screen_load) {
            back_check_anim = true;

            try {
                if (windows3.isShowing())
                    windows3.dismiss();
            } catch (Exception ss) {
            }
            LayoutInflater inflater = getLayoutInflater();
            final View layout = inflater.inflate(R.layout.final_winner, null);
            windows3 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows3.setFocusable(false);
            windows3.setTouchable(false);
            windows3.setOutsideTouchable(true);
            final int finalXa = 0;
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows3.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows3.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows3.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    try {
                        windows3.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                    } catch (Exception ss) {

                    }
            }
            ImageView win = layout.findViewById(R.id.win1);
            ImageView win_pic = layout.findViewById(R.id.win_pic1);
            TextView win_name = layout.findViewById(R.id.win_name1);
            ImageView ss = layout.findViewById(R.id.win2);
            ImageView win_pic1 = layout.findViewById(R.id.win_pic2);
            TextView win_name1 = layout.findViewById(R.id.win_name2);
            ImageView sse = layout.findViewById(R.id.win3);
            ImageView win_pic2 = layout.findViewById(R.id.win_pic3);
            TextView win_name2 = layout.findViewById(R.id.win_name3);
            win_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            win_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            win_pic1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            win_pic1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            win_pic2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            win_pic2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Places not reached by play are filled here: with two seats the non-winner is second,
            // with three the seat missing from the first two places is third. These names are
            // upper case, and the picture checks use equalsIgnoreCase, so "PLAYER1" still gets the
            // human's picture.
            if (mem_joined == 2) {
                if (!winner1.equalsIgnoreCase("player1"))
                    winner2 = "PLAYER1";
                else
                    winner2 = "PLAYER2";
                sse.setVisibility(View.INVISIBLE);
                win_pic2.setVisibility(View.INVISIBLE);
                win_name2.setVisibility(View.INVISIBLE);
            } else if (mem_joined == 3) {
                if (!winner1.equalsIgnoreCase("player1") && !winner2.equalsIgnoreCase("player1"))
                    winner3 = "PLAYER1";
                else if (!winner1.equalsIgnoreCase("player2") && !winner2.equalsIgnoreCase("player2"))
                    winner3 = "PLAYER2";
                else
                    winner3 = "PLAYER3";
            }

            if (winner1.equalsIgnoreCase("player1")) {
                String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                    byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    win_pic.setImageBitmap(bitmap);
                } else
                    win_pic.setImageResource(R.drawable.p2);
            } else if (winner1.equalsIgnoreCase("player2"))
                win_pic.setImageResource(R.drawable.p21);
            else if (winner1.equalsIgnoreCase("player3"))
                win_pic.setImageResource(R.drawable.p3);
            else if (winner1.equalsIgnoreCase("player4"))
                win_pic.setImageResource(R.drawable.p4);

            if (winner2.equalsIgnoreCase("player1")) {
                String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                    byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    win_pic1.setImageBitmap(bitmap);
                } else
                    win_pic1.setImageResource(R.drawable.p2);
            } else if (winner2.equalsIgnoreCase("player2"))
                win_pic1.setImageResource(R.drawable.p21);
            else if (winner2.equalsIgnoreCase("player3"))
                win_pic1.setImageResource(R.drawable.p3);
            else if (winner2.equalsIgnoreCase("player4"))
                win_pic1.setImageResource(R.drawable.p4);

            if (winner3.equalsIgnoreCase("player1")) {
                String previouslyEncodedImage = share.getshared("pic_bitmap", context);
                if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                    byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    win_pic2.setImageBitmap(bitmap);
                } else
                    win_pic2.setImageResource(R.drawable.p2);
            } else if (winner3.equalsIgnoreCase("player2"))
                win_pic2.setImageResource(R.drawable.p21);
            else if (winner3.equalsIgnoreCase("player3"))
                win_pic2.setImageResource(R.drawable.p3);
            else if (winner3.equalsIgnoreCase("player4"))
                win_pic2.setImageResource(R.drawable.p4);

            if (!winner1.equalsIgnoreCase(""))
                win_name.setText(winner1.toUpperCase());
            if (!winner2.equalsIgnoreCase(""))
                win_name1.setText(winner2.toUpperCase());
            if (!winner3.equalsIgnoreCase(""))
                win_name2.setText(winner3.toUpperCase());

            // Closing the podium finishes the activity, which is how the game exits once it is
            // over.
            windows3.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
    }


    /**
     * Shows the UNO penalty banner sliding toward seat p over 800 ms, then closes it; uno_player
     * draws the penalty cards itself.
     */
    private void penalty_draw(String p, int c) {
        p2_count.setText(" + ");
        if (!back_check_anim && screen_load) {
            try {
                if (windows5.isShowing())
                    windows5.dismiss();
            } catch (Exception ss) {
            }
            final View layout = getLayoutInflater().inflate(R.layout.uno_penalty, null);
            windows5 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows5.setFocusable(false);
            windows5.setTouchable(false);
            windows5.setOutsideTouchable(false);
            final int finalXa = 0;
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows5.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows5.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows5.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    windows5.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
            }
            LinearLayout ll = layout.findViewById(R.id.ll);
            Animation anim = null;
            if (p.equalsIgnoreCase("player1"))
                anim = new TranslateAnimation(0, 0, 0, 300);
            else if (p.equalsIgnoreCase("player2"))
                anim = new TranslateAnimation(0, -600, 0, 0);
            else if (p.equalsIgnoreCase("player3"))
                anim = new TranslateAnimation(0, 0, 0, -300);
            else if (p.equalsIgnoreCase("player4"))
                anim = new TranslateAnimation(0, 600, 0, 0);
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

    /**
     * Shows the skip banner in windows7. Unlike the card animations it only needs a game still
     * running, not a finished setup, and it stays until a timer in after_card_anim_normal
     * dismisses windows7.
     */
    protected void skipped(String p) {
        p2_count.setText(" + ");
        if (!back_check_anim && !game_won) {
            try {
                if (windows7.isShowing())
                    windows7.dismiss();
            } catch (Exception ss) {
            }
            final View layout = getLayoutInflater().inflate(R.layout.skipped, null);
            windows7 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows7.setFocusable(true);
            windows7.setTouchable(true);
            windows7.setOutsideTouchable(false);
            final int finalXa = 0;
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows7.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows7.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows7.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    windows7.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
            }
        }
    }

    /**
     * Shows the reverse banner in the same windows7 popup, with round2 when the new direction is
     * the reverse order and round1 otherwise; the timer in after_card_anim_normal closes it.
     */
    protected void reverses(boolean rotate) {
        p2_count.setText(" + ");
        if (!back_check_anim && !game_won) {
            try {
                if (windows7.isShowing())
                    windows7.dismiss();
            } catch (Exception ss) {
            }
            final View layout = getLayoutInflater().inflate(R.layout.reverses, null);
            windows7 = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            windows7.setFocusable(true);
            windows7.setTouchable(true);
            windows7.setOutsideTouchable(false);
            final int finalXa = 0;
            layout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windows7.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
                        windows7.showAsDropDown(layout);
                    } catch (Exception ss) {
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    windows7.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    windows7.showAtLocation(layout, Gravity.CENTER, finalXa, 0);
            }
            ImageView rev = layout.findViewById(R.id.im_rev);
            if (rotate)
                rev.setImageResource(R.drawable.round2);
            else
                rev.setImageResource(R.drawable.round1);
        }
    }

    /**
     * Reuses the colour picker layout, with no click listeners, to show the colour a computer
     * chose. Each 500 ms tick paints one more tile in that colour until all four are painted,
     * starting with the chosen tile: for "r" red, blue, green, yellow; for "g" green, yellow, red,
     * blue. The dialog closes after 3 s.
     */
    protected void show_wild_anim(final String color_changes) {
        boolean[] card_select = {false};
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.color_changer);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView red = dialog.findViewById(R.id.red);
        final ImageView yellow = dialog.findViewById(R.id.yellow);
        final ImageView green = dialog.findViewById(R.id.green);
        final ImageView blue = dialog.findViewById(R.id.blue);
        TextView card_text = dialog.findViewById(R.id.textView2);
        card_text.setText("Color Selected");
        // Counts painted tiles; at 4 no branch matches, so later ticks change nothing.
        final int[] is = {0};
        timers.add(new CountDownTimer(3000, 500) {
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
        }.start());
        dialog.show();
    }

    /**
     * Requests a new interstitial; it runs at start and again after each ad closes, so the next
     * one can be ready.
     */
    public void ads() {
        AdRequest adRequests = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequests);
    }

    /**
     * Shows the interstitial if one is loaded and continues after it closes; otherwise continues
     * at once. "winner" leads to the podium for p and "back" finishes the activity.
     */
    private void showInterstitial(final String next, final String p) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // onAdClosed runs later, when the ad is closed, so setting the listener right after
            // show() still catches it.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    ads();
                    ad_check = true;
                    if (next.equalsIgnoreCase("winner"))
                        win_final_anim(p);
                    else if (next.equalsIgnoreCase("back"))
                        finish();
                }
            });
        } else {
            ad_check = true;
            if (next.equalsIgnoreCase("winner"))
                win_final_anim(p);
            else if (next.equalsIgnoreCase("back"))
                finish();
        }
    }

    /**
     * Before the podium, back opens a quit dialog whose confirm button exits through the
     * interstitial. Once the podium is up, back closes it, its dismiss listener finishes the
     * activity, and the default back handling runs.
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
            button_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showInterstitial("back", "");
                }
            });
            button_dismis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            if (windows3.isShowing())
                windows3.dismiss();
            super.onBackPressed();
        }
    }


    /**
     * Pauses the banner ad while the activity is paused.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the banner ad when the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Releases the game's resources in order: the timers first, then the database and the banner
     * ad, before the platform teardown.
     */
    @Override
    protected void onDestroy() {
        for (CountDownTimer t : timers)
            t.cancel();
        database.close();
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }
}
