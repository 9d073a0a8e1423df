/*
 * Robolectric test that stores a star for "Bingo" in shared preferences and builds MainActivity
 * through its lifecycle. It then checks the banner view, the song table and the star read back
 * into it, the screen scale, and that four named images were loaded by the time the first frame
 * was drawn.
 */
package com.bravodor.gopiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsSongsAndSavedStarsAndDrawsFirstFrame() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously before the activity is built, so the star is already stored
        // when the stage reads preferences at start.
        app.getSharedPreferences("com.bravodor.gopiano", 0).edit().putInt("Bingo", 1).commit();

        // setup runs create, start and resume, attaching the views so a first frame is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainStage stage = activity.findViewById(R.id.mainStage);

        assertEquals(View.VISIBLE, MainActivity.adView.getVisibility());
        assertEquals(176, stage.song.length);
        for (int[] notes : stage.song) assertTrue(notes.length > 3 * 25);
        int bingo = Arrays.asList(stage.song_name).indexOf("Bingo");
        assertEquals(1, stage.star[bingo]);
        assertEquals(1f, stage.screenScaleWidth, 1e-6);
        assertEquals(1f, stage.screenScaleHeight, 1e-6);
        for (String name : new String[] {"t", "k2w", "kb", "ksw"}) {
            int i = Arrays.asList(stage.image_name).indexOf(name);
            // A cleared load flag together with a nonzero bitmap width shows each image was
            // actually decoded, not just marked.
            assertFalse(name, stage.image_need_load[i]);
            assertTrue(name, stage.image[i].getWidth() > 0);
        }
    }
}
