/*
 * Drives GameActivity under Robolectric the way a user reaches it. Each test builds MainActivity,
 * picks a die count, optionally flips the color switch, taps select and launches GameActivity from
 * the intent MainActivity started. Helpers read dice visibility, tags, drawables and screen
 * colors. They also advance the main looper's fake clock, so the delayed roll task can be checked
 * both by its scheduled time and by its result.
 */
package com.briratia.dices.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Die views in screen order; index i is the die labeled i + 1 in the strings built by shown().
     */
    private static final int[] DICE = {R.id.imageViewDice1, R.id.imageViewDice2, R.id.imageViewDice3,
            R.id.imageViewDice4, R.id.imageViewDice5, R.id.imageViewDice6};

    /**
     * Replaced by each call to start(), so recreate() always acts on the game launched most
     * recently.
     */
    private ActivityController<GameActivity> controller;

    /** Opens the game as the main screen does: picks the count, sets the switch and taps select. */
    private GameActivity start(int count, boolean inverted) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) main.findViewById(R.id.spinnerDieCount)).setSelection(count);
        if (inverted) {
            main.findViewById(R.id.switchColor).performClick();
        }
        main.findViewById(R.id.buttonSelect).performClick();
        // getNextStartedActivity returns the intent queued by the select click, so the game opens
        // with whatever MainActivity put into it.
        controller = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static ImageView die(GameActivity game, int i) {
        return (ImageView) game.findViewById(DICE[i]);
    }

    /**
     * Builds the 1-based numbers of the visible dice, e.g. "135" when dice 1, 3 and 5 show; a
     * hidden die must be GONE, because INVISIBLE fails the check.
     */
    private static String shown(GameActivity game) {
        String shown = "";
        for (int i = 0; i < 6; i++) {
            shown += die(game, i).getVisibility() == View.VISIBLE ? i + 1 : "";
            assertTrue(die(game, i).getVisibility() != View.INVISIBLE);
        }
        return shown;
    }

    /**
     * Moves the main looper's clock forward by the given span and runs every task that falls due
     * within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Duration lastTaskTime() {
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime();
    }

    private static void assertColors(GameActivity game, boolean filtered, int background, int text) {
        for (int i = 0; i < 6; i++) {
            assertEquals(filtered, die(game, i).getColorFilter() != null);
        }
        assertEquals(background, ((ColorDrawable) game.findViewById(R.id.activity_game).getBackground()).getColor());
        assertEquals(text, ((TextView) game.findViewById(R.id.textViewTap)).getCurrentTextColor());
    }

    /**
     * Each tag must hold a face index from 0 to 5, and the drawable must come from dice1 plus that
     * index, so this relies on the six face resource ids being consecutive.
     */
    private static void assertRolled(GameActivity game) {
        for (int i = 0; i < 6; i++) {
            int face = (int) die(game, i).getTag();
            assertTrue(face >= 0 && face < 6);
            assertEquals(R.mipmap.dice1 + face, shadowOf(die(game, i).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void showsTheDiceChosenForEachCount() {
        // Indexed by count; slot 0 is unused because the loop starts at 1, and e.g. count 4 shows
        // dice 3 to 6.
        String[] expected = {"", "1", "12", "135", "3456", "13456", "123456"};
        for (int count = 1; count <= 6; count++) {
            GameActivity game = start(count, false);
            assertEquals(expected[count], shown(game));
            assertColors(game, false, Color.WHITE, Color.BLACK);
        }
    }

    @Test
    public void invertedColorsReachTheGame() {
        assertColors(start(2, true), true, Color.BLACK, Color.WHITE);
    }

    @Test
    public void tapRollsOnlyTheShownDiceOnce() {
        GameActivity game = start(3, false);
        View field = game.findViewById(R.id.activity_game);
        long tapped = SystemClock.uptimeMillis();
        field.performClick();
        idle(100);
        field.performClick();
        // With the first tap at t, the roll is due at t + 660; had the second tap at t + 100
        // restarted it, the last task would sit at t + 760, so this shows the extra tap is
        // ignored.
        assertEquals(Duration.ofMillis(tapped + 660), lastTaskTime());
        // 560 more ms reaches t + 660, when the roll completes.
        idle(560);
        assertRolled(game);
        // Count 3 shows dice 1, 3 and 5, so the hidden dice 2, 4 and 6 keep the starting face 0.
        for (int hidden : new int[]{1, 3, 5}) {
            assertEquals(0, die(game, hidden).getTag());
        }
    }

    @Test
    public void recreateKeepsCountFacesAndRunningRoll() {
        GameActivity game = start(4, false);
        game.findViewById(R.id.activity_game).performClick();
        // Lets the first roll finish so the faces read below are final.
        idle(660);
        int[] faces = new int[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = (int) die(game, i).getTag();
        }
        // Recreation must keep both the set of visible dice and each die's face.
        game = controller.recreate().get();
        assertEquals("3456", shown(game));
        for (int i = 0; i < 6; i++) {
            assertEquals(faces[i], die(game, i).getTag());
        }

        game.findViewById(R.id.activity_game).performClick();
        idle(200);
        long recreated = SystemClock.uptimeMillis();
        game = controller.recreate().get();
        // After 200 ms of a running roll, the recreated game schedules a fresh full 660 ms from
        // the recreation time rather than the remaining 460 ms.
        assertEquals(Duration.ofMillis(recreated + 660), lastTaskTime());
        idle(660);
        assertRolled(game);
    }
}
