/*
 * Lists the calculator screens and ties each one to its layout resource, the navigation item id
 * that selects it, the fragment class that shows it and the screen orientation to request. A
 * static table from navigation id to entry lets fromSwitchID turn a selected menu item into a
 * screen. createFragment then instantiates that screen's fragment through its no-argument
 * constructor.
 */
package com.galvitor.graph.calcactivity;

import android.content.pm.ActivityInfo;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.galvitor.graph.R;

enum LayoutType {
    STANDARD(R.layout.calculator_standard, R.id.nav_layout_standard, CalculatorStandardFragment.class, ActivityInfo.SCREEN_ORIENTATION_USER),
    SCIENTIFIC(R.layout.calculator_scientific, R.id.nav_layout_scientific, CalculatorScientificFragment.class, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    PROGRAMMER(R.layout.calculator_programmer, R.id.nav_layout_programmer, CalculatorProgrammerFragment.class, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    MATRIX(R.layout.calculator_matrix, R.id.nav_layout_matrix, CalculatorMatrixFragment.class, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    @NonNull
    private final static SparseArray<LayoutType> switchMap = new SparseArray<>();

    static {
        // Runs after all constants exist. If two entries shared a switchID, the entry declared
        // later would win the lookup.
        for (LayoutType layoutType : LayoutType.values()) {
            switchMap.put(layoutType.switchID, layoutType);
        }
    }

    @LayoutRes
    final int   layoutID;
    @IdRes
    final int   switchID;
    @NonNull
    private final Class<? extends CalculatorFragment> clazz;
    final int screenOrientation;

    LayoutType(@LayoutRes int layoutID, @IdRes int switchID, @NonNull final Class<? extends CalculatorFragment> clazz, final int screenOrientation) {
        this.layoutID = layoutID;
        this.switchID = switchID;
        this.clazz = clazz;
        this.screenOrientation = screenOrientation;
    }

    @NonNull
    CalculatorFragment createFragment() {
        try {
            // The class needs an accessible no-argument constructor. Any reflective failure is
            // rethrown as an IllegalStateException that carries no cause.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    @Nullable
    static LayoutType fromSwitchID(final @IdRes int switchID) {
        // Returns null for an id that matches no entry, so callers must handle ids that come from
        // other navigation items.
        return switchMap.get(switchID);
    }
}
