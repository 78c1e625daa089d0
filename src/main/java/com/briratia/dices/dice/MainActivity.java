/*
 * Lets the user pick how many dice to roll from a spinner and switch to inverted colours, then
 * starts GameActivity with the count as an intent extra. The colour choice is kept in a public
 * static flag that GameActivity reads when it builds its screen. The spinner position is saved and
 * restored when the activity is recreated.
 */
package com.briratia.dices.dice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Extra key shared with GameActivity, which reads the count under it.
     */
    public static String SELECTED_COUNT = "amountSelected";
    /**
     * Read by GameActivity.invertColors; onCreate resets it to false.
     */
    public static boolean COLORS_INVERTED = false;

    // Negative image
    public static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255, // red
            0, -1.0f, 0, 0, 255, // green
            0, 0, -1.0f, 0, 255, // blue
            0, 0, 0, 1.0f, 0     // alpha
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Spinner spinnerDiceCount = (Spinner) findViewById(R.id.spinnerDieCount);
        int pos = spinnerDiceCount.getSelectedItemPosition();
        // This key must match the one read in onRestoreInstanceState.
        outState.putInt("selectedPostion", pos);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        int selection = savedInstanceState.getInt("selectedPostion");
        Spinner spinnerDiceCount = ((Spinner) findViewById(R.id.spinnerDieCount));
        // onRestoreInstanceState runs after onCreate has set the adapter, so the position refers
        // to loaded items.
        spinnerDiceCount.setSelection(selection);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout);
        setContentView(R.layout.activity_main);

        // Create spinner
        Spinner spinnerDiceCount = (Spinner) findViewById(R.id.spinnerDieCount);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.list_of_dices, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerDiceCount.setAdapter(adapter);

        // Set colors for the label and RelativeLayout
        COLORS_INVERTED = false;
        invertColors();
    }

    public void invertColors() {
        TextView textViewSpinnerUp = (TextView) findViewById(R.id.textView);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_main);

        if (COLORS_INVERTED) {
            relativeLayout.setBackgroundColor(Color.BLACK);
            textViewSpinnerUp.setTextColor(Color.WHITE);

        } else {
            relativeLayout.setBackgroundColor(Color.WHITE);
            textViewSpinnerUp.setTextColor(Color.BLACK);
        }
    }

    public void onSwitchColor(View view) {
        Switch theSwitch = (Switch) view;
        // The switch's checked state alone sets the flag, and the screen is then recoloured from
        // it.
        if (theSwitch.isChecked()) {
            COLORS_INVERTED = true;
            invertColors();
        } else {
            COLORS_INVERTED = false;
            invertColors();
        }
    }

    public void onClickSelectBtn(View view) {
        Spinner spinnerDiceCount = (Spinner) findViewById(R.id.spinnerDieCount);
        // The selected item's text is parsed as an integer; text that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        int amount = Integer.valueOf(spinnerDiceCount.getSelectedItem().toString());



        // Only a positive count opens the game screen; otherwise a short snackbar shows the
        // selection error.
        if (amount > 0) {
            Intent intent = new Intent(this, GameActivity.class);
            intent.putExtra(SELECTED_COUNT, amount);
            startActivity(intent);
        } else {
            Snackbar errorSnackBar = Snackbar.make(findViewById(android.R.id.content), getBaseContext().getString(R.string.err_die_selection), Snackbar.LENGTH_SHORT);
            errorSnackBar.setActionTextColor(Color.RED);
            errorSnackBar.show();
        }
    }
}
