/*
 * Shows the group name stored under gname and waits for PLAY. On PLAY it writes the two seats of
 * the match to preferences and starts Multiplayer_Online. That screen compares p1_name with uname
 * to decide which stored name is the opponent.
 */
package net.norratix.unocardsgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The joined group's screen. PLAY stores this user as p1_name and the group as p2_name, then opens
 * the match.
 */
public class Multiplayer_MainGroup extends AppCompatActivity {
    Context con;
    SharedPref share;
    TextView group_name;
    Button play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_main);
        con = this;
        share = new SharedPref();
        group_name = findViewById(R.id.group_name);
        play = findViewById(R.id.play);
        group_name.setText("" + share.getshared("gname", con));
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both seats must be written before startActivity, because the next screen reads
                // them in its onCreate to pick which name it shows on the opposing seat.
                share.addshared("p1_name", share.getshared("uname", con), con);
                share.addshared("p2_name", share.getshared("gname", con), con);
                Intent in = new Intent(con, Multiplayer_Online.class);
                startActivity(in);
            }
        });
    }
}
