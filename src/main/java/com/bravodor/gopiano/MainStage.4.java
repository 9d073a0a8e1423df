package com.bravodor.gopiano;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * Touch input for the piano screen. Touch coordinates are scaled into a 1280 x 720 layout space,
 * and every hit area below is written in that space.
 */
public class MainStage extends GLSurfaceView{

    //display & resolution
    float screenScaleWidth, screenScaleHeight;

    //multi touch
    STouch touch[] = new STouch[10];

    //control
    int op_keyboard = 1;
    /**
     * A finger must move half a key width, 640 / op_number_of_keys, before the key under it
     * changes. With 14 keys that is about 45.7 units. Because of the float division, 0 gives
     * Infinity, so keys never slide.
     */
    int op_number_of_keys = 14;

    //preset
    int keyboard1_pos = 10, keyboard2_pos = 21;

    //popup
    int popup = 0;
    /**
     * While true, every press with y in 400..720 belongs to the text keyboard and never reaches
     * the piano, even when popup is 0.
     */
    boolean popup_keyboard_input = false;
    /**
     * -1 means no text key is selected. Otherwise it is a key index set in OnAllPressed.
     */
    int keyboard_input_key_select = -1;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The action index is only meaningful for down and up events. A move event carries every
        // active pointer, so it is handled by the loop below instead.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Dividing by the scale maps device pixels into the 1280 x 720 layout. For
                // example, on a 2560-wide screen with a scale of 2, x 1000 becomes 500.
                OnAllPressed(pointerId, event.getX(pointerIndex) / screenScaleWidth, event.getY(pointerIndex) / screenScaleHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int size = event.getPointerCount(), i = 0; i < size; i++) {
                    OnAllMoved(event.getPointerId(i), event.getX(i) / screenScaleWidth, event.getY(i) / screenScaleHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                OnAllReleased(pointerId, event.getX(pointerIndex) / screenScaleWidth, event.getY(pointerIndex) / screenScaleHeight);
                break;
        }
        // Returning true consumes the down event, which is what makes the view receive the later
        // move and up events of the same gesture.
        return true;
    }

    void OnAllPressed(int ID, float x_press, float y_press) {
        // take the first free touch slot (id == -9999)
        int pos = -1;
        // When all ten slots are taken, the press is ignored. Its later move events then find no
        // matching id and do nothing.
        for (int i = 0; i <10; i++) {
            if (touch[i].id == -9999) {
                pos = i;
                touch[pos].id = ID;
                touch[pos].x_press = x_press;
                touch[pos].y_press = y_press;
                touch[pos].time_from_move = 0;
                // key_press is cleared before TouchKey fills it, because HandCheck reads it right
                // after.
                touch[pos].key_press = 0;
                break;
            }
        }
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
            // A press inside the text keyboard band that hits no key is still swallowed, so it
            // cannot fall through to the piano.
            return;
        }

        // The slot stays claimed even though the press is dropped here.
        if (popup != 0){
            return;
        }
        // Each layout splits the screen into scroll strips (x 220..1060, 80 high) and key areas.
        // Every area passes its own y reference to TouchKey, so moving an area's bounds means
        // updating that value too.
        switch (op_keyboard) {
            case 0:
                // The area is chosen from the stored press point. OnAllMoved tests the same stored
                // point, so a finger stays bound to the area where it went down.
                if (touch[pos].y_press>=80f && touch[pos].y_press<160f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
                if (touch[pos].y_press>=160f && touch[pos].y_press<720f && touch[pos].x_press>=0f && touch[pos].x_press<1280f) {
                    TouchKey(x_press, y_press, keyboard1_pos, 480f, pos);
                    // HandCheck runs only on the initial press, never when a finger slides onto
                    // another key.
                    HandCheck(touch[pos].key_press);
                    requestRender();
                    return;
                }
                break;
            // Keyboard 2 sits in the upper half (scroll 80..160, keys 160..400), and keyboard 1
            // sits in the lower half (scroll 400..480, keys 480..720).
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
            // Layouts 1 and 2 share the same touch areas and only have keyboard 1 in the lower
            // half.
            case 1:
            case 2:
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
                    // Mirroring x lets the mirrored keyboard scroll left to right in its own
                    // orientation. For example, a touch at x 300 is handled as 980.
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
                    // The mirrored keys use TouchKeyNguoc on the mirrored x, with the key area
                    // spanning y 0..240.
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
     * Moves are matched to slots by pointer id. A move from a pointer that has no slot is ignored.
     */
    void OnAllMoved(int ID, float x_press, float y_press) {
        int pos = -1;
        for (int i = 0; i < 10; i++) {
            if (touch[i].id == ID) {
                pos = i;
                // time_from_move restarts on every move event of this finger.
                touch[pos].time_from_move = 0;
                break;
            }
        }
        if (pos == -1) {
            return;
        }

        if (popup != 0){
            return;
        }
        // a key slides only after the finger has moved at least half a key width
        switch (op_keyboard) {
            case 0:
                if (touch[pos].y_press>=80f && touch[pos].y_press<160f && touch[pos].x_press>=220f && touch[pos].x_press<1060f) { // Keyboard 1
                    // A drag that started in a scroll strip keeps scrolling even after the finger
                    // leaves the strip, because only the press point is tested.
                    keyboard1_pos = TouchScroll(x_press);
                    requestRender();
                    return;
                }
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
}
