/*
 * Runs the game's home screen. It has a five-item rotating menu that opens the leaderboard, the
 * rules, online play, single-player setup or a store review prompt, plus Facebook login, a stats
 * summary and online matchmaking. Most state lives in preferences through SharedPref, where the
 * string "new" is treated as the mark of a key not yet set, and onResume rebuilds the name,
 * picture, points and rank from those keys each time the screen returns. Every online action goes
 * through SendPostRequest, which posts fields chosen by the shared type field to one server URL
 * and then branches on the same field to read the reply. Random matchmaking is a Timer that
 * re-posts every three seconds while the search popup is showing, and each tick waits for the
 * previous reply. Only one PopupWindow is kept, in popup, and each menu method dismisses the old
 * one before building the next.
 */
package net.norratix.unocardsgame;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends AppCompatActivity {
    Context con;
    int slot1, slot2, slot3, slot4, slot5;
    ImageView aleft, aright, player_pic;
    TextView player_name, ranks;
    ImageView im1, im2, im3, im4, im5;
    TextView text1, text2, text3, text4, text5;
    Bundle bundle;
    String accessToken;
    SharedPref share;
    /**
     * Carousel index 1..5 of the item in the centre slot: 1 leaderboard, 2 how to play, 3 online
     * multiplayer, 4 single player, 5 review. It starts at 3.
     */
    int menuPosition = 3;
    LoginButton loginButtons;
    CallbackManager callbackManager;
    /**
     * Facebook profile values filled by getFacebookData and sent by the facebook_add request. They
     * are written to preferences only after the server replies with something other than a failure
     * or ERRORS.
     */
    String id, email, gender, dob, location, img, fname, lname;

    TextView search1, search2, search3, points;
    /**
     * type selects both the form fields a SendPostRequest sends and how its reply is handled. The
     * task reads it when it runs, not when it is created, so setting type just before execute() is
     * what picks the request. newresult holds the last reply and is set to "new" while a poll is
     * in flight.
     */
    String serverUrl, unames = "", type = "join_random", gname = "", gid = "", uname = "", newresult = "new", name = "", point = "00";
    /**
     * counters counts "NA" replies in the current search and fb_fail counts failed facebook_add
     * attempts. min..max (111..999) and min1..max1 (1111..9999) are the inclusive ranges for the
     * numeric suffixes added to user names.
     */
    int counters = 0, fb_fail = 0, min = 111, max = 999, max1 = 9999, min1 = 1111;
    int random, wins = 0, draws = 0, losses = 0;

    /**
     * Matchmaking poll timer, null whenever no search is running. onDestroy and onBackPressed test
     * it to decide whether to withdraw this player from the server queue.
     */
    Timer pollTimer;
    /**
     * The single popup in use, replaced by each menu method. The poll timer checks it to know
     * whether the search screen is still open.
     */
    PopupWindow popup;
    CallbackManager callbackmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is set and the SDK initialised before any layout is inflated, because the
        // popups later inflate Facebook LoginButton widgets.
        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.main_screen);
        con = this;
        initial();
        share = new SharedPref();
        slot1 = 1;
        slot2 = 2;
        slot3 = 3;
        slot4 = 4;
        slot5 = 5;
        // Every request type posts to this one URL.
        serverUrl = getResources().getString(R.string.multiplayer_join);
        points = findViewById(R.id.points);
        ranks = findViewById(R.id.ranks);
        popup = new PopupWindow();
        // Seeds the counter that onBackPressed uses to limit how many times the exit dialog
        // appears.
        if (share.getshared("ssi_ads", con).equals("new")) {
            share.addshared("ssi_ads", "0", con);
        }
        // Players not logged in get zeroed stats, so later parseInt calls and request fields see
        // numbers. After a Facebook login these keys are seeded in getFacebookData or filled from
        // the server instead.
        if (!share.getshared("fblogin", con).equalsIgnoreCase("yes")) {
            if (share.getshared("won_online", con).equalsIgnoreCase("new")) {
                share.addshared("won_online", "0", con);
            }
            if (share.getshared("lost_online", con).equalsIgnoreCase("new")) {
                share.addshared("lost_online", "0", con);
            }
            if (share.getshared("draw_online", con).equalsIgnoreCase("new")) {
                share.addshared("draw_online", "0", con);
            }
            if (share.getshared("life", con).equalsIgnoreCase("new")) {
                share.addshared("life", "0", con);
            }
        }
    }

    /**
     * Binds the five carousel slots. im1/text1 and im2/text2 sit left of centre, im3/text3 is the
     * centre (front) slot, and im4/text4 and im5/text5 sit to the right.
     */
    protected void initial() {
        im1 = findViewById(R.id.im1);
        im2 = findViewById(R.id.im2);
        im3 = findViewById(R.id.im3);
        im4 = findViewById(R.id.im4);
        im5 = findViewById(R.id.im5);
        player_pic = findViewById(R.id.profile_pic);
        aleft = findViewById(R.id.arrow_left);
        aright = findViewById(R.id.arrow_right);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        player_name = findViewById(R.id.player_name);
        // Only the last call takes effect, so the profile picture ends up on a software layer.
        player_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        player_pic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Steps the carousel one item back, wrapping from 1 to 5. Each branch redraws all five slots.
     * The centre gets the new item, im2 and im1 get the one and two items before it, and im4 and
     * im5 get the one and two after it, with wrap-around. Moving from 3 to 2, for example, puts
     * how to play in the centre, leaderboard at im2, review at im1 (wrapped from 5), online at im4
     * and single player at im5.
     */
    public void left_click(View v) {
        if (menuPosition > 1) {
            menuPosition--;
            if (menuPosition == 2) {
                check_scroll("howtoplay", im3, text3, true);
                check_scroll("leaderboard", im2, text2, false);
                check_scroll("rateus", im1, text1, false);
                check_scroll("multiplayer", im4, text4, false);
                check_scroll("singleplayer", im5, text5, false);
            } else if (menuPosition == 3) {
                check_scroll("multiplayer", im3, text3, true);
                check_scroll("howtoplay", im2, text2, false);
                check_scroll("leaderboard", im1, text1, false);
                check_scroll("singleplayer", im4, text4, false);
                check_scroll("rateus", im5, text5, false);
            } else if (menuPosition == 4) {
                check_scroll("singleplayer", im3, text3, true);
                check_scroll("multiplayer", im2, text2, false);
                check_scroll("howtoplay", im1, text1, false);
                check_scroll("rateus", im4, text4, false);
                check_scroll("leaderboard", im5, text5, false);
            } else if (menuPosition == 1) {
                check_scroll("leaderboard", im3, text3, true);
                check_scroll("rateus", im2, text2, false);
                check_scroll("singleplayer", im1, text1, false);
                check_scroll("howtoplay", im4, text4, false);
                check_scroll("multiplayer", im5, text5, false);
            }
        } else {
            // Only position 1 reaches this branch, so it wraps to 5 and the inner test is always
            // true.
            if (menuPosition == 1) {
                menuPosition = 5;
                if (menuPosition == 5) {
                    check_scroll("rateus", im3, text3, true);
                    check_scroll("singleplayer", im2, text2, false);
                    check_scroll("multiplayer", im1, text1, false);
                    check_scroll("leaderboard", im4, text4, false);
                    check_scroll("howtoplay", im5, text5, false);
                }
            }
        }
    }

    /**
     * Mirror of left_click. It steps forward and wraps from 5 back to 1, with the same slot
     * arrangement for each position.
     */
    public void right_click(View v) {
        if (menuPosition < 5) {
            menuPosition++;
            if (menuPosition == 2) {
                check_scroll("howtoplay", im3, text3, true);
                check_scroll("leaderboard", im2, text2, false);
                check_scroll("rateus", im1, text1, false);
                check_scroll("multiplayer", im4, text4, false);
                check_scroll("singleplayer", im5, text5, false);
            } else if (menuPosition == 3) {
                check_scroll("multiplayer", im3, text3, true);
                check_scroll("howtoplay", im2, text2, false);
                check_scroll("leaderboard", im1, text1, false);
                check_scroll("singleplayer", im4, text4, false);
                check_scroll("rateus", im5, text5, false);
            } else if (menuPosition == 4) {
                check_scroll("singleplayer", im3, text3, true);
                check_scroll("multiplayer", im2, text2, false);
                check_scroll("howtoplay", im1, text1, false);
                check_scroll("rateus", im4, text4, false);
                check_scroll("leaderboard", im5, text5, false);
            } else if (menuPosition == 5) {
                check_scroll("rateus", im3, text3, true);
                check_scroll("singleplayer", im2, text2, false);
                check_scroll("multiplayer", im1, text1, false);
                check_scroll("leaderboard", im4, text4, false);
                check_scroll("howtoplay", im5, text5, false);
            }
        } else {
            if (menuPosition == 5) {
                menuPosition = 1;
                if (menuPosition == 1) {
                    check_scroll("leaderboard", im3, text3, true);
                    check_scroll("rateus", im2, text2, false);
                    check_scroll("singleplayer", im1, text1, false);
                    check_scroll("howtoplay", im4, text4, false);
                    check_scroll("multiplayer", im5, text5, false);
                }
            }
        }
    }


    /**
     * Sets one slot's image and caption by item key. front picks the highlighted artwork for the
     * centre slot, except for leaderboard, which uses the same image in every slot. A key not in
     * the switch leaves the slot unchanged.
     */
    public void check_scroll(String name, ImageView im, TextView tx, boolean front) {
        switch (name) {
            case "leaderboard": {
                im.setImageResource(R.drawable.scoreboard1);
                tx.setText("LEADERBOARD");
                break;
            }
            case "howtoplay": {
                if (front)
                    im.setImageResource(R.drawable.rules2);
                else
                    im.setImageResource(R.drawable.rules1);
                tx.setText("HOW TO\nPLAY");
                break;
            }
            case "multiplayer": {
                if (front)
                    im.setImageResource(R.drawable.mp_final1);
                else
                    im.setImageResource(R.drawable.mp_final2);
                tx.setText("ONLINE\nMULTIPLAYER");
                break;
            }
            case "singleplayer": {
                if (front)
                    im.setImageResource(R.drawable.sp_final);
                else
                    im.setImageResource(R.drawable.sp_final1);
                tx.setText("SINGLE\nPLAYER");
                break;
            }
            case "rateus": {
                if (front)
                    im.setImageResource(R.drawable.review2);
                else
                    im.setImageResource(R.drawable.reviews1);
                tx.setText("REVIEW\nGAME");
                break;
            }
        }
    }

    /**
     * Opens the item that is currently centred, using the menuPosition numbering.
     */
    public void select_mode(View v) {
        if (menuPosition == 1) {
            Intent in = new Intent(con, LeaderBoard.class);
            startActivity(in);
        } else if (menuPosition == 2) {
            Intent in = new Intent(con, HowToPlay.class);
            startActivity(in);
        } else if (menuPosition == 3) {
            multiplayer();
        } else if (menuPosition == 4) {
            single_player();
        } else if (menuPosition == 5) {
            rate_me();
        }
    }

    /**
     * Offers the store listing. Tapping the button stores rate_us as yes, which stops
     * onBackPressed from showing this dialog on exit.
     */
    public void rate_me() {
        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button button_create = dialog.findViewById(R.id.button2);
        button_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share.addshared("rate_us", "yes", con);
                final String appPackageName = "net.norratix.unocardsgame";
                try {
                    // The market: scheme needs a store app. When none handles it,
                    // ActivityNotFoundException switches to the web listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        if (!isFinishing())
            dialog.show();
    }

    // fb login

    public void fb_login(View v) {
        // Any open popup is closed first. The login popup is then shown only while fblogin is
        // still "new", so once logged in, a tap does nothing more.
        try {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception e) {
        }
        if (share.getshared("fblogin", con).equals("new")) {
            player_name.setText("" + player_name.getText().toString());
            View layout = getLayoutInflater().inflate(R.layout.fb_logins, null);
            popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setFocusable(false);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            final int[] finalXa = {0};
            // The show is posted to run after the freshly inflated view reaches the UI thread
            // queue, and any failure there is swallowed. A PopupWindow ignores show calls while it
            // is already showing, so whichever of this call and the Android 7+ call below runs
            // first sets the placement.
            layout.post(new Runnable() {
                public void run() {
                    try {
                        popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                        popup.showAsDropDown(layout);
                    } catch (Exception e) {
                    }
                }
            });
            // On Android 7.0 and later the popup is also shown at once. On 7.1 its height is first
            // set to the screen height minus offsetY, where offsetY is the view's screen top plus
            // its height, both read before the new view has been laid out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                layout.getLocationOnScreen(location);
                int offsetY = location[1] + layout.getHeight() + 0;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();
                    popup.setHeight(screenHeight - offsetY);
                }
                if (!isFinishing())
                    popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
            }
            final LoginButton loginButton = layout.findViewById(R.id.login_buttons);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permissions and the callback are set on each tap, and a fresh
                    // CallbackManager replaces the old one. onActivityResult forwards the Facebook
                    // result to the manager created last.
                    loginButton.setReadPermissions(Arrays.asList(
                            "email", "public_profile"));
                    callbackManager = CallbackManager.Factory.create();
                    if (!share.getshared("fblogin", con).equalsIgnoreCase("yes")) {
                        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // The token stays only in memory until the server accepts the
                                // account, and is then stored under accessfb.
                                accessToken = loginResult.getAccessToken().getToken();
                                getUserDetails(loginResult);
                            }

                            @Override
                            public void onCancel() {
                                System.out.println("ON CANCEL");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                System.out.println("ON ERROR");
                            }
                        });
                    }
                    // The popup closes right away. Login continues in the Facebook screen and
                    // comes back through onActivityResult.
                    popup.dismiss();
                }
            });
        }
    }

    /**
     * Shows the opponent-count popup. Each of the three choices stores the total player count (2,
     * 3 or 4) under single_members and then starts MainActivity.
     */
    protected void single_player() {
        try {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception e) {
        }
        player_name.setText("" + player_name.getText().toString());
        View layout = getLayoutInflater().inflate(R.layout.menu_single, null);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        final int[] finalXa = {0};
        layout.post(new Runnable() {
            public void run() {
                try {
                    popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                    popup.showAsDropDown(layout);
                } catch (Exception e) {
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            layout.getLocationOnScreen(location);
            int offsetY = location[1] + layout.getHeight() + 0;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                popup.setHeight(screenHeight - offsetY);
            }
            if (!isFinishing())
                popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
        }
        final ImageView vs1 = layout.findViewById(R.id.vs1);
        final ImageView vs2 = layout.findViewById(R.id.vs2);
        final ImageView vs3 = layout.findViewById(R.id.vs3);
        vs1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share.addshared("single_members", "2", con);
                Intent in = new Intent(con, MainActivity.class);
                startActivity(in);
                popup.dismiss();
            }
        });
        vs2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share.addshared("single_members", "3", con);
                Intent in = new Intent(con, MainActivity.class);
                startActivity(in);
                popup.dismiss();
            }
        });
        vs3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share.addshared("single_members", "4", con);
                Intent in = new Intent(con, MainActivity.class);
                startActivity(in);
                popup.dismiss();
            }
        });
    }

    /**
     * Offers random or group online play. Random always goes through multiplayer_select(true).
     * Group goes to the name-or-login popup only when not logged in; logged-in players go straight
     * to group selection.
     */
    protected void multiplayer() {
        try {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception e) {
        }
        player_name.setText("" + player_name.getText().toString());
        View layout = getLayoutInflater().inflate(R.layout.menu_multiplayer, null);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        final int[] finalXa = {0};
        layout.post(new Runnable() {
            public void run() {
                try {
                    popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                    popup.showAsDropDown(layout);
                } catch (Exception e) {
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            layout.getLocationOnScreen(location);
            int offsetY = location[1] + layout.getHeight() + 0;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                popup.setHeight(screenHeight - offsetY);
            }
            if (!isFinishing())
                popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
        }
        final ImageView random_mode = layout.findViewById(R.id.random);
        final ImageView group_mode = layout.findViewById(R.id.group);
        random_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
                multiplayer_select(true);
            }
        });
        group_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
                // Only an unset fblogin counts as logged out here; any stored value takes the
                // logged-in path.
                if (share.getshared("fblogin", con).equals("new")) {
                    multiplayer_select(false);
                } else {
                    Intent in = new Intent(con, Multiplayer_SelectGroup.class);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Builds the online entry popup with three panels: l1 to choose Facebook login or guest play,
     * l2 to type a guest name, and l3 for the search status. Which panel shows depends on login
     * state and the random flag.
     */
    protected void multiplayer_select(boolean random) {
        try {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception e) {
        }
        player_name.setText("" + player_name.getText().toString());
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.menu_namemultiplayer, null);
        // Unlike the other popups this one is focusable, so the name field can take keyboard
        // input.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        final int[] finalXa = {0};
        layout.post(new Runnable() {
            public void run() {
                try {
                    popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                    popup.showAsDropDown(layout);
                } catch (Exception e) {
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            layout.getLocationOnScreen(location);
            int offsetY = location[1] + layout.getHeight() + 0;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                popup.setHeight(screenHeight - offsetY);
            }
            if (!isFinishing())
                popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
        }
        final LoginButton loginButton = layout.findViewById(R.id.login_button);
        final Button play_as_guest = layout.findViewById(R.id.guest);
        final Button guest_button = layout.findViewById(R.id.button2);
        final LinearLayout l1 = layout.findViewById(R.id.l1);
        final LinearLayout l2 = layout.findViewById(R.id.l2);
        final LinearLayout l3 = layout.findViewById(R.id.l3);
        final EditText e1 = layout.findViewById(R.id.editText);
        final TextView t1 = layout.findViewById(R.id.player_search);
        final TextView t2 = layout.findViewById(R.id.random_player);
        final TextView t3 = layout.findViewById(R.id.text2);
        // Not logged in: start on the login-or-guest panel whichever mode was chosen.
        if (share.getshared("fblogin", con).equals("new")) {
            l1.setVisibility(View.VISIBLE);
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
        } else if (random) {
            l1.setVisibility(View.GONE);
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.VISIBLE);
            search1 = t1;
            search2 = t2;
            search3 = t3;
            type = "join_random";
            uname = share.getshared("uname", con);
            timer();
        } else {
            l1.setVisibility(View.GONE);
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
            popup.dismiss();
            Intent in = new Intent(con, Multiplayer_SelectGroup.class);
            startActivity(in);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setReadPermissions(Arrays.asList(
                        "email", "public_profile"));
                callbackManager = CallbackManager.Factory.create();
                if (!share.getshared("fblogin", con).equalsIgnoreCase("yes")) {
                    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            accessToken = loginResult.getAccessToken().getToken();
                            getUserDetails(loginResult);
                        }

                        @Override
                        public void onCancel() {
                            System.out.println("ON CANCEL");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            System.out.println("ON ERROR");
                        }
                    });
                }
                popup.dismiss();
            }
        });
        play_as_guest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Prefills the stored name, suffix included, so a returning guest keeps the same
                // user name.
                if (!share.getshared("uname", con).equals("new"))
                    e1.setText("" + share.getshared("uname", con));
                l1.setVisibility(View.GONE);
                l2.setVisibility(View.VISIBLE);
                l3.setVisibility(View.GONE);
            }
        });
        guest_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The trimmed name must be 4 to 10 characters. For example, "al" gets the toast,
                // "alex" passes, and an 11-character name such as "alexander99" is refused unless
                // it is the stored name.
                name = e1.getText().toString().trim();
                if (name.length() > 3 && (name.length() <= 10 || name.equals(share.getshared("uname", con)))) {
                    // The stored uname is reused only when the typed text equals it exactly,
                    // suffix included. This is the case after the prefill in the guest button
                    // handler, which passes the length check above at any length.
                    if (share.getshared("uname", con).equals("new") || !share.getshared("uname", con).equals(name)) {
                        // A new or changed name gets a random suffix from 1111..9999, so "alex"
                        // becomes, say, "alex4821". That value is stored so the next prefill
                        // returns it.
                        Random r = new Random();
                        int randoms = r.nextInt(max1 - min1 + 1) + min1;
                        uname = name + randoms;
                        share.addshared("uname", uname, con);
                    } else {
                        uname = name;
                    }
                    // Group mode opens group selection. Random mode switches to the search panel
                    // and starts polling, as on the logged-in path.
                    if (!random) {
                        l1.setVisibility(View.VISIBLE);
                        l2.setVisibility(View.GONE);
                        Intent in = new Intent(con, Multiplayer_SelectGroup.class);
                        startActivity(in);
                        popup.dismiss();
                    } else {
                        l1.setVisibility(View.GONE);
                        l2.setVisibility(View.GONE);
                        l3.setVisibility(View.VISIBLE);
                        search1 = t1;
                        search2 = t2;
                        search3 = t3;
                        type = "join_random";
                        timer();
                    }
                } else {
                    Toast.makeText(con, "Please Enter Your Name (Minimum 4 characters req.)", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Starts a search from a clean state: newresult "" lets the first tick send at once, and
     * counters restarts the NA count. Ticks run on the Timer's thread and send only after the
     * previous reply has arrived. A reply equal to Exception or ERROR, in any case, stops further
     * sends until newresult changes.
     */
    public void timer() {
        newresult = "";
        counters = 0;
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new TimerTask() { // initial delay 0 and period 3 seconds to send requests to server.
            public void run() {
                if (!newresult.equalsIgnoreCase("new") && !newresult.equalsIgnoreCase("exception") && !newresult.equalsIgnoreCase("error")) {
                    // Marks a poll as in flight before the task starts, so the next tick, three
                    // seconds later, skips if no reply has come back.
                    newresult = "new";
                    // Closing the popup ends the search, because the next tick cancels the timer
                    // instead of sending.
                    if (popup.isShowing())
                        new SendPostRequest().execute();
                    else {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                    }
                }
            }
        }, 0, 3000); //3 seconds = 3000
    }

    /**
     * Shows wins, draws, losses and points. Points are ((wins × 2) + draws − losses) × 5, clamped
     * at 0. So 3 wins, 1 draw and 2 losses give (6 + 1 − 2) × 5 = 25, while 0 wins and 3 losses
     * give −15, shown as 0. Unset keys count as 0; any other stored value must parse as an
     * integer, or parseInt throws.
     */
    public void scores(View v) {
        try {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception e) {
        }
        player_name.setText("" + player_name.getText().toString());
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.score_card, null);
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        final int[] finalXa = {0};
        layout.post(new Runnable() {
            public void run() {
                try {
                    popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                    popup.showAsDropDown(layout);
                } catch (Exception e) {
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            layout.getLocationOnScreen(location);
            int offsetY = location[1] + layout.getHeight() + 0;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                popup.setHeight(screenHeight - offsetY);
            }
            if (!isFinishing())
                popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
        }
        final TextView twon1 = layout.findViewById(R.id.won1);
        final TextView twon2 = layout.findViewById(R.id.won2);
        final TextView tlost = layout.findViewById(R.id.lost);
        final TextView tpoints = layout.findViewById(R.id.tpoints);
        if (share.getshared("won_online", con).equalsIgnoreCase("new")) {
            wins = 0;
        } else {
            wins = Integer.parseInt(share.getshared("won_online", con));
        }
        if (share.getshared("lost_online", con).equalsIgnoreCase("new")) {
            losses = 0;
        } else {
            losses = Integer.parseInt(share.getshared("lost_online", con));
        }
        if (share.getshared("draw_online", con).equalsIgnoreCase("new")) {
            draws = 0;
        } else {
            draws = Integer.parseInt(share.getshared("draw_online", con));
        }
        int pts = ((wins * 2) + draws - losses) * 5;
        if (pts < 0) {
            point = "0";
        } else {
            point = String.valueOf(pts);
        }
        tpoints.setText("TOTAL POINTS : " + point);
        twon1.setText("" + wins);
        twon2.setText("" + draws);
        tlost.setText("" + losses);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the login result to the CallbackManager made by the last login-button tap, which
        // then calls the registered onSuccess, onCancel or onError.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Asks the Graph API for the current user's profile fields in the background. The reply goes
     * to getFacebookData, and exceptions from it are only printed.
     */
    protected void getUserDetails(LoginResult loginResult) {
        GraphRequest data_request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json_object, GraphResponse response) {
                        try {
                            getFacebookData(json_object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle permission_param = new Bundle();
        permission_param.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
        data_request.setParameters(permission_param);
        data_request.executeAsync();
    }

    /**
     * Copies the profile into the Facebook fields and builds a 75×75 picture URL from the id. When
     * a first name is known, it starts facebook_add with a generated user name of first name plus
     * 111..999, for example "Sam452".
     */
    private Bundle getFacebookData(JSONObject object) throws JSONException {
        try {
            Bundle bundle = new Bundle();
            id = object.getString("id");

            try {
                URL profile_pic = new URL(
                        "https://graph.facebook.com/" + id + "/picture?width=75&height=75");
                bundle.putString("profile_pic", profile_pic.toString());
                img = profile_pic.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            bundle.putString("idFacebook", id);
            if (object.has("first_name")) {
                fname = object.getString("first_name");
                bundle.putString("first_name", object.getString("first_name"));
            }
            if (object.has("last_name")) {
                lname = object.getString("last_name");
                bundle.putString("last_name", object.getString("last_name"));
            }

            if (object.has("email")) {
                email = object.getString("email");
                bundle.putString("email", object.getString("email"));
            } else {
                email = fname + "_" + lname + "@fb.com";
            }
            // fname is read even when first_name was absent, so it keeps any earlier value. On a
            // first login it is null, equals throws, and the outer catch shows the toast.
            if (!fname.equals("")) {
                Random r = new Random();
                random = r.nextInt(max - min + 1) + min;
                unames = fname + random;
                // Seeds unset stat keys with 0 so the request's won, lost, draw and life fields
                // are numbers.
                if (share.getshared("won_online", con).equals("new")) {
                    share.addshared("won_online", "0", con);
                }
                if (share.getshared("lost_online", con).equals("new")) {
                    share.addshared("lost_online", "0", con);
                }
                if (share.getshared("draw_online", con).equals("new")) {
                    share.addshared("draw_online", "0", con);
                }
                if (share.getshared("life", con).equals("new")) {
                    share.addshared("life", "0", con);
                }
                // type must be set before execute, since the task reads it in its background step.
                type = "facebook_add";
                new SendPostRequest().execute();
            } else {
                Toast.makeText(con, "We were unable to fetch your details from facebook. Kindly Try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(con, "We were unable to fetch your details from facebook. Kindly Try again", Toast.LENGTH_LONG).show();
        }
        // This returns the activity's bundle field; the Bundle filled above is local to the try
        // block.
        return bundle;
    }

    /**
     * Fetches and decodes an image on the calling thread. It returns null for a non-200 status, an
     * undecodable body or a thrown exception, and disconnects in finally.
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
            urlConnection.disconnect();
            Log.w("ImageDownloader", "Error downloading image from " + url);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        // Refreshes the header from preferences each time the screen returns, for example after a
        // match has updated the stats.
        String pic_link = share.getshared("profile_pic", con);
        String myname = share.getshared("fname", con) + " " + share.getshared("lname", con);
        // contains, not equals: if either name part is unset, the joined text includes "new" and
        // LOGIN is shown. A real name containing lowercase "new" also shows LOGIN.
        if (!myname.contains("new")) {
            player_name.setText(myname);
        } else {
            player_name.setText("LOGIN");
        }
        // The picture is downloaded only while no copy is cached. The download task saves it under
        // pic_bitmap as Base64 JPEG, and later visits decode that instead.
        if (!pic_link.equalsIgnoreCase("new") && share.getshared("pic_bitmap", con).equals("new")) {
            ImageDownloaderTask task = new ImageDownloaderTask(player_pic);
            task.execute(pic_link);
        } else {
            String previouslyEncodedImage = share.getshared("pic_bitmap", con);
            if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                player_pic.setImageBitmap(bitmap);
            }
        }
        if (share.getshared("won_online", con).equalsIgnoreCase("new")) {
            wins = 0;
        } else {
            wins = Integer.parseInt(share.getshared("won_online", con));
        }
        if (share.getshared("lost_online", con).equalsIgnoreCase("new")) {
            losses = 0;
        } else {
            losses = Integer.parseInt(share.getshared("lost_online", con));
        }
        if (share.getshared("draw_online", con).equalsIgnoreCase("new")) {
            draws = 0;
        } else {
            draws = Integer.parseInt(share.getshared("draw_online", con));
        }
        int pts = ((wins * 2) + draws - losses) * 5;
        if (pts < 0) {
            point = "0";
        } else {
            point = String.valueOf(pts);
        }
        points.setText("" + point);
        // Logged-in players also fetch their rank, and the local stats are sent along with the
        // request.
        if (share.getshared("fblogin", con).equalsIgnoreCase("yes")) {
            type = "myrank";
            uname = share.getshared("uname", con);
            new SendPostRequest().execute();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A running timer means a search is still queued on the server, so random_delete withdraws
        // it. The task is started while the activity is being destroyed, and its onPostExecute
        // still runs against this instance.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
            type = "random_delete";
            new SendPostRequest().execute();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops matchmaking before anything else so no poll fires while the popup is closing or
        // the activity is finishing, and removes this user's entry from the server's queue.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
            type = "random_delete";
            new SendPostRequest().execute();
        }
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // Exit flow. The ssi_ads dialog appears while the counter is neither yes nor 4. Each
            // cancel raises the counter by one and closes the app, so from 0 it appears on four
            // exits (0→1→2→3→4) and then stops. After that, the rate dialog appears on exit until
            // the player has rated, and only then does back close normally.
            if (!share.getshared("ssi_ads", con).equals("yes") && !share.getshared("ssi_ads", con).equals("4")) {
                final Dialog dialogs = new Dialog(con);
                dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogs.setContentView(R.layout.ssi_ads);
                dialogs.setCanceledOnTouchOutside(true);
                dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogs.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The stored value is a number here, since yes and 4 were excluded above
                        // and onCreate seeds 0.
                        int iss = Integer.parseInt(share.getshared("ssi_ads", con));
                        if (iss < 4) {
                            iss++;
                            share.addshared("ssi_ads", "" + iss, con);
                        }
                        dialog.dismiss();
                        finish();
                    }
                });
                if (!isFinishing())
                    dialogs.show();
            } else {
                if (!share.getshared("rate_us", con).equals("yes")) {
                    final Dialog dialog = new Dialog(con);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.rate_us);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final Button button_create = dialog.findViewById(R.id.button2);
                    button_create.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            share.addshared("rate_us", "yes", con);
                            final String appPackageName = "net.norratix.unocardsgame";
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the rate dialog also closes the app, unlike in rate_me,
                            // where it only dismisses.
                            dialog.dismiss();
                            finish();
                        }
                    });
                    if (!isFinishing())
                        dialog.show();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Loads a profile picture off the UI thread. The ImageView is held weakly so a pending
     * download does not keep it alive.
     */
    public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task is handled like a failed download.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        // Caching the JPEG as Base64 in pic_bitmap stops onResume and the login
                        // flow from downloading it again.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] b = baos.toByteArray();
                        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                        share.addshared("pic_bitmap", encodedImage, con);
                    } else {
                        // A failed or cancelled download shows the placeholder p2 drawable and
                        // caches nothing, so the next onResume tries again.
                        imageView.setImageResource(R.drawable.p2);
                    }
                }
            }
        }
    }

    /**
     * Called after a search has had repeated NA replies. nextInt(4) gives 0 to 3, so in half the
     * cases (0 or 1) it stores a generated guest opponent, withdraws from the queue and opens
     * RandomPlayer. Otherwise it stops polling and sends one new_random request, whose reply
     * handler picks the opponent.
     */
    public void fake_random() {
        int min = 0;
        Random r = new Random();
        int p = r.nextInt(4) + min;
        if (p <= 1) {
            String pusername = player_random();
            // Opponent fields for RandomPlayer: a display name, a user name prefixed with " @",
            // and "NA" in place of a picture link.
            share.addshared("p2_name_random", "Guests", con);
            share.addshared("p2_uname_random", " @" + pusername, con);
            share.addshared("p2_pic_random", "NA", con);
            type = "random_delete";
            new SendPostRequest().execute();
            if (popup.isShowing()) {
                popup.dismiss();
            }
            Intent in = new Intent(con, RandomPlayer.class);
            startActivity(in);
        } else {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer.purge();
                pollTimer = null;
            }
            // new_random replaces polling with a single request. Its handler always opens
            // RandomPlayer, with the server's player on found_random and a generated guest
            // otherwise.
            type = "new_random";
            new SendPostRequest().execute();
        }
    }

    /**
     * Returns one of the 43 fixed user names below, chosen by nextInt(43), which yields 0 to 42.
     */
    public String player_random() {
        String opp_player;
        int min = 0;
        Random r1 = new Random();
        int otp = r1.nextInt(43) + min;
        switch (otp) {
            case 0: {
                opp_player = "Lisa9301";
                break;
            }
            case 1: {
                opp_player = "Laura1805";
                break;
            }
            case 2: {
                opp_player = "rahul046";
                break;
            }
            case 3: {
                opp_player = "pinky0111";
                break;
            }
            case 4: {
                opp_player = "rocky9898";
                break;
            }
            case 5: {
                opp_player = "payal9612";
                break;
            }
            case 6: {
                opp_player = "john0107";
                break;
            }
            case 7: {
                opp_player = "sam0942";
                break;
            }
            case 8: {
                opp_player = "raj0127";
                break;
            }
            case 9: {
                opp_player = "sejal2001";
                break;
            }
            case 10: {
                opp_player = "aisha2347";
                break;
            }
            case 11: {
                opp_player = "max6148";
                break;
            }
            case 12: {
                opp_player = "jay2677";
                break;
            }
            case 13: {
                opp_player = "maria1462";
                break;
            }
            case 14: {
                opp_player = "kruti5601";
                break;
            }
            case 15: {
                opp_player = "vicky8005";
                break;
            }
            case 16: {
                opp_player = "Rohan5691";
                break;
            }
            case 17: {
                opp_player = "Ram5839";
                break;
            }
            case 18: {
                opp_player = "jvs2313";
                break;
            }
            case 19: {
                opp_player = "svs6791";
                break;
            }
            case 20: {
                opp_player = "pss5960";
                break;
            }
            case 21: {
                opp_player = "Rony2031";
                break;
            }
            case 22: {
                opp_player = "Rakshita2089";
                break;
            }
            case 23: {
                opp_player = "Kishan8763";
                break;
            }
            case 24: {
                opp_player = "Hardik3439";
                break;
            }
            case 25: {
                opp_player = "Mike5654";
                break;
            }
            case 26: {
                opp_player = "Harvey1022";
                break;
            }
            case 27: {
                opp_player = "Rachel0112";
                break;
            }
            case 28: {
                opp_player = "Ross9128";
                break;
            }
            case 29: {
                opp_player = "John0139";
                break;
            }
            case 30: {
                opp_player = "David8701";
                break;
            }
            case 31: {
                opp_player = "Ali1232";
                break;
            }
            case 32: {
                opp_player = "Meraj6353";
                break;
            }
            case 33: {
                opp_player = "Parth2179";
                break;
            }
            case 34: {
                opp_player = "Sagar8905";
                break;
            }
            case 35: {
                opp_player = "Priyanka0358";
                break;
            }
            case 36: {
                opp_player = "Priyank6286";
                break;
            }
            case 37: {
                opp_player = "Andrew3621";
                break;
            }
            case 38: {
                opp_player = "Daniel6049";
                break;
            }
            case 39: {
                opp_player = "Ebenezer9330";
                break;
            }
            case 40: {
                opp_player = "Jason5079";
                break;
            }
            case 41: {
                opp_player = "Omar3962";
                break;
            }
            case 42: {
                opp_player = "Peter3810";
                break;
            }
            default: {
                opp_player = "Sahil707";
                break;
            }
        }
        return opp_player;
    }

    /**
     * Opens another app's store listing, with the same market-then-web fallback as rate_me. The
     * three methods below do the same for their own package names.
     */
    public void notify_app(View v) {
        final String appPackageName = "com.sample.notify";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void seq_app(View v) {
        final String appPackageName = "net.norratix.sequence";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void ludo_app(View v) {
        final String appPackageName = "com.norratix.ludo";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void fes_app(View v) {
        final String appPackageName = "com.norratix.fakeemail";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * One POST per instance. The shared type field is read twice, in doInBackground to build the
     * fields and in onPostExecute to read the reply, so a change to type in between changes how
     * the reply is handled.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {

            String result;
            try {

                URL url = new URL(serverUrl);

                JSONObject postDataParams = new JSONObject();

                // facebook_add sends the full profile and the local stats, myrank sends the name
                // and stats, and new_random sends only the name. Any other type (join_random,
                // join_random_search, random_delete) sends the name, group name and group id.
                if (type.equalsIgnoreCase("facebook_add")) {
                    postDataParams.put("type", type);
                    postDataParams.put("uname", unames);
                    postDataParams.put("fname", fname);
                    postDataParams.put("lname", lname);
                    postDataParams.put("email", email);
                    postDataParams.put("pic_link", img);
                    postDataParams.put("fb_id", id);
                    postDataParams.put("won", share.getshared("won_online", con));
                    postDataParams.put("lost", share.getshared("lost_online", con));
                    postDataParams.put("draw", share.getshared("draw_online", con));
                    postDataParams.put("life", share.getshared("life", con));
                } else if (type.equalsIgnoreCase("myrank")) {
                    postDataParams.put("type", type);
                    postDataParams.put("name", uname);
                    postDataParams.put("won", share.getshared("won_online", con));
                    postDataParams.put("lost", share.getshared("lost_online", con));
                    postDataParams.put("draw", share.getshared("draw_online", con));
                    postDataParams.put("life", share.getshared("life", con));
                } else if (type.equals("new_random")) {
                    postDataParams.put("type", type);
                    postDataParams.put("name", uname);
                } else {
                    postDataParams.put("type", type);
                    postDataParams.put("name", uname);
                    postDataParams.put("gnames", gname);
                    postDataParams.put("gid", gid);

                }

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15-second connect and read timeouts. Hitting either throws, and the result
                // becomes "Exception".
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the form-encoded text from getPostDataString, written as UTF-8.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Only the first line of a 200 reply is kept. Any other status gives "false" and
                // any thrown exception gives "Exception", the two strings the handlers treat as
                // network failure.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null)
                        sb.append(line);
                    in.close();
                    result = sb.toString();
                } else {
                    result = "false";
                }
            } catch (Exception e) {
                result = "Exception";
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // Publishing the reply lets timer() send its next poll, unless the reply is Exception
            // or ERROR.
            newresult = result;
            if (type.equalsIgnoreCase("facebook_add")) {
                // success: the server created the account. The profile is saved locally, fblogin
                // becomes YES (tested case-insensitively elsewhere) and the online menu reopens.
                if (result.equals("success")) {
                    share.addshared("uname", unames, con);
                    share.addshared("fblogin", "YES", con);
                    share.addshared("fname", fname, con);
                    share.addshared("lname", lname, con);
                    share.addshared("email", email, con);
                    share.addshared("fb_id", id, con);
                    share.addshared("profile_pic", img, con);
                    share.addshared("accessfb", accessToken, con);
                    String pic_link = share.getshared("profile_pic", con);
                    String myname = share.getshared("fname", con) + " " + share.getshared("lname", con);
                    if (!myname.contains("new")) {
                        player_name.setText(myname);
                    } else {
                        player_name.setText("LOGIN");
                    }
                    if (!pic_link.equalsIgnoreCase("new") && share.getshared("pic_bitmap", con).equals("new")) {
                        ImageDownloaderTask task = new ImageDownloaderTask(player_pic);
                        task.execute(pic_link);
                    } else {
                        String previouslyEncodedImage = share.getshared("pic_bitmap", con);
                        if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                            player_pic.setImageBitmap(bitmap);
                        }
                    }
                    multiplayer();
                } else if (result.equals("Exception") || result.equals("false")) {
                    // Resends the same request after a network failure. fb_fail is not reset in
                    // this class, so an activity instance makes at most two such retries across
                    // all its login attempts.
                    if (fb_fail < 2) {
                        new SendPostRequest().execute();
                        fb_fail++;
                    } else {
                        // Resets type so later requests do not resend the profile.
                        type = "join_random";
                        Toast.makeText(con, "Check your Internet and Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } else if (result.equals("ERRORS")) {
                    // ERRORS: the request is resent with a fresh suffix plus a trailing 1, so
                    // "Sam" with 452 becomes "Sam4521".
                    Random r = new Random();
                    random = r.nextInt(max - min + 1) + min;
                    unames = fname + random + "1";
                    new SendPostRequest().execute();
                } else {
                    // Any other reply is read as an existing account. StringTokenizer treats each
                    // of '|' and '$' as a delimiter, so "12|$|3|$|1|$|5|$|Sam452" yields won 12,
                    // lost 3, draw 1, life 5 and user name Sam452, which replaces the generated
                    // one. Fewer than five tokens make nextToken throw NoSuchElementException.
                    StringTokenizer sc = new StringTokenizer(result, "|$|");
                    share.addshared("won_online", sc.nextToken().trim(), con);
                    share.addshared("lost_online", sc.nextToken().trim(), con);
                    share.addshared("draw_online", sc.nextToken().trim(), con);
                    share.addshared("life", sc.nextToken().trim(), con);
                    uname = sc.nextToken().trim();

                    share.addshared("uname", uname, con);
                    share.addshared("fblogin", "YES", con);
                    share.addshared("fname", fname, con);
                    share.addshared("lname", lname, con);
                    share.addshared("email", email, con);
                    share.addshared("fb_id", id, con);
                    share.addshared("profile_pic", img, con);
                    share.addshared("accessfb", accessToken, con);
                    String pic_link = share.getshared("profile_pic", con);
                    String myname = share.getshared("fname", con) + " " + share.getshared("lname", con);
                    if (!myname.contains("new")) {
                        player_name.setText(myname);
                    } else {
                        player_name.setText("LOGIN");
                    }
                    if (!pic_link.equalsIgnoreCase("new") && share.getshared("pic_bitmap", con).equals("new")) {
                        ImageDownloaderTask task = new ImageDownloaderTask(player_pic);
                        task.execute(pic_link);
                    } else {
                        String previouslyEncodedImage = share.getshared("pic_bitmap", con);
                        if (!previouslyEncodedImage.equalsIgnoreCase("new")) {
                            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                            player_pic.setImageBitmap(bitmap);
                        }
                    }
                    if (share.getshared("won_online", con).equalsIgnoreCase("new")) {
                        wins = 0;
                    } else {
                        wins = Integer.parseInt(share.getshared("won_online", con));
                    }
                    if (share.getshared("lost_online", con).equalsIgnoreCase("new")) {
                        losses = 0;
                    } else {
                        losses = Integer.parseInt(share.getshared("lost_online", con));
                    }
                    if (share.getshared("draw_online", con).equalsIgnoreCase("new")) {
                        draws = 0;
                    } else {
                        draws = Integer.parseInt(share.getshared("draw_online", con));
                    }
                    // Same points formula as in scores and onResume.
                    int pts = ((wins * 2) + draws - losses) * 5;
                    if (pts < 0) {
                        point = "0";
                    } else {
                        point = String.valueOf(pts);
                    }
                    points.setText("" + point);
                    multiplayer();
                }
            } else {
                if (type.equals("myrank")) {
                    // Rank reply: "success1|$|7" skips the first token and shows "#7"; anything
                    // else shows "#NA".
                    if (result.contains("success1")) {
                        StringTokenizer sc = new StringTokenizer(result, "|$|");
                        sc.nextToken();
                        final String rankr = sc.nextToken().trim();
                        ranks.setText("#" + rankr);
                    } else {
                        ranks.setText("#NA");
                    }
                } else if (type.equals("new_random")) {
                    // Withdraws from the random queue before reading the reply. type changes first
                    // so the new task sends random_delete.
                    type = "random_delete";
                    new SendPostRequest().execute();
                    // found_random|$|name|$|username|$|pic supplies the opponent. Otherwise a
                    // generated guest is used, and RandomPlayer opens in both cases.
                    if (result.contains("found_random|$|")) {
                        StringTokenizer sc = new StringTokenizer(result, "|$|");
                        sc.nextToken();
                        String pname = sc.nextToken();
                        String pusername = sc.nextToken();
                        String ppic = sc.nextToken();
                        share.addshared("p2_name_random", "" + pname, con);
                        share.addshared("p2_uname_random", " @" + pusername, con);
                        share.addshared("p2_pic_random", "" + ppic, con);
                        popup.dismiss();
                        Intent in = new Intent(con, RandomPlayer.class);
                        startActivity(in);
                    } else {
                        String pusername = player_random();
                        share.addshared("p2_name_random", "Guests", con);
                        share.addshared("p2_uname_random", " @" + pusername, con);
                        share.addshared("p2_pic_random", "NA", con);
                        Intent in = new Intent(con, RandomPlayer.class);
                        startActivity(in);
                    }
                } else {
                    // success: this player joined a waiting game. The tokens after the marker are
                    // the opponent's name and the game id, and only the part of the name before
                    // the first underscore is kept, so "Sam452_x" gives "Sam452". This player
                    // becomes p1 and the opponent p2, and polling stops before Multiplayer_Online
                    // opens.
                    if (result.contains("success")) {
                        StringTokenizer sc = new StringTokenizer(result, "|$|");
                        sc.nextToken();
                        String[] p1name = sc.nextToken().trim().split("_");
                        gid = sc.nextToken().trim();
                        share.addshared("gid", gid, con);
                        share.addshared("members", "2 / 4", con);
                        share.addshared("p1_name", uname, con);
                        share.addshared("p2_name", p1name[0], con);
                        search1.setText("Player Found");
                        search2.setText("" + p1name[0]);
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer.purge();
                            pollTimer = null;
                        }
                        Intent n = new Intent(con, Multiplayer_Online.class);
                        startActivity(n);
                        popup.dismiss();
                    } else if (result.equals("ERROR")) {
                        // ERROR also halts sending, since timer() skips after an ERROR reply,
                        // while the popup stays open.
                        Toast.makeText(con, "Something Went Wrong! Check your Internet Connection", Toast.LENGTH_LONG).show();
                    } else if (result.equals("NA")) {
                        // Each "NA" (no opponent yet) adds one to counters, which each search starts
                        // at 0 in timer(). Starting from 0, the first four NA replies raise it to
                        // 4 and the fifth one falls through to fake_random(). At 3-second polls
                        // that is roughly 15 seconds of searching.
                        if (counters <= 3) {
                            counters++;
                        } else {
                            // The body sets pollTimer to null, so the loop runs at most once.
                            while (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer.purge();
                                pollTimer = null;
                            }
                            // Records this player and clears a third slot before fake_random picks
                            // an opponent.
                            share.addshared("p1_names", uname, con);
                            share.addshared("p3_names", "new", con);
                            search1.setText("PLAYER FOUND");
                            fake_random();
                        }
                    } else if (result.equals("Exception") || result.equals("false")) {
                        // A network failure during a search ends it and closes this screen.
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer.purge();
                            pollTimer = null;
                        }
                        Toast.makeText(con, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // starts: another player joined a game this player created. The tokens are
                        // the marker, group name, group id and opponent name. The opponent becomes
                        // p1 and this player p2, and Multiplayer_Online opens after a two-second
                        // pause, during which Player Found is shown.
                        if (result.contains("starts|$|")) {
                            if (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer.purge();
                                pollTimer = null;
                            }
                            StringTokenizer sc = new StringTokenizer(result, "|$|");
                            sc.nextToken();
                            gname = sc.nextToken().trim();
                            gid = sc.nextToken().trim();
                            share.addshared("gname", gname, con);
                            share.addshared("members", "2 / 4", con);
                            share.addshared("gid", gid, con);
                            String[] p1name = sc.nextToken().trim().split("_");
                            share.addshared("p1_name", p1name[0], con);
                            share.addshared("p2_name", uname, con);
                            search1.setText("Player Found");
                            search2.setText("" + p1name[0]);

                            new CountDownTimer(2000, 1000) {

                                public void onTick(long millisUntilFinished) {

                                }

                                public void onFinish() {
                                    Intent in = new Intent(con, Multiplayer_Online.class);
                                    startActivity(in);
                                    popup.dismiss();
                                }
                            }.start();

                        } else {
                            // insert: the server created a waiting game. Its name is stored, and
                            // later polls switch to join_random_search, which sends it as gnames.
                            // A reply that matches none of these checks changes nothing, and
                            // polling continues.
                            if (result.contains("insert|$|")) {
                                StringTokenizer sc = new StringTokenizer(result, "|$|");
                                sc.nextToken();
                                gname = sc.nextToken().trim();

                                share.addshared("gname", gname, con);
                                type = "join_random_search";
                            }
                        }
                    }
                }
            }
        }

        /**
         * Joins every key and value as application/x-www-form-urlencoded text, each part encoded
         * with URLEncoder as UTF-8. For example, type myrank and name "al ex1" become
         * "type=myrank&name=al+ex1".
         */
        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }
    }
}
