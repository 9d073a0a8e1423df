package com.bravodor.gopiano;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows MainStage with the ad banner over its toolbar, and hands MainStage the activity's
 * lifecycle and back key.
 */
public class MainActivity extends Activity {
    // MainStage's options popup shows or hides it with the keyboard layout.
    static View adView;
    MainStage mainStage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mainStage = findViewById(R.id.mainStage);
        adView = findViewById(R.id.adView);
    }

    @Override
    public void onBackPressed() {
        if (mainStage.onBackPressed()) super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainStage.onPause();
        mainStage.Pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainStage.onResume();
        mainStage.Resume();
    }

    @Override
    protected void onDestroy() {
        mainStage.Destroy();
        super.onDestroy();
    }
}
