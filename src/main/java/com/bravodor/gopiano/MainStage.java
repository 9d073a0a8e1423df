/*
 * Full-screen OpenGL ES 1 piano view. It reads songs from the asset s.txt, maps touches in a
 * 1280x720 design space to notes 1 to 60, and sounds each note through SoundPool on its own
 * short-lived thread. It draws one of five keyboard layouts plus three popups. Touch handlers
 * change shared state on the UI thread, a 16 ms CountDownTimer advances song time, animations and
 * hand-mode grading, and onDrawFrame reads the same fields on the GL thread after requestRender.
 * The constructor must run LoadSong before InitValue, which caps saved stars by star_back, and
 * TimerRun last; earned stars persist in SharedPreferences keyed by song title.
 */
package com.bravodor.gopiano;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
    // input code
    static final int KEY_NORMAL = 0;
    /**
     * KEY_NORMAL, KEY_PRESS and KEY_RED equal the three values KeyStatus returns: 0 untouched, 1
     * held by a finger or by autoplay, 2 waiting in key_red. onDrawFrame switches on the bare
     * numbers, so changing these constants alone changes no behaviour.
     */
    static final int KEY_PRESS = 1;
    static final int KEY_RED = 2;
    // Package name
    String package_name = "com.bravodor.gopiano";
    // Random
    Random rand = new Random();
    // Timer
    CountDownTimer countDownTimer = null;
    /**
     * Set on every tick and cleared in onFinish. The countdown lasts 100,000,000 ms, so onFinish
     * is reached only after about 27 hours of ticking.
     */
    boolean timer_is_running = false;
    /**
     * Remaining milliseconds reported by the previous tick. onTick subtracts the new value from it
     * to get the elapsed time, and it updates this field before any early return so the next step
     * is measured from the right point.
     */
    long millisUntilFinishedLast;
    /**
     * Blink clock for the search cursor. The timer adds elapsed ms while the text keyboard is open
     * and wraps it to 0 at 1000; the cursor is drawn only while it is below 500.
     */
    int timer_1s = 0;
    // Sound
    static final int MAX_NUMBER_SOUND = 512;
    /**
     * Built in InitValue with room for 8 simultaneous streams, filled lazily by AddSound and
     * released in Destroy.
     */
    SoundPool soundPool;
    /**
     * soundPoolID, soundKey and soundPlayNow are parallel arrays with room for MAX_NUMBER_SOUND
     * entries. number_sound counts the slots in use, starting at 0.
     */
    int[] soundPoolID = new int[MAX_NUMBER_SOUND];
    String[] soundKey = new String[MAX_NUMBER_SOUND];
    boolean[] soundPlayNow = new boolean[MAX_NUMBER_SOUND];
    int number_sound = 0;
    /**
     * Stream id returned by the latest play call, or -9999 when none is recorded. StopLastSound
     * stops that stream so instruments 5 and 6 cut the previous note.
     */
    int last_sound_id = -9999;
    // Setting
    final static int LANG = 0;
    // Screen
    int screenWidth, screenHeight;
    // Canvas
    float screenScaleWidth, screenScaleHeight;
    // Song
    boolean isPlayingSong = false;
    /**
     * Index into song_name, song, star and star_back for the current song. InitValue picks it at
     * random and the song list popup changes it.
     */
    int song_select = 0;
    /**
     * Index of the first triple CaculateKeyRed has not yet consumed. After it runs, the triple
     * just before this index belongs to the group now shown in key_red.
     */
    int song_index_red;
    /**
     * Lower-cased copies of song_name, matched by SearchSongUpdate against the lower-cased query
     * so search ignores case.
     */
    String[] song_name_abc_en;
    /**
     * Filtered view of song_name kept in its original order. Only the first
     * song_name_search_length entries are valid, and the list popup pages through them eight at a
     * time.
     */
    String[] song_name_search;
    /**
     * Milliseconds of song elapsed. The timer advances it in both play modes, and it is compared
     * against the cumulative note times stored in song.
     */
    int song_time_current;
    /**
     * Cumulative time of the song's last triple, read from the second-to-last int of its array.
     * Autoplay stops when song_time_current reaches it.
     */
    int song_time_length;
    /**
     * Time of the most recent note group already started in autoplay, or already cleared in hand
     * mode. Groups with a greater time are still ahead.
     */
    int song_time_played;
    // Hand
    boolean hand = false;
    /**
     * Milliseconds since HandCheck last accepted a red key. Starting at 9999 lets the very first
     * press pass the 100 ms gate, and the timer stops adding once the value reaches 9999.
     */
    int hand_last_time = 9999;
    // Key Press
    class STouch {
        /**
         * Pointer id owning this slot, or -9999 when the slot is free. OnAllReleased and the 3000
         * ms idle timeout both free a slot by writing -9999.
         */
        public int id;
        /**
         * Note number currently sounded by this finger, 0 when it touches no key. KeyStatus reads
         * it to paint the key as pressed.
         */
        public int key_press;
        /**
         * Press position in 1280x720 design units. OnAllMoved tests regions against this start
         * point, not the current one, so a drag stays with the area it began in.
         */
        public float x_press;
        public float y_press;
        /**
         * The timer frees the slot once this reaches 3000 ms, so a finger held still for 3 s stops
         * counting as pressed.
         */
        public int time_from_move; // time from last movement
    }
    /**
     * Ten slots limit simultaneous fingers; OnAllPressed ignores an eleventh pointer.
     */
    STouch[] touch = new STouch[10];
    /**
     * Notes held down by autoplay, one per slot, with 0 meaning empty. The timer fills up to ten
     * per group and clears them all 100 ms before song_time_played.
     */
    int[] key_press = new int[10];
    /**
     * Notes the user must press in hand mode, with 0 meaning empty. CaculateKeyRed fills them, and
     * HandCheck or the timer clears them.
     */
    int[] key_red = new int[10];
    // Options
    final static int OP_INSTRUMENT_A_PIANO = 0;
    final static int OP_INSTRUMENT_E_PIANO = 1;
    final static int OP_INSTRUMENT_A_GUITAR = 2;
    final static int OP_INSTRUMENT_E_GUITAR = 3;
    final static int OP_INSTRUMENT_ORGAN = 4;
    final static int OP_INSTRUMENT_TRUMPET = 5;
    final static int OP_INSTRUMENT_VIOLIN = 6;
    final static int OP_INSTRUMENT_XYLOPHONE = 7;
    /**
     * op_instrument + 1 becomes the digit in the sample key, so 0 gives keys starting with n1 and
     * 7 keys starting with n8. Instruments 5 and 6 (the values of OP_INSTRUMENT_TRUMPET and
     * OP_INSTRUMENT_VIOLIN) are tested by literal elsewhere to sound only one note at a time.
     */
    int op_instrument = OP_INSTRUMENT_A_PIANO;

    final static int OP_KEYBOARD_ONE = 0;
    final static int OP_KEYBOARD_FALL = 1;
    final static int OP_KEYBOARD_NOTE = 2;
    final static int OP_KEYBOARD_TWO = 3;
    final static int OP_KEYBOARD_MIRROR = 4;
    /**
     * Layout: 0 one tall keyboard, 1 falling bars over a keyboard, 2 a note staff over a keyboard,
     * 3 two stacked keyboards, 4 a second keyboard drawn turned by 180 degrees on top. The touch,
     * draw and timer code switch on these literals, not on the named constants.
     */
    int op_keyboard = OP_KEYBOARD_FALL;

    /**
     * Visible white keys, kept in 10..35 by NumberKeyDec and NumberKeyInc. Every key width is 1280
     * divided by this value, so it must never be 0.
     */
    int op_number_of_keys = 14;
    final static int OP_LABEL_NONE = 0;
    final static int OP_LABEL_CDE = 1;
    final static int OP_LABEL_DOREMI = 2;
    /**
     * 0 draws no labels; 1 and 2 pick one of the key_white_label tables according to op_color.
     */
    int op_label = OP_LABEL_CDE;
    final static int OP_COLOR_COLOR = 0;
    final static int OP_COLOR_WHITE = 1;
    int op_color = OP_COLOR_WHITE;

    /**
     * Index into key_white of the leftmost visible white key of the lower keyboard. It stays
     * within 0..35 minus op_number_of_keys, so pos + i stays inside the 35 white keys and pos + n
     * stays inside key_black's 36 entries.
     */
    int keyboard1_pos = 0 + 10;
    /**
     * Same as keyboard1_pos, for the second keyboard of layouts 3 and 4. With the default 14 keys,
     * 21 ends exactly at the 35th white key.
     */
    int keyboard2_pos = 11 + 10;
    
    /**
     * Note numbers run from 1 to 60, twelve per octave over five octaves. Note N is named
     * note_name[N-1], and the names with a trailing t are the ones NOTE_THANG marks.
     */
    final static int DO1 = 0+1;
    final static int DO1t = 1+1;
    final static int RE1 = 2+1;
    final static int RE1t = 3+1;
    final static int MI1 = 4+1;
    final static int FA1 = 5+1;
    final static int FA1t = 6+1;
    final static int SO1 = 7+1;
    final static int SO1t = 8+1;
    final static int LA1 = 9+1;
    final static int LA1t = 10+1;
    final static int SI1 = 11+1;
    
    final static int DO2 = 12+1;
    final static int DO2t = 13+1;
    final static int RE2 = 14+1;
    final static int RE2t = 15+1;
    final static int MI2 = 16+1;
    final static int FA2 = 17+1;
    final static int FA2t = 18+1;
    final static int SO2 = 19+1;
    final static int SO2t = 20+1;
    final static int LA2 = 21+1;
    final static int LA2t = 22+1;
    final static int SI2 = 23+1;
    
    final static int DO3 = 24+1;
    final static int DO3t = 25+1;
    final static int RE3 = 26+1;
    final static int RE3t = 27+1;
    final static int MI3 = 28+1;
    final static int FA3 = 29+1;
    final static int FA3t = 30+1;
    final static int SO3 = 31+1;
    final static int SO3t = 32+1;
    final static int LA3 = 33+1;
    final static int LA3t = 34+1;
    final static int SI3 = 35+1;
    
    final static int DO4 = 36+1;
    final static int DO4t = 37+1;
    final static int RE4 = 38+1;
    final static int RE4t = 39+1;
    final static int MI4 = 40+1;
    final static int FA4 = 41+1;
    final static int FA4t = 42+1;
    final static int SO4 = 43+1;
    final static int SO4t = 44+1;
    final static int LA4 = 45+1;
    final static int LA4t = 46+1;
    final static int SI4 = 47+1;
    
    final static int DO5 = 48+1;
    final static int DO5t = 49+1;
    final static int RE5 = 50+1;
    final static int RE5t = 51+1;
    final static int MI5 = 52+1;
    final static int FA5 = 53+1;
    final static int FA5t = 54+1;
    final static int SO5 = 55+1;
    final static int SO5t = 56+1;
    final static int LA5 = 57+1;
    final static int LA5t = 58+1;
    final static int SI5 = 59+1;
    
    // Popup
    int popup = 0;
    /**
     * True while the on-screen text keyboard is open. popup holds 0 for none, 1 options, 2 song
     * list and 3 song result; a back press closes the text keyboard first, then the popup.
     */
    boolean popup_keyboard_input = false;
    final static int KEYBOARD_INPUT_STATUS_LOWER = 0+1;
    final static int KEYBOARD_INPUT_STATUS_UPPER_FIRST = 0;
    final static int KEYBOARD_INPUT_STATUS_UPPER = 2;
    /**
     * Shift state for KeyboardInput: LOWER types lower case, UPPER_FIRST types one upper-case
     * character and then drops back to LOWER, and UPPER keeps upper case. Key 39 cycles LOWER,
     * UPPER_FIRST, UPPER.
     */
    int keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER;
    /**
     * Key codes 0 to 38 index these strings: digits, three letter rows, then space, comma and
     * period. Codes 39, 40 and 41 are shift, delete and close in KeyboardInput.
     */
    final static String STRING_LOWER = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
    final static String STRING_UPPER = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
    /**
     * Search query. KeyboardInput stops appending at 64 characters and reruns SearchSongUpdate
     * after each edit.
     */
    String keyboard_input_text = "";
    /**
     * Top edge of the sliding keyboard image. The timer moves it 2 units per ms toward 400 when
     * the keyboard is open and toward 720 when it is closed, and nothing is drawn at 720.
     */
    float keyboard_input_y = 720;
    /**
     * Code of the key under a finger on the text keyboard, used for highlighting, or -1. It is set
     * on press and reset on every release.
     */
    int keyboard_input_key_select = -1;
    
    // Let Load Image To Device
    String[] image_name = {
        "bh","bh2","bs","bsl","d1","d2","d3","d4","dg","dh","f","fb",
        "fl1","fl2","fl3","fl4","fl5","i_k1","i_k2","i_k3","i_km1","i_km2","i_km3","i_km4","i_km5",
        "k1w1","k1w1s","k1w2","k1w2s","k1w3","k1w3s","k1w4","k1w4s","k1w5","k1w5s","k1w6","k1w6s","k1w7","k1w7s","k2w","k2ws",
        "kb","kbr","kbs","kbw","ksc","ksw",
        "l1a1","l1a2","l1a3","l1a4","l1a5","l1b1","l1b2","l1b3","l1b4","l1b5",
        "l1c1","l1c2","l1c3","l1c4","l1c5","l1d1","l1d2","l1d3","l1d4","l1d5",
        "l1e1","l1e2","l1e3","l1e4","l1e5","l1f1","l1f2","l1f3","l1f4","l1f5",
        "l1g1","l1g2","l1g3","l1g4","l1g5",
        "l2a1","l2a2","l2a3","l2a4","l2a5","l2b1","l2b2","l2b3","l2b4","l2b5",
        "l2c1","l2c2","l2c3","l2c4","l2c5","l2d1","l2d2","l2d3","l2d4","l2d5",
        "l2e1","l2e2","l2e3","l2e4","l2e5","l2f1","l2f2","l2f3","l2f4","l2f5",
        "l2g1","l2g2","l2g3","l2g4","l2g5",
        "l3a1","l3a2","l3a3","l3a4","l3a5","l3b1","l3b2","l3b3","l3b4","l3b5",
        "l3c1","l3c2","l3c3","l3c4","l3c5","l3d1","l3d2","l3d3","l3d4","l3d5",
        "l3e1","l3e2","l3e3","l3e4","l3e5","l3f1","l3f2","l3f3","l3f4","l3f5",
        "l3g1","l3g2","l3g3","l3g4","l3g5",
        "l4a","l4b","l4c","l4d","l4e","l4f","l4g",
        "n0","n1","n2","n3","n4","n5","n6","n7","n8","n9",
        "n_line","n_note","n_staff","n_t",
        "opc1","opc2","opi1","opi2","opi3","opi4","opi5","opi6","opi7","opi8",
        "opk1","opk2","opk3","opk4","opk5","opl1","opl2","opl3",
        "p1","p2","p3","sm","st","st_b","st2","st2_b","st3","t"
    };
    /**
     * Texture for each name in image_name at the same index. image_need_load marks entries that
     * must be loaded before their next draw; onSurfaceCreated sets every flag again because a new
     * GL context needs its textures reloaded.
     */
    Texture[] image = new Texture[image_name.length];
    boolean[] image_need_load = new boolean[image_name.length];
    // Note Fly
    static final int NUMBER_NOTE_FLY = 64;
    /**
     * One entry of the note staff animation: note number, position, and whether the note image is
     * drawn turned by 180 degrees with its n_line images above.
     */
    class SNoteFly {
        int note;
        float x;
        float y;
        boolean note_fly_reverse;
    }
    /**
     * Ring buffer of NUMBER_NOTE_FLY entries: out is the oldest visible entry, in is the next free
     * one, and equal indices mean empty. When in catches up with out the oldest entry is dropped,
     * so at most 63 notes show.
     */
    SNoteFly[] queue_note_fly = new SNoteFly[NUMBER_NOTE_FLY];
    int queue_note_fly_in = 0;
    int queue_note_fly_out = 0;
    /**
     * Milliseconds left in which a new note reuses the previous note's orientation. PlayNote sets
     * it to 200 and the timer counts it down.
     */
    int last_note_fly_time = 0;
    boolean last_note_fly_reverse = true;
    // Fall Up
    class SFallUp {
        /**
         * A lit bar rising from a pressed key in layout 1. y1 is its top and y2 its bottom; key_up
         * becomes true once KeyStatus no longer reports the note as pressed, after which the
         * bottom also rises.
         */
        int note;
        float y1;
        float y2;
        boolean key_up;
    }
    /**
     * FallUp is a ring of 32 entries: end is the oldest live entry, start the next one to write,
     * and equal means empty. An add that overflows drops the oldest entry.
     */
    final static int FALL_UP_LENGTH = 32;
    SFallUp[] FallUp = new SFallUp[FALL_UP_LENGTH];
    int fall_up_start = 0;
    int fall_up_end = 0;
    // Star
    class SStar {
        /**
         * Background decoration placed at random in InitValue. The image name is d followed by
         * star_id + 1, and size is the square edge in design units.
         */
        float x;
        float y;
        int star_id;
        int size;
    }
    final static int STAR_LENGTH = 16;
    SStar[] Star = new SStar[STAR_LENGTH];
    /**
     * Unit quad centred on the origin. DrawBitmap uses it as a triangle strip, translated and
     * scaled to each bitmap's rectangle.
     */
    private FloatBuffer vertexBuffer;
    // Note Name
    String[] note_name = new String[]{
        "do1","do1t","re1","re1t","mi1","fa1","fa1t","so1","so1t","la1","la1t","si1",
        "do2","do2t","re2","re2t","mi2","fa2","fa2t","so2","so2t","la2","la2t","si2",
        "do3","do3t","re3","re3t","mi3","fa3","fa3t","so3","so3t","la3","la3t","si3",
        "do4","do4t","re4","re4t","mi4","fa4","fa4t","so4","so4t","la4","la4t","si4",
        "do5","do5t","re5","re5t","mi5","fa5","fa5t","so5","so5t","la5","la5t","si5"
    };
    /**
     * True at positions 1, 3, 6, 8 and 10 of each twelve, the notes whose names end in t. The
     * staff view draws the n_t image beside these.
     */
    final static boolean[] NOTE_THANG = new boolean[]{
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false
    };
    /**
     * Number of n_line images drawn for each note on the staff. A negative count draws lines
     * downward from y 324 on upright notes, a positive count draws lines upward from y 144 on
     * reversed notes, and a sign that does not match the orientation draws nothing.
     */
    final static int NOTE_NUMBER_EXT_LINE_ADD[] = new int[]{
        -1, -1, 0, 0, 0, 0,
        0, 0, 0, 0, 0, -1,
        -1, -1, 0, 0, 0, 0,
        0, 0, 0, 0, 0, -1,
        -1, -1, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 1, 1, 1,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 1, 1, 1
    };
    // Note_fly_pos_y
    final static int NOTE_FLY_POS_Y[] = new int[]{
        238, 238, 223, 223, 208, 193,
        193, 178, 178, 163, 163, 253,
        238, 238, 223, 223, 208, 193,
        193, 178, 178, 163, 163, 253,
        238, 238, 223, 223, 208, 193,
        193, 178, 178, 163, 163, 148,
        
        207, 207, 192, 192, 177, 162,
        162, 147, 147, 132, 132, 117,
        207, 207, 192, 192, 177, 162,
        162, 147, 147, 132, 132, 117
    };
    // Key Black
    int[] key_black = new int[]{
        0, 1+1, 3+1, 0, 6+1, 8+1,
        10+1, 0, 13+1, 15+1, 0, 18+1,
        20+1, 22+1, 0, 25+1, 27+1, 0,
        30+1, 32+1, 34+1, 0, 37+1, 39+1,
        0, 42+1, 44+1, 46+1, 0, 49+1,
        51+1, 0, 54+1, 56+1, 58+1, 0
    };
    // Key White
    int[] key_white = new int[]{
        0+1, 2+1, 4+1,
        5+1, 7+1, 9+1, 11+1,
        12+1, 14+1, 16+1,
        17+1, 19+1, 21+1, 23+1,
        24+1, 26+1, 28+1,
        29+1, 31+1, 33+1, 35+1,
        36+1, 38+1, 40+1,
        41+1, 43+1, 45+1, 47+1,
        48+1, 50+1, 52+1,
        53+1, 55+1, 57+1, 59+1,
        0
    };
    /**
     * One label image name per white key, indexed like key_white. label1 or label2 is used with
     * op_color 1, and label3 or label4 with op_color 0.
     */
    String[] key_white_label1 = new String[]{
        "l1c1","l1d1","l1e1","l1f1","l1g1","l1a1","l1b1",
        "l1c2","l1d2","l1e2","l1f2","l1g2","l1a2","l1b2",
        "l1c3","l1d3","l1e3","l1f3","l1g3","l1a3","l1b3",
        "l1c4","l1d4","l1e4","l1f4","l1g4","l1a4","l1b4",
        "l1c5","l1d5","l1e5","l1f5","l1g5","l1a5","l1b5"
    };
    String[] key_white_label2 = new String[]{
        "l2c1","l2d1","l2e1","l2f1","l2g1","l2a1","l2b1",
        "l2c2","l2d2","l2e2","l2f2","l2g2","l2a2","l2b2",
        "l2c3","l2d3","l2e3","l2f3","l2g3","l2a3","l2b3",
        "l2c4","l2d4","l2e4","l2f4","l2g4","l2a4","l2b4",
        "l2c5","l2d5","l2e5","l2f5","l2g5","l2a5","l2b5"
    };
    String[] key_white_label3 = new String[]{
        "l3c1","l3d1","l3e1","l3f1","l3g1","l3a1","l3b1",
        "l3c2","l3d2","l3e2","l3f2","l3g2","l3a2","l3b2",
        "l3c3","l3d3","l3e3","l3f3","l3g3","l3a3","l3b3",
        "l3c4","l3d4","l3e4","l3f4","l3g4","l3a4","l3b4",
        "l3c5","l3d5","l3e5","l3f5","l3g5","l3a5","l3b5"
    };
    /**
     * Only seven entries, so onDrawFrame indexes it by white key index modulo 7; the 35 white keys
     * reuse the same entry every seven keys.
     */
    String[] key_white_label4 = new String[]{
        "l4c","l4d","l4e","l4f","l4g","l4a","l4b"
    };
    // Song Name
    int song_name_time_out = 0;
    /**
     * Zero-based page of the song list, eight titles per page. Paging past either end wraps
     * around.
     */
    int song_page_all = 0;
    /**
     * Off-screen text bitmaps. Each is redrawn with Canvas only when its refresh flag is true, but
     * DrawBitmap uploads it as a new texture on every frame in which it is shown.
     */
    Bitmap bitmap_song_list = Bitmap.createBitmap(892, 480, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_list = true;
    Bitmap bitmap_song_name_top = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_name_top = true;
    Bitmap bitmap_song_name_complete = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_name_complete = true;
    Bitmap bitmap_search = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_search = true;
    // Song Name
    String[] song_name = {
        "12 Days Of Christmas","1812 Overture","24th Street Rag","A La Nanita Nana","A Whole New World","Agent In Egypt","Ainsi Font Font Font","Alabama","Alouette","American Patrol",
        "Atirei O Pau No Gato","Au Claire De La Lune","Ba Ba Vita Lamm","Baa Baa Black Sheep","Baby Shark","Bahay Kubo","Banana Man","Bells In The Snow","Bingo","Bobby Shafto",
        "Bye Baby Bunting","Camptown Races","Can Can","Canon In D","Carol Of The Bells","Children's Chorus","Christmas Concerto","Coming Round The Mountain","Cool Blues","Crocodile",
        "Daddy Wouldn't Buy Me A Bow...","Daisy Bell","Danny Boy","Dark Wood","Despacito","Diddle Diddle Dumpling","Dodi Li","Dr Mario","DuckTales","Early One Morning",
        "Ein Mannlein Steht Im Walde","Eine Kleine Nachtmusik","For He's A Jolly Good Fellow","Forever","Freight Train Boogie","Frere Jacques","Frog Round","Fur Elise","Furusato","German Dance",
        "Girls And Boys Come Out To Play","Goosey Goosey Gander","Halloween Night","Happy Birthday To You","Happy New Year","Heads Shoulders Knees And Toes","Here We Go Looby Loo","Here We Go Round The Mulberry Bush","Hey Diddle Diddle","Hickory Dickory Dock",
        "Hot Cross Buns","How Far I'll Go","Huachito Torito","Humpty Dumpty","Hush Little Baby","I Had A Little Nut Tree","I'm A Little Teapot","If You're Happy And You Know It","In The Hall Of The Mountain King","Itsy Bitsy Spider",
        "Jack And Jill","Jingle Bells","Johnny Todd","Joy To The World","Kangaroo","Kill This Love","Kiss The Rain","L'abe Igi Orombo","Largo From The New World Symphony","Lavender's Blue",
        "Let It Go","Lilliburlero","Little Bo Peep","Little Brown Jug","Little Jack Horner","Little Miss Muffet","London Bridge Is Falling Down","London's Burning","Long Long Ago","Mary Had A Little Lamb",
        "Mary, Mary, Quite Contrary","Mattachins","Mean Streets At Midnight","Merrily We Roll Along","Mexican Hat Dance","Minuet","Monkeys","Moonlight Sonata","My Grandfather's Clock","O Christmas Tree",
        "O Holy Night","Ode To Joy","Oh Dear What Can the Matter Be","Oh Mama I Love The...","Old MacDonald Had A Farm","One Two Three Four Five","Oogway Ascends","Oranges And Lemons","Parkgate High","Pat A Cake",
        "Pen Pineapple Apple Pen","Pirates Of The Aegean","Polly Put The Kettle On","Pop Goes The Weasel","Rain Rain Go Away","Rainy Day","Reggae Masta","Ride A Cock Horse","Ring A Ring O' Roses","Rock A Bye Baby",
        "Row Row Row Your Boat","Rub A Dub Dub","Scarborough Fair","Scaring Cats","See Saw Margery Daw","Silent Night","Sing A Song Of Sixpence","Song From A Secret Garden","Stupid Monsters","Submarine Warfare",
        "Super Mario","Swing Low Sweet Chariot","Telephone","Ten Green Bottles","Ten In The Bed","Ten Little Indians","The Farmer's In His Den","The Final Countdown","The First Noel","The Godfather",
        "The Grand Old Duke Of York","The Moaner","The Muffin Man","The North Wind Doth Blow","The Postman","The Rock Island Line","The Skater's Waltz","The Skye Boat Song","The Sound Of Silence","The Swan From Carnival Of The...",
        "The Teddy Bears' Picnic","The Wheels On The Bus","There Was A Crooked Man","This Charming Snake","This Old Man","Three Blind Mice","Three Craws","Thumping Blues","Tom Tom The Piper's Son","Trumpet Call",
        "Tu Ca Nun Chiagne","Turkish March","Twinkle Twinkle Little Star","Waltzing Matilda","Waltz In A Minor - Chopin","Waves Of The Danube","We Wish You A Merry Christmas","Wedding March","Wee Willie Winkie","When Johnny Comes Marching Home",
        "When The Saints Go Marching In","William Tell Overture","Yankee Doodle","Yesterday","Young Person's Guide To The Orch...","Wonderful Tonight"
    };
    /**
     * Count of valid entries in song_name_search; it equals song_name.length until a search runs.
     */
    int song_name_search_length = 0;
    // Song
    int[][] song = new int[song_name.length][];
    // star
    int[] star = new int[song_name.length];
    /**
     * Most stars each song can award, computed by LoadSong. star holds the best stars earned so
     * far, loaded from and saved to SharedPreferences under the song title.
     */
    int[] star_back = new int[song_name.length];
    /**
     * Milliseconds the user has waited with red keys showing after song time caught up. HandCheck
     * adds it to the timing error and resets it.
     */
    int time_key_red_wait = 0;
    /**
     * Graded presses in the current hand-mode run. The result needs at least 12 per possible star
     * before any star is awarded.
     */
    int number_key_red_pass = 0;
    int number_key_red_fail = 0;
    /**
     * complete_star is the number of stars just earned, count_star how many the result popup has
     * revealed so far, and timer_show_star the ms since that popup opened.
     */
    int complete_star = 0;
    int count_star = 0;
    int timer_show_star = 0;
    /**
     * Image names for the falling particles of the result popup. SFall.id indexes this array and
     * -1 marks a free particle.
     */
    String[] image_fall = {"fl1","fl2","fl3","fl4","fl5"};
    static final int NUMBER_FALL = 24;
    /**
     * vx, vy and vangle are changes per ms, and percent is the drawing scale. All of them are set
     * at random when the result popup respawns a free slot.
     */
    class SFall {
        public float x;
        public float y;
        public float vx;
        public float vy;
        public int id;
        public float angle;
        public float vangle;
        public float percent;
    }
    SFall[] fall = new SFall[NUMBER_FALL];
    /**
     * A red key pressed late or skipped in hand mode. Layout 1 draws image st3 rising from the key
     * until time_out passes 1000 ms, when note goes back to 0.
     */
    class SStarFail {
        public int note;
        public int time_out;
    }
    SStarFail[] star_fail = new SStarFail[10];
    /**
     * Context passed to the constructor, used for SharedPreferences, resource lookup and starting
     * activities.
     */
    Context context;

    public MainStage(Context context_canvas, AttributeSet attributeSet){
        super(context_canvas, attributeSet);
        context = context_canvas;
        // 8 bits per RGBA channel and no depth or stencil buffer; the renderer disables depth
        // testing and draws in painter's order.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(new MyRenderer());
        // Frames are drawn only after requestRender, so every input handler and the timer's redraw
        // flag must call it for changes to appear.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // 4 vertices of 3 floats of 4 bytes each. GL reads client arrays from direct buffers in
        // native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 3);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        float[] vertex = new float[]{
            -0.5f, -0.5f, 0f, // bottom left
            0.5f, -0.5f, 0f, // bottom right
            -0.5f, 0.5f, 0f, // top left
            0.5f, 0.5f, 0f, // top right
        };
        vertexBuffer.put(vertex);
        // Rewind so glVertexPointer reads from the first vertex.
        vertexBuffer.position(0);

        // LoadSong must come first because InitValue clamps saved stars by star_back. TimerRun
        // starts ticking at once and reads the arrays that InitValue creates.
        LoadSong();
        InitValue();
        TimerRun();
    }

	void InitValue()
	{
		// SoundPool.Builder exists from API 21; older devices use the deprecated constructor with
		// the music stream. Both allow 8 streams.
		if (android.os.Build.VERSION.SDK_INT >= 21)
		{
			AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setAudioAttributes(audioAttributes).setMaxStreams(8);
			soundPool = builder.build();
		}
		else
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

		// Search data starts unfiltered: every title is copied in order, so
		// song_name_search_length equals the full count.
		song_name_abc_en = new String[song_name.length];
		song_name_search = new String[song_name.length];
		for (int i=0;i<song_name.length;i++)
		{
			song_name_abc_en[i] = song_name[i].toLowerCase();
			song_name_search[i] = song_name[i];
		}

		song_name_search_length= song_name.length;
		song_select = rand.nextInt(song_name.length);
		
		// Free every touch slot (id -9999) and clear the autoplay and practice keys.
		for (int i=0;i<10;i++)
		{
			touch[i] = new STouch();
			touch[i].id = -9999;
			key_press[i] = key_red[i] = 0;
		}
		for (int i=0;i<NUMBER_NOTE_FLY;i++)
			queue_note_fly[i] = new SNoteFly();
		for (int i=0;i<FALL_UP_LENGTH;i++)
			FallUp[i] = new SFallUp();
		for (int i=0;i<STAR_LENGTH;i++)
		{
			Star[i] = new SStar();
			// star_id is 0..3, size 1..24, x in [0, 1280) and y in [0, 320); onDrawFrame draws
			// each star 80 units lower.
			Star[i].star_id = rand.nextInt(4);
			Star[i].size = rand.nextInt(24) +1;
			Star[i].x = rand.nextFloat()*1280;
			Star[i].y = rand.nextFloat()*320;
		}

		// Saved star counts are clamped to 0..star_back, so a stored value larger than the song
		// now allows shows as the maximum.
		for (int i=0;i<song_name.length;i++)
		{
			star[i] = LoadValue(song_name[i]);			
			if (star[i] < 0) star[i] = 0;
			if (star[i] > star_back[i]) star[i] = star_back[i];
		}

		for (int i=0;i<NUMBER_FALL;i++)
		{
			fall[i] = new SFall();
			fall[i].id = -1;
		}
		for (int i=0;i<10;i++)
		{
			star_fail[i] = new SStarFail();
			star_fail[i].note = 0;
		}
		for (int i=0;i<image_name.length;i++)
		{
			// Textures receive only their drawable id here; the DrawImage helpers call load on
			// first use.
			image[i] = new Texture(getResources().getIdentifier(image_name[i], "drawable", context.getPackageName()));
			image_need_load[i] = true;
		}
		// Note 0 lies outside 1..60, so PlayNote requests the sample key lang; PlaySound registers
		// it and plays it once the load completes.
		PlayNote(0);
	}

	/**
	 * commit writes synchronously. The timer calls this only when a better star count is reached.
	 */
	void SaveValue(String key,int value)
	{
		SharedPreferences settings = context.getSharedPreferences(package_name, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	/**
	 * Missing keys read as 0, so songs never finished show no stars.
	 */
	int LoadValue(String key)
	{
		SharedPreferences settings = context.getSharedPreferences(package_name, 0);
		int k = settings.getInt(key, 0);
		return k;
	}

	/**
	 * Each song is a list of space-separated ints read in groups of three: a note number (0
	 * meaning no key), a time delta, and a third value that instruments 5 and 6 test for 1.
	 * star_back is derived from the raw deltas first; then zero deltas are shifted and the deltas
	 * are turned into cumulative times.
	 */
	void LoadSong()
	{
		// Scratch buffer reused for every song, with room for 10000 ints per song.
		int[]tmp = new int[10000];
		int li = -1;
		int number_note = 0;
		try (InputStream in = getResources().getAssets().open("s.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8")))
		{
			String mLine = reader.readLine();
			int i=0;
			number_note = 0;
			// a line starting with '/' begins a new song; other lines hold space-separated numbers
			while (mLine != null)
			{	
				if (mLine.charAt(0) != '/')
					while (true)
					{
						while (i<mLine.length() && mLine.charAt(i) == ' ') i++;
						// Collect one token. An empty token means the line is used up and ends the
						// inner loop.
						String tmp_s = "";
						while (i<mLine.length() && mLine.charAt(i) != ' ')
						{
							tmp_s += mLine.charAt(i);
							i++;
						}
						if (tmp_s.length() != 0)
						{
							// Integer.parseInt accepts a leading minus sign. A bad token throws,
							// and the outer catch ends reading for all remaining lines.
							tmp[number_note] = Integer.parseInt(tmp_s);
							number_note ++;
						}
						if (tmp_s.length() == 0) break;
					}
				else
				{
					// The first '/' line only opens song 0; each later one copies the collected
					// ints into the song it closes.
					if (li >= 0)
					{
						song[li] = new int[number_note];
						for (int k=0;k<number_note;k++)
							song[li][k] = tmp[k];
					}
					li ++;
					number_note = 0;
				}
				// i restarts at 0 for each line.
				mLine = reader.readLine();i=0;

			}
		}catch (Exception ignored){}

		// The last song has no closing '/' line, so it is stored after the loop.
		song[li] = new int[number_note];
		for (int k=0;k<number_note;k++)
			song[li][k] = tmp[k];

		// star_back counts triples from index 1 on whose raw time delta is non-zero, then divides
		// by 24 with truncation: 100 such triples give 4 stars and 23 give none. It must run
		// before the rewrite below, which makes nearly every time non-zero.
		int j1;
		for (int i1=0;i1<song_name.length;i1++)
		{
			star_back[i1] = 0;
			j1 = 1;
			while (j1 < song[i1].length /3)
			{
				if (song[i1][j1*3+1] != 0) star_back[i1] ++;
				j1 ++;
			}
			star_back[i1] /= 24;
		}
		// A triple with a zero delta takes the delta of the next triple that has one, and that
		// triple's delta becomes 0. Deltas 0,0,5,3 become 5,0,0,3, which the running sum below
		// turns into times 5,5,5,8 instead of 0,0,5,8.
		for (int i1=0;i1<song_name.length;i1++)
		{
			int l = 0;
			while (true)
			{
				if (song[i1][l*3+1] == 0)
				{
					int from = l*3+1;
					boolean found = false;
					while (true)
					{
						l ++;
						if (l<song[i1].length /3)
						{
							if (song[i1][l*3+1] != 0)
							{
								found = true;
								break;
							}
						}
						else break;
					}
					if (found)
					{
						song[i1][from] = song[i1][l*3+1];
						song[i1][l*3+1] = 0;
					}
				}
				l++;
				if (l>=song[i1].length /3) break;
			}
			// The running sum turns deltas into absolute times, with triple 0 as the base, so
			// equal times mark notes played together.
			boolean wholeNote = true;
			for (int j=1;j<song[i1].length /3;j++)
			{
				song[i1][j*3+1] += song[i1][(j-1)*3+1];
				// If no triple from index 1 on has third value 1, every third value there is set
				// to 1, so instruments 5 and 6 still find notes to play.
				if (song[i1][j*3+2] == 1) wholeNote = false;
			}
			if (wholeNote)
				for (int j=1;j<song[i1].length /3;j++)
					song[i1][j*3+2] = 1;
		}
	}
	/**
	 * Registers a sample under key, loading raw resource sfi asynchronously; when playNow is true
	 * the load listener plays it as soon as it is ready. Once MAX_NUMBER_SOUND keys exist, new
	 * keys are ignored and never sound.
	 */
	synchronized void AddSound(String key,String sfi,final boolean playNow)
	{
		try{
			if (number_sound < MAX_NUMBER_SOUND)
			{
				soundKey[number_sound] = key;
				soundPlayNow[number_sound] = playNow;
				// The listener belongs to the whole pool, so each load keeps its own playNow in
				// soundPlayNow. Status 0 means the load succeeded.
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						// Waits for AddSound to store the sample's id.
						synchronized (MainStage.this) {
							for (int i=0;i<number_sound;i++)
								if (soundPoolID[i] == sampleId && soundPlayNow[i] && status==0) last_sound_id = soundPool.play(sampleId, 1, 1, 1, 0, 1);
						}
					}
				});
				// load returns the sample id at once while decoding continues in the background.
				// number_sound grows only after the id is stored, under the same lock the listener
				// takes, so the listener's loop covers the new entry.
				soundPoolID[number_sound]=soundPool.load(getContext(),getResources().getIdentifier(sfi, "raw", package_name) , 1);
				number_sound ++;
			}
		}
		catch (Exception ex){}
	}
	/**
	 * Plays the sample stored under key at full volume, priority 1, no loop and normal rate. An
	 * unknown key is registered with playNow true, so its first request sounds only after loading
	 * finishes.
	 */
	synchronized void PlaySound(String key)
	{
		try{
			if (key == "") return;
			for (int i=0;i<number_sound;i++)
				if (key.equals(soundKey[i]))
				{
					last_sound_id = soundPool.play(soundPoolID[i], 1f, 1f, 1, 0, 1);
					return;
				}
			AddSound(key,key, true);
		}
		catch (Exception ex){}
	}
	/**
	 * Stops the stream recorded by the last play and forgets it. Only PlayNote calls this, for
	 * instruments 5 and 6.
	 */
	void StopLastSound()
	{
		try{
			if (last_sound_id != -9999)
			{
				soundPool.stop(last_sound_id);
				last_sound_id = -9999;
			}
		}
		catch (Exception ex){}
	}
	/**
	 * Sounds one note on a new thread, so the caller never waits on the sample lock or a load.
	 * Notes outside 1..60 play key lang, and layout 2 also queues the note for the staff. The
	 * sample key is n, op_instrument + 1 and the note name: instrument 0 and note 13 give n1do2.
	 */
	void PlayNote(final int note)
	{
		Thread t = new Thread (new Runnable ()
		{
			public void run ()
			{
				if (note < 1 || note > 60) PlaySound("lang");
				else
				{
					// The queue lock keeps two PlayNote threads from writing the same slot when
					// notes start together.
					if (op_keyboard == 2) synchronized (queue_note_fly)
					{
						queue_note_fly[queue_note_fly_in].note = note;
						queue_note_fly[queue_note_fly_in].x = 1130;
						// A note starts at x 1130 at its staff height; the timer moves it left 0.2
						// units per ms.
						queue_note_fly[queue_note_fly_in].y = NOTE_FLY_POS_Y[note-1];
						// Within 200 ms of the previous note, the new note keeps that note's
						// orientation and shifts 75 units: note 40 starts at y 192 and moves to
						// 117 when the previous note was upright. Otherwise notes 37 and up are
						// reversed and lower notes upright.
						if (last_note_fly_time > 0)
						{
							queue_note_fly[queue_note_fly_in].note_fly_reverse = last_note_fly_reverse;
							if (note >=37 && last_note_fly_reverse == false) queue_note_fly[queue_note_fly_in].y -= 75;
							else if (note <37 && last_note_fly_reverse == true) queue_note_fly[queue_note_fly_in].y += 75;
						}
						else if (note >=37) queue_note_fly[queue_note_fly_in].note_fly_reverse = last_note_fly_reverse = true;
						else queue_note_fly[queue_note_fly_in].note_fly_reverse = last_note_fly_reverse = false;
						last_note_fly_time = 200;
						// Advance the write index; if it meets the read index, the oldest note is
						// discarded, so the ring keeps at most 63 notes.
						queue_note_fly_in = (queue_note_fly_in + 1)%NUMBER_NOTE_FLY;
						if (queue_note_fly_in == queue_note_fly_out)
							queue_note_fly_out = (queue_note_fly_out + 1)%NUMBER_NOTE_FLY;
					}	
					// Instruments 5 and 6 cut the previously started stream before the new note
					// plays.
					if (op_instrument == 5 || op_instrument == 6) StopLastSound();
					PlaySound(String.format("n%d",op_instrument + 1) + note_name[note-1]);
				}
			}
		});
		t.start();
	}

	/**
	 * Preloads, without playing, the sample of every note the selected song uses with the current
	 * instrument, skipping keys already registered. It runs on an AsyncTask worker. A triple whose
	 * note is 0 indexes note_name at -1, and the catch skips that triple.
	 */
	void LoadNoteThisSong()
	{
		PlayNote(0);
		int k = song_select;
		boolean added;
		for (int i=1;i<song[k].length/3;i++)
		{
			try{
				String key = String.format("n%d",op_instrument + 1) + note_name[song[k][i*3]-1];
				added = true;
				for (int j=0;j<number_sound;j++)
					if (key.equals(soundKey[j])) {added = false;break;}
				if (added) AddSound(key,key,false);
			}
			catch (Exception ex){}
		}
	}
	/**
	 * Returns 1 if any occupied touch slot or autoplay slot holds the note, else 2 if it waits in
	 * key_red, else 0. Pressing wins over red, so a red key under a finger is drawn as pressed.
	 */
	int KeyStatus(int key)
	{
		for (int i=0;i<10;i++)
			if ((touch[i].id != -9999 && touch[i].key_press == key) || key_press[i] == key) return 1;
		for (int i=0;i<10;i++)
			if (key_red[i] == key) return 2;
		return 0;
	}
	/**
	 * Stops the ticks. Song time and animations freeze because elapsed time is only measured
	 * between ticks.
	 */
	void Pause()
	{
		try {

			if (countDownTimer != null)
				countDownTimer.cancel();
		}catch (Exception ignored){}
	}
	/**
	 * start restarts the countdown from its full length. The first tick then normally finds the
	 * remaining time above millisUntilFinishedLast, stores it and returns, so the pause is not
	 * counted as elapsed time.
	 */
	void Resume()
	{
		try {

			if (countDownTimer != null)
				countDownTimer.start();
		}catch (Exception ignored){}
	}
	/**
	 * Cancels the timer and releases every texture and the sound pool. An exception partway
	 * through skips the remaining steps.
	 */
	void Destroy()
	{
		try {
			if( countDownTimer != null) countDownTimer.cancel();
			for (int i=0;i<image_name.length;i++)
				image[i].destroy();
			soundPool.release();

		}catch (Exception ignored){}

	}
	/**
	 * Draws the named image at its own pixel size, with its top-left at (x, y) in 1280x720 design
	 * units scaled to the surface. The name is found by linear search over image_name, and the
	 * texture is loaded on its first draw since the last surface creation; a name not in the list
	 * draws nothing.
	 */
	void DrawImage2(GL10 gl, String image_name_j, float x, float y)
	{
		int image_id = 0;
		while (image_id < image_name.length)
		{
			if (image_name_j.equals(image_name[image_id]))
			{
				if (image_need_load[image_id])
				{
					image_need_load[image_id] = false;
					image[image_id].load(getContext());
				}
				image[image_id].prepare(gl,GL10.GL_CLAMP_TO_EDGE);
				image[image_id].draw(gl,x*screenScaleWidth, y*screenScaleHeight, image[image_id].getWidth() * screenScaleWidth,image[image_id].getHeight() * screenScaleHeight, 0);
			}
			image_id ++;
		}
	}
	/**
	 * Same as DrawImage2, with an angle passed through to draw; callers use 180 for the
	 * upside-down keyboard strip and reversed staff notes.
	 */
	void DrawImage2Angle(GL10 gl, String image_name_j, float x, float y, float angle)
	{
		int image_id = 0;
		while (image_id < image_name.length)
		{
			if (image_name_j.equals(image_name[image_id]))
			{
				if (image_need_load[image_id])
				{
					image_need_load[image_id] = false;
					image[image_id].load(getContext());
				}
				image[image_id].prepare(gl,GL10.GL_CLAMP_TO_EDGE);
				image[image_id].draw(gl,x*screenScaleWidth, y*screenScaleHeight, image[image_id].getWidth() * screenScaleWidth,image[image_id].getHeight() * screenScaleHeight, angle);
			}
			image_id ++;
		}
	}
	/**
	 * Centres the image on (x, y): a 60x40 image at (100, 100) has its top-left at (70, 80).
	 */
	void DrawImage2CenterXY(GL10 gl, String image_name_j, float x, float y)
	{
		int image_id = 0;
		while (image_id < image_name.length)
		{
			if (image_name_j.equals(image_name[image_id]))
			{
				if (image_need_load[image_id])
				{
					image_need_load[image_id] = false;
					image[image_id].load(getContext());
				}
				image[image_id].prepare(gl,GL10.GL_CLAMP_TO_EDGE);
				image[image_id].draw(gl,(x - image[image_id].getWidth() / 2) * screenScaleWidth, (y - image[image_id].getHeight() / 2) * screenScaleHeight, image[image_id].getWidth() * screenScaleWidth,image[image_id].getHeight() * screenScaleHeight, 0);
			}
			image_id ++;
		}
	}
	/**
	 * Offsets by half the full size but draws at percent of it, so scaling keeps the top-left
	 * where the full-size image would sit. A 100-wide image at x 500 with percent 0.5 spans 450 to
	 * 500.
	 */
	void DrawImage2CenterPercentAngle(GL10 gl, String image_name_j, float x, float y, float percent, float angle)
	{
		int image_id = 0;
		while (image_id < image_name.length)
		{
			if (image_name_j.equals(image_name[image_id]))
			{
				if (image_need_load[image_id])
				{
					image_need_load[image_id] = false;
					image[image_id].load(getContext());
				}
				image[image_id].prepare(gl,GL10.GL_CLAMP_TO_EDGE);

				image[image_id].draw(gl,(x - image[image_id].getWidth() / 2) * screenScaleWidth, (y - image[image_id].getHeight() / 2) * screenScaleHeight, image[image_id].getWidth() * screenScaleWidth * percent,image[image_id].getHeight() * screenScaleHeight *percent, angle);
			}
			image_id ++;
		}
	}

	/**
	 * Stretches the image to w by h design units from top-left (x, y); the keyboards use this to
	 * fit any key count.
	 */
	void DrawImage3(GL10 gl, String image_name_j, float x, float y, float w, float h)
	{
		int image_id = 0;
		while (image_id < image_name.length)
		{
			if (image_name_j.equals(image_name[image_id]))
			{
				if (image_need_load[image_id])
				{
					image_need_load[image_id] = false;
					image[image_id].load(getContext());
				}
				image[image_id].prepare(gl,GL10.GL_CLAMP_TO_EDGE);
				image[image_id].draw(gl,x*screenScaleWidth, y*screenScaleHeight, w*screenScaleWidth, h*screenScaleHeight, 0);
			}
			image_id ++;
		}
	}
	/**
	 * Centres a w by h rectangle on (x, y); background stars and fail markers use it.
	 */
	void DrawImage3CenterXYAngle(GL10 gl, String image_name_j, float x, float y, float w, float h, float angle)
	{
		int image_id = 0;
		while (image_id < image_name.length)
		{
			if (image_name_j.equals(image_name[image_id]))
			{
				if (image_need_load[image_id])
				{
					image_need_load[image_id] = false;
					image[image_id].load(getContext());
				}
				image[image_id].prepare(gl,GL10.GL_CLAMP_TO_EDGE);
				image[image_id].draw(gl,(x-w/2)*screenScaleWidth, (y-h/2)*screenScaleHeight, w*screenScaleWidth, h*screenScaleHeight, angle);
			}
			image_id ++;
		}
	}
	/**
	 * Stretched draw with rotation; layout 4 uses it with 180 for its upper keyboard.
	 */
	void DrawImage3Angle(GL10 gl, String image_name_j, float x, float y, float w, float h, float angle)
	{
		int image_id = 0;
		while (image_id < image_name.length)
		{
			if (image_name_j.equals(image_name[image_id]))
			{
				if (image_need_load[image_id])
				{
					image_need_load[image_id] = false;
					image[image_id].load(getContext());
				}
				image[image_id].prepare(gl,GL10.GL_CLAMP_TO_EDGE);
				image[image_id].draw(gl,x*screenScaleWidth, y*screenScaleHeight, w*screenScaleWidth, h*screenScaleHeight, angle);
			}
			image_id ++;
		}
	}
	/**
	 * Draws text onto the bitmap with its baseline at (x, y), anchored per align. Right-aligned
	 * text uses the normal weight of the family named Arial, and other alignments use bold.
	 * Callers erase the bitmap first when they want a fresh image.
	 */
	void DrawStringToBitmap(Bitmap bm,String str,Paint.Align align,int text_size, int c,float x,float y){
		Canvas canvas = new Canvas(bm);
		
		// New paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (align == Paint.Align.RIGHT)
			paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		else 
			paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
		paint.setTextSize(text_size);
		paint.setColor(c);
		paint.setTextAlign(align);

		canvas.drawText(str, x, y,paint);
	}

	/**
	 * Runs LoadNoteThisSong off the UI thread each time a song starts. It reports no progress and
	 * its result is unused.
	 */
	class ThreadLoadNoteThisSong extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); // chay ham nay
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
	  		LoadNoteThisSong();
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress); // chay ham nay
		}
	}

    /**
     * Draws a bitmap at its own size with top-left (x, y) in design units. It uploads the bitmap
     * to a new texture, draws the shared unit quad through it and deletes the texture, so every
     * call pays a full upload.
     */
    void DrawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {
		ByteBuffer textureBuffer = ByteBuffer.allocateDirect(4*8);
		textureBuffer.order(ByteOrder.nativeOrder());
		 
		FloatBuffer textureCoords = textureBuffer.asFloatBuffer();
		// The vertex labelled bottom left lies at the top of the screen because the projection
		// runs y downward, so texture row 0, the bitmap's top row, lands on top.
		float textureCoordinates[] = {
		        0.0f, 0.0f,
		        1.0f, 0.0f,
		        0.0f, 1.0f,
		        1.0f, 1.0f
		    };
		textureCoords.put(textureCoordinates);
		textureCoords.position(0);
		
		int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
        // Upload the bitmap into level 0 of the bound texture.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // Clamp wrapping replaces the repeat mode set above, so edge texels do not bleed across
        // the quad's border.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
        
        gl.glPushMatrix();
        // The quad is centred on the origin, so translate to the rectangle's centre. A 460x45
        // bitmap at (636, 16) centres at (866, 38), the half height being truncated by integer
        // division, before scaling by the surface factor.
        gl.glTranslatef((x+bitmap.getWidth()/2)*screenScaleWidth, (y+bitmap.getHeight()/2)*screenScaleHeight, 0);
        gl.glRotatef(0, 0, 0, 1);  // rotate 0.
        // Scale the unit quad to the bitmap's size in screen pixels.
        gl.glScalef(bitmap.getWidth()*screenScaleWidth, bitmap.getHeight()*screenScaleHeight, 0);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        
        // Deleting right after the draw keeps textures from piling up, one per call.
        GLES10.glDeleteTextures(1, textures, 0);
	}

	// ham nay ve top va cong cu
	void DrawTop(GL10 gl, float top) {  
		// Draws the top bar at vertical offset top (320 in layout 4): image t, then bs and, in
		// hand mode, bh while a song plays, then a dg progress bar 480 units wide at full. It ends
		// with either the current title or, once 10 s have passed with no song playing, image bsl.
		DrawImage2(gl, "t", 0, top);
		
		if (isPlayingSong) {
			DrawImage2(gl, "bs", 1116, 4+top);
			if (hand) DrawImage2(gl, "bh", 1198, 4+top);
		}

		// Bar width is elapsed over total times 480: 3000 of 12000 ms gives 120. A zero length
		// draws the full bar instead of dividing by zero.
		if (isPlayingSong && song_time_length != 0) {
			DrawImage3(gl, "dg", 626, 4+top, song_time_current * 480 / song_time_length, 72);
		} else {
			DrawImage3(gl, "dg", 626, 4+top, 480, 72);
		}
		
		//----------------- Ten bai hat  -------------------
		if (song_name_time_out < 10000) {
			// The title bitmap is redrawn only when a new song is chosen, not every frame.
			if (refresh_bitmap_song_name_top) {
				refresh_bitmap_song_name_top = false;
				bitmap_song_name_top.eraseColor(Color.TRANSPARENT);  // xoa anh
				
				// Shortening: the title is cut before a '(' or '-' found after position 0,
				// dropping the character before it too, and then capped at 28 characters plus an
				// ellipsis. 'Waltz In A Minor - Chopin' becomes 'Waltz In A Minor'.
				if (this.song_select < this.song_name.length) {
					String s = this.song_name[this.song_select];
					int i = s.indexOf('(');
					if (i > 0) s = s.substring(0, i - 1);
					i = s.indexOf('-');
					if (i > 0) s = s.substring(0, i - 1);
					if (s.length() > 28) s = s.substring(0,28) + "...";
					DrawStringToBitmap(bitmap_song_name_top, s, Paint.Align.CENTER, 32, Color.rgb(128,128,128), 230, 34);
				}
			}
			
	        DrawBitmap(gl, bitmap_song_name_top, 636, 16+top);
		} else {
			DrawImage2(gl, "bsl", 1049, 22+top);
		}
	}
	
	/**
	 * Handles one back step and returns false when it used it. The text keyboard closes first,
	 * then any popup, then a playing song stops; only when none of these applies does it return
	 * true.
	 */
	public boolean onBackPressed() {
		if (popup_keyboard_input) {
			popup_keyboard_input = false;
			requestRender();
			return false;
		}
		
		if (popup != 0) {
			popup = 0;
			requestRender();
			return false;
		}
		
		// Stopping here leaves song time and song_index_red as they are; ButtonPlayStop and
		// ButtonHand reset them on the next start.
		if (isPlayingSong) {
			isPlayingSong = false;

			hand = false;
			
			for (int j = 0; j < 10; j++) {
				key_press[j] = 0;
				key_red[j] = 0;
			}
			requestRender();
			return false;
		}
		
		return true;  // thoat khoi man hinh
	}
	
	/**
	 * Maps a tap on the overview strip to a keyboard position so the visible window centres on the
	 * finger. The strip spans x 220 to 1060 at 24 units per white key: x 640 with 14 keys gives
	 * 420 / 24 - 7 = 10.5, truncated to 10. Results are clamped to 0..35 - op_number_of_keys.
	 */
	int TouchScroll(float x) {
		int i = (int) ((x - 220) / 24 - op_number_of_keys/2);
		if (i < 0) i = 0;
		if (i + op_number_of_keys > 35) i = 35 - op_number_of_keys;
		return i;
	}
	
	/**
	 * Starts a rising bar for a key press, only in layout 1 with no song playing. y2 at 410 keeps
	 * the bottom below the 400 edge until the key is released.
	 */
	void AddFallUp(int note) {
		if (isPlayingSong || op_keyboard != 1) return;
		
		this.FallUp[this.fall_up_start].note = note;
		this.FallUp[this.fall_up_start].y1 = 400;
		this.FallUp[this.fall_up_start].y2 = 410;  // dua bottom ra ngoai
		this.FallUp[this.fall_up_start].key_up = false;
		
		this.fall_up_start = (this.fall_up_start+1) % FALL_UP_LENGTH;
		if (this.fall_up_start == this.fall_up_end)
			this.fall_up_end = (this.fall_up_end+1) % FALL_UP_LENGTH;
	}
	
	/**
	 * Turns a design-unit touch into a note on a keyboard scrolled to slot scroll. Above top, the
	 * lower edge of the black keys, x is shifted half a key right so the boundary between white
	 * keys i-1 and i maps to key_black[i]: with 14 keys, x 100 gives (100 + 45.7) / 91.4 = 1, and
	 * key_black[1] is note 2 at scroll 0. A zero there, or a touch below top, falls through to the
	 * white key under x. A note plays only when it changes.
	 */
	void TouchKey(float x, float y, int scroll, float top, int index_of_touch) { 
		// tinh toa do phim mau den bieu dien tren 1280x640  area: 0,140-1280,640
		if (y < top) {
			int i = (int)((x + 640.0f/this.op_number_of_keys) / (1280.0f/this.op_number_of_keys)) + scroll;
			if (i >= 0 && i < key_black.length && key_black[i] != 0) {
				if (touch[index_of_touch].key_press != key_black[i]) {
					// Storing the note in the slot lets KeyStatus light the key, and lets
					// AddFallUp's bar keep growing until release.
					touch[index_of_touch].key_press = key_black[i];
					PlayNote(touch[index_of_touch].key_press);

					AddFallUp(touch[index_of_touch].key_press);
				}
				return;
			}
		}
		// White key under x: with 14 keys, x 300 at scroll 10 gives slot 3 + 10 = 13, which is
		// note 24.
		int i = (int)(x / (1280.0f/this.op_number_of_keys)) + scroll;
		if (i >= 0 && i < this.key_white.length) {
			if (touch[index_of_touch].key_press != this.key_white[i]) {
				touch[index_of_touch].key_press = this.key_white[i];
				PlayNote(touch[index_of_touch].key_press);

				AddFallUp(touch[index_of_touch].key_press);
			}
		}
	}
	
	/**
	 * Mirror of TouchKey for the upside-down keyboard. The caller flips x, black keys lie below
	 * top instead of above, and no rising bar is added.
	 */
	void TouchKeyNguoc(float x, float y, int scroll, float top, int index_of_touch) { 
		if (y > top) {  // tinh toa do phim mau den bieu dien tren 1280x640  area: 0,140-1280,640
			int i = (int)((x + 640.0f/this.op_number_of_keys) / (1280.0f/this.op_number_of_keys)) + scroll;
			if (i >= 0 && i < key_black.length && key_black[i] != 0) {
				if (touch[index_of_touch].key_press != key_black[i]) {
					touch[index_of_touch].key_press = key_black[i];
					PlayNote(touch[index_of_touch].key_press);
				}
				return;
			}
		}
		int i = (int)(x / (1280.0f/this.op_number_of_keys)) + scroll;
		if (i >= 0 && i < this.key_white.length) {
			if (touch[index_of_touch].key_press != this.key_white[i]) {
				touch[index_of_touch].key_press = this.key_white[i];
				PlayNote(touch[index_of_touch].key_press);
			}
		}
	}
	
	/**
	 * Toggles autoplay of the selected song from time 0 and leaves hand mode; starting also
	 * preloads the song's samples in the background.
	 */
	void ButtonPlayStop() {
		for (int j = 0; j < 10; j++) {
			key_press[j] = 0;
			key_red[j] = 0;  // xoa cac note mau do
		}
		song_time_current = 0;
		song_time_played = 0;
		// The second-to-last int is the time of the last triple.
		song_time_length = this.song[this.song_select][this.song[this.song_select].length - 2];
		isPlayingSong = !isPlayingSong;

		hand = false;
		if (isPlayingSong) {
			new ThreadLoadNoteThisSong().execute();
		}
	}
	/**
	 * Toggles hand mode. Turning it on clears the scores, starts the song from 0 if none is
	 * playing, then points song_index_red at the first triple later than song_time_played and
	 * fills key_red from there. If autoplay was running, practice continues from its current
	 * position.
	 */
	void ButtonHand() {
		this.hand = !this.hand;
		
		for (int j = 0; j < 10; j++) {
			key_press[j] = 0;
			key_red[j] = 0;
			star_fail[j].note = 0;
		}
		
		if (this.hand) {
			number_key_red_pass = 0;
			number_key_red_fail = 0;
			
			if (!isPlayingSong) {
				song_time_current = 0;
				song_time_played = 0;  // tu dong gan cho cac note mau do ve 0
				
				song_time_length = this.song[this.song_select][this.song[this.song_select].length - 2];
				isPlayingSong = true;

				new ThreadLoadNoteThisSong().execute();
			}
			
			// Skips every triple whose time is at or before song_time_played, so the first red
			// group is the next one still ahead.
			song_index_red = 0;
			while (song_index_red < this.song[this.song_select].length / 3
					&& this.song[this.song_select][song_index_red*3 + 1] <= song_time_played)
				song_index_red++;
			CaculateKeyRed();
		}
	}
	
	// tu vi tri song_index_red thuc hien tinh toan nhung key_red
	void CaculateKeyRed() {
		// Scans groups of triples that share one time, starting at song_index_red, and stops after
		// the first group that yields a red key, leaving song_index_red at the next group's first
		// triple. Groups with no usable note are passed over, and song_time_played moves to their
		// time. With times 1000, 1000, 1500 and notes 13, 17, 20, key_red gets 13 and 17 and the
		// scan stops at the 1500 triple.
		int i;
		boolean flag = false;
		int k = -9999;         // thoi gian cua nhom note hien tai
		int max_note = -9999;  // note cao nhat cho op_instrument 5, 6
		while (song_index_red < this.song[this.song_select].length / 3) {
			if (k == -9999) 
				k = this.song[this.song_select][song_index_red*3 + 1];
			if (this.song[this.song_select][song_index_red*3 + 1] == k) {
				if (this.song[this.song_select][song_index_red*3] != 0) {
					if (op_instrument != 5 && op_instrument != 6) {
						// Each red note takes the first empty slot of the ten; once all are full,
						// further notes of the group are not shown.
						for (i = 0; i < 10; i++)
							if (key_red[i] == 0) {
								key_red[i] = this.song[this.song_select][song_index_red*3];
								flag = true;
								break;
							}
					} else {
						if (max_note < this.song[this.song_select][song_index_red*3]
								&& this.song[this.song_select][song_index_red*3+2] == 1) {
							max_note = this.song[this.song_select][song_index_red*3];
							flag = true;
						}
					}
				}
				song_index_red++;
			} else {
				// k changes only at a group boundary. The scan stops if this group produced reds;
				// otherwise it records the finished group's time and starts a new group at the
				// current triple.
				if (flag) break;
				song_time_played = this.song[this.song_select][(song_index_red-1)*3 + 1];
				k = -9999;
			}
		}
		
		// For instruments 5 and 6, only the highest note whose third value is 1 is chosen, and it
		// is placed after the scan. If none is found, song_time_played moves to the last scanned
		// triple.
		if (op_instrument == 5 || op_instrument == 6) {
			if (max_note != -9999) {
				for (i = 0; i < 10; i++)
					if (key_red[i] == 0) {
						key_red[i] = max_note;
						break;
					}
			} else {
				song_time_played = this.song[this.song_select][(song_index_red-1)*3 + 1];
			}
		}
	}
	
	// song_time_played thay doi se dan den thay doi phim mau do
	void HandCheck(int note) {
		// Grades a key press in hand mode. Note 0, presses within 100 ms of the last accepted one,
		// and notes not in key_red are ignored. A matching press clears every red key and plays
		// the rest from low to high to complete the chord. It then scores the press, advances
		// song_time_played and asks CaculateKeyRed for the next group.
		if (!hand || note == 0 || hand_last_time < 100) return; // th nay group time chua cho phep
		
		// thu nhung nut ma dang co tren man hinh
		int i,j;
		boolean flag = false;
		for (i = 0; i < 10; i++) {
			if (note == key_red[i]) {
				flag = true;
				key_red[i] = 0;
				break;
			}
		}
		if (flag) {
			int[] MyKey = new int[10];
			int SizeMk = 0;
			
			// gom nhung phim mau do con lai va xoa chung
			for (i = 0; i < 10; i++) {
				// The pressed key was cleared above, so at most nine reds remain and MyKey keeps
				// room for the pressed note added on a fail.
				if (key_red[i] != 0) {
					if (SizeMk < 10) {
						MyKey[SizeMk] = key_red[i];
						SizeMk++;
					}
					key_red[i] = 0;
				}
			}

			if (SizeMk > 0) {
				// dua nhung keyred phim nho len truoc de hat sau
				for (i = 0; i < SizeMk-1; i++)
					for (j = i + 1; j < SizeMk; j++)
						if (MyKey[i] > MyKey[j]) {
							int p = MyKey[j];
							MyKey[j] = MyKey[i];
							MyKey[i] = p;
						}
				for (i = 0; i < SizeMk; i++)
					PlayNote(MyKey[i]);
			}

			// The press passes when it is the run's first graded press or the timing error is
			// under 200 ms. The error is song_time_current - song_time_played + time_key_red_wait:
			// 2000, 2100 and 0 give -100, a pass; 2000, 1700 and 150 give 450, a fail.
			if (number_key_red_pass == 0 || Math.abs(song_time_current - song_time_played + time_key_red_wait) < 200) {
				number_key_red_pass++;
			} else {
				// On a fail, the pressed note and the chord notes just played are marked in
				// star_fail. An existing mark for the same note is restarted, otherwise a free
				// mark is taken; if no mark is free, the note goes unmarked.
				number_key_red_fail++;
				
				// dua note vua hat vao MyKey de danh dau sai
				MyKey[SizeMk] = note;
				SizeMk++;

				for (i = 0; i < SizeMk; i++) {
					flag = false;
					// kiem tra xem o trong MyKey co note nay chua
					for (j = 0; j < 10; j++) {
						if (MyKey[i] == star_fail[j].note) {
							flag = true;
							star_fail[j].time_out = 0;
							break;
						}
					}
					if (!flag) {
						for (j = 0; j < 10; j++) {
							if (star_fail[j].note == 0) {
								star_fail[j].time_out = 0;
								star_fail[j].note = MyKey[i];
								break;
							}
						}
					}
				}
			}

			// song_index_red - 1 is the last triple of the group just cleared, so its time becomes
			// the new song_time_played.
			song_time_played = this.song[this.song_select][(song_index_red-1)*3 + 1];

			CaculateKeyRed();
			
			// Restart the 100 ms gate and the wait time for the next group.
			hand_last_time = 0;
			time_key_red_wait = 0;
		}
	}
	
	/**
	 * Shows one key fewer, down to 10. In layouts 3 and 4 the lower keyboard shifts right one key
	 * so its right edge stays put: position 21 with 14 keys becomes 22 with 13, both ending at 35.
	 */
	void NumberKeyDec() {
		if (this.op_number_of_keys > 10) {
			this.op_number_of_keys--;
			
			if (this.op_keyboard == 3 || this.op_keyboard == 4) 
				this.keyboard1_pos++;
		}
	}
	
	/**
	 * Shows one key more, up to 35. In layouts 3 and 4 the lower keyboard first shifts left to
	 * keep its right edge. Then either keyboard steps left if it would run past the 35th key: in
	 * layout 0, position 21 with 14 keys becomes position 20 with 15 keys.
	 */
	void NumberKeyInc() {
		if (this.op_number_of_keys < 35) {
			this.op_number_of_keys++;
			
			if (this.op_keyboard == 3 || this.op_keyboard == 4) {
				if (this.keyboard1_pos > 0) this.keyboard1_pos--;
			}
			if (this.keyboard1_pos + op_number_of_keys > 35) this.keyboard1_pos--;
			if (this.keyboard2_pos + op_number_of_keys > 35) this.keyboard2_pos--;
		}
	}
	
	/**
	 * Exact, case-sensitive title lookup that returns the first match's index or -1. The list
	 * popup uses it to map a filtered entry back to song.
	 */
	int GetSongIndex(String name) {
		for (int j = 0; j < this.song_name.length; j++) {
			if (name.equals(this.song_name[j])) {
				return j;
			}
		}
		return -1;
	}
	
	/**
	 * Rebuilds song_name_search with every title containing the query, ignoring case and keeping
	 * song_name order, which the list popup's star lookup relies on. It returns the list to page 0
	 * and marks both text bitmaps for redraw.
	 */
	void SearchSongUpdate() {
    	String s0 = keyboard_input_text.toLowerCase();
		this.song_name_search_length = 0;
		for (int i = 0; i < song_name.length; i++) {
			// contains is true for every title when the query is empty, so clearing the text
			// restores the full list.
			if (song_name_abc_en[i].contains(s0)) {
				song_name_search[song_name_search_length] = song_name[i];
				song_name_search_length++;
			}
		}
		
		song_page_all = 0;
		refresh_bitmap_song_list = true;
		refresh_bitmap_search = true;
	}
	
	/**
	 * Applies one text keyboard code: 0 to 38 append a character (upper case in states 0 and 2),
	 * 39 cycles the shift state, 40 deletes the last character, and 41 closes the keyboard. In
	 * state 0 every code except 39 returns to state 1, so only one capital is typed. Each edit
	 * that changes the text reruns the search.
	 */
	void KeyboardInput(int key) {
		switch (keyboard_input_status) {
		case 0:
			switch (key) {
			case 41:
				keyboard_input_status = 1;
				popup_keyboard_input = false;
				break;
			case 40:
				if (keyboard_input_text.length() > 0) {
					keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length() - 1);
					SearchSongUpdate();
				}
				keyboard_input_status = 1;
				break;
			// A second shift from the one-shot state locks upper case.
			case 39:
				keyboard_input_status = 2;
				break;
			default:
				if (key >= 0 && key < 39 && keyboard_input_text.length() < 64) {
					keyboard_input_text += STRING_UPPER.charAt(key);
					SearchSongUpdate();
				}
				keyboard_input_status = 1;
				break;
			}
			break;
		case 1:
			switch (key) {
			case 41:
				popup_keyboard_input = false;
				break;
			case 40:
				if (keyboard_input_text.length() > 0) {
					keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length() - 1);
					SearchSongUpdate();
				}
				break;
			case 39:
				keyboard_input_status = 0;
				break;
			default:
				if (key >= 0 && key < 39 && keyboard_input_text.length() < 64) {
					keyboard_input_text += STRING_LOWER.charAt(key);
					SearchSongUpdate();
				}
				break;
			}
			break;
		case 2:
			switch (key) {
			case 41:
				popup_keyboard_input = false;
				break;
			case 40:
				if (keyboard_input_text.length() > 0) {
					keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length() - 1);
					SearchSongUpdate();
				}
				break;
			case 39:
				keyboard_input_status = 1;
				break;
			default:
				if (key >= 0 && key < 39 && keyboard_input_text.length() < 64) {
					keyboard_input_text += STRING_UPPER.charAt(key);
					SearchSongUpdate();
				}
				break;
			}
			break;
		}
		requestRender();
	}

    /**
     * Converts each pointer to 1280x720 design units and routes down, move and up events.
     * Returning true keeps this view receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Down and up pass only the pointer that changed; a move event carries every
                // pointer, so all of them are passed.
                OnAllPressed(pointerId, event.getX(pointerIndex) / screenScaleWidth, event.getY(pointerIndex) / screenScaleHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int size = event.getPointerCount(), i = 0; i < size; i++) {
                    OnAllMoved(event.getPointerId(i), event.getX(i) / screenScaleWidth, event.getY(i) / screenScaleHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                OnAllReleased(pointerId, event.getX(pointerIndex) / screenScaleWidth, event.getY(pointerIndex) / screenScaleHeight);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture for every pointer it still carries.
                for (int size = event.getPointerCount(), i = 0; i < size; i++) {
                    OnAllReleased(event.getPointerId(i), event.getX(i) / screenScaleWidth, event.getY(i) / screenScaleHeight);
                }
                break;
        }
        return true;
    }

    /**
     * Claims a free touch slot for the pointer, then acts on the first region hit. A key of the
     * open text keyboard is only highlighted, and an open popup swallows the press. Otherwise, per
     * layout, the overview strip scrolls a keyboard or a key is sounded and checked with
     * HandCheck.
     */
    void OnAllPressed(int ID, float x_press, float y_press) {
        // take the first free touch slot (id == -9999)
        int pos = -1;
        for (int i = 0; i <10; i++) {
            if (touch[i].id == -9999) {
                pos = i;
                touch[pos].id = ID;
                touch[pos].x_press = x_press;
                touch[pos].y_press = y_press;
                touch[pos].time_from_move = 0;
                touch[pos].key_press = 0;
                break;
            }
        }
        // All ten slots are busy: the press is dropped and no key sounds.
        if (pos == -1) {
            return;
        }

        // on-screen text keyboard: five rows of keys starting at y = 400
        if(popup_keyboard_input && y_press>=400f && y_press<720f){
            if (y_press < 400f + 58f){
                if (x_press>=140f && x_press<240f){
                    keyboard_input_key_select = 0;
                    requestRender();
                    return;
                }
                if (x_press>=240f && x_press<340f){
                    keyboard_input_key_select = 1;
                    requestRender();
                    return;
                }
                if (x_press>=340f && x_press<440f){
                    keyboard_input_key_select = 2;
                    requestRender();
                    return;
                }
                if (x_press>=440f && x_press<540f){
                    keyboard_input_key_select = 3;
                    requestRender();
                    return;
                }
                if (x_press>=540f && x_press<640f){
                    keyboard_input_key_select = 4;
                    requestRender();
                    return;
                }
                if (x_press>=640f && x_press<740f){
                    keyboard_input_key_select = 5;
                    requestRender();
                    return;
                }
                if (x_press>=740f && x_press<840f){
                    keyboard_input_key_select = 6;
                    requestRender();
                    return;
                }
                if (x_press>=840f && x_press<940f){
                    keyboard_input_key_select = 7;
                    requestRender();
                    return;
                }
                if (x_press>=940f && x_press<1040f){
                    keyboard_input_key_select = 8;
                    requestRender();
                    return;
                }
                if (x_press>=1040f && x_press<1140f){
                    keyboard_input_key_select = 9;
                    requestRender();
                    return;
                }
            }
            else if (y_press < 400f + 122f){
                if (x_press>=140f && x_press<240f){
                    keyboard_input_key_select = 10;
                    requestRender();
                    return;
                }
                if (x_press>=240f && x_press<340f){
                    keyboard_input_key_select = 11;
                    requestRender();
                    return;
                }
                if (x_press>=340f && x_press<440f){
                    keyboard_input_key_select = 12;
                    requestRender();
                    return;
                }
                if (x_press>=440f && x_press<540f){
                    keyboard_input_key_select = 13;
                    requestRender();
                    return;
                }
                if (x_press>=540f && x_press<640f){
                    keyboard_input_key_select = 14;
                    requestRender();
                    return;
                }
                if (x_press>=640f && x_press<740f){
                    keyboard_input_key_select = 15;
                    requestRender();
                    return;
                }
                if (x_press>=740f && x_press<840f){
                    keyboard_input_key_select = 16;
                    requestRender();
                    return;
                }
                if (x_press>=840f && x_press<940f){
                    keyboard_input_key_select = 17;
                    requestRender();
                    return;
                }
                if (x_press>=940f && x_press<1040f){
                    keyboard_input_key_select = 18;
                    requestRender();
                    return;
                }
                if (x_press>=1040f && x_press<1140f){
                    keyboard_input_key_select = 19;
                    requestRender();
                    return;
                }
            }
            else if (y_press < 400f + 186f){
                if (x_press>=190f && x_press<290f){
                    keyboard_input_key_select = 20;
                    requestRender();
                    return;
                }
                if (x_press>=290f && x_press<390f){
                    keyboard_input_key_select = 21;
                    requestRender();
                    return;
                }
                if (x_press>=390f && x_press<490f){
                    keyboard_input_key_select = 22;
                    requestRender();
                    return;
                }
                if (x_press>=490f && x_press<590f){
                    keyboard_input_key_select = 23;
                    requestRender();
                    return;
                }
                if (x_press>=590f && x_press<690f){
                    keyboard_input_key_select = 24;
                    requestRender();
                    return;
                }
                if (x_press>=690f && x_press<790f){
                    keyboard_input_key_select = 25;
                    requestRender();
                    return;
                }
                if (x_press>=790f && x_press<890f){
                    keyboard_input_key_select = 26;
                    requestRender();
                    return;
                }
                if (x_press>=890f && x_press<990f){
                    keyboard_input_key_select = 27;
                    requestRender();
                    return;
                }
                if (x_press>=990f && x_press<1090f){
                    keyboard_input_key_select = 28;
                    requestRender();
                    return;
                }
            }
            else if (y_press < 400f + 250f){
                // Codes 39 and 40 sit at the ends of this row in 150-unit keys.
                if (x_press>=140f && x_press<290f){
                    keyboard_input_key_select = 39;
                    requestRender();
                    return;
                }
                if (x_press>=290f && x_press<390f){
                    keyboard_input_key_select = 29;
                    requestRender();
                    return;
                }
                if (x_press>=390f && x_press<490f){
                    keyboard_input_key_select = 30;
                    requestRender();
                    return;
                }
                if (x_press>=490f && x_press<590f){
                    keyboard_input_key_select = 31;
                    requestRender();
                    return;
                }
                if (x_press>=590f && x_press<690f){
                    keyboard_input_key_select = 32;
                    requestRender();
                    return;
                }
                if (x_press>=690f && x_press<790f){
                    keyboard_input_key_select = 33;
                    requestRender();
                    return;
                }
                if (x_press>=790f && x_press<890f){
                    keyboard_input_key_select = 34;
                    requestRender();
                    return;
                }
                if (x_press>=890f && x_press<990f){
                    keyboard_input_key_select = 35;
                    requestRender();
                    return;
                }
                if (x_press>=990f && x_press<1140f){
                    keyboard_input_key_select = 40;
                    requestRender();
                    return;
                }
            }
            else{
                // Bottom row: comma, a 500-unit space bar, period and the close key.
                if (x_press>=290f && x_press<390f){
                    keyboard_input_key_select = 37;
                    requestRender();
                    return;
                }
                if (x_press>=390f && x_press<890f){
                    keyboard_input_key_select = 36;
                    requestRender();
                    return;
                }
                if (x_press>=890f && x_press<990f){
                    keyboard_input_key_select = 38;
                    requestRender();
                    return;
                }
                if (x_press>=990f && x_press<1140f){
                    keyboard_input_key_select = 41;
                    requestRender();
                    return;
                }
            }
            // A press in the keyboard band that misses every key does nothing more.
            return;
        }

        // Popups act only on release, so a press under one plays no note.
        if (popup != 0){
            return;
        }
        // Each layout checks its scroll strips before its keys. HandCheck receives 0 when the
        // press missed every key, and it ignores that.
        switch (op_keyboard) {
            case 0:
                // Layout 0: strip at 80-160, and one keyboard from 160 to 720 whose black keys
                // reach 480.
                if (touch[pos].y_press>=80f && touch[pos].y_press<160f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=160f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) {
                    TouchKey(x_press, y_press, keyboard1_pos, 480f, pos);
                    HandCheck(touch[pos].key_press);
                    requestRender();
                    return;
                }
                break;
            case 3:
                // Layout 3: the upper keyboard's strip is at 80-160 and its keys at 160-400, with
                // black keys down to 280. The lower keyboard's strip is at 400-480 and its keys at
                // 480-720, with black keys down to 600.
                if (touch[pos].y_press>=80f && touch[pos].y_press<160f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 2
                    keyboard2_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=400f && touch[pos].y_press<480f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=160f && touch[pos].y_press<400f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 2
                    TouchKey(x_press, y_press, keyboard2_pos, 280f, pos);
                    HandCheck(touch[pos].key_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=480f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 1
                    TouchKey(x_press, y_press, keyboard1_pos, 600f, pos);
                    HandCheck(touch[pos].key_press);
                    requestRender();
                    return;
                }
                break;
            case 1:
            case 2:
                // Layouts 1 and 2 share one keyboard at the bottom: strip at 400-480 and keys at
                // 480-720.
                if (touch[pos].y_press>=400f && touch[pos].y_press<480f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=480f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 1
                    TouchKey(x_press, y_press, keyboard1_pos, 600f, pos);
                    HandCheck(touch[pos].key_press);
                    requestRender();
                    return;
                }
                break;
            case 4: // keyboard 2 is drawn mirrored at the top
                if (touch[pos].y_press>=240f && touch[pos].y_press<320f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 2
                    // x is flipped before mapping, so a tap at x 1000 scrolls as if 280 had been
                    // tapped.
                    keyboard2_pos = TouchScroll(1280f - x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=400f && touch[pos].y_press<480f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=0f && touch[pos].y_press<240f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 2
                    // Its keys fill 0-240, and the black part lies below 120, which TouchKeyNguoc
                    // tests as y > top.
                    TouchKeyNguoc(1280f - x_press, y_press, keyboard2_pos, 120f, pos);
                    HandCheck(touch[pos].key_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=480f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 1
                    TouchKey(x_press, y_press, keyboard1_pos, 600f, pos);
                    HandCheck(touch[pos].key_press);
                    requestRender();
                    return;
                }
                break;
        }
    }

    /**
     * Updates a finger's key while it drags. It refreshes the slot's idle time, ignores fingers
     * that began on the text keyboard or under a popup, and lets strip drags keep scrolling. It
     * never calls HandCheck, so sliding onto a red key does not clear or score it.
     */
    void OnAllMoved(int ID, float x_press, float y_press) {
        int pos = -1;
        for (int i = 0; i < 10; i++) {
            if (touch[i].id == ID) {
                pos = i;
                touch[pos].time_from_move = 0;
                break;
            }
        }
        if (pos == -1) {
            return;
        }

        // A finger that went down in the text keyboard band belongs to the text keyboard.
        if (popup_keyboard_input && touch[pos].y_press>=400f && touch[pos].y_press<720f) {
            return;
        }
        if (popup != 0){
            return;
        }
        // a key slides only after the finger has moved at least half a key width
        switch (op_keyboard) {
            case 0:
                if (touch[pos].y_press>=80f && touch[pos].y_press<160f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                // With 14 keys the distance needed is 640 / 14 = 45.7 units from the press point.
                if (Math.abs(touch[pos].x_press - x_press) >= 640f /op_number_of_keys && touch[pos].y_press>=160f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) {
                    TouchKey(x_press, y_press, keyboard1_pos, 480f, pos);
                    requestRender();
                    return;
                }
                break;
            case 3:
                if (touch[pos].y_press>=80f && touch[pos].y_press<160f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 2
                    keyboard2_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=400f && touch[pos].y_press<480f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (Math.abs(touch[pos].x_press - x_press) >= 640f /op_number_of_keys && touch[pos].y_press>=160f && touch[pos].y_press<400f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 2
                    TouchKey(x_press, y_press, keyboard2_pos, 280f, pos);
                    requestRender();
                    return;
                }
                if (Math.abs(touch[pos].x_press - x_press) >= 640f /op_number_of_keys && touch[pos].y_press>=480f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 1
                    TouchKey(x_press, y_press, keyboard1_pos, 600f, pos);
                    requestRender();
                    return;
                }
                break;
            case 1:
            case 2:
                if (touch[pos].y_press>=400f && touch[pos].y_press<480f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (Math.abs(touch[pos].x_press - x_press) >= 640f /op_number_of_keys && touch[pos].y_press>=480f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 1
                    TouchKey(x_press, y_press, keyboard1_pos, 600f, pos);
                    requestRender();
                    return;
                }
                break;
            case 4:
                if (touch[pos].y_press>=240f && touch[pos].y_press<320f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 2
                    keyboard2_pos = TouchScroll(1280f - x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=400f && touch[pos].y_press<480f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (Math.abs(touch[pos].x_press - x_press) >= 640f /op_number_of_keys && touch[pos].y_press>=0f && touch[pos].y_press<240f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 2
                    TouchKeyNguoc(1280f - x_press, y_press, keyboard2_pos, 120f, pos);
                    requestRender();
                    return;
                }
                if (Math.abs(touch[pos].x_press - x_press) >= 640f /op_number_of_keys && touch[pos].y_press>=480f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) { // Keyboard 1
                    TouchKey(x_press, y_press, keyboard1_pos, 600f, pos);
                    requestRender();
                    return;
                }
                break;
        }
    }

	// Handles the release of a touch point; only a tap (moved no more than 20 px) triggers an action.
	void OnAllReleased(int id, float x, float y)
	{
		// The slot is freed and the key highlight cleared before any other check, so a release
		// always ends the press even when it triggers nothing.
		int id_touch = -1;
		
		for (int i = 0; i < 10; i++) if (touch[i].id == id) { id_touch = i; touch[i].id = -9999; break; }
		
		keyboard_input_key_select = -1;
		
		// An unknown pointer, for example one whose slot the timer freed after 3 s idle, only
		// redraws.
		if (id_touch == -1) { requestRender(); return; }
		
		// The limit is checked on each axis against the press point; a drag off a button cancels
		// the tap.
		if ((Math.abs(x - touch[id_touch].x_press) > 20) || (Math.abs(y - touch[id_touch].y_press) > 20)) { requestRender(); return; }
		
		// The text keyboard is checked first. A tap outside its band closes it, and if the tap
		// falls inside the list area (y 140 or more, x 94 to 1185) it goes on to the popup
		// handling below.
		if (popup_keyboard_input)
		{
			if ((y >= 400) && (y < 720))
			{
				if (y < 458)
				{
					if ((x >= 140) && (x < 240)) { KeyboardInput(0); return; }
					else if ((x >= 240) && (x < 340)) { KeyboardInput(1); return; }
					else if ((x >= 340) && (x < 440)) { KeyboardInput(2); return; }
					else if ((x >= 440) && (x < 540)) { KeyboardInput(3); return; }
					else if ((x >= 540) && (x < 640)) { KeyboardInput(4); return; }
					else if ((x >= 640) && (x < 740)) { KeyboardInput(5); return; }
					else if ((x >= 740) && (x < 840)) { KeyboardInput(6); return; }
					else if ((x >= 840) && (x < 940)) { KeyboardInput(7); return; }
					else if ((x >= 940) && (x < 1040)) { KeyboardInput(8); return; }
					else if ((x >= 1040) && (x < 1140)) { KeyboardInput(9); return; }
				}
				else if (y < 522)
				{
					if ((x >= 140) && (x < 240)) { KeyboardInput(10); return; }
					else if ((x >= 240) && (x < 340)) { KeyboardInput(11); return; }
					else if ((x >= 340) && (x < 440)) { KeyboardInput(12); return; }
					else if ((x >= 440) && (x < 540)) { KeyboardInput(13); return; }
					else if ((x >= 540) && (x < 640)) { KeyboardInput(14); return; }
					else if ((x >= 640) && (x < 740)) { KeyboardInput(15); return; }
					else if ((x >= 740) && (x < 840)) { KeyboardInput(16); return; }
					else if ((x >= 840) && (x < 940)) { KeyboardInput(17); return; }
					else if ((x >= 940) && (x < 1040)) { KeyboardInput(18); return; }
					else if ((x >= 1040) && (x < 1140)) { KeyboardInput(19); return; }
				}
				else if (y < 586)
				{
					if ((x >= 190) && (x < 290)) { KeyboardInput(20); return; }
					else if ((x >= 290) && (x < 390)) { KeyboardInput(21); return; }
					else if ((x >= 390) && (x < 490)) { KeyboardInput(22); return; }
					else if ((x >= 490) && (x < 590)) { KeyboardInput(23); return; }
					else if ((x >= 590) && (x < 690)) { KeyboardInput(24); return; }
					else if ((x >= 690) && (x < 790)) { KeyboardInput(25); return; }
					else if ((x >= 790) && (x < 890)) { KeyboardInput(26); return; }
					else if ((x >= 890) && (x < 990)) { KeyboardInput(27); return; }
					else if ((x >= 990) && (x < 1090)) { KeyboardInput(28); return; }
				}
				else if (y < 650)
				{
					if ((x >= 140) && (x < 290)) { KeyboardInput(39); return; }
					else if ((x >= 290) && (x < 390)) { KeyboardInput(29); return; }
					else if ((x >= 390) && (x < 490)) { KeyboardInput(30); return; }
					else if ((x >= 490) && (x < 590)) { KeyboardInput(31); return; }
					else if ((x >= 590) && (x < 690)) { KeyboardInput(32); return; }
					else if ((x >= 690) && (x < 790)) { KeyboardInput(33); return; }
					else if ((x >= 790) && (x < 890)) { KeyboardInput(34); return; }
					else if ((x >= 890) && (x < 990)) { KeyboardInput(35); return; }
					else if ((x >= 990) && (x < 1140)) { KeyboardInput(40); return; }
				}
				else
				{
					if ((x >= 290) && (x < 390)) { KeyboardInput(37); return; }
					else if ((x >= 390) && (x < 890))
					{
						// The space bar does nothing on empty text, so a query cannot start with a
						// space.
						if (keyboard_input_text.length() > 0) KeyboardInput(36);
						return;
					}
					else if ((x >= 890) && (x < 990)) { KeyboardInput(38); return; }
					else if ((x >= 990) && (x < 1140)) { KeyboardInput(41); return; }
				}

				requestRender(); return;
			}
			else { popup_keyboard_input = false; if ((y < 140) || (x < 94) || (x >= 1186)) return; }
		}

		// Options popup, from top to bottom: instrument, layout, key count, label style, colour,
		// and a row of outside links. A tap elsewhere inside 50-1230 by 80-640 keeps the popup
		// open; a tap outside it closes it.
		if (popup == 1)
		{
			if ((y >= 157) && (y < 274))
			{
				// Eight instrument cells 144 units wide from x 64; x 300 falls in 208-352, which
				// selects instrument 1.
				if ((x >= 64) && (x < 208)) { op_instrument = 0; requestRender(); return; }
				else if ((x >= 208) && (x < 352)) { op_instrument = 1; requestRender(); return; }
				else if ((x >= 352) && (x < 496)) { op_instrument = 2; requestRender(); return; }
				else if ((x >= 496) && (x < 640)) { op_instrument = 3; requestRender(); return; }
				else if ((x >= 640) && (x < 784)) { op_instrument = 4; requestRender(); return; }
				else if ((x >= 784) && (x < 928)) { op_instrument = 5; requestRender(); return; }
				else if ((x >= 928) && (x < 1072)) { op_instrument = 6; requestRender(); return; }
				else if ((x >= 1072) && (x < 1216)) { op_instrument = 7; requestRender(); return; }
			}

			if ((y >= 280) && (y < 368))
			{
				// Choosing layout 4 hides MainActivity.adView; every other layout shows it.
				if ((x >= 496) && (x < 640)) { op_keyboard = 0; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 640) && (x < 784)) { op_keyboard = 1; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 784) && (x < 928)) { op_keyboard = 2; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 928) && (x < 1072)) { op_keyboard = 3; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 1072) && (x < 1216)) { op_keyboard = 4; MainActivity.adView.setVisibility(View.GONE); requestRender(); return; }
			}

			if ((y >= 368) && (y < 448))
			{
				// Minus and plus buttons for the key count.
				if ((x >= 964) && (x < 1036)) { NumberKeyDec(); requestRender(); return; }
				else if ((x >= 1108) && (x < 1180)) { NumberKeyInc(); requestRender(); return; }
			}

			if ((y >= 462) && (y < 522))
			{
				// Label cells 0, 1, 2 and colour cells 0, 1, each 144 units wide like the other
				// option cells.
				if ((x >= 784) && (x < 928)) { op_label = 0; requestRender(); return; }
				else if ((x >= 928) && (x < 1072)) { op_label = 1; requestRender(); return; }
				else if ((x >= 1072) && (x < 1216)) { op_label = 2; requestRender(); return; }
			}

			if ((y >= 532) && (y < 620))
			{
				if ((x >= 928) && (x < 1072)) { op_color = 0; requestRender(); return; }
				else if ((x >= 1072) && (x < 1216)) { op_color = 1; requestRender(); return; }
			}

			if ((y >= 640) && (y < 720))
			{
				if ((x >= 129) && (x < 344))
				{
					// getPackageInfo throws when the store app package is missing, and the catch
					// then opens the same target as a web page.
					try { context.getPackageManager().getPackageInfo("com.android.vending", 0);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio"))); }
					catch (Exception e) { context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"))); }
					requestRender(); return;
				}

				if ((x >= 645) && (x < 859))
				{
					try { context.getPackageManager().getPackageInfo("com.android.vending", 0);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name))); }
					catch (Exception e) { context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name))); }
					requestRender(); return;
				}

				if ((x >= 859) && (x < 1071))
				{
					// Same pattern for a social page: the app link when its package is installed,
					// the web page otherwise.
					try { context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"))); }
					catch (Exception e) { context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStudioPage"))); }
					requestRender(); return;
				}
			}

			if ((y >= 80) && (y < 640) && (x >= 50) && (x < 1230)) { requestRender(); return; }
			popup = 0; requestRender(); return;
		}
		else if (popup == 2)
		{
			// Song list popup. The search field toggles the text keyboard; list rows are 60 units
			// tall from y 140, with previous-page, title, hand-mode and next-page columns from
			// left to right.
			if ((y >= 80) && (y < 140) && (x >= 772) && (x < 1086)) { popup_keyboard_input = !popup_keyboard_input; requestRender(); return; }
			if ((y >= 140) && (y < 620))
			{
				if (x >= 94)
				{
					if (x < 194)
					{
						// Previous page wraps from 0 to the last page, (length - 1) / 8: 20
						// results give page 2, and 0 results stay on page 0.
						if (song_page_all > 0) song_page_all--;
						else song_page_all = (song_name_search_length - 1) / 8;
						refresh_bitmap_song_list = true;
						requestRender();
						return;
					}
					else if (x < 1006)
					{
						// Row under the tap: page 1 at y 275 gives 8 + 135 / 60 = 10, the eleventh
						// result. Rows beyond the results do nothing.
						int scene_at = song_page_all * 8 + (((int) y - 140) / 60);
						if ((scene_at < 0) || (scene_at >= song_name_search_length)) return;

						int index = GetSongIndex(song_name_search[scene_at]);

						if ((index >= 0) && (index < song_name.length))
						{
							// Restarts the chosen song in autoplay from time 0 and closes the
							// popup.
							isPlayingSong = false;
							hand = false;
							
							song_select = index;
							// The top bar title is redrawn for the new song.
							refresh_bitmap_song_name_top = true;
							
							for (int i = 0; i < 10; i++) key_red[i] = key_press[i] = 0;
							song_time_played = song_time_current = 0;
							song_time_length = song[song_select][(song[song_select].length) - 2];

							isPlayingSong = true;
							
							// load song
				           
				          	ThreadLoadNoteThisSong thread = new ThreadLoadNoteThisSong();  
							thread.execute();

							popup = 0;
							requestRender();
							return;
						}
					}
				
					if ((x >= 1006) && (x < 1086))
					{
						int scene_at = song_page_all * 8 + (((int) y - 140) / 60);
						if ((scene_at < 0) || (scene_at >= song_name_search_length)) return;

						int index = GetSongIndex(song_name_search[scene_at]);
						if ((index >= 0) && (index < song_name.length))
						{
							// Clearing hand and isPlayingSong first makes ButtonHand switch hand
							// on and start the song from 0.
							isPlayingSong = false;
							hand = false;
							
							song_select = index;
							refresh_bitmap_song_name_top = true;

							ButtonHand();

							popup = 0;
							requestRender();
							return;
						}
					}
					else if ((x >= 1086) && (x < 1186))
					{
						// Next page wraps back to 0 after the last one.
						if (song_page_all < ((song_name_search_length - 1) / 8))
							song_page_all++; else song_page_all = 0;
						refresh_bitmap_song_list = true;
						requestRender();
						return;
					}
				}
			}
			if ((y >= 80) && (y < 640) && (x >= 94) && (x < 1186)) { requestRender(); return; }
			popup = 0; requestRender(); return;
		}
		else if (popup == 3)
		{
			// Result popup: only its button closes it, and every other tap is swallowed.
			if ((y >= 473) && (y < 555))
			{
				if ((x >= 520) && (x < 760)) popup = 0;
			}
			requestRender();
			return;
		}

		// With no popup open, each layout places its menu bar and key-count buttons in its own
		// bands. The menu buttons, from left to right, open options, open the song list, toggle
		// autoplay and toggle hand mode.
		if (op_keyboard == 0)
		{
			if ((y >= 0) && (y < 80))
			{
				if ((x >= 539) && (x < 621)) { popup = 1; requestRender(); return; }
				if ((x >= 621) && (x < 1111)) { popup = 2; requestRender(); return; }
				if ((x >= 1111) && (x < 1193)) { ButtonPlayStop(); requestRender(); return; }
				if ((x >= 1193) && (x < 1280)) { ButtonHand(); requestRender(); return; }
			}
			if ((y >= 80) && (y < 160))
			{
				if ((x >= 110) && (x < 206)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 1074) && (x < 1170)) { NumberKeyInc(); requestRender(); return; }
			}
		}
		else if (op_keyboard == 1)
		{
			if ((y >= 0) && (y < 80))
			{
				if ((x >= 539) && (x < 621)) { popup = 1; requestRender(); return; }
				if ((x >= 621) && (x < 1111)) { popup = 2; requestRender(); return; }
				if ((x >= 1111) && (x < 1193)) { ButtonPlayStop(); requestRender(); return; }
				if ((x >= 1193) && (x < 1280)) { ButtonHand(); requestRender(); return; }
			}

			if ((y >= 400) && (y < 480))
			{
				if ((x >= 110) && (x < 206)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 1074) && (x < 1170)) { NumberKeyInc(); requestRender(); return; }
			}
		}
		else if (op_keyboard == 2)
		{
			if ((y >= 0) && (y < 80))
			{
				if ((x >= 539) && (x < 621)) { popup = 1; requestRender(); return; }
				if ((x >= 621) && (x < 1111)) { popup = 2; requestRender(); return; }
				if ((x >= 1111) && (x < 1193)) { ButtonPlayStop(); requestRender(); return; }
				if ((x >= 1193) && (x < 1280)) { ButtonHand(); requestRender(); return; }
			}

			if ((y >= 400) && (y < 480))
			{
				if ((x >= 110) && (x < 206)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 1074) && (x < 1170)) { NumberKeyInc(); requestRender(); return; }
			}
		}
		else if (op_keyboard == 3)
		{
			if ((y >= 0) && (y < 80))
			{
				if ((x >= 539) && (x < 621)) { popup = 1; requestRender(); return; }
				if ((x >= 621) && (x < 1111)) { popup = 2; requestRender(); return; }
				if ((x >= 1111) && (x < 1193)) { ButtonPlayStop(); requestRender(); return; }
				if ((x >= 1193) && (x < 1280)) { ButtonHand(); requestRender(); return; }
			}
			if ((y >= 80) && (y < 160))
			{
				if ((x >= 110) && (x < 206)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 1074) && (x < 1170)) { NumberKeyInc(); requestRender(); return; }
			}

			if ((y >= 400) && (y < 480))
			{
				if ((x >= 110) && (x < 206)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 1074) && (x < 1170)) { NumberKeyInc(); requestRender(); return; }
			}
		}
		else if (op_keyboard == 4)
		{
			// Layout 4 draws its bar at 320-400. On the upside-down strip at 240-320, the minus
			// and plus buttons swap sides.
			if ((y >= 320) && (y < 400))
			{
				if ((x >= 539) && (x < 621)) { popup = 1; requestRender(); return; }
				if ((x >= 621) && (x < 1111)) { popup = 2; requestRender(); return; }
				if ((x >= 1111) && (x < 1193)) { ButtonPlayStop(); requestRender(); return; }
				if ((x >= 1193) && (x < 1280)) { ButtonHand(); requestRender(); return; }
			}

			if ((y >= 240) && (y < 320))
			{
				if ((x >= 1074) && (x < 1170)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 110) && (x < 206)) { NumberKeyInc(); requestRender(); return; }
			}

			if ((y >= 400) && (y < 480))
			{
				if ((x >= 110) && (x < 206)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 1074) && (x < 1170)) { NumberKeyInc(); requestRender(); return; }
			}
		}

		requestRender();
	}

	/**
	 * Creates and starts the 16 ms ticker that drives everything time-based: touch timeouts,
	 * rising bars, the note staff, autoplay, hand-mode waiting and scoring, result-popup effects
	 * and the text keyboard slide. Each tick measures the elapsed ms from the countdown itself and
	 * requests a frame only when something visible moved.
	 */
	void TimerRun() {
		millisUntilFinishedLast = 100000000;
		countDownTimer = new CountDownTimer(millisUntilFinishedLast, 16) {
			@Override
			public void onTick(long millisUntilFinished) {
				int i, j, k, m, s;
				// Elapsed ms since the previous tick, taken from the drop in remaining time.
				int time_tick = (int) (millisUntilFinishedLast - millisUntilFinished);
				
				int[] toprun = new int[10];
				int toprun_num = 0;
				
				timer_is_running = true;
				millisUntilFinishedLast = millisUntilFinished;
				boolean redraw = false;
				
				// Capping the step at 1000 ms keeps a long stall from jumping songs or animations
				// far ahead. Zero or negative steps, as after a restart, do nothing.
				if(time_tick > 1000) {
					time_tick = 1000;
				}
				else if(time_tick <= 0) {
					return;
				}
				
				// A finger that has not moved for 3000 ms loses its slot, so its key stops
				// counting as pressed.
				for(i=0; i<10; i++) {
					if(touch[i].id != -9999) {
						touch[i].time_from_move += time_tick;
						if(touch[i].time_from_move >= 3000) {
							touch[i].id = -9999;
						}
					}
				}

				// Up phím chơi
				if(fall_up_start != fall_up_end) {
					redraw = true;
					// Bars rise 0.3 units per ms. The top stops at 80, and the bottom rises only
					// after release; once a bottom passes 80, the ring end moves past that bar,
					// dropping it and any older ones.
					i = fall_up_end;
					while(i != fall_up_start) {
						if(FallUp[i].y1 > 80) {
							FallUp[i].y1 -= (time_tick*0.3f);
						}
						else {
							FallUp[i].y1 = 80;
						}
						
						if(FallUp[i].key_up) {
							FallUp[i].y2 -= (time_tick*0.3f);
							if(FallUp[i].y2 < 80) {
								fall_up_end = (i+1)%FALL_UP_LENGTH;
							}
						}
						else {
							// Release is detected through KeyStatus, so a note still held by
							// another finger or by autoplay keeps its bar growing.
							if (KeyStatus(FallUp[i].note) != 1) {
								FallUp[i].key_up = true;
							}
						}
						i = (i+1)%FALL_UP_LENGTH;
					}
				 
				}
				
				// Di chuyển nốt sang trái
				if(queue_note_fly_in != queue_note_fly_out) {
					redraw = true;
					// Staff notes move left 0.2 units per ms. They all start at the same x and
					// move alike, so the oldest always crosses 150 first and dropping from out
					// removes it.
					i = queue_note_fly_out;
					while(i != queue_note_fly_in) {
						queue_note_fly[i].x -= (time_tick*0.2f);
						if(queue_note_fly[i].x < 150) {
							queue_note_fly_out = (queue_note_fly_out+1)%NUMBER_NOTE_FLY;
						}
						i = (i+1)%NUMBER_NOTE_FLY;
					}
					// Counts down the 200 ms window in which PlayNote reuses the last orientation;
					// this runs only while notes are on the staff.
					if(last_note_fly_time > 0) {
						last_note_fly_time -= time_tick;
					}
				}
				
				// Xử lý hoạt động chơi nhạc
				if(isPlayingSong) {
					redraw = true;
					// While a song plays, its title stays on screen because the 10 s timeout is
					// reset.
					song_name_time_out = 0;
					if(hand == false) {		// Đờn bình thường
						// Autoplay advances song time; at the end the song stops and all keys are
						// released.
						song_time_current += time_tick;
						if(song_time_current >= song_time_length) {
							isPlayingSong = false;
							for(k=0; k<10; k++) {
								key_press[k] = 0;
								key_red[k] = 0;
							}
						}
						
						// Đã chơi hết nốt
						for(k=0; k<10; k++) {
							// If any autoplay key is down, all of them are released once song time
							// comes within 100 ms of song_time_played.
							if(key_press[k] != 0) {
								if(song_time_current >= song_time_played-100) {
									for(m=0; m<10; m++) {
										key_press[m] = 0;
									}
								}
								break;
							}
						}
						
						// Duyệt các nốt chồng lên nhau để chơi cùng lúc
						if(song_time_current >= song_time_played) {
							// Once song time reaches song_time_played, the first group with a
							// later time is struck at once and song_time_played moves to that
							// group's time. At time 520 with played 500 and groups at 500 and 750,
							// the 750 group sounds and played becomes 750. Up to ten non-zero
							// notes of the group are collected.
							for(i=0; i<song[song_select].length/3; i++) {
								if(song[song_select][i*3+1] > song_time_played) {
									song_time_played = song[song_select][i*3+1];
									toprun_num = 0;
									for(j=i; j<song[song_select].length/3; j++) {
										if(song[song_select][j*3+1] != song_time_played) {
											break;
										}
										if(song[song_select][j*3] != 0) {
											if(toprun_num < 10) {
												toprun[toprun_num] = song[song_select][j*3];
												toprun_num++;
											}
										}
									}
									
									// Sắp xếp tăng dần các phím để chơi
									if(toprun_num > 0) {
										// Sorting ascending makes chords sound from the lowest
										// note up.
										for(j=0; j<toprun_num-1; j++) {
											for(k=j+1; k<toprun_num; k++) {
												if(toprun[j] > toprun[k]) {
													int c = toprun[k];
													toprun[k] = toprun[j];
													toprun[j] = c;
												}
											}
										}
										// Instruments 5 and 6 play only the highest note, and only
										// when the group's first triple has third value 1. Other
										// instruments fill free autoplay slots with every note.
										if((op_instrument == 5) || (op_instrument == 6)) {
											if(song[song_select][i*3+2] == 1) {
												for(s=0; s<10; s++) {
													if(key_press[s] == 0) {
														key_press[s] = toprun[toprun_num-1];
														PlayNote(key_press[s]);
														break;
													}
												}
											}
										}
										else {
											for(s=0; s<toprun_num; s++) {
												for(k=0; k<10; k++) {
													if(key_press[k] == 0) {
														key_press[k] = toprun[s];
														PlayNote(key_press[k]);
														break;
													}
												}
											}
										}
									}
									
									break;
								}
							}
						}
					}
					else {		// Tạm dừng - Gảy lại
						// Hand mode: hand_last_time grows toward its 9999 cap and feeds the 100 ms
						// gate in HandCheck.
						if(hand_last_time < 9999) {
							hand_last_time += time_tick;
						}
						
						// last is the time of the group before the one shown in red. It starts at
						// the time of the last consumed triple and walks back to the first
						// different time, or becomes 0 when there is none. Song time runs only
						// until it reaches that point, then waits.
						int last = 0;
						if((song_select >= 0) && (song_select < song_name.length)) {
							if(song_index_red-1 >= 0) {
								if((song_index_red-1)*3+1 >= 0) {
									if((song_index_red-1)*3+1 < song[song_select].length) {
										last = song[song_select][(song_index_red-1)*3+1];
										
										for(k=song_index_red-2; k>=0; k--) {
											if(last != song[song_select][k*3+1]) {
												last = song[song_select][k*3+1];
												break;
											}
										}
										if(k < 0) {
											last = 0;
										}
									}
								}
							}
						}
						
						if(song_time_current < last) {
							song_time_current += time_tick;
						}
						else {
							// In hand mode the song ends once song_time_played reaches the last
							// triple's time.
							if(song_time_played >= song[song_select][song[song_select].length-2]) {
								isPlayingSong = false;
								hand = false;
								for(k=0; k<10; k++) {
									key_red[k] = 0;
									key_press[k] = 0;
								}

								complete_star = 0;
								// Stars need at least 12 graded presses per possible star, and
								// then each fail costs one. With star_back 3, 40 presses and 1
								// fail earn 2 stars, while 3 or more fails earn none. A result
								// better than the stored one is saved.
								if((number_key_red_pass+number_key_red_fail) >= (star_back[song_select]*12)) {
									int t = star_back[song_select]-number_key_red_fail;
									if(t > 0) {
										complete_star = t;
										if(star[song_select] < complete_star) {
											star[song_select] = complete_star;
											SaveValue(song_name[song_select], star[song_select]);
										}
									}
								}
								refresh_bitmap_song_name_complete = true;
								timer_show_star = 0;
								count_star = 0;
								
								// Opening the result popup starts the star reveal and the particle
								// effects handled further down in the tick.
								popup = 3;
								
							}
							else {
								boolean ok = true;		// Không phím đỏ nào nằm trên bàn phím hiện tại?
								boolean red = false;	// Còn phím nào đỏ?
								
								// Checks whether any red key lies on a visible key: the white keys
								// at slots 0..n-1 and the black keys on the n+1 boundaries. ok
								// turns false at the first visible red, and red turns true if any
								// red exists at all.
								if((op_keyboard == 0) || (op_keyboard == 1) || (op_keyboard == 2)) {
									for(k=0; k<=op_number_of_keys; k++) {
										for(m=0; m<10; m++) {
											if(key_red[m] == 0) {
												continue;
											}
											if(k < op_number_of_keys) {
												if((key_red[m] == key_white[(keyboard1_pos+k)]) || (key_red[m] == key_black[(keyboard1_pos+k)])) {
													red = true;
													ok = false;
													break;
												}
												else {
													red = true;
												}
											}
											else {
												if(key_red[m] == key_black[(keyboard1_pos+k)]) {
													red = true;
													ok = false;
													break;
												}
												else {
													red = true;
												}
											}
										}
										if(ok == false) {
											break;
										}
									}
								}
								else if((op_keyboard == 3) || (op_keyboard == 4)) {
									for(k=0; k<=op_number_of_keys; k++) {
										for(m=0; m<10; m++) {
											if(key_red[m] == 0) {
												continue;
											}
											if(k < op_number_of_keys) {
												if((key_red[m] == key_white[(keyboard1_pos+k)]) || (key_red[m] == key_black[(keyboard1_pos+k)]) ||
													(key_red[m] == key_white[(keyboard2_pos+k)]) || (key_red[m] == key_black[(keyboard2_pos+k)])) {
													red = true;
													ok = false;
													break;
												}
												else {
													red = true;
												}
											}
											else {
												if((key_red[m] == key_black[(keyboard1_pos+k)]) || (key_red[m] == key_black[(keyboard2_pos+k)])) {
													red = true;
													ok = false;
													break;
												}
												else {
													red = true;
												}
											}
											
										}
										if(ok == false) {
											break;
										}
									}
								}
								
								// Reds that no shown key can reach are played and skipped
								// automatically. At position 10, a red note 1 is white key 0 and
								// lies off screen.
								if(ok && red) {
									for(m=0; m<10; m++) {
										if(key_red[m] == 0) {
											continue;
										}
										PlayNote(key_red[m]);
										key_red[m] = 0;
									}
									song_time_played = song[song_select][(song_index_red-1)*3+1];
									CaculateKeyRed();
								}
								else {
									// Otherwise the wait grows, stopping near 9999, and HandCheck
									// adds it to the timing error.
									if(time_key_red_wait < 9999) {
										time_key_red_wait += time_tick;
									}
								}
							}
						}
					}
				}
				else {
					// With no song playing, the title stays for 10 s; then a single redraw swaps
					// it for image bsl.
					if(song_name_time_out < 10000) {
						song_name_time_out += time_tick;
						if(song_name_time_out >= 10000) {
							redraw = true;
						}
					}
				}

				try {
					// Fail markers age only in layout 1 with hand mode on, the only place they are
					// drawn. After 1000 ms a marker is freed.
					if((op_keyboard == 1) && hand) {
						for(i=0; i<10; i++) {
							if(star_fail[i].note != 0) {
								star_fail[i].time_out += time_tick;
								if(star_fail[i].time_out > 1000) {
									star_fail[i].note = 0;
								}
							}
						}
					}
				
					if(popup == 3) {
						if(timer_show_star < 20000) {
							timer_show_star += time_tick;
						}
						// One star is revealed every 500 ms after the first second: star_now is 1
						// at 1000 ms and 2 at 1500. Each new star plays sample n1so4, until
						// complete_star is reached.
						int star_now = (timer_show_star-500)/500;
						if((star_now > 0) && (star_now <= complete_star) && (count_star < star_now)) {
							count_star = star_now;
							PlaySound("n1so4");
							redraw = true;
						}
						
						// While the result popup is open, every free particle respawns above the
						// screen: x 0-1279, y -50 to -769, vx -0.04 to 0.05 and vy 0.10 to 0.19
						// units per ms, scale 0.5 to 0.99, spin -0.04 to 0.05 per ms.
						for(i=0; i<NUMBER_FALL; i++) {
							if(fall[i].id == -1) {
								fall[i].id = rand.nextInt(image_fall.length);
								fall[i].x = rand.nextInt(1280);
								fall[i].vx = 0.05f-(rand.nextInt(10)/100f);
								fall[i].y = -50-rand.nextInt(720);
								fall[i].vy = 0.1f+(rand.nextInt(10)/100f);
								fall[i].percent = 0.5f+(rand.nextInt(50)/100f);
								fall[i].angle = 0;
								fall[i].vangle = 0.05f-(rand.nextInt(10)/100f);
							}
						}
					}
					
					// Particles keep moving after the popup closes. vy grows by 0.00001 per ms for
					// every ms, and a particle is freed once y reaches 920, below the 720-unit
					// screen.
					for(i=0; i<NUMBER_FALL; i++) {
						if(fall[i].id != -1) {
							fall[i].x += fall[i].vx*time_tick;
							fall[i].vy += 0.00001f*time_tick;
							fall[i].y += fall[i].vy*time_tick;
							fall[i].angle += fall[i].vangle*time_tick;
							if(fall[i].y >= 920) {
								fall[i].id = -1;
							}
							else {
								redraw = true;
							}

						}
					}
					
					// The keyboard slides 2 units per ms, so opening from 720 to 400 takes 160 ms.
					if(popup_keyboard_input) {
						if(keyboard_input_y > 400) {
							keyboard_input_y -= 2*time_tick;
							if(keyboard_input_y < 400) {
								keyboard_input_y = 400;
							}
							redraw = true;
						}
						
						// A redraw is requested when the blink clock crosses 500 and again when it
						// wraps at 1000, the two moments the cursor appears or disappears.
						if((timer_1s < 500) && ((timer_1s+time_tick) >= 500)) {
							redraw = true;
						}
						timer_1s += time_tick;
						if(timer_1s >= 1000) {
							timer_1s = 0;
							redraw = true;
						}
					}
					else {
						if(keyboard_input_y < 720) {
							keyboard_input_y += 2*time_tick;
							if(keyboard_input_y > 720) {
								keyboard_input_y = 720;
							}
							redraw = true;
						}
					}
					
				}
				catch(Exception ex) {
				}
				
				// Only a tick that changed something visible asks for a frame.
				if(redraw) {
					requestRender();
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs only after the full countdown.
				timer_is_running = false;
			}
		}.start();
	}


	
	/**
	 * Fraction of a black key's width that lies left of the boundary it sits on, chosen by note:
	 * 0.6 for notes 2, 7, 14, 19 and so on, 0.4 for 4, 11, 16, 23 and so on, and 0.5 for the rest.
	 * With 14 keys at position 0, note 2 on boundary 1 spans 91.4 - 32.6 = 58.9 to 113.2.
	 */
	float GetPhimDenCX(int i) {
		switch(i) {
		case 2:
		case 7:
		case 14:
		case 19:
		case 26:
		case 31:
		case 38:
		case 43:
		case 50:
		case 55:
			return 0.6f;		// phím đen có gốc bên trái (0.0 - 1.0)
		case 4:
		case 11:
		case 16:
		case 23:
		case 28:
		case 35:
		case 40:
		case 47:
		case 52:
		case 59:
			return 0.4f;		// phím đen có gốc bên phải (0.0 - 1.0)
		}
		return 0.5f;			// phím đen nằm giữa (0.0 - 1.0)
	}

	/**
	 * Same table with 0.4 and 0.6 swapped, for the keyboard drawn turned by 180 degrees, where
	 * left and right trade places.
	 */
	float GetPhimDenCXNguoc(int i) {
		switch(i) {
		case 2:
		case 7:
		case 14:
		case 19:
		case 26:
		case 31:
		case 38:
		case 43:
		case 50:
		case 55:
			return 0.4f;		// phím đen có gốc bên trái (0.0 - 1.0)
		case 4:
		case 11:
		case 16:
		case 23:
		case 28:
		case 35:
		case 40:
		case 47:
		case 52:
		case 59:
			return 0.6f;		// phím đen có gốc bên phải (0.0 - 1.0)
		}
		return 0.5f;			// phím đen nằm giữa (0.0 - 1.0)
	}

//////////////////////// Sub-Classes ///////////////////
	
	private final class MyRenderer implements GLSurfaceView.Renderer {
		/**
		 * Called whenever the GL context is created, including after it was lost. Every texture is
		 * marked for reload because texture names from the old context no longer exist.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_ALPHA_TEST);		// Bật để sử dụng glAlphaFunc()
			gl.glEnable(GL10.GL_BLEND);
			// Source factor ONE expects colours already multiplied by alpha, which is how Android
			// bitmaps store their pixels.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); 
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			int i;
			for(i=0; i<image_name.length; i++) {
				image_need_load[i] = true;
			}

			gl.glDisable(GL10.GL_DITHER);			//	無効化
			gl.glEnable(GL10.GL_TEXTURE_2D);		//テクスチャ
			gl.glEnable(GL10.GL_BLEND);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		/**
		 * The scale factors map 1280x720 design units to the surface; a 1920x1080 surface gives
		 * 1.5 for both. The orthographic projection puts (0,0) at the top-left with y growing
		 * downward, matching touch coordinates.
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glClearColor(0, 0, 0, 1);

			screenWidth = width;
			screenHeight = height;
			screenScaleWidth = screenWidth/1280f;
			screenScaleHeight = screenHeight/720f;

			gl.glViewport(0, 0, screenWidth, screenHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0, screenWidth, screenHeight, 0, -1, 1);		
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		
		/**
		 * Draws a full frame in this order: the chosen layout, the top bar, any popup, the sliding
		 * text keyboard and the result particles, each later layer covering the earlier ones. Any
		 * exception skips the rest of the frame.
		 */
		public void onDrawFrame(GL10 gl) {
			//glクリア
			{
				// Sizes for the current key count: 14 keys give white keys 91.4 units wide, black
				// keys 54.3 and labels 42.9.
				final float KEY_WIDTH = 1280.0f / op_number_of_keys;
				final float KEY_BLACK_WIDTH = KEY_WIDTH * 76.0f / 128.0f;
				final float KEY_LABEL_WIDTH = KEY_WIDTH * 60.0f / 128.0f;

				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				//頂点座標のあるバッファの指定
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				try {
					String img_name = "";
					
					switch(op_keyboard){
						// Layout 0: white keys from 80 to 720, black keys 400 tall, the overview
						// strip and its masks, and the top bar.
						case 0:
						{
							for(int i = 0;i<op_number_of_keys;i++){
								// The white key image depends on KeyStatus and op_color. With
								// op_color 0 the k1w images cycle through seven by key slot modulo
								// 7 and take an s suffix when pressed.
								int chay_status = KeyStatus(key_white[keyboard1_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											img_name = String.format("k1w%d", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2w";
										}
										break;
									}
									case 1:				//AI ẤN
									{
										if (op_color == 0){
											img_name = String.format("k1w%ds", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2ws";
										}
										break;
									}
									case 2:				//LUNG TUNG
									{
										if (op_color == 0){
											img_name = "k2w";
										}else{
											img_name = "k1w1";	
										}
										break;
									}
								}
								//Phim trang
								DrawImage3(gl, img_name, i*KEY_WIDTH,80, KEY_WIDTH, 640);
								//TEN KEY
								switch(op_label){
									case 1:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label1[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 636, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label3[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 636, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
									case 2:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label2[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 636, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label4[(i + keyboard1_pos)%7], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 636, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
								}
							}
							
							// n + 1 boundaries are checked so that a black key at the right edge,
							// half on screen, is still drawn. key_black entries of 0 mean no black
							// key there.
							for(int i = 0;i<op_number_of_keys + 1;i++){
								if (key_black[keyboard1_pos + i] != 0){
									int chay_status = KeyStatus(key_black[keyboard1_pos + i]);
									switch(chay_status){
										case 0:			//Không ấn
										{
											img_name = "kb";
											break;
										}
										case 1:			//AI ẤN
										{
											img_name = "kbs";
											break;
										}
										case 2:			//LUNG TUNG
										{
											if (op_color == 0){
												img_name = "kbw";
											}else{
												img_name = "kbr";	
											}
											break;
										}
									}
									DrawImage3(gl, img_name,i*KEY_WIDTH - GetPhimDenCX(key_black[keyboard1_pos + i])*KEY_BLACK_WIDTH, 80, KEY_BLACK_WIDTH, 400);
								}
							}
							// Strip of all 35 keys. Two sm images then cover the parts left and
							// right of the visible window at 24 units per key: position 10 with 14
							// keys masks 220-460 and 796-1060.
							if (op_color == 0){
								DrawImage2(gl, "ksc", 0, 80);
							}else{
								DrawImage2(gl, "ksw", 0, 80);
							}
							//Mask outside the shown key range
							DrawImage3(gl, "sm", 220, 80, keyboard1_pos*24, 80);
							DrawImage3(gl, "sm", 220 + (keyboard1_pos + op_number_of_keys)*24, 80, (35-keyboard1_pos-op_number_of_keys)*24, 80);
							
							
							DrawTop(gl, 0);
							break;
						}
						// Layout 1: background decorations, then the falling bars of the song or
						// the rising bars of key presses, then the keyboard at 400 and the top
						// bar, with fail markers on top in hand mode.
						case 1:
						{
							//Backgroud
							for(int i = 0;i < STAR_LENGTH;i++){
								DrawImage3CenterXYAngle(gl, String.format("d%d", Star[i].star_id + 1), Star[i].x, Star[i].y + 80, Star[i].size, Star[i].size, 0);
							}

							if (isPlayingSong == true){
								// Bars fall 1 unit per 4 ms and reach the keyboard edge at y 400
								// when song time equals their time: a group at 1800 ms with song
								// time 1000 has its head at 200. foot starts at song_time_played's
								// position and then takes each group's head, so each bar spans
								// down to the previous group's head, less a 5-unit gap.
								float foot = 400 - (song_time_played - song_time_current)/4.0f;
								int i = 0;
								while(i<song[song_select].length/3){
									//Notes sharing the same timing
									float note_time = song[song_select][i*3 + 1];
									float head = 400 - (note_time - song_time_current)/4.0f;
									int keycong_chuthat = -9999;
									
									for(;i<song[song_select].length/3;i++){
										if (note_time != song[song_select][i*3 + 1]){
											break;
										}
										int key_select = song[song_select][i*3];
										if (key_select == 0){
											continue;
										}
										if (op_instrument != 5 && op_instrument != 6){
											//Basic
											for(int i2 = 0;i2<=op_number_of_keys;i2++){
												if ((i2!=op_number_of_keys) && (key_select == key_white[keyboard1_pos + i2])){
													// Bars entirely above the strip (both ends above 80)
													// or entirely at or below the keyboard (both at 400
													// or more) are skipped.
													if (((head < 80) && (foot < 80)) || ((head >= 400) && (foot >= 400)) ){
														break;
													}
													
													DrawImage3(gl, "f", i2*KEY_WIDTH, head, KEY_WIDTH, foot - head - 5);
													break;
												}else if (key_select == key_black[keyboard1_pos + i2]){
													if (((head < 80) && (foot < 80)) || ((head >= 400) && (foot >= 400)) ){
														break;
													}
													DrawImage3(gl, "fb", i2*KEY_WIDTH - GetPhimDenCX(key_select)*KEY_BLACK_WIDTH, head, KEY_BLACK_WIDTH, foot - head - 5);
													break;
												}
											}
											continue;
										}
										// For instruments 5 and 6, only the group's highest note
										// with third value 1 gets a bar, matching what autoplay
										// sounds.
										if ((keycong_chuthat < key_select) && (song[song_select][i*3 + 2] == 1)){
											keycong_chuthat = key_select;
										}
									}
									if ((op_instrument == 5 || op_instrument == 6) && (keycong_chuthat != -9999)){
										for(int i2 = 0;i2<=op_number_of_keys;i2++){
											if ((i2!=op_number_of_keys) && (keycong_chuthat == key_white[keyboard1_pos + i2])){
												if (((head < 80) && (foot < 80)) || ((head >= 400) && (foot >= 400)) ){
													break;
												}
												DrawImage3(gl, "f", i2*KEY_WIDTH, head, KEY_WIDTH, foot - head - 5);
												break;
											}else if (keycong_chuthat == key_black[keyboard1_pos + i2]){
												if (((head < 80) && (foot < 80)) || ((head >= 400) && (foot >= 400)) ){
													break;
												}
												DrawImage3(gl, "fb", i2*KEY_WIDTH - GetPhimDenCX(keycong_chuthat)*KEY_BLACK_WIDTH, head, KEY_BLACK_WIDTH, foot - head - 5);
												break;
											}
										}
									}
									foot = head;
								}
							}
							//HIT EFFECT
							if (fall_up_start != fall_up_end){
								// Rising bars from the ring, oldest first; 32 is FALL_UP_LENGTH.
								for(int i = fall_up_end;i != fall_up_start;i++, i %= 32){
									for(int i2 = 0;i2 <= op_number_of_keys;i2++){
										if ( (i2!=op_number_of_keys) && (FallUp[i].note == key_white[keyboard1_pos + i2])){
											if ((FallUp[i].y1 < 80) && (FallUp[i].y2 < 80) || (FallUp[i].y1 >= 400) && (FallUp[i].y2 >= 400)){
												//out of range
											}else{
												DrawImage3(gl, "f", i2*KEY_WIDTH, FallUp[i].y1, KEY_WIDTH, FallUp[i].y2 - FallUp[i].y1);
											}
											break;
										}else if (FallUp[i].note == key_black[keyboard1_pos + i2]){
											if ((FallUp[i].y1 < 80) && (FallUp[i].y2 < 80) || (FallUp[i].y1 >= 400) && (FallUp[i].y2 >= 400)){
												//out of range
											}else{
												try{
													DrawImage3(gl, "fb", i2*KEY_WIDTH - GetPhimDenCX(FallUp[i].note)*KEY_BLACK_WIDTH, FallUp[i].y1, KEY_BLACK_WIDTH, FallUp[i].y2 - FallUp[i].y1 - 5);
												}catch(Exception e){
													
												}
											}
											break;
										}
									}
								}
							}
							
							//Keyboard
							for(int i = 0;i<op_number_of_keys;i++){
								int chay_status = KeyStatus(key_white[keyboard1_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											img_name = String.format("k1w%d", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2w";
										}
										break;
									}
									case 1:				//AI ẤN
									{
										if (op_color == 0){
											img_name = String.format("k1w%ds", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2ws";
										}
										break;
									}
									case 2:				//LUNG TUNG
									{
										if (op_color == 0){
											img_name = "k2w";
										}else{
											img_name = "k1w1";	
										}
										break;
									}
								}
								//Phim trang
								DrawImage3(gl, img_name, i*KEY_WIDTH,400, KEY_WIDTH, 320);
								//TEN KEY
								switch(op_label){
									case 1:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label1[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label3[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
									case 2:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label2[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label4[(i + keyboard1_pos)%7], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
								}
							}
							
							for(int i = 0;i<op_number_of_keys + 1;i++){
								if (key_black[keyboard1_pos + i] != 0){
									int chay_status = KeyStatus(key_black[keyboard1_pos + i]);
									switch(chay_status){
										case 0:			//Không ấn
										{
											img_name = "kb";
											break;
										}
										case 1:			//AI ẤN
										{
											img_name = "kbs";
											break;
										}
										case 2:			//LUNG TUNG
										{
											if (op_color == 0){
												img_name = "kbw";
											}else{
												img_name = "kbr";	
											}
											break;
										}
									}
									DrawImage3(gl, img_name,i*KEY_WIDTH - GetPhimDenCX(key_black[keyboard1_pos + i])*KEY_BLACK_WIDTH, 400, KEY_BLACK_WIDTH, 200);
								}
							}
							if (op_color == 0){
								DrawImage2(gl, "ksc", 0, 400);
							}else{
								DrawImage2(gl, "ksw", 0, 400);
							}
							//Mask outside the shown key range
							DrawImage3(gl, "sm", 220, 400, keyboard1_pos*24, 80);
							DrawImage3(gl, "sm", 220 + (keyboard1_pos + op_number_of_keys)*24, 400, (35-keyboard1_pos-op_number_of_keys)*24, 80);
							
							
							DrawTop(gl, 0);
							
							
							//Draw Star FAIL
							if (hand == true){
								// Fail markers rise 1 unit per 100 ms from the keyboard edge,
								// drawn 1.5 times the key width and centred on their key.
								for(int i = 0; i < 10; i++){
									if (star_fail[i].note != 0){
										for(int i2 = 0;i2<=op_number_of_keys;i2++){
											if ((i2!=op_number_of_keys) && (star_fail[i].note == key_white[keyboard1_pos + i2])){
												DrawImage3CenterXYAngle(gl, "st3", i2*KEY_WIDTH + KEY_WIDTH/2, 400 - star_fail[i].time_out/100, KEY_WIDTH*1.5f, KEY_WIDTH*1.5f, 0);
												break;
											}else if (star_fail[i].note == key_black[keyboard1_pos + i2]){
												DrawImage3CenterXYAngle(gl, "st3", i2*KEY_WIDTH - GetPhimDenCX(star_fail[i].note)*KEY_BLACK_WIDTH + KEY_BLACK_WIDTH/2, 400 - star_fail[i].time_out/100, KEY_BLACK_WIDTH*1.5f, KEY_BLACK_WIDTH*1.5f, 0);
												break;
											}
										}
									}
									
								}
							}
							
							break;
						}
						// Layout 2: background, staff image n_staff, the queued notes, then the
						// keyboard at 400 and the top bar.
						case 2:
						{
							//Backgroud
							for(int i = 0;i < STAR_LENGTH;i++){
								DrawImage3CenterXYAngle(gl, String.format("d%d", Star[i].star_id + 1), Star[i].x, Star[i].y + 80, Star[i].size, Star[i].size, 0);
							}

							//Draw Note
							DrawImage2(gl, "n_staff", 0, 135);
							
							if (queue_note_fly_in != queue_note_fly_out){
								try{
									int i = queue_note_fly_out;
									while (i != queue_note_fly_in){
										// Reversed notes are drawn turned by 180 with n_line
										// images above and n_t at 45 right and 6 down. Upright
										// notes get n_line images below and n_t at 45 right and 80
										// down.
										if (queue_note_fly[i].note_fly_reverse){
											if (NOTE_NUMBER_EXT_LINE_ADD[queue_note_fly[i].note - 1] > 0){
												for(int i2 = 0;i2 < NOTE_NUMBER_EXT_LINE_ADD[queue_note_fly[i].note - 1];i2++){
													DrawImage2(gl, "n_line", queue_note_fly[i].x - 10, 144-i2*30);
												}
											}
											DrawImage2Angle(gl, "n_note", queue_note_fly[i].x, queue_note_fly[i].y, 180);
											if (NOTE_THANG[queue_note_fly[i].note - 1]){
												DrawImage2(gl, "n_t", queue_note_fly[i].x + 45, queue_note_fly[i].y + 6);
											}
										}else{
											if (NOTE_NUMBER_EXT_LINE_ADD[queue_note_fly[i].note - 1] < 0){
												for(int i2 = 0;i2 < Math.abs(NOTE_NUMBER_EXT_LINE_ADD[queue_note_fly[i].note - 1]);i2++){
													DrawImage2(gl, "n_line", queue_note_fly[i].x - 10, 324+i2*30);
												}
											}
											DrawImage2(gl, "n_note", queue_note_fly[i].x, queue_note_fly[i].y);
											if (NOTE_THANG[queue_note_fly[i].note - 1]){
												DrawImage2(gl, "n_t", queue_note_fly[i].x + 45, queue_note_fly[i].y + 80);
											}
										}
										i++;
										// 64 is NUMBER_NOTE_FLY; the walk goes from the oldest
										// entry to the newest.
										i %= 64;
									}
								}catch(Exception e){
									
								}
							}

							
							//Keyboard
							for(int i = 0;i<op_number_of_keys;i++){
								int chay_status = KeyStatus(key_white[keyboard1_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											img_name = String.format("k1w%d", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2w";
										}
										break;
									}
									case 1:				//AI ẤN
									{
										if (op_color == 0){
											img_name = String.format("k1w%ds", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2ws";
										}
										break;
									}
									case 2:				//LUNG TUNG
									{
										if (op_color == 0){
											img_name = "k2w";
										}else{
											img_name = "k1w1";	
										}
										break;
									}
								}
								//Phim trang
								DrawImage3(gl, img_name, i*KEY_WIDTH,400, KEY_WIDTH, 320);
								//TEN KEY
								switch(op_label){
									case 1:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label1[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label3[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
									case 2:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label2[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label4[(i + keyboard1_pos)%7], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
								}
							}
							
							for(int i = 0;i<op_number_of_keys + 1;i++){
								if (key_black[keyboard1_pos + i] != 0){
									int chay_status = KeyStatus(key_black[keyboard1_pos + i]);
									switch(chay_status){
										case 0:			//Không ấn
										{
											img_name = "kb";
											break;
										}
										case 1:			//AI ẤN
										{
											img_name = "kbs";
											break;
										}
										case 2:			//LUNG TUNG
										{
											if (op_color == 0){
												img_name = "kbw";
											}else{
												img_name = "kbr";	
											}
											break;
										}
									}
									DrawImage3(gl, img_name,i*KEY_WIDTH - GetPhimDenCX(key_black[keyboard1_pos + i])*KEY_BLACK_WIDTH, 400, KEY_BLACK_WIDTH, 200);
								}
							}
							if (op_color == 0){
								DrawImage2(gl, "ksc", 0, 400);
							}else{
								DrawImage2(gl, "ksw", 0, 400);
							}
							//Mask outside the shown key range
							DrawImage3(gl, "sm", 220, 400, keyboard1_pos*24, 80);
							DrawImage3(gl, "sm", 220 + (keyboard1_pos + op_number_of_keys)*24, 400, (35-keyboard1_pos-op_number_of_keys)*24, 80);
							
							
							DrawTop(gl, 0);
							
							
							break;
						}
						// Layout 3: the upper keyboard at 80, with 320-tall white and 200-tall
						// black keys and its strip at 80, then the lower keyboard at 400 with its
						// strip at 400.
						case 3:
						{
							for(int i = 0;i<op_number_of_keys;i++){
								int chay_status = KeyStatus(key_white[keyboard2_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											img_name = String.format("k1w%d", ((keyboard2_pos+i) % 7) + 1);
										}else{
											img_name = "k2w";
										}
										break;
									}
									case 1:				//AI ẤN
									{
										if (op_color == 0){
											img_name = String.format("k1w%ds", ((keyboard2_pos+i) % 7) + 1);
										}else{
											img_name = "k2ws";
										}
										break;
									}
									case 2:				//LUNG TUNG
									{
										if (op_color == 0){
											img_name = "k2w";
										}else{
											img_name = "k1w1";	
										}
										break;
									}
								}
								//Phim trang
								DrawImage3(gl, img_name, i*KEY_WIDTH,80, KEY_WIDTH, 320);
								//TEN KEY
								switch(op_label){
									case 1:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label1[i + keyboard2_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 336, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label3[i + keyboard2_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 336, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
									case 2:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label2[i + keyboard2_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 336, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label4[(i + keyboard2_pos)%7], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 336, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
								}
							}
							
							for(int i = 0; i < op_number_of_keys + 1; i++){
								if (key_black[keyboard2_pos + i] != 0){
									int chay_status = KeyStatus(key_black[keyboard2_pos + i]);
									switch(chay_status){
										case 0:			//Không ấn
										{
											img_name = "kb";
											break;
										}
										case 1:			//AI ẤN
										{
											img_name = "kbs";
											break;
										}
										case 2:			//LUNG TUNG
										{
											if (op_color == 0){
												img_name = "kbw";
											}else{
												img_name = "kbr";	
											}
											break;
										}
									}
									DrawImage3(gl, img_name,i*KEY_WIDTH - GetPhimDenCX(key_black[keyboard2_pos + i])*KEY_BLACK_WIDTH, 80, KEY_BLACK_WIDTH, 200);
								}
							}
							if (op_color == 0){
								DrawImage2(gl, "ksc", 0, 80);
							}else{
								DrawImage2(gl, "ksw", 0, 80);
							}
							//Mask outside the shown key range
							DrawImage3(gl, "sm", 220, 80, keyboard2_pos*24, 80);
							DrawImage3(gl, "sm", 220 + (keyboard2_pos + op_number_of_keys)*24, 80, (35-keyboard2_pos-op_number_of_keys)*24, 80);
							
							//Tầng 2
							for(int i = 0;i<op_number_of_keys;i++){
								int chay_status = KeyStatus(key_white[keyboard1_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											img_name = String.format("k1w%d", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2w";
										}
										break;
									}
									case 1:				//AI ẤN
									{
										if (op_color == 0){
											img_name = String.format("k1w%ds", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2ws";
										}
										break;
									}
									case 2:				//LUNG TUNG
									{
										if (op_color == 0){
											img_name = "k2w";
										}else{
											img_name = "k1w1";	
										}
										break;
									}
								}
								//Phim trang
								DrawImage3(gl, img_name, i*KEY_WIDTH,400, KEY_WIDTH, 320);
								//TEN KEY
								switch(op_label){
									case 1:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label1[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label3[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
									case 2:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label2[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label4[(i + keyboard1_pos)%7], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
								}
							}
							
							for(int i = 0;i<op_number_of_keys + 1;i++){
								if (key_black[keyboard1_pos + i] != 0){
									int chay_status = KeyStatus(key_black[keyboard1_pos + i]);
									switch(chay_status){
										case 0:			//Không ấn
										{
											img_name = "kb";
											break;
										}
										case 1:			//AI ẤN
										{
											img_name = "kbs";
											break;
										}
										case 2:			//LUNG TUNG
										{
											if (op_color == 0){
												img_name = "kbw";
											}else{
												img_name = "kbr";	
											}
											break;
										}
									}
									DrawImage3(gl, img_name,i*KEY_WIDTH - GetPhimDenCX(key_black[keyboard1_pos + i])*KEY_BLACK_WIDTH, 400, KEY_BLACK_WIDTH, 200);
								}
							}
							if (op_color == 0){
								DrawImage2(gl, "ksc", 0, 400);
							}else{
								DrawImage2(gl, "ksw", 0, 400);
							}
							//Mask outside the shown key range
							DrawImage3(gl, "sm", 220, 400, keyboard1_pos*24, 80);
							DrawImage3(gl, "sm", 220 + (keyboard1_pos + op_number_of_keys)*24, 400, (35-keyboard1_pos-op_number_of_keys)*24, 80);
							
							//Title
							DrawTop(gl, 0);
							
							break;
						}
						// Layout 4: white key slot i of the upper keyboard is placed n - i - 1
						// keys from the left, so its keys read right to left across the top. Its
						// strip sits at 240 and its masks are mirrored; the lower keyboard and the
						// top bar at 320 follow.
						case 4:
						{
							//Upper keyboard, drawn upside down
							for(int i = 0;i<op_number_of_keys;i++){
								int chay_status = KeyStatus(key_white[keyboard2_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											img_name = String.format("k1w%d", ((keyboard2_pos+i) % 7) + 1);
										}else{
											img_name = "k2w";
										}
										break;
									}
									case 1:				//AI ẤN
									{
										if (op_color == 0){
											img_name = String.format("k1w%ds", ((keyboard2_pos+i) % 7) + 1);
										}else{
											img_name = "k2ws";
										}
										break;
									}
									case 2:				//LUNG TUNG
									{
										if (op_color == 0){
											img_name = "k2w";
										}else{
											img_name = "k1w1";	
										}
										break;
									}
								}
								//Phim trang
								DrawImage3Angle(gl, img_name, (op_number_of_keys - i - 1)*KEY_WIDTH, 0, KEY_WIDTH, 320, 180);
								//TEN KEY
								switch(op_label){
									case 1:
									{
										if (op_color == 1){
											DrawImage3Angle(gl, key_white_label1[i + keyboard2_pos], (KEY_WIDTH - KEY_LABEL_WIDTH)/2 + (op_number_of_keys - i - 1)*KEY_WIDTH, 24, KEY_LABEL_WIDTH, 40, 180);
										}else{
											DrawImage3Angle(gl, key_white_label3[i + keyboard2_pos], (KEY_WIDTH - KEY_LABEL_WIDTH)/2 + (op_number_of_keys - i - 1)*KEY_WIDTH, 24, KEY_LABEL_WIDTH, 40, 180);
										}
										break;
									}
									case 2:
									{
										if (op_color == 1){
											DrawImage3Angle(gl, key_white_label2[i + keyboard2_pos], (KEY_WIDTH - KEY_LABEL_WIDTH)/2 + (op_number_of_keys - i - 1)*KEY_WIDTH, 24, KEY_LABEL_WIDTH, 40, 180);
										}else{
											DrawImage3Angle(gl, key_white_label4[(i + keyboard2_pos)%7], (KEY_WIDTH - KEY_LABEL_WIDTH)/2 + (op_number_of_keys - i - 1)*KEY_WIDTH, 24, KEY_LABEL_WIDTH, 40, 180);
										}
										break;
									}
								}
							}
							
							for(int i = 0;i<op_number_of_keys + 1;i++){
								if (key_black[keyboard2_pos + i] != 0){
									int chay_status = KeyStatus(key_black[keyboard2_pos + i]);
									switch(chay_status){
										case 0:			//Không ấn
										{
											img_name = "kb";
											break;
										}
										case 1:			//AI ẤN
										{
											img_name = "kbs";
											break;
										}
										case 2:			//LUNG TUNG
										{
											if (op_color == 0){
												img_name = "kbw";
											}else{
												img_name = "kbr";	
											}
											break;
										}
									}
									// Black keys use the mirrored offset table and boundary n - i,
									// the mirror of boundary i.
									DrawImage3Angle(gl, img_name, (op_number_of_keys - i)*KEY_WIDTH - GetPhimDenCXNguoc(key_black[keyboard2_pos + i])*KEY_BLACK_WIDTH, 120, KEY_BLACK_WIDTH, 200, 180);
								}
							}
							if (op_color == 0){
								DrawImage2Angle(gl, "ksc", 0, 240, 180);
							}else{
								DrawImage2Angle(gl, "ksw", 0, 240, 180);
							}
							//Mask outside the shown key range
							DrawImage3Angle(gl, "sm", 1060 - keyboard2_pos*24, 240, keyboard2_pos*24, 80, 180);
							DrawImage3Angle(gl, "sm", 220, 240, (35-keyboard2_pos-op_number_of_keys)*24, 80, 180);
							
							//Tầng 2
							for(int i = 0;i<op_number_of_keys;i++){
								int chay_status = KeyStatus(key_white[keyboard1_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											img_name = String.format("k1w%d", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2w";
										}
										break;
									}
									case 1:				//AI ẤN
									{
										if (op_color == 0){
											img_name = String.format("k1w%ds", ((keyboard1_pos+i) % 7) + 1);
										}else{
											img_name = "k2ws";
										}
										break;
									}
									case 2:				//LUNG TUNG
									{
										if (op_color == 0){
											img_name = "k2w";
										}else{
											img_name = "k1w1";	
										}
										break;
									}
								}
								//Phim trang
								DrawImage3(gl, img_name, i*KEY_WIDTH,400, KEY_WIDTH, 320);
								//TEN KEY
								switch(op_label){
									case 1:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label1[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label3[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
									case 2:
									{
										if (op_color == 1){
											DrawImage3(gl, key_white_label2[i + keyboard1_pos], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}else{
											DrawImage3(gl, key_white_label4[(i + keyboard1_pos)%7], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 656, KEY_LABEL_WIDTH, 40);
										}
										break;
									}
								}
							}
							
							for(int i = 0;i<op_number_of_keys + 1;i++){
								if (key_black[keyboard1_pos + i] != 0){
									int chay_status = KeyStatus(key_black[keyboard1_pos + i]);
									switch(chay_status){
										case 0:			//Không ấn
										{
											img_name = "kb";
											break;
										}
										case 1:			//AI ẤN
										{
											img_name = "kbs";
											break;
										}
										case 2:			//LUNG TUNG
										{
											if (op_color == 0){
												img_name = "kbw";
											}else{
												img_name = "kbr";	
											}
											break;
										}
									}
									DrawImage3(gl, img_name,i*KEY_WIDTH - GetPhimDenCX(key_black[keyboard1_pos + i])*KEY_BLACK_WIDTH, 400, KEY_BLACK_WIDTH, 200);
								}
							}
							if (op_color == 0){
								DrawImage2(gl, "ksc", 0, 400);
							}else{
								DrawImage2(gl, "ksw", 0, 400);
							}
							//Mask outside the shown key range
							DrawImage3(gl, "sm", 220, 400, keyboard1_pos*24, 80);
							DrawImage3(gl, "sm", 220 + (keyboard1_pos + op_number_of_keys)*24, 400, (35-keyboard1_pos-op_number_of_keys)*24, 80);
							
							//Title
							DrawTop(gl, 320);
							
							break;
						}
						default:
						{
							break;
						}
					}//switch op_keyboard
					
					// Popups draw over the layout.
					switch(popup){
						case 0:
						{
							break;
						}
						// Options popup: it highlights the chosen instrument, layout, label and
						// colour cells and shows the key count as two digit images, so 14 draws n1
						// and then n4.
						case 1:
						{
							DrawImage2(gl, "p1", 0, 0);
							
							switch(op_instrument){
								case 0:
								{
									DrawImage2(gl, "opi1", 0+76, 148);
									break;
								}
								case 1:
								{
									DrawImage2(gl, "opi2", 144+76, 181);
									break;
								}
								case 2:
								{
									DrawImage2(gl, "opi3", 288+76, 162);
									break;
								}
								case 3:
								{
									DrawImage2(gl, "opi4", 432+76, 163);
									break;
								}
								case 4:
								{
									DrawImage2(gl, "opi5", 576+76, 177);
									break;
								}
								case 5:
								{
									DrawImage2(gl, "opi6", 720+76, 183);
									break;
								}
								case 6:
								{
									DrawImage2(gl, "opi7", 864+76, 166);
									break;
								}
								case 7:
								{
									DrawImage2(gl, "opi8", 1008+76, 171);
									break;
								}
							}
							
							switch(op_keyboard){
								case 0:
								{
									DrawImage2(gl, "opk1", 0+508, 285);
									break;
								}
								case 1:
								{
									DrawImage2(gl, "opk2", 144+508, 285);
									break;
								}
								case 2:
								{
									DrawImage2(gl, "opk3", 288+508, 285);
									break;
								}
								case 3:
								{
									DrawImage2(gl, "opk4", 432+508, 285);
									break;
								}
								case 4:
								{
									DrawImage2(gl, "opk5", 576+508, 285);
									break;
								}
							}
							
							
							
							DrawImage2(gl, String.format("n%d", op_number_of_keys/10), 541+500, 388);
							DrawImage2(gl, String.format("n%d", op_number_of_keys%10), 570+500, 388);
							
							//op_Label
							switch(op_label){
								case 0:
								{
									DrawImage2(gl, "opl1", 0+801, 464);
									break;
								}
								case 1:
								{
									DrawImage2(gl, "opl2", 144+801, 464);
									break;
								}
								case 2:
								{
									DrawImage2(gl, "opl3", 288+801, 464);
									break;
								}
							}
							
							//op_color
							switch(op_color){
								case 0:
								{
									DrawImage2(gl, "opc1", 0+940, 537);
									break;
								}
								case 1:
								{
									DrawImage2(gl, "opc2", 144+940, 537);
									break;
								}
							}

							break;
						}//PART 1
						case 2:
						{
							DrawImage2(gl, "p2", 0, 0);
							// Numbers and titles are drawn into the bitmap only after a page or
							// search change. Row i has its baseline at 40 + 60i inside the bitmap,
							// which is placed at (194, 140).
							if (refresh_bitmap_song_list == true){
								refresh_bitmap_song_list = false;
								bitmap_song_list.eraseColor(0);
								for(int i = 0; i < 8; i++){
									if ((song_page_all*8 + i) < song_name_search_length){
										DrawStringToBitmap(bitmap_song_list, String.format("%d.", song_page_all*8 + i+1), Paint.Align.RIGHT, 32, Color.rgb(180, 180, 180), 80, 40+i*60);
										DrawStringToBitmap(bitmap_song_list, song_name_search[song_page_all*8 + i], Paint.Align.LEFT, 32, Color.rgb(128, 128, 128), 90, 40+i*60);										
									}else{
										break;
									}

								}
							}
							// Star rows: i2 walks forward through song_name to find each shown
							// title, which works without restarting because song_name_search keeps
							// song_name's order.
							int i2 = 0;
							for(int i = 0; i < 8; i++){
								if ((song_page_all*8 + i) < song_name_search_length){
									while(i2<song_name.length && song_name_search[song_page_all*8 + i].equals(song_name[i2]) == false){
										i2++;
									}
									if (i2<song_name.length){
										DrawImage3(gl, "bh2", 894+124, 142+i*60, 56, 56);
										// star_back stars per row, drawn right to left from x 962
										// every 40 units and filled for those earned.
										for(int i3=0; i3 < star_back[i2]; i3++){
											if (i3 < star[i2]){
												DrawImage2(gl, "st", 962-i3*40, 155+i*60);
											}else{
												DrawImage2(gl, "st_b", 962-i3*40, 155+i*60);
											}
										}
									}
								}else{
									break;
								}
							}
							DrawBitmap(gl, bitmap_song_list, 194, 140);
							
							// The query is right-aligned at x 240, so the newest characters stay
							// visible once it grows wider than the 240-unit bitmap.
							if (refresh_bitmap_search == true){
								refresh_bitmap_search = false;
								bitmap_search.eraseColor(0);
								DrawStringToBitmap(bitmap_search, keyboard_input_text, Paint.Align.RIGHT, 32, Color.rgb(180, 180, 180), 240, 35);
							}
							
							DrawBitmap(gl, bitmap_search, 786, 88);

							// The cursor is drawn only during the first half of each blink second.
							if ((popup_keyboard_input) && (timer_1s < 500)){
								DrawImage3(gl, "dh", 1027, 93, 2, 34);
							}
							
							break;
						}//PART 2
						case 3:
						{
							DrawImage2(gl, "p3", 0, 0);
							if (refresh_bitmap_song_name_complete == true){
								refresh_bitmap_song_name_complete = false;
								bitmap_song_name_complete.eraseColor(0);
								// The full title, centred, without the shortening DrawTop applies.
								DrawStringToBitmap(bitmap_song_name_complete, song_name[song_select], Paint.Align.CENTER, 36, Color.rgb(128, 128, 128), 320, 34);
							}
							DrawBitmap(gl, bitmap_song_name_complete, 320, 250);
							
							// Centres star_back stars 70 units apart around x 610: three stars
							// start at 540, 610 and 680. Stars up to count_star are drawn filled.
							int pos_star_complete = 610 - (star_back[song_select]-1)*35;
							for(int i3=0; i3 < star_back[song_select]; i3++){
								if (i3 < count_star){
									DrawImage2(gl, "st2", pos_star_complete+i3*70, 331);
								}else{
									DrawImage2(gl, "st2_b", pos_star_complete+i3*70, 331);
								}
							}
							
							break;
						}//PART 3
					}//switch Popup

					
					
					// The keyboard image chosen by shift state is drawn wherever it currently is
					// while sliding, and the key highlight follows keyboard_input_y so it stays on
					// the moving keys.
					if (keyboard_input_y < 720){
						switch(keyboard_input_status){
							case 0:
							{
								DrawImage2(gl, "i_k1", 0, keyboard_input_y);
								break;
							}
							case 1:
							{
								DrawImage2(gl, "i_k2", 0, keyboard_input_y);
								break;
							}
							case 2:
							{
								DrawImage2(gl, "i_k3", 0, keyboard_input_y);
								break;
							}
						}
						
						if ((popup_keyboard_input == true) && (keyboard_input_key_select != -1)){
							if (keyboard_input_key_select < 10){
								// Highlight offsets follow the hit-test grid: keys in rows one and
								// two start at 148 every 100 units, row three at 198 and row four
								// at 298.
								DrawImage2(gl, "i_km1", 100*keyboard_input_key_select + 148, keyboard_input_y + 10);
							}else if (keyboard_input_key_select < 20){
								DrawImage2(gl, "i_km2", 100*(keyboard_input_key_select-10) + 148, keyboard_input_y + 62);
							}else if (keyboard_input_key_select < 29){
								DrawImage2(gl, "i_km2", 100*(keyboard_input_key_select-20) + 198, keyboard_input_y + 126);
							}else if (keyboard_input_key_select < 36){
								DrawImage2(gl, "i_km2", 100*(keyboard_input_key_select-29) + 298, keyboard_input_y + 190);
							}else{
								switch(keyboard_input_key_select){
									case 36:
									{
										DrawImage2(gl, "i_km5", 150*0 + 398, keyboard_input_y + 254);
										break;
									}
									case 37:
									{
										DrawImage2(gl, "i_km2", 150*0 + 298, keyboard_input_y + 254);
										break;
									}
									case 38:
									{
										DrawImage2(gl, "i_km2", 150*4 + 298, keyboard_input_y + 254);
										break;
									}
									case 39:
									{
										DrawImage2(gl, "i_km3", 148, keyboard_input_y + 190);
										break;
									}
									case 40:
									{
										DrawImage2(gl, "i_km3", 1014, keyboard_input_y + 190);
										break;
									}
									case 41:
									{
										DrawImage2(gl, "i_km4", 998, keyboard_input_y + 254);
										break;
									}
								}
							}
						}
					}

					// Result particles are drawn last, so they fall across everything else.
					for(int i = 0; i<NUMBER_FALL;i++){
						if (fall[i].id != -1){
							DrawImage2CenterPercentAngle(gl, image_fall[fall[i].id], fall[i].x, fall[i].y, fall[i].percent, fall[i].angle);
						}
					}
				}//try
				catch(Exception e){
				}
			}//GL Clear
		}//OnDrawFrame
	}//MyRenderer
}
