/*
 * Hosts the graph screen. It applies the light or dark theme from shared preferences and hands the
 * expression bytes and angle unit from the starting Intent to the GraphDisplayView. It routes the
 * four buttons to that view, and each toggle reads its new state back from the view so the
 * button's activated look stays in step. load reads the haptic feedback setting, which
 * onButtonClick checks before every action.
 */
package com.galvitor.graph.graphactivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.galvitor.graph.R;
import com.galvitor.graph.calcactivity.CalcActivity;
import com.telbevan.AngleType;

public class GraphActivity extends AppCompatActivity {

    private static final String PREF_LIGHT_THEME = "light_theme";

    @Nullable private GraphDisplayView displayView;

    private boolean hapticFeedback;

    @Override
    public void onCreate(
            final @Nullable Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);

        final SharedPreferences preferences =
                getSharedPreferences(CalcActivity.SHARED_PREFERENCES, MODE_PRIVATE);

        // Set screen layout with theme
        if (preferences.getBoolean(PREF_LIGHT_THEME, false)) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }
        // setTheme has already run, so views inflated here get the chosen style, including
        // GraphDisplayView reading Display_Background from its theme.
        setContentView(R.layout.graph);

        // The sender uses the same keys. A missing expression arrives as null.
        final byte[] expression =
                getIntent().getByteArrayExtra(CalcActivity.INTENT_EXPRESSION);
        final AngleType angleType = (AngleType)
                getIntent().getSerializableExtra(CalcActivity.INTENT_ANGLE);

        displayView = findViewById(R.id.display);
        displayView.setExpression(expression);
        displayView.setAngleType(angleType);
        // Buttons start in the state the view reports, before any toggle.
        findViewById(R.id.btn_flags).setActivated(displayView.getDisplayFlags());
        findViewById(R.id.btn_axes).setActivated(displayView.getDisplayAxes());

        load();
    }

    public void onButtonClick(
            final View view
    ) {
        // Returns without action if onCreate has not yet set the view.
        if (displayView == null) return;

        // The haptic setting comes from load and defaults to off.
        if (hapticFeedback) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

        switch (view.getId()) {
            case R.id.btn_back: {
                // Starts the calculator screen and finishes this one, so it is not kept behind.
                startActivity(new Intent(this, CalcActivity.class));
                finish();
                break;
            }
            case R.id.btn_axes: {
                displayView.toggleDisplayAxes();
                // The button shows the state read back after the toggle, not a locally flipped
                // flag.
                view.setActivated(displayView.getDisplayAxes());
                break;
            }
            case R.id.btn_flags: {
                displayView.toggleDisplayFlags();
                view.setActivated(displayView.getDisplayFlags());
                break;
            }
            case R.id.btn_center: {
                displayView.verticalCenter();
                break;
            }

            // Any view id other than these four throws, so only these buttons may use this
            // handler.
            default: throw new IllegalStateException();
        }
    }

    private void load() {
        final SharedPreferences preferences =
                getSharedPreferences(CalcActivity.SHARED_PREFERENCES, MODE_PRIVATE);

        this.hapticFeedback = preferences.getBoolean(CalcActivity.PREF_HAPTIC_FEEDBACK, false);
    }

}
