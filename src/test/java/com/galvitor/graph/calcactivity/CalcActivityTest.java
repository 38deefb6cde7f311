package com.galvitor.graph.calcactivity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvitor.graph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {
    @Test
    public void typing() {
        ActivityController<CalcActivity> controller = Robolectric.buildActivity(CalcActivity.class).setup();
        CalcActivity activity = controller.get();
        activity.findViewById(R.id.btn_2).performClick();
        activity.findViewById(R.id.btn_addition).performClick();
        activity.findViewById(R.id.btn_3).performClick();
        activity.findViewById(R.id.btn_multiplication).performClick();
        activity.findViewById(R.id.btn_4).performClick();
        activity.findViewById(R.id.btn_result).performClick();
        assertEquals("14", ((TextView) activity.findViewById(R.id.resultTextView)).getText().toString());
    }
}
