/*
 * Shows a splash screen that reveals two images and two texts one at a time, then opens
 * MainScreen. A CountDownTimer running 4,000 ms with 500 ms ticks drives it. All four views start
 * invisible, and each tick makes the first still-hidden one visible, in a fixed order.
 */
package net.norratix.unocardsgame;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class StartUpScreen extends AppCompatActivity {
    ImageView imageOne, imageTwo;
    TextView textOne, textTwo;
    CountDownTimer splashTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_screen);
        imageOne = findViewById(R.id.im1);
        imageTwo = findViewById(R.id.im2);
        textOne = findViewById(R.id.t1);
        textTwo = findViewById(R.id.t2);

        imageOne.setVisibility(View.INVISIBLE);
        imageTwo.setVisibility(View.INVISIBLE);
        textOne.setVisibility(View.INVISIBLE);
        textTwo.setVisibility(View.INVISIBLE);


        // With 500 ms ticks, all four views are visible after four ticks, and later ticks change
        // nothing until onFinish at about 4,000 ms.
        splashTimer = new CountDownTimer(4000, 500) {
            public void onTick(long millisUntilFinished) {
                if(imageTwo.getVisibility() == View.INVISIBLE){
                    imageTwo.setVisibility(View.VISIBLE);
                }else if(imageOne.getVisibility() == View.INVISIBLE){
                    imageOne.setVisibility(View.VISIBLE);
                }else if(textOne.getVisibility() == View.INVISIBLE){
                    textOne.setVisibility(View.VISIBLE);
                }else if(textTwo.getVisibility() == View.INVISIBLE){
                    textTwo.setVisibility(View.VISIBLE);
                }

            }
            // finish removes the splash, so Back from MainScreen does not return to it. Any
            // exception while starting MainScreen is ignored.
            public void onFinish() {
                try{
                    Intent in = new Intent(StartUpScreen.this,MainScreen.class);
                    startActivity(in);
                    finish();
                }catch(Exception e){}
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early stops it, so the menu is not opened afterwards.
        splashTimer.cancel();
        super.onDestroy();
    }
}
