/*
 * Shows a step-through introduction on first launch, then opens CompassTabbedFragment. onCreate
 * reads a hint flag from preferences: if it is false, the confirm button drives onClick through
 * four images and the fifth press ends the introduction; if it is true, the introduction is
 * skipped at once. finishIntroduction sets and saves the flag, so every later launch takes the
 * skip path.
 */
package com.selrono.compasoidfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrono.compasoidfree.R;

import unnamed.CalibrationHintKeys;
import unnamed.PreferenceFileNames;

public class IntroductionActivity extends Activity implements View.OnClickListener {

    private static final int INTRO_STEP_ONE = 1;
    private static final int INTRO_STEP_TWO = 2;
    private static final int INTRO_STEP_THREE = 3;
    private static final int INTRO_STEP_FOUR = 4;
    private static final int INTRO_STEP_FIVE = 5;

    private boolean firstRunHintsEnabled = false;
    /**
     * Incremented before the switch, so the first press shows step one and the fifth press
     * finishes.
     */
    private int clickCount = 0;

    /**
     * The flag is set before saving so the next launch skips the introduction. The introduction
     * finishes, so Back from the compass does not return to it.
     */
    private void finishIntroduction() {
        firstRunHintsEnabled = true;
        saveFirstRunFlag();
        Intent intent = new Intent();
        intent.setClass(IntroductionActivity.this, CompassTabbedFragment.class);
        startActivity(intent);
        finish();
    }

    private void loadFirstRunFlag() {
        SharedPreferences settings = getSharedPreferences(PreferenceFileNames.HINTS_PREFERENCES, MODE_PRIVATE);

        firstRunHintsEnabled = settings.getBoolean(CalibrationHintKeys.FIRST_RUN_HINTS_ENABLED, false);
    }

    private void saveFirstRunFlag() {
        SharedPreferences preferences = getSharedPreferences(PreferenceFileNames.HINTS_PREFERENCES, MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(CalibrationHintKeys.FIRST_RUN_HINTS_ENABLED, firstRunHintsEnabled);
        editor.commit();
    }

    @Override
    public void onClick(View view) {
        clickCount++;
        ImageView imageView = (ImageView) findViewById(R.id.introduction_image);
        // Steps map to drawables out of numeric order: step two shows image 5 and step four shows
        // image 2. Counts above five match no case and change nothing.
        switch (clickCount) {
            case INTRO_STEP_ONE:
                imageView.setImageResource(R.drawable.compass_geek_introduction_1);
                break;
            case INTRO_STEP_TWO:
                imageView.setImageResource(R.drawable.compass_geek_introduction_5);
                break;
            case INTRO_STEP_THREE:
                imageView.setImageResource(R.drawable.compass_geek_introduction_3);
                break;
            case INTRO_STEP_FOUR:
                imageView.setImageResource(R.drawable.compass_geek_introduction_2);
                break;
            case INTRO_STEP_FIVE:
                finishIntroduction();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFirstRunFlag();

        if (!firstRunHintsEnabled) {
            setContentView(R.layout.introduction_layout);
            Button btnConfirm = (Button) findViewById(R.id.button_confirm);
            btnConfirm.setOnClickListener(this);
        } else {
            // On this path the introduction layout is never set; the flag is saved again as true
            // and the activity finishes right after starting the tabs.
            finishIntroduction();
        }
    }
}
