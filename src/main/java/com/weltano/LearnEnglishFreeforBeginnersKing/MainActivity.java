/*
 * Forwards straight to Mundos with "mypantalla" set to "Mundos" and shows no layout of its own.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the world map, which needs the screen to show in "mypantalla".
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, Mundos.class);
        intent.putExtra("mypantalla", "Mundos");
        startActivity(intent);
        // Finishing takes this activity off the back stack, so Back from Mundos does not return
        // here.
        finish();
    }
}
