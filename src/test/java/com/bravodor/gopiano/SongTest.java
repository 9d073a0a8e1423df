/*
 * Plays the built-in songs through MainStage and checks the song engine: how songs are stored
 * after loading, and how each chord is played. It also covers the instrument that keeps only
 * flagged notes, hand mode with its red keys, failures and stars, the saved best result, and how
 * pause, resume and destroy treat the song clock and textures. pick chooses a song through the
 * list, keyAt finds where a note sits on the lower keyboard, and playAlong presses the red keys
 * tick by tick until the result panel opens.
 */
package com.bravodor.gopiano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SongTest extends GameTest {
    // s.txt: song 0 has 52 chords (2 stars) and starts with the chord fa3 si2 re3 at 800 ms, song 1
    // has no flags, song 11 has 48 chords (2 stars) and song 67 has 25 (1 star)
    static final int SONG_TWO_STARS = 11;
    static final int SONG_ONE_STAR = 67;

    /** Picks a song in the song list: its row plays it, its Hand button starts hand mode. */
    void pick(int song, boolean hand) {
        tap(800, 40);
        while (stage.song_page_all != song / 8) tap(1130, 300);
        // There are eight rows per page from y 170, 60 apart, so song 11 is page 1, row 3, at y
        // 350. x 1040 is the row's Hand button.
        tap(hand ? 1040 : 600, 170 + 60 * (song % 8));
        assertEquals(song, stage.song_select);
    }

    /** Where a key is on the lower keyboard, or null when it is outside the window. */
    float[] keyAt(int note) {
        float w = 1280f / stage.op_number_of_keys;
        // The loop runs one past the last white key so that a black key on the window's right edge
        // is found; the white check stops at the count. With 14 keys, i 2 gives a white key at 2 ×
        // 91.4 + 45.7 ≈ 228.6 and a black key at 182.9.
        for (int i = 0; i <= stage.op_number_of_keys; i++) {
            if (i < stage.op_number_of_keys && stage.key_white[stage.keyboard1_pos + i] == note) return new float[] {i * w + w / 2, 700};
            if (stage.key_black[stage.keyboard1_pos + i] == note) return new float[] {i * w, 550};
        }
        return null;
    }

    /** Plays along until the result shows, pressing the first `late` chords after the first late. */
    void playAlong(int late) {
        // At 16 ms a tick, 20000 ticks bound the song at 320 s of test time.
        for (int tick = 0; stage.popup != 3; tick++) {
            assertTrue("the song ends", tick < 20000);
            float[] at = null;
            // Only the first red key that lies inside the window is pressed; red keys outside it
            // are passed over.
            for (int red : stage.key_red) if (red != 0 && at == null) at = keyAt(red);
            boolean due = stage.song_time_current >= stage.song_time_played && stage.hand_last_time >= 100;
            // Before any chord has passed, it presses at once. After that, until `late` failures
            // are counted, it waits for time_key_red_wait to pass 250 ms; from then on it presses
            // each chord as soon as it is due.
            if (at != null && due && (stage.number_key_red_pass == 0 || stage.number_key_red_fail >= late || stage.time_key_red_wait > 250)) {
                press(5, at[0], at[1]);
                release(5, at[0], at[1]);
            }
            idle(16);
        }
    }

    int savedStars(int song) {
        // Stars are stored under the song's name and read as 0 when never saved.
        return activity.getSharedPreferences("com.bravodor.gopiano", 0).getInt(stage.song_name[song], 0);
    }

    @Test
    public void playStartsTheSongPlaysEachChordLowToHighAndStops() {
        pick(0, false);
        tap(1150, 40);
        assertFalse(stage.isPlayingSong);
        tap(1150, 40);
        assertTrue(stage.isPlayingSong);
        idle(520);
        // The chord is listed fa3 si2 re3, but its keys are held low to high.
        assertArrayEquals(new int[] {MainStage.SI2, MainStage.RE3, MainStage.FA3}, Arrays.copyOf(stage.key_press, 3));
        assertEquals(1, plays("n1si2"));
        assertEquals(1, plays("n1fa3"));
        idle(200);
        assertEquals(0, stage.KeyStatus(MainStage.FA3));
        idle(100);
        assertEquals(1, stage.KeyStatus(MainStage.FA3 - 1));
        assertTrue(stage.song_time_current > 0);
        idle(stage.song_time_length);
        assertFalse(stage.isPlayingSong);
        assertArrayEquals(new int[10], stage.key_press);
    }

    @Test
    public void trumpetAndViolinPlayOnlyTheChordsHighestFlaggedNote() {
        tap(580, 40);
        tap(856, 200);
        tap(20, 400);
        pick(0, false);
        idle(520);
        // Song 0's first chord flags only fa3, so this instrument holds fa3 and nothing else.
        assertArrayEquals(new int[] {MainStage.FA3, 0}, Arrays.copyOf(stage.key_press, 2));
        assertEquals(1, plays("n6fa3"));
        assertEquals(0, plays("n6si2"));
        // a song without flags has every note flagged
        pick(1, false);
        idle(520);
        assertArrayEquals(new int[] {MainStage.FA2, 0}, Arrays.copyOf(stage.key_press, 2));
    }

    @Test
    public void loadSongMovesAChordsTimeToItsFirstNoteSumsTimesAndCountsStars() {
        // After the three-value header, each note is note, time, flag. The chord's three notes
        // share 800 ms, the time of its first note, and mi3 follows at 1400.
        assertArrayEquals(new int[] {0, 500, 0, MainStage.FA3, 800, 1, MainStage.SI2, 800, 0, MainStage.RE3, 800, 0, MainStage.MI3, 1400, 1},
                Arrays.copyOf(stage.song[0], 15));
        for (int j = 1; j < stage.song[1].length / 3; j++) assertEquals(1, stage.song[1][j * 3 + 2]);
        assertEquals(2, stage.star_back[0]);
        assertEquals(2, stage.star_back[SONG_TWO_STARS]);
        assertEquals(1, stage.star_back[SONG_ONE_STAR]);
    }

    @Test
    public void handModeWaitsForTheRedKeysAndAwardsAndKeepsTheStars() {
        pick(SONG_ONE_STAR, true);
        assertTrue(stage.hand);
        int red = stage.key_red[0];
        // A red key shows status 2, and the clock waits at 500 ms for it however long the test
        // idles.
        assertEquals(2, stage.KeyStatus(red));
        idle(3000);
        assertEquals(500, stage.song_time_current, 16);
        assertEquals(red, stage.key_red[0]);

        playAlong(0);
        assertEquals(0, stage.number_key_red_fail);
        assertEquals(1, stage.complete_star);
        assertFalse(stage.isPlayingSong);
        // The star count climbs to the result over the next second, with the so4 sound and a fall
        // entry in use.
        idle(1100);
        assertEquals(1, stage.count_star);
        assertEquals(1, plays("n1so4"));
        assertTrue(Arrays.stream(stage.fall).anyMatch(f -> f.id != -1));
        tap(640, 500);
        assertEquals(0, stage.popup);
        assertEquals(1, savedStars(SONG_ONE_STAR));

        MainStage again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainStage);
        assertEquals(1, again.star[SONG_ONE_STAR]);
    }

    @Test
    public void pressingARedKeyPlaysTheRestOfItsChordAndHandAgainLeavesHandMode() {
        pick(0, true);
        assertEquals(3, Arrays.stream(stage.key_red).filter(k -> k != 0).count());
        float[] at = keyAt(MainStage.SI2);
        // Pressing one key of a red chord plays all three of its notes and moves the red keys on
        // to the next chord, mi3.
        press(1, at[0], at[1]);
        assertEquals(1, plays("n1si2"));
        assertEquals(1, plays("n1re3"));
        assertEquals(1, plays("n1fa3"));
        assertArrayEquals(new int[] {MainStage.MI3, 0}, Arrays.copyOf(stage.key_red, 2));
        release(1, at[0], at[1]);
        tap(1230, 40);
        assertFalse(stage.hand);
        idle(2000);
        assertTrue(stage.song_time_current > 1000);
    }

    @Test
    public void starsAreStarBackLessFailsAboveTheThresholdAndOnlyABetterResultIsSaved() {
        // With two stars at stake, one failure leaves 1 star, none leaves 2 and two leave 0; the
        // saved count only ever rises.
        pick(SONG_TWO_STARS, true);
        playAlong(1);
        assertEquals(1, stage.number_key_red_fail);
        assertEquals(1, stage.complete_star);
        assertEquals(1, savedStars(SONG_TWO_STARS));
        tap(640, 500);

        pick(SONG_TWO_STARS, true);
        playAlong(0);
        assertEquals(2, stage.complete_star);
        assertEquals(2, savedStars(SONG_TWO_STARS));
        tap(640, 500);

        pick(SONG_TWO_STARS, true);
        playAlong(2);
        assertEquals(0, stage.complete_star);
        assertEquals(2, savedStars(SONG_TWO_STARS));
        tap(640, 500);

        // with the window away from the song, too few red keys are pressed to earn a star
        stage.keyboard1_pos = 0;
        pick(SONG_ONE_STAR, true);
        playAlong(0);
        assertTrue(stage.number_key_red_pass < 12);
        assertEquals(0, stage.complete_star);
        assertEquals(0, savedStars(SONG_ONE_STAR));
    }

    @Test
    public void aLateChordFailsAndMarksEachOfItsKeysOnceForASecond() {
        pick(0, true);
        float[] at = keyAt(MainStage.FA3);
        press(1, at[0], at[1]);
        release(1, at[0], at[1]);
        assertEquals(1, stage.number_key_red_pass);
        // the next chord is due at 800 ms: a press 500 ms before it fails
        idle(300);
        at = keyAt(MainStage.MI3);
        press(1, at[0], at[1]);
        release(1, at[0], at[1]);
        assertEquals(1, stage.number_key_red_fail);
        assertEquals(MainStage.MI3, stage.star_fail[0].note);

        // a failed chord that shares a marked key refreshes that marker and marks the others
        stage.key_red[0] = MainStage.RE3;
        stage.key_red[1] = MainStage.MI3;
        stage.key_red[2] = MainStage.SO3;
        stage.hand_last_time = 100;
        // hand_last_time at 100 meets the condition that playAlong waits for before it presses.
        stage.HandCheck(MainStage.SO3);
        assertEquals(2, stage.number_key_red_fail);
        int[] marked = Arrays.stream(stage.star_fail).mapToInt(f -> f.note).filter(n -> n != 0).sorted().toArray();
        assertArrayEquals(new int[] {MainStage.RE3, MainStage.MI3, MainStage.SO3}, marked);

        // All ten markers are taken, so the failed si4 finds no free marker and is not marked.
        for (int i = 0; i < 10; i++) stage.star_fail[i].note = MainStage.DO1 + i;
        stage.key_red[0] = MainStage.SI4;
        stage.hand_last_time = 100;
        stage.HandCheck(MainStage.SI4);
        assertFalse(Arrays.stream(stage.star_fail).anyMatch(f -> f.note == MainStage.SI4));
        // Markers last about a second, so after 1.1 s none is left.
        idle(1100);
        assertFalse(Arrays.stream(stage.star_fail).anyMatch(f -> f.note != 0));
    }

    @Test
    public void pauseStopsTheClockResumeRunsItDestroyStopsItAndReleasesTheTextures() {
        pick(0, false);
        controller.pause();
        int at = stage.song_time_current;
        idle(1000);
        assertEquals(at, stage.song_time_current);
        controller.resume();
        idle(1000);
        assertTrue(stage.song_time_current > at + 900);

        // The bitmap is taken before destroy, because destroy sets the texture's bitmap field to
        // null.
        Bitmap toolbar = stage.image[Arrays.asList(stage.image_name).indexOf("t")].bitmap;
        controller.pause().stop().destroy();
        at = stage.song_time_current;
        idle(1000);
        assertEquals(at, stage.song_time_current);
        assertTrue(toolbar.isRecycled());
    }

    @Test
    public void idleTitleGivesWayToTheSongListHintAfterTenSecondsUntilASongPlays() {
        idle(9900);
        // The idle timer passes 10000 between 9.9 and 10.1 seconds, and starting a song resets it
        // to 0.
        assertTrue(stage.song_name_time_out < 10000);
        idle(200);
        assertTrue(stage.song_name_time_out >= 10000);
        tap(1150, 40);
        idle(20);
        assertEquals(0, stage.song_name_time_out);
    }
}
