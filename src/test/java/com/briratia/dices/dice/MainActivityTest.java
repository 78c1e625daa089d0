/*
 * Checks MainActivity under Robolectric: its title bar, the die-count spinner, the color switch,
 * the select button and what survives recreation. setUp builds a fresh activity before every test
 * and keeps its controller so a test can recreate it. The helpers read the spinner and the
 * screen's background and label colors.
 */
package com.briratia.dices.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Spinner spinner() {
        return (Spinner) activity.findViewById(R.id.spinnerDieCount);
    }

    private void assertColors(int background, int label) {
        assertEquals(background, ((ColorDrawable) activity.findViewById(R.id.activity_main).getBackground()).getColor());
        assertEquals(label, ((TextView) activity.findViewById(R.id.textView)).getCurrentTextColor());
    }

    @Test
    public void opensWithTitleDiceCountsAndPlainColors() {
        ActionBar actionBar = activity.getSupportActionBar();
        // Only the custom-view flag is set, so the bar shows nothing but the custom "Dices" view.
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, actionBar.getDisplayOptions());
        assertEquals("Dices", ((TextView) actionBar.getCustomView()).getText().toString());
        // Seven entries: position 0 is the no-die choice and positions 1 to 6 are the counts, e.g.
        // position 6 reads "6".
        assertEquals(7, spinner().getCount());
        assertEquals("6", spinner().getItemAtPosition(6).toString());
        assertColors(Color.WHITE, Color.BLACK);
    }

    @Test
    public void switchInvertsColorsAndBack() {
        Switch colorSwitch = (Switch) activity.findViewById(R.id.switchColor);
        colorSwitch.performClick();
        // The switch sets a static flag as well as the colors; the second click clears it, so the
        // test ends with it false.
        assertTrue(MainActivity.COLORS_INVERTED);
        assertColors(Color.BLACK, Color.WHITE);
        colorSwitch.performClick();
        assertFalse(MainActivity.COLORS_INVERTED);
        assertColors(Color.WHITE, Color.BLACK);
    }

    @Test
    public void selectStartsGameWithPickedCount() {
        spinner().setSelection(4);
        activity.findViewById(R.id.buttonSelect).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // Using -1 as the default makes a missing extra fail instead of reading as a valid count.
        assertEquals(4, started.getIntExtra(MainActivity.SELECTED_COUNT, -1));
    }

    @Test
    public void selectingNoDieShowsErrorAndStartsNothing() {
        spinner().setSelection(0);
        activity.findViewById(R.id.buttonSelect).performClick();
        // Runs pending main-looper tasks so the snackbar is on screen before its text view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.err_die_selection), message.getText().toString());
        // Null means the select click queued no intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recreateKeepsPickedCountAndStartsPlain() {
        spinner().setSelection(3);
        activity.findViewById(R.id.switchColor).performClick();
        // The spinner position survives recreation, while the switch comes back off and the colors
        // plain even though it was clicked.
        activity = controller.recreate().get();
        assertEquals(3, spinner().getSelectedItemPosition());
        assertFalse(((Switch) activity.findViewById(R.id.switchColor)).isChecked());
        assertColors(Color.WHITE, Color.BLACK);
    }
}
