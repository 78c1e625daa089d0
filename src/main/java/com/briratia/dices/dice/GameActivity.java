/*
 * Shows one to six die images for the count passed in by the launching screen, and animates a roll
 * by posting a series of delayed face changes on the main thread. onCreate reads the count, finds
 * the six image views, shows only the slots that count uses and applies the shared colour choice.
 * rollDices then schedules random faces into those same slots. Each view's tag holds its current
 * face index 0–5, which onSaveInstanceState stores and onRestoreInstanceState puts back, along
 * with the count and whether a roll was in progress.
 */
package com.briratia.dices.dice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.security.SecureRandom;

public class GameActivity extends AppCompatActivity {

    /**
     * The six die views in layout order; slots the selected count does not use stay in the array
     * but are hidden.
     */
    private ImageView[] imageViewDicesList;
    /**
     * Step in milliseconds that spaces the scheduled face changes further apart as the roll goes
     * on; see rollDices.
     */
    private int initialDelay = 10;
    private int initialThrowCount = 5;

    /**
     * True while intermediate faces are being shown; rollDices ignores taps while it is set.
     */
    private boolean bRolling = false;
    private int numberOfDicesSelected = 1;
    private int rollCount = 0;

    /**
     * Face images indexed by face value minus one, so a tag of 0 shows dice1 and 5 shows dice6.
     */
    private int[] dicesImageIds =
            {
                    R.mipmap.dice1,
                    R.mipmap.dice2,
                    R.mipmap.dice3,
                    R.mipmap.dice4,
                    R.mipmap.dice5,
                    R.mipmap.dice6
            };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("rollCount", rollCount);
        outState.putInt("numberOfDicesSelected", numberOfDicesSelected);
        outState.putBoolean("bRolling", bRolling);

        // Store the faces of all six dices
        int[] diceThrowIds = new int[]{
                getDiceThrowID(0), getDiceThrowID(1), getDiceThrowID(2), getDiceThrowID(3), getDiceThrowID(4), getDiceThrowID(5)
        };
        // All six slots are saved, hidden ones included; findImageViewDices gives every view a tag
        // first, so getDiceThrowID has a value to unbox for each.
        outState.putSerializable("diceThrowIds", diceThrowIds);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Get selected dices
        rollCount = savedInstanceState.getInt("rollCount");
        numberOfDicesSelected = savedInstanceState.getInt("numberOfDicesSelected");

        // Get rolling state
        bRolling = savedInstanceState.getBoolean("bRolling");
        // A roll that was running when the activity was recreated is started again; the flag is
        // cleared first because rollDices does nothing while it is set.
        if (bRolling) {
            bRolling = false;
            rollDices(null);
        }

        // Saved faces are applied right away; if a roll was restarted above, its first posted
        // change replaces them about 100 ms later.
        int[] diceIds = (int[]) savedInstanceState.getSerializable("diceThrowIds");
        for (int i = 0; i < diceIds.length; i++) {
            setDiceNr(i, diceIds[i]);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get selected dices
        Intent previousData = getIntent();
        Bundle extras = previousData.getExtras();
        // The count comes from the SELECTED_COUNT extra set by MainActivity; the layout code
        // expects 1 to 6.
        numberOfDicesSelected = extras.getInt(MainActivity.SELECTED_COUNT);

        // Show the custom view in the action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout);

        setContentView(R.layout.activity_game);

        // Modify display based on selection
        initField();

        // Change color to user choice
        invertColors();
    }

    public void invertColors() {
        TextView textViewTapMessage = (TextView) findViewById(R.id.textViewTap);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_game);

        // The flag is static on MainActivity, so the choice made on that screen is read here
        // without being passed in the intent.
        if (MainActivity.COLORS_INVERTED) {
            for (int i = 0; i < imageViewDicesList.length; i++) {
                // The NEGATIVE matrix inverts each colour channel; it goes on all six views,
                // hidden ones included, so showing a slot later needs no extra step.
                imageViewDicesList[i].setColorFilter(new ColorMatrixColorFilter(MainActivity.NEGATIVE));
            }
            relativeLayout.setBackgroundColor(Color.BLACK);
            textViewTapMessage.setTextColor(Color.WHITE);
        } else {
            for (int i = 0; i < imageViewDicesList.length; i++) {
                imageViewDicesList[i].setColorFilter(null);
            }
            relativeLayout.setBackgroundColor(Color.WHITE);
            textViewTapMessage.setTextColor(Color.BLACK);
        }
    }

    private void initField() {
        findImageViewDices();
        showSelectedAmountOfDices();
    }

    private void findImageViewDices() {
        imageViewDicesList = new ImageView[6];
        imageViewDicesList[0] = (ImageView) findViewById(R.id.imageViewDice1);
        imageViewDicesList[1] = (ImageView) findViewById(R.id.imageViewDice2);
        imageViewDicesList[2] = (ImageView) findViewById(R.id.imageViewDice3);
        imageViewDicesList[3] = (ImageView) findViewById(R.id.imageViewDice4);
        imageViewDicesList[4] = (ImageView) findViewById(R.id.imageViewDice5);
        imageViewDicesList[5] = (ImageView) findViewById(R.id.imageViewDice6);
        for (int i = 0; i < imageViewDicesList.length; i++) {
            imageViewDicesList[i].setVisibility(View.INVISIBLE);
            // Seeds every view with face index 0 so each has a tag before any save reads it.
            setDiceNr(i, 0);
        }
    }

    private void showSelectedAmountOfDices() {
        // Three, four and five dice use fixed slots to form patterns in the six-view layout: 3
        // uses 0, 2, 4; 4 uses 2–5; 5 uses all but 1. showNumberOnDice must pick the same slots.
        if (numberOfDicesSelected == 3) {
            imageViewDicesList[0].setVisibility(View.VISIBLE);
            imageViewDicesList[2].setVisibility(View.VISIBLE);
            imageViewDicesList[4].setVisibility(View.VISIBLE);
            imageViewDicesList[1].setVisibility(View.GONE);
            imageViewDicesList[3].setVisibility(View.GONE);
            imageViewDicesList[5].setVisibility(View.GONE);
        } else if (numberOfDicesSelected == 4) {
            imageViewDicesList[2].setVisibility(View.VISIBLE);
            imageViewDicesList[3].setVisibility(View.VISIBLE);
            imageViewDicesList[4].setVisibility(View.VISIBLE);
            imageViewDicesList[5].setVisibility(View.VISIBLE);
            imageViewDicesList[0].setVisibility(View.GONE);
            imageViewDicesList[1].setVisibility(View.GONE);
        } else if (numberOfDicesSelected == 5) {
            imageViewDicesList[0].setVisibility(View.VISIBLE);
            imageViewDicesList[2].setVisibility(View.VISIBLE);
            imageViewDicesList[3].setVisibility(View.VISIBLE);
            imageViewDicesList[4].setVisibility(View.VISIBLE);
            imageViewDicesList[5].setVisibility(View.VISIBLE);
            imageViewDicesList[1].setVisibility(View.GONE);
        } else {
            // Other counts (1, 2 and 6) fill slots from the start; for example 2 shows slots 0 and
            // 1 and hides 2–5.
            for (int i = 0; i < numberOfDicesSelected; i++) {
                imageViewDicesList[i].setVisibility(View.VISIBLE);
            }
            for (int i = numberOfDicesSelected; i < imageViewDicesList.length; i++) {
                imageViewDicesList[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the face index as the view's tag as well as showing its image, since the tag is the
     * only record of the face; diceId must be 0–5.
     */
    private void setDiceNr(int dice, int diceId) {
        imageViewDicesList[dice].setImageResource(dicesImageIds[diceId]);
        imageViewDicesList[dice].setTag(diceId);
    }

    private int getDiceThrowID(int dice) {
        // The tag is the Integer set by setDiceNr, unboxed here.
        return (int) imageViewDicesList[dice].getTag();
    }

    private void showNumberOnDice(boolean randomEnd) {
        // Intermediate steps pass false and set the flag; the final step passes true and clears
        // it, which ends the roll.
        bRolling = !randomEnd;
        // nextInt(6) gives 0–5, matching the indexes of dicesImageIds.
        SecureRandom rng = new SecureRandom();

        if (numberOfDicesSelected == 3) {
            setDiceNr(0, rng.nextInt(6));
            setDiceNr(2, rng.nextInt(6));
            setDiceNr(4, rng.nextInt(6));
        } else if (numberOfDicesSelected == 4) {
            setDiceNr(2, rng.nextInt(6));
            setDiceNr(3, rng.nextInt(6));
            setDiceNr(4, rng.nextInt(6));
            setDiceNr(5, rng.nextInt(6));
        } else if (numberOfDicesSelected == 5) {
            setDiceNr(0, rng.nextInt(6));
            setDiceNr(2, rng.nextInt(6));
            setDiceNr(3, rng.nextInt(6));
            setDiceNr(4, rng.nextInt(6));
            setDiceNr(5, rng.nextInt(6));
        } else {
            for (int i = 0; i < numberOfDicesSelected; i++) {
                setDiceNr(i, rng.nextInt(6));
            }
        }
    }

    /**
     * Simulate Rolling animation
     *
     * @param v          View.
     * @param throwCount How many transformations be done
     */
    public void rollDices(View v, int throwCount) {
        if (!bRolling) {
            // All steps are posted at once, each with its own delay of (i*initialDelay+100)*i+100
            // ms; with a delay of 10 and five throws they fire at 100, 210, 340, 490 and 660 ms,
            // so the changes slow toward the end.
            for (int i = 0; i < throwCount; i++) {

                // Only the last scheduled step clears bRolling.
                if (i == throwCount - 1) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNumberOnDice(true);
                        }
                    }, ((i * initialDelay + 100) * i + 100));
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNumberOnDice(false);
                        }
                    }, ((i * initialDelay + 100) * i + 100));
                }
            }
        }
    }

    /**
     * Rolls the dices with the default throw count.
     *
     * @param view View.
     */
    public void rollDices(View view) {
        // Entry point for taps on the field; onRestoreInstanceState calls it with a null view,
        // which is never used.
        rollDices(view, initialThrowCount);
    }
}
