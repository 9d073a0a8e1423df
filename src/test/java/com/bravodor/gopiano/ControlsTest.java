/*
 * Drives the app's popups with taps on the 1280x720 test screen and checks MainStage's state
 * afterwards: the options panel, its link row, the song list with its paging and search keyboard,
 * outside taps and the back key. Each tap reaches the stage through GameTest as a full press and
 * release at one point. type turns text into taps at the search keyboard's key positions, and
 * openSearch brings that keyboard up for the tests that type.
 */
package com.bravodor.gopiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import java.util.Arrays;
import org.junit.Test;

public class ControlsTest extends GameTest {
    static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};

    /** Taps keys of the text keyboard: characters, and < for Shift, ~ for Delete, ! for Close. */
    void type(String keys) {
        for (char k : keys.toCharArray()) {
            float x = 0, y = 0;
            switch (k) {
                case '<': x = 215; y = 618; break;
                case '~': x = 1065; y = 618; break;
                case '!': x = 1065; y = 685; break;
                case ',': x = 340; y = 685; break;
                case ' ': x = 640; y = 685; break;
                case '.': x = 940; y = 685; break;
                default:
                    for (int r = 0; r < 4; r++) {
                        int i = ROWS[r].indexOf(k);
                        if (i >= 0) {
                            // Each row has its own left inset and keys are 100 wide, so the tap
                            // lands on the key's centre. For example, w is row 1, index 1, giving
                            // x 140 + 100 + 50 = 290 at y 490. A character in no row leaves the
                            // tap at 0, 0.
                            x = new int[] {140, 140, 190, 290}[r] + 100 * i + 50;
                            y = new int[] {429, 490, 554, 618}[r];
                        }
                    }
            }
            tap(x, y);
        }
    }

    void openSearch() {
        tap(800, 40);
        tap(900, 110);
        idle(500);
        assertTrue(stage.popup_keyboard_input);
        assertEquals(400, stage.keyboard_input_y, 0);
    }

    /**
     * Only the first song_name_search_length entries of the array hold the current search results.
     */
    String[] listed() {
        return Arrays.copyOf(stage.song_name_search, stage.song_name_search_length);
    }

    @Test
    public void optionsPopupChoicesHoldForTheNextNotes() {
        tap(580, 40);
        assertEquals(1, stage.popup);
        tap(424, 200);
        // The layout button at x 1144 hides the ad banner, and the one at x 568 shows it again.
        tap(1144, 320);
        assertEquals(View.GONE, MainActivity.adView.getVisibility());
        tap(568, 320);
        assertEquals(View.VISIBLE, MainActivity.adView.getVisibility());
        tap(1000, 400);
        tap(1144, 490);
        tap(1000, 570);
        tap(300, 400);
        assertEquals(1, stage.popup);
        tap(20, 400);
        assertEquals(0, stage.popup);
        assertEquals(MainStage.OP_INSTRUMENT_A_GUITAR, stage.op_instrument);
        assertEquals(MainStage.OP_KEYBOARD_ONE, stage.op_keyboard);
        assertEquals(13, stage.op_number_of_keys);
        assertEquals(MainStage.OP_LABEL_DOREMI, stage.op_label);
        assertEquals(MainStage.OP_COLOR_COLOR, stage.op_color);

        press(1, 45, 300);
        // The sound name's prefix follows the instrument: after the guitar choice, n3 samples play
        // instead of the default n1.
        assertEquals(1, plays("n3fa2"));
        assertEquals(0, plays("n1fa2"));
    }

    @Test
    public void linksOpenTheStoreOrFacebookAppWhenInstalledElseTheWebAddress() {
        tap(580, 40);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", link(200));
        assertEquals("https://play.google.com/store/apps/details?id=com.bravodor.gopiano", link(700));
        assertEquals("https://www.facebook.com/ExampleStudioPage", link(900));

        for (String app : new String[] {"com.android.vending", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertEquals("market://search?q=pub:Example+Studio", link(200));
        assertEquals("market://details?id=com.bravodor.gopiano", link(700));
        assertEquals("fb://page/FACEBOOK_PAGE_ID", link(900));
        assertEquals(1, stage.popup);
    }

    /**
     * Taps the link at x on the row at y 680 and returns the address of the view intent it
     * started. If the tap starts nothing, the call fails on a null intent.
     */
    String link(float x) {
        tap(x, 680);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void songListPagesAndATapOnARowPlaysThatSong() {
        tap(800, 40);
        assertEquals(2, stage.popup);
        // Pages wrap both ways. Right from 0 gives 1; left twice from 1 gives 0 and then the last
        // page, 21; right from 21 gives 0 again.
        tap(1130, 300);
        assertEquals(1, stage.song_page_all);
        tap(140, 300);
        tap(140, 300);
        assertEquals(21, stage.song_page_all);
        tap(1130, 300);
        assertEquals(0, stage.song_page_all);

        // Rows start at y 170 and are 60 apart, so y 290 is row 2 of page 0, which is song 2.
        tap(600, 290);
        assertEquals(0, stage.popup);
        assertEquals(2, stage.song_select);
        assertTrue(stage.isPlayingSong);
        assertFalse(stage.hand);
        // song[2][3] is the first note after the song's three-value header. The note number counts
        // from 1 while note_name counts from 0, hence the minus one.
        assertTrue(Arrays.asList(stage.soundKey).contains("n1" + stage.note_name[stage.song[2][3] - 1]));

        tap(800, 40);
        tap(1040, 170);
        assertEquals(0, stage.song_select);
        assertTrue(stage.hand);
        assertTrue(stage.isPlayingSong);
    }

    @Test
    public void searchKeyboardTypesAndFiltersTheList() {
        openSearch();
        press(0, 740, 618);
        // The key at 740, 618 is b (row 3, index 4: 290 + 400 + 50). It stays selected as 33 while
        // held, and its release types it, which is why typing "in" gives "bin".
        assertEquals(33, stage.keyboard_input_key_select);
        release(0, 740, 618);
        assertEquals(-1, stage.keyboard_input_key_select);
        type("in");
        assertEquals("bin", stage.keyboard_input_text);
        assertEquals(Arrays.asList("Bingo"), Arrays.asList(listed()));
        type("!");
        assertFalse(stage.popup_keyboard_input);
        idle(500);
        assertEquals(720, stage.keyboard_input_y, 0);
        tap(600, 170);
        assertEquals(Arrays.asList(stage.song_name).indexOf("Bingo"), stage.song_select);
    }

    @Test
    public void shiftCyclesOnceCapsLockAndLowerDeleteAndSpaceNeedTextAndTextStopsAt64() {
        openSearch();
        type("~ ");
        assertEquals("", stage.keyboard_input_text);
        // Shift once capitalises only the next letter, twice locks capitals, and a third tap goes
        // back to lower case: A b, then A B, then a b.
        type("<ab<<ab<ab");
        assertEquals("AbABab", stage.keyboard_input_text);
        type("~~ ,.");
        assertEquals("AbAB ,.", stage.keyboard_input_text);
        // Seven characters plus 70 ones would make 77, but the text stops growing at 64.
        for (int i = 0; i < 70; i++) type("1");
        assertEquals(64, stage.keyboard_input_text.length());
        tap(640, 300);
        assertFalse(stage.popup_keyboard_input);
        assertEquals(2, stage.popup);
    }

    @Test
    public void searchIgnoresCaseListsAllOnEmptyTextAndGoesBackToTheFirstPage() {
        tap(800, 40);
        tap(1130, 300);
        tap(900, 110);
        type("<ba");
        assertEquals(0, stage.song_page_all);
        assertEquals(9, listed().length);
        assertTrue(Arrays.asList(listed()).contains("Alabama"));
        // a tap above the keyboard closes it and still reaches the list: paging wraps within the
        // two pages of results, and the last page's empty rows do nothing
        tap(140, 300);
        assertFalse(stage.popup_keyboard_input);
        // Nine results make two pages of 8 rows, so page 1 holds one song and the row at y 230 is
        // empty.
        assertEquals(1, stage.song_page_all);
        tap(600, 230);
        assertEquals(2, stage.popup);
        assertFalse(stage.isPlayingSong);
        tap(1130, 300);
        assertEquals(0, stage.song_page_all);
        tap(900, 110);
        type("~~");
        assertEquals(stage.song_name.length, listed().length);
    }

    @Test
    public void aDragIsNoTapAndTapsOutsideAPanelCloseIt() {
        press(0, 580, 40);
        release(0, 610, 40);
        assertEquals(0, stage.popup);
        tap(800, 40);
        tap(1200, 400);
        assertEquals(0, stage.popup);
        // Popup 3 ignores the tap at x 20 that closes the other panels, but it closes on the tap
        // at 640, 500.
        stage.popup = 3;
        tap(20, 400);
        assertEquals(3, stage.popup);
        tap(640, 500);
        assertEquals(0, stage.popup);
    }

    @Test
    public void backClosesKeyboardThenPopupThenStopsTheSongThenLeaves() {
        openSearch();
        activity.onBackPressed();
        assertFalse(stage.popup_keyboard_input);
        assertEquals(2, stage.popup);
        activity.onBackPressed();
        assertEquals(0, stage.popup);
        tap(1150, 40);
        assertTrue(stage.isPlayingSong);
        activity.onBackPressed();
        assertFalse(stage.isPlayingSong);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
