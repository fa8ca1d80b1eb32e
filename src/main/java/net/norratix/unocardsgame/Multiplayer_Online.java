package net.norratix.unocardsgame;

import android.os.Bundle;

/**
 * The found match: RandomPlayer's game with the other of p1_name and p2_name on the opposing seat.
 */
public class Multiplayer_Online extends RandomPlayer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPref share = new SharedPref();
        // The opponent is whichever seat is not this user's uname. If both seats equal uname, the
        // opponent is this user's own name.
        String opponent = share.getshared("p1_name", this);
        if (opponent.equals(share.getshared("uname", this)))
            opponent = share.getshared("p2_name", this);
        // Stored as MainScreen.fake_random stores a guest, so RandomPlayer shows the name.
        share.addshared("p2_name_random", "Guests", this);
        // The leading " @" matches the stored guest form, such as " @guest7".
        share.addshared("p2_uname_random", " @" + opponent, this);
        share.addshared("p2_pic_random", "NA", this);
        // The preferences are written before super.onCreate, whose setup already shows
        // p2_uname_random in p3_names.
        super.onCreate(savedInstanceState);
    }
}
