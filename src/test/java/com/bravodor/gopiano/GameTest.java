package com.bravodor.gopiano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity on the 1280x720 test screen and plays it with touches, time and sounds. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MainStage stage;
    private final Set<Integer> loaded = new HashSet<>();

    @Before
    public void startApp() {
        // The song's notes load on the calling thread, so a test sees them loaded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        stage = activity.findViewById(R.id.mainStage);
        // Each note plays on a thread of its own; the host's record of plays must take them all.
        ReflectionHelpers.setField(shadowOf(stage.soundPool), "playedSounds", Collections.synchronizedList(new ArrayList<>()));
        sounds();
    }

    void touch(int action, int id, float x, float y) {
        touch(action, new float[] {id, x, y});
    }

    /** Sends one event that carries each pointer given as {id, x, y}. */
    void touch(int action, float[]... pointers) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = (int) pointers[i][0];
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = pointers[i][1];
            c[i].y = pointers[i][2];
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, pointers.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
        stage.dispatchTouchEvent(e);
        e.recycle();
        sounds();
    }

    void press(int id, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, id, x, y);
    }

    void move(int id, float x, float y) {
        touch(MotionEvent.ACTION_MOVE, id, x, y);
    }

    void release(int id, float x, float y) {
        touch(MotionEvent.ACTION_UP, id, x, y);
    }

    void tap(float x, float y) {
        press(0, x, y);
        release(0, x, y);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        sounds();
    }

    /** Waits for the note threads and completes the loads they started, as the device would. */
    ShadowSoundPool sounds() {
        ShadowSoundPool pool = shadowOf(stage.soundPool);
        for (int i = 0; i < 400 && noteThreadAlive(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; i < stage.number_sound; i++) {
            if (loaded.add(stage.soundPoolID[i])) pool.notifyResourceLoaded(raw(stage.soundKey[i]), true);
        }
        return pool;
    }

    /** How often the raw sound has been played. */
    int plays(String name) {
        return sounds().getResourcePlaybacks(raw(name)).size();
    }

    int raw(String name) {
        return activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
    }

    private static boolean noteThreadAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().matches("Thread-\\d+")) return true;
        }
        return false;
    }
}
