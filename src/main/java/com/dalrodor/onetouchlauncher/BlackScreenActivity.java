/*
 * Covers the screen with one black view and stores itself in a static field, so code outside the
 * activity can reach it and finish it. The field is nulled on destroy, so a finished screen is not
 * reached through it.
 */
package com.dalrodor.onetouchlauncher;

import androidx.appcompat.app.AppCompatActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * A plain full-screen black screen. BlackScreenDismissTask finishes it through instance.
 */
public class BlackScreenActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy or by BlackScreenDismissTask.
     */
    public static BlackScreenActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // FLAG_FULLSCREEN hides the status bar, so the black fills the whole display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
