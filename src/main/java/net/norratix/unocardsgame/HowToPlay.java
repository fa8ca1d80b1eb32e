package net.norratix.unocardsgame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the rules the single player and online games play by.
 */
public class HowToPlay extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rules are fixed layout text. MainScreenTest expects exactly one view reading WILD
        // DRAW FOUR.
        setContentView(R.layout.how_to_play);
    }
}
