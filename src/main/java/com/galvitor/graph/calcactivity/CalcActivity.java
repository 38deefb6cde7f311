/*
 * Hosts the calculator screen and its navigation drawer of settings. Settings are read from the
 * "calculator" preferences before setContentView, because the theme must be applied before any
 * view is inflated. load then creates or restores the calculator fragment for the chosen layout
 * and wires each drawer control. Each control updates both the activity's field and the current
 * fragment. onPause writes all fields back, so a choice made in the drawer persists across
 * launches.
 */
package com.galvitor.graph.calcactivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.galvitor.graph.R;
import com.galvitor.graph.helpactivity.HelpActivity;

public class CalcActivity extends AppCompatActivity {
    public static final String SHARED_PREFERENCES = "calculator";

    public static final String INTENT_EXPRESSION = "INTENT_EXPRESSION";
    public static final String INTENT_ANGLE = "INTENT_ANGLE";

    public static final String PREF_HAPTIC_FEEDBACK = "haptic_feedback";
    private static final String FRAGMENT_TAG = "fragment";
    private static final String PREF_AUTO_CLOSE_BRACES = "auto_braces";
    private static final String PREF_ACCURACY = "accuracy";
    private static final String PREF_ENGINEERING_NOTATION = "engineering_notation";
    private static final String PREF_LAYOUT = "layout";
    private static final String PREF_LIGHT_THEME = "light_theme";
    @NonNull
    private LayoutType layoutType = LayoutType.STANDARD;
    @NonNull
    private AccuracyType accuracy = AccuracyType.DP9;
    private boolean engineeringNotation;
    private boolean autoCloseBraces;
    private boolean hapticFeedback;
    private boolean lightTheme;
    @Nullable
    private CalculatorFragment currentFragment;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme only affects views inflated after it, so the theme flag has to be known before
        // setContentView.
        loadSettings();
        if (lightTheme) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

        setContentView(R.layout.calculator);

        load(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        saveSettings();
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored. Every branch gives
     * haptic feedback only when that setting is on.
     */
    public void onButtonClick(@NonNull final View view) {
        switch (view.getId()) {
            case R.id.btn_menu:
                if (hapticFeedback) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                ((DrawerLayout)findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);

                break;
            case R.id.btn_help:
                if (hapticFeedback) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawers();
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.btn_support_us:
                if (hapticFeedback) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawers();
                // If no app handles the market scheme, startActivity throws
                // ActivityNotFoundException and the same listing is opened as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.galvitor.graph2"))
                    );
                } catch (final ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.galvitor.graph2"))
                    );
                }
                break;
        }
    }

    private void loadSettings() {
        final SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        autoCloseBraces = preferences.getBoolean(PREF_AUTO_CLOSE_BRACES, true);
        hapticFeedback = preferences.getBoolean(PREF_HAPTIC_FEEDBACK, false);
        engineeringNotation = preferences.getBoolean(PREF_ENGINEERING_NOTATION, false);
        lightTheme = preferences.getBoolean(PREF_LIGHT_THEME, false);
        try {
            // valueOf throws on a stored name that matches no constant, so an unknown value falls
            // back to DP9 rather than crashing at startup.
            accuracy = AccuracyType.valueOf(preferences.getString(PREF_ACCURACY, AccuracyType.DP9.name()));
        } catch (final Exception ignore) {
            accuracy = AccuracyType.DP9;
        }
        try {
            layoutType = LayoutType.valueOf(preferences.getString(PREF_LAYOUT, LayoutType.STANDARD.name()));
        } catch (final Exception ignore) {
            layoutType = LayoutType.STANDARD;
        }
    }

    private void load(@Nullable final Bundle savedInstanceState) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // On a fresh start the fragment is created and added here. After recreation the
        // FragmentManager has already restored it, so it is looked up by tag instead of adding a
        // second copy.
        if (savedInstanceState == null) {
            currentFragment = layoutType.createFragment();
            setRequestedOrientation(layoutType.screenOrientation);
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.calculator_frame, currentFragment, FRAGMENT_TAG);
            transaction.commit();
        } else {
            final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null && fragment instanceof CalculatorFragment) {
                currentFragment = (CalculatorFragment) fragment;
            }
        }

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        RadioGroup radioGroup = findViewById(R.id.nav_layouts);
        radioGroup.check(layoutType.switchID);
        // Picking a layout closes the drawer first; the switch is posted 250 ms later so the
        // fragment is replaced after the drawer has closed.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            drawerLayout.closeDrawers();
            // switch the layout after the drawer has closed
            new Handler().postDelayed(() -> {
                final LayoutType layoutType = LayoutType.fromSwitchID(checkedId);
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // An id that maps to no layout leaves the current fragment in place; the
                // transaction begun above is never committed.
                if (layoutType == null) {
                    return;
                }
                CalcActivity.this.layoutType = layoutType;
                currentFragment = layoutType.createFragment();
                // The new fragment starts with no settings of its own, so the current values are
                // pushed into it before it is shown.
                currentFragment.setEngineeringNotation(engineeringNotation);
                currentFragment.setHapticFeedback(hapticFeedback);
                currentFragment.setAccuracy(accuracy.digits);
                currentFragment.setAutoCloseBraces(autoCloseBraces);
                setRequestedOrientation(CalcActivity.this.layoutType.screenOrientation);
                transaction.replace(R.id.calculator_frame, currentFragment, FRAGMENT_TAG);
                transaction.commit();
            }, 250);
        });

        SwitchCompat switchCompat = findViewById(R.id.nav_engineering_notation);
        switchCompat.setChecked(engineeringNotation);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (currentFragment != null) {
                currentFragment.setEngineeringNotation(isChecked);
            }
            engineeringNotation = isChecked;
        });

        switchCompat = findViewById(R.id.nav_haptic_feedback);
        switchCompat.setChecked(hapticFeedback);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (currentFragment != null) {
                currentFragment.setHapticFeedback(isChecked);
            }
            hapticFeedback = isChecked;
        });

        final AppCompatSpinner spinner = findViewById(R.id.nav_accuracy);
        // Spinner positions are treated as AccuracyType ordinals in both directions: DP9 has
        // ordinal 6, so position 6 selects 9 digits.
        spinner.setSelection(accuracy.ordinal());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                final AccuracyType[] values = AccuracyType.values();
                // Positions past the last constant are ignored, which keeps the values[position]
                // lookup in range.
                if (position >= values.length) {
                    return;
                }

                if (currentFragment != null) {
                    currentFragment.setAccuracy(values[position].digits);
                }
                accuracy = values[position];
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        switchCompat = findViewById(R.id.nav_auto_close_braces);
        switchCompat.setChecked(autoCloseBraces);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (currentFragment != null) {
                currentFragment.setAutoCloseBraces(isChecked);
            }
            autoCloseBraces = isChecked;
        });

        switchCompat = findViewById(R.id.nav_light_theme);
        switchCompat.setChecked(lightTheme);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag is flipped rather than set from isChecked. recreate runs onPause, which
            // saves it, and onCreate then applies the other theme.
            lightTheme = !lightTheme;
            recreate();
        });

        // Covers both a newly created fragment and one restored by the FragmentManager, so it
        // always reflects the loaded settings.
        if (currentFragment != null) {
            currentFragment.setEngineeringNotation(engineeringNotation);
            currentFragment.setHapticFeedback(hapticFeedback);
            currentFragment.setAccuracy(accuracy.digits);
            currentFragment.setAutoCloseBraces(autoCloseBraces);
        }
    }

    /**
     * apply writes asynchronously, so onPause does not block while saving.
     */
    private void saveSettings() {
        final SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(PREF_LAYOUT, layoutType.name());
        editor.putBoolean(PREF_ENGINEERING_NOTATION, engineeringNotation);
        editor.putBoolean(PREF_HAPTIC_FEEDBACK, hapticFeedback);
        editor.putString(PREF_ACCURACY, accuracy.name());
        editor.putBoolean(PREF_AUTO_CLOSE_BRACES, autoCloseBraces);
        editor.putBoolean(PREF_LIGHT_THEME, lightTheme);
        editor.apply();
    }
}
