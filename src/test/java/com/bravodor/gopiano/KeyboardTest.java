/*
 * Checks how touches on the piano keyboards become notes: which key a point hits in each layout,
 * sliding between keys, the limit on fingers and cancelled gestures. It also covers the scroll
 * strips that move each keyboard's window and the minus and plus buttons that set how many white
 * keys fit on screen. layout switches layouts through the options popup. noteAt reads the played
 * note from the first touch slot, so it must run with no other finger down.
 */
package com.bravodor.gopiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;
import org.junit.Test;

public class KeyboardTest extends GameTest {
    /** Chooses a keyboard layout in the options popup and closes it. */
    void layout(int k) {
        tap(580, 40);
        // Layout buttons are 144 wide from x 496, so k is tapped at its centre: k 0 at 568, k 4 at
        // 1144.
        tap(496 + 144 * k + 72, 320);
        tap(20, 420);
        assertEquals(k, stage.op_keyboard);
        assertEquals(0, stage.popup);
    }

    /** Presses and releases one finger and returns the note it played. */
    int noteAt(float x, float y) {
        press(3, x, y);
        int note = stage.touch[0].key_press;
        release(3, x, y);
        return note;
    }

    @Test
    public void pressPlaysKeyLightsItAndStartsRisingBar() {
        press(1, 45, 700);
        assertEquals(1, plays("n1fa2"));
        assertEquals(1, stage.KeyStatus(MainStage.FA2));
        // The rising bars sit in a 32-slot ring, so start minus end, wrapped by adding 32, counts
        // them: one after one press.
        assertEquals(1, (stage.fall_up_start - stage.fall_up_end + 32) % 32);

        press(2, 91, 550);
        assertEquals(1, plays("n1fa2t"));
        assertEquals(1, stage.KeyStatus(MainStage.FA2t));

        release(1, 45, 700);
        release(2, 91, 550);
        assertEquals(0, stage.KeyStatus(MainStage.FA2));
        idle(2000);
        assertEquals(stage.fall_up_start, stage.fall_up_end);
        press(1, 45, 700);
        assertEquals(2, plays("n1fa2"));
    }

    @Test
    public void slidingHalfAKeyPlaysTheKeyUnderTheFinger() {
        press(1, 45, 700);
        move(1, 80, 700);
        // With 14 keys, each white key is 1280 / 14 ≈ 91.4 wide, so x 80 and 91 are still on fa2
        // and x 100 is on so2.
        move(1, 91, 700);
        assertEquals(1, plays("n1fa2"));
        assertEquals(0, plays("n1so2"));
        move(1, 100, 700);
        move(1, 120, 700);
        assertEquals(1, plays("n1so2"));
        assertEquals(1, stage.KeyStatus(MainStage.SO2));
        assertEquals(0, stage.KeyStatus(MainStage.FA2));
    }

    @Test
    public void noteLayoutFliesEachNoteAlongTheStaff() {
        layout(MainStage.OP_KEYBOARD_NOTE);
        press(1, 45, 700);
        assertEquals(1, stage.queue_note_fly_in - stage.queue_note_fly_out);
        assertEquals(MainStage.FA2, stage.queue_note_fly[stage.queue_note_fly_out].note);
        idle(1000);
        assertEquals(1130 - 200, stage.queue_note_fly[stage.queue_note_fly_out].x, 5);
        assertEquals(stage.fall_up_start, stage.fall_up_end);
    }

    @Test
    public void eachLayoutMapsTouchesToItsKeyboards() {
        layout(MainStage.OP_KEYBOARD_ONE);
        assertEquals(MainStage.FA2, noteAt(45, 700));
        assertEquals(MainStage.FA2t, noteAt(91, 170));
        assertEquals(MainStage.FA2, noteAt(45, 490));

        layout(MainStage.OP_KEYBOARD_TWO);
        assertEquals(MainStage.DO4, noteAt(45, 390));
        assertEquals(MainStage.DO4t, noteAt(91, 270));
        assertEquals(MainStage.FA2, noteAt(45, 700));

        layout(MainStage.OP_KEYBOARD_MIRROR);
        // keyboard 2 is upside down: its first key is at the right, its black keys below y 120
        assertEquals(MainStage.DO4, noteAt(1235, 230));
        assertEquals(MainStage.DO4t, noteAt(1189, 200));
        assertEquals(MainStage.DO4, noteAt(1189, 50));
        assertEquals(MainStage.FA2t, noteAt(91, 550));
    }

    @Test
    public void blackKeyGridFallsThroughToWhiteKeysWhereThereIsNoBlackKey() {
        // between mi2 and fa2 (left edge) and mi4 and fa4 (right edge) there is no black key
        assertEquals(MainStage.FA2, noteAt(5, 550));
        // Fourteen white keys from fa2 end at mi4, so x 1275 is mi4 and x 1234, on the boundary
        // before it, is re4 sharp. Window 0 starts at do1, and window 21, the last of the 35 white
        // keys, ends at si5.
        assertEquals(MainStage.MI4, noteAt(1275, 550));
        assertEquals(MainStage.RE4t, noteAt(1234, 550));
        stage.keyboard1_pos = 0;
        assertEquals(MainStage.DO1, noteAt(5, 550));
        stage.keyboard1_pos = 21;
        assertEquals(MainStage.SI5, noteAt(1275, 550));
    }

    @Test
    public void tenFingersAtMostAndAnUnmovedSlotIsFreedAfterThreeSeconds() {
        for (int id = 0; id < 11; id++) press(id, 45 + 91 * id, 700);
        assertEquals(0, plays("n1si3"));
        // There are ten slots. Finger 10 would play si3 on the eleventh key and is dropped, while
        // finger 9 plays la3; releasing finger 10 leaves la3 held.
        assertEquals(1, plays("n1la3"));
        release(10, 45 + 91 * 10, 700);
        assertEquals(1, stage.KeyStatus(MainStage.LA3));
        idle(2000);
        move(0, 45, 700);
        // Finger 0 moved at 2 s, so at 3.1 s only finger 9's slot has gone 3 s unmoved, and it is
        // freed.
        idle(1100);
        assertEquals(1, stage.KeyStatus(MainStage.FA2));
        assertEquals(0, stage.KeyStatus(MainStage.LA3));
    }

    @Test
    public void aCancelledGestureReleasesEveryFingerOnIt() {
        press(1, 45, 700);
        press(2, 91, 550);
        touch(MotionEvent.ACTION_CANCEL, new float[] {1, 45, 700}, new float[] {2, 91, 550});
        assertEquals(0, stage.KeyStatus(MainStage.FA2));
        assertEquals(0, stage.KeyStatus(MainStage.FA2t));
    }

    @Test
    public void scrollStripCentresTheWindowOnTheFingerAndKeepsScrollingOnADrag() {
        press(1, 580, 440);
        assertEquals(8, stage.keyboard1_pos);
        move(1, 230, 600);
        // Dragging along the strip keeps scrolling and clamps the window: 0 at the left, 35 − 14 =
        // 21 at the right. The release there plays no note.
        assertEquals(0, stage.keyboard1_pos);
        move(1, 1275, 700);
        assertEquals(35 - 14, stage.keyboard1_pos);
        release(1, 1275, 700);
        assertEquals(0, plays("n1si4"));

        layout(MainStage.OP_KEYBOARD_ONE);
        tap(580, 120);
        assertEquals(8, stage.keyboard1_pos);
        layout(MainStage.OP_KEYBOARD_TWO);
        tap(340, 120);
        assertEquals(0, stage.keyboard2_pos);
        tap(700, 440);
        assertEquals(13, stage.keyboard1_pos);
        layout(MainStage.OP_KEYBOARD_MIRROR);
        // The mirrored upper strip runs right to left, so a tap near its left end sends the upper
        // window to its last position, 21.
        tap(340, 280);
        assertEquals(35 - 14, stage.keyboard2_pos);
    }

    @Test
    public void minusAndPlusChangeTheKeyCountWithinTenToThirtyFive() {
        tap(150, 440);
        assertEquals(13, stage.op_number_of_keys);
        for (int i = 0; i < 5; i++) tap(150, 440);
        // Six minus taps from 14 stop at 10, the lowest count. With 10 keys each is 128 wide, so x
        // 128 × 9 + 5 is the tenth key, la3.
        assertEquals(10, stage.op_number_of_keys);
        assertEquals(10, stage.keyboard1_pos);
        assertEquals(MainStage.LA3, noteAt(128 * 9 + 5, 700));
        for (int i = 0; i < 30; i++) tap(1100, 440);
        assertEquals(35, stage.op_number_of_keys);
        assertEquals(0, stage.keyboard1_pos);
        assertEquals(0, stage.keyboard2_pos);
    }

    @Test
    public void inTwoAndMirrorTheLowerWindowMovesWithTheCount() {
        layout(MainStage.OP_KEYBOARD_TWO);
        tap(150, 120);
        assertEquals(13, stage.op_number_of_keys);
        // Taking a key off the count on the upper strip moves the lower window right by one, 10 to
        // 11, and adding one moves it back.
        assertEquals(11, stage.keyboard1_pos);
        tap(1100, 440);
        assertEquals(10, stage.keyboard1_pos);

        layout(MainStage.OP_KEYBOARD_MIRROR);
        // the upper strip is mirrored: "-" on the right, "+" on the left
        tap(1100, 280);
        assertEquals(13, stage.op_number_of_keys);
        assertEquals(11, stage.keyboard1_pos);
        tap(150, 280);
        assertEquals(14, stage.op_number_of_keys);
        assertEquals(10, stage.keyboard1_pos);
        stage.keyboard1_pos = 0;
        tap(1100, 440);
        assertEquals(0, stage.keyboard1_pos);
        assertNotEquals(0, stage.keyboard2_pos);
    }
}
