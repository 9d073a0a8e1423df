package com.bravodor.gopiano;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
	boolean isPlayingSong = false;
	int song_select = 0;

	float screenScaleWidth;
	float screenScaleHeight;

	boolean hand = false;
	int hand_last_time = 9999;
	
	STouch[] touch = new STouch[10];
	
	int[] key_press = new int[10];
	int[] key_red = new int[10];
	int song_index_red;
	
	int op_instrument = 0;
	int op_keyboard = 1;
	int op_number_of_keys = 14;
	int keyboard1_pos = 10;
	int keyboard2_pos = 21;
	
	int popup = 0;
	boolean popup_keyboard_input = false;
	
	int keyboard_input_status = 1;
	String keyboard_input_text = "";
	
	SFallUp[] FallUp;
	int fall_up_start;  // cho su dung cua queue
	int fall_up_end;
	
	int[] key_black;
	int[] key_white;
	
	int song_time_current;    // thoi gian hien tai cua bai hat   ms
	int song_time_length;     // do dai bai hat
	int song_time_played; // thoi gian cho nhung phim mau do
	
	int song_name_time_out;
	int song_page_all;
	
	boolean refresh_bitmap_song_list = false;
	boolean refresh_bitmap_song_name_top = false;
	boolean refresh_bitmap_search = false;
	
	String[] song_name;
	String[] song_name_abc_en;
	String[] song_name_search;
	int song_name_search_length;
	int[][] song;

	SStarFail[] star_fail;
	int number_key_red_pass;
	int number_key_red_fail;
	int time_key_red_wait;

	class ThreadLoadNoteThisSong extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			LoadNoteThisSong();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... percent) {
			super.onProgressUpdate(percent);
		}
	};
    
    void DrawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {
		// 4*8 bytes hold the 8 floats of the 4 texture corners.
		ByteBuffer textureBuffer = ByteBuffer.allocateDirect(4*8);
		textureBuffer.order(ByteOrder.nativeOrder());
		 
		FloatBuffer textureCoords = textureBuffer.asFloatBuffer();
		float textureCoordinates[] = {
		        0.0f, 0.0f,
		        1.0f, 0.0f,
		        0.0f, 1.0f,
		        1.0f, 1.0f
		    };
		textureCoords.put(textureCoordinates);
		textureCoords.position(0);
		
		// A texture is created, uploaded and deleted on every call, so each frame pays one bitmap
		// upload.
		int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // These clamp settings replace the repeat wrap set just above, since the same texture is
        // still bound.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Only texture coordinates are set here. The vertex array already enabled is used for the
        // 4-vertex strip, translated to the bitmap centre and scaled to its size.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
        
        gl.glPushMatrix();
        // Width/2 is integer division, so 231 gives 115.
        gl.glTranslatef((x+bitmap.getWidth()/2)*screenScaleWidth, (y+bitmap.getHeight()/2)*screenScaleHeight, 0);
        gl.glRotatef(0, 0, 0, 1);  // rotate 0.
        gl.glScalef(bitmap.getWidth()*screenScaleWidth, bitmap.getHeight()*screenScaleHeight, 0);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        
        int[] texturesDelete = new int[1];
        texturesDelete[0] = textures[0];
        GLES10.glDeleteTextures(1, texturesDelete, 0);
	}
	
	Bitmap bitmap_song_name_top;
	// ham nay ve top va cong cu
	void DrawTop(GL10 gl, float top) {  
		DrawImage2(gl, "t", 0, top);
		
		if (isPlayingSong) {
			DrawImage2(gl, "bs", 1116, 4+top);
			if (hand) DrawImage2(gl, "bh", 1198, 4+top);
		}

		if (isPlayingSong && song_time_length != 0) {
			// Bar width is proportional to progress. For example, 30000 of 120000 ms gives 120 of
			// 480 pixels. The zero check above avoids dividing by zero.
			DrawImage3(gl, "dg", 626, 4+top, song_time_current * 480 / song_time_length, 72);
		} else {
			DrawImage3(gl, "dg", 626, 4+top, 480, 72);
		}
		
		//----------------- Ten bai hat  -------------------
		if (song_name_time_out < 10000) {
			if (refresh_bitmap_song_name_top) {
				refresh_bitmap_song_name_top = false;
				bitmap_song_name_top.eraseColor(Color.TRANSPARENT);  // xoa anh
				
				if (this.song_select < this.song_name.length) {
					String s = this.song_name[this.song_select];
					int i = s.indexOf('(');
					// Cutting at i-1 also drops the character before '(' or '-'. Requiring i > 0
					// keeps the index from going negative.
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
	 * Closes the innermost layer first and returns false when it handled the key. It returns true
	 * only when nothing was open, so the screen may exit.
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
	
	int TouchScroll(float x) {
		// Centres the window of visible keys on the touch, at 24 pixels per key from x = 220. For
		// example, x 580 with 14 keys gives 15 - 7 = 8. The result is clamped to 0..35-keys.
		int i = (int) ((x - 220) / 24 - op_number_of_keys/2);
		if (i < 0) i = 0;
		if (i + op_number_of_keys > 35) i = 35 - op_number_of_keys;
		return i;
	}
	
	void AddFallUp(int note) {
		if (isPlayingSong || op_keyboard != 1) return;
		
		this.FallUp[this.fall_up_start].note = note;
		this.FallUp[this.fall_up_start].y1 = 400;
		this.FallUp[this.fall_up_start].y2 = 410;  // dua bottom ra ngoai
		this.FallUp[this.fall_up_start].key_up = false;
		
		// This is a ring of 32 entries. When full, the end moves forward and the oldest entry is
		// overwritten.
		this.fall_up_start = (this.fall_up_start+1) % 32;
		if (this.fall_up_start == this.fall_up_end)
			this.fall_up_end = (this.fall_up_end+1) % 32;
	}
	
	void TouchKey(float x, float y, int scroll, float top, int index_of_touch) { 
		// tinh toa do phim mau den bieu dien tren 1280x640  area: 0,140-1280,640
		if (y < top) {
			// The black-key grid is shifted half a white key, so black index i sits on the edge
			// between white keys i-1 and i. A zero entry means no black key, and the touch falls
			// through to the white keys.
			int i = (int)((x + 640.0f/this.op_number_of_keys) / (1280.0f/this.op_number_of_keys)) + scroll;
			if (i >= 0 && i < key_black.length && key_black[i] != 0) {
				// A note plays only when the finger moves onto a different key, not again while it
				// stays on the same one.
				if (touch[index_of_touch].key_press != key_black[i]) {
					touch[index_of_touch].key_press = key_black[i];
					PlayNote(touch[index_of_touch].key_press);

					AddFallUp(touch[index_of_touch].key_press);
				}
				return;
			}
		}
		int i = (int)(x / (1280.0f/this.op_number_of_keys)) + scroll;
		if (i >= 0 && i < this.key_white.length) {
			if (touch[index_of_touch].key_press != this.key_white[i]) {
				touch[index_of_touch].key_press = this.key_white[i];
				PlayNote(touch[index_of_touch].key_press);

				AddFallUp(touch[index_of_touch].key_press);
			}
		}
	}
	
	void TouchKeyNguoc(float x, float y, int scroll, float top, int index_of_touch) { 
		// This mirrors TouchKey: black keys sit below top, and no fall-up is added.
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
	
	void ButtonPlayStop() {
		for (int j = 0; j < 10; j++) {
			key_press[j] = 0;
			key_red[j] = 0;  // xoa cac note mau do
		}
		song_time_current = 0;
		song_time_played = 0;
		// The song length is the second-to-last value of the song array.
		song_time_length = this.song[this.song_select][this.song[this.song_select].length - 2];
		isPlayingSong = !isPlayingSong;

		hand = false;
		if (isPlayingSong) {
			// Notes are loaded in the background only when starting, not when stopping.
			new ThreadLoadNoteThisSong().execute();
		}
	}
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
			
			song_index_red = 0;
			// Skip the notes already at or before the played time.
			while (song_index_red < this.song[this.song_select].length / 3
					&& this.song[this.song_select][song_index_red*3 + 1] <= song_time_played)
				song_index_red++;
			CaculateKeyRed();
		}
	}
	
	// tu vi tri song_index_red thuc hien tinh toan nhung key_red
	void CaculateKeyRed() {
		// Song data is read as triples of note, time and flag. Notes sharing one time form a
		// group. Groups with no usable note only advance song_time_played, and the loop stops
		// after the first group that yields a red key.
		int i;
		boolean flag = false;
		int k = -9999;         // thoi gian cua nhom note hien tai
		int max_note = -9999;  // note cao nhat cho op_instrument 5, 6
		while (song_index_red < this.song[this.song_select].length / 3) {
			if (k == -9999) 
				k = this.song[this.song_select][song_index_red*3 + 1];
			if (this.song[this.song_select][song_index_red*3 + 1] == k) {
				if (this.song[this.song_select][song_index_red*3] != 0) {
					// Each nonzero note takes a free slot of key_red, and any beyond 10 are
					// dropped. Instruments 5 and 6 instead keep only the highest note whose flag
					// is 1.
					if (op_instrument != 5 && op_instrument != 6) {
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
				// The loop breaks only at a group boundary, so a whole group is always marked
				// together.
				if (flag) break;
				song_time_played = this.song[this.song_select][(song_index_red-1)*3 + 1];
				k = -9999;
			}
		}
		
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

			// A note counts as passed if it is the first one or lands within 200 ms of the group
			// time plus the wait. For example, current 1050, played 1000 and wait 0 give 50, which
			// passes.
			if (number_key_red_pass == 0 || Math.abs(song_time_current - song_time_played + time_key_red_wait) < 200) {
				number_key_red_pass++;
			} else {
				number_key_red_fail++;
				
				// dua note vua hat vao MyKey de danh dau sai
				MyKey[SizeMk] = note;
				SizeMk++;

				flag = false;
				// Each missed note either resets the timer of an existing star_fail entry or takes
				// a free slot. It is dropped when all 10 slots are in use.
				for (i = 0; i < SizeMk; i++) {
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

			// Move played time to the group just consumed, so the next call to CaculateKeyRed
			// starts after it.
			song_time_played = this.song[this.song_select][(song_index_red-1)*3 + 1];

			CaculateKeyRed();
			
			// Restarting this counter blocks further matches until it reaches 100 again. It starts
			// at 9999 so the first note is not blocked.
			hand_last_time = 0;
			time_key_red_wait = 0;
		}
	}
	
	void NumberKeyDec() {
		if (this.op_number_of_keys > 10) {
			this.op_number_of_keys--;
			
			// In keyboards 3 and 4 the position moves with the count, so position plus count stays
			// the same.
			if (this.op_keyboard == 3 || this.op_keyboard == 4) 
				this.keyboard1_pos++;
		}
	}
	
	void NumberKeyInc() {
		if (this.op_number_of_keys < 35) {
			this.op_number_of_keys++;
			
			if (this.op_keyboard == 3 || this.op_keyboard == 4) {
				if (this.keyboard1_pos > 0) this.keyboard1_pos--;
			}
			// Keeps each keyboard window within the 35 keys.
			if (this.keyboard1_pos + op_number_of_keys > 35) this.keyboard1_pos--;
			if (this.keyboard2_pos + op_number_of_keys > 35) this.keyboard2_pos--;
		}
	}
	
	int GetSongIndex(String name) {
		for (int j = 0; j < this.song_name.length; j++) {
			if (name.equals(this.song_name[j])) {
				return j;
			}
		}
		// Returns -1 when no name matches.
		return -1;
	}
	
	void SearchSongUpdate() {
    	String s0 = keyboard_input_text.toLowerCase();
		// An empty text matches every song. song_name_search must hold as many entries as
		// song_name.
		this.song_name_search_length = 0;
		for (int i = 0; i < song_name.length; i++) {
			if (song_name_abc_en[i].contains(s0)) {
				song_name_search[song_name_search_length] = song_name[i];
				song_name_search_length++;
			}
		}
		
		song_page_all = 0;
		refresh_bitmap_song_list = true;
		refresh_bitmap_search = true;
	}
	
	void KeyboardInput(int key) {
		// Status 0 gives upper case for one character, then returns to 1, which is lower case.
		// Status 2 stays upper case. Key 39 switches these, 40 deletes the last character and 41
		// closes. Keys 0..38 add a character, up to 64 in all.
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
			case 39:
				keyboard_input_status = 2;
				break;
			default:
				if (key >= 0 && key < 39 && keyboard_input_text.length() < 64) {
					keyboard_input_text += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(key);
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
					keyboard_input_text += "1234567890qwertyuiopasdfghjklzxcvbnm ,.".charAt(key);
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
					keyboard_input_text += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(key);
					SearchSongUpdate();
				}
				break;
			}
			break;
		}
		requestRender();
	}
}
