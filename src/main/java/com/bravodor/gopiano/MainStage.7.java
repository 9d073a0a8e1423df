package com.bravodor.gopiano;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView{
	/**
	 * 60 entries: five octaves of 12, each starting on a natural. Indexed by note - 1, so notes
	 * run 1 to 60.
	 */
	static final boolean NOTE_THANG[] = {														//true for sharp notes
		false, true,  false, true,  false, false, true,  false, true,  false, true,  false,
		false, true,  false, true,  false, false, true,  false, true,  false, true,  false,
		false, true,  false, true,  false, false, true,  false, true,  false, true,  false,
		false, true,  false, true,  false, false, true,  false, true,  false, true,  false,
		false, true,  false, true,  false, false, true,  false, true,  false, true,  false,
	};
	String song_name_search[] = null;
	class STouch {
		public int id;
		public int key_press;
		public float x_press, y_press;
		public int time_from_move;
	}

	int song_time_current;
	int song_time_played;
	int timer_1s = 0;
	boolean isPlayingSong = false;
	int song_select = 0;
	boolean hand = false;
	
	int op_instrument = 0;
	int op_keyboard = 1;
	int op_number_of_keys = 14;
	int op_label = 1;
	int op_color = 1;
	
	int keyboard1_pos = 10;
	int keyboard2_pos = 21;
	
	int popup= 0;
	boolean popup_keyboard_input = false;
	int keyboard_input_status = 1;
	String keyboard_input_text = "";
	float keyboard_input_y = 720;
	int keyboard_input_key_select = -1;
	
	class SNoteFly{
		int note;
		float y;
		float x;
		boolean note_fly_reverse;
	}
	SNoteFly queue_note_fly[] = null;
	int queue_note_fly_in;
	int queue_note_fly_out;
	
	class SFallUp{
		int note;
		float y1;
		float y2;
		boolean key_up;
	}
	SFallUp FallUp[] = null;
	int fall_up_start, fall_up_end;
	
	class SStar{
		int star_id;
		float x;
		float y;
		int size;
	}
	SStar Star[] = null;
	
	//画像 đàn
	int[] key_black = null;
	int[] key_white = null;
	String[] key_white_label1 = null;
	String[] key_white_label2 = null;
	String[] key_white_label3 = null;
	String[] key_white_label4 = null;
	
	int song_page_all;
	Bitmap bitmap_song_list;
	boolean refresh_bitmap_song_list;
	Bitmap bitmap_song_name_complete;
	boolean refresh_bitmap_song_name_complete;
	Bitmap bitmap_search;
	boolean refresh_bitmap_search;
	
//	Song file
	 String[] song_name = null;
	 int song_name_search_length = 0;

	 int[][] song = null;
	 int[] star = null;
	 int[] star_back = null;
	 int count_star = 0;
	 
	//------------------FALL-----------------------
	class SFall {
		public int id;
		public float x, y;
		public float percent;
		public float angle;
		public float vx, vy, vangle;
	}
	String image_fall[] = null;
	SFall fall[] = null;
	
	class SStarFail {
		public int note;
		public int time_out;
	}
	SStarFail star_fail[] = null;

	
	private FloatBuffer vertexBuffer;
	
	private final class MyRenderer implements Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
			// The four corners of a unit square, as x, y, z.
			float vertices_temp[] = {
				0.0f, 0.0f, 0.0f,
				0.0f, 1.0f, 0.0f,
				1.0f, 0.0f, 0.0f,
				1.0f, 1.0f, 0.0f,
			};
			int vertices_count = vertices_temp.length;
			// 12 floats at 4 bytes each is 48 bytes. GL reads client vertex arrays from a direct
			// buffer in native byte order.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices_count * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuffer.asFloatBuffer();
			vertexBuffer.put(vertices_temp);
			// Rewinds so GL reads from the first vertex.
			vertexBuffer.position(0);
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			
			gl.glDisable(GL10.GL_DITHER);			//	無効化
			
			gl.glEnable(GL10.GL_TEXTURE_2D);		//テクスチャ
			gl.glEnable(GL10.GL_BLEND);
			// MODULATE multiplies each texel by the current GL colour, so a colour set before
			// drawing tints or fades the image.
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			// A source factor of GL_ONE expects images with premultiplied alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
		}
		
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			//画面領域の設定
			gl.glViewport(0, 0, width, height);
			
			//変換マトリクスの設定
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			
			// Every surface size gets the same 1280x720 virtual canvas. Top is 0 and bottom is
			// 720, so y grows downward like screen pixels.
			gl.glOrthof(0.0f, 1280.0f, 720.0f, 0.0f, -1.0f, 1.0f);
		}
		
		public void onDrawFrame(GL10 gl) {
			//glクリア
			{
				// With the default 14 keys, a white key is about 91.4 wide, a black key about 54.3
				// and a label about 42.9, in virtual units.
				final float KEY_WIDTH = 1280.0f / (float)op_number_of_keys;
				final float KEY_BLACK_WIDTH = KEY_WIDTH * 76.0f / 128.0f;
				final float KEY_LABEL_WIDTH = KEY_WIDTH * 60.0f / 128.0f;

				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				//頂点座標のあるバッファの指定
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				// Any exception ends drawing for this frame without a message. The next frame
				// starts again from glClear.
				try {
					String img_name = "";
					
					switch(op_keyboard){
						case 0:
						{
							// A single keyboard filling y 80 to 720, with black keys 400 tall.
							for(int i = 0;i<op_number_of_keys;i++){
								int chay_status = KeyStatus(key_white[keyboard1_pos + i]);
								switch(chay_status){
									case 0:				//Không ấn
									{
										if (op_color == 0){
											// The white key image cycles through 7 variants by
											// position within the octave; position 10 gives
											// "k1w4".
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
											// label4 holds one entry per white key of an octave,
											// hence the % 7. The other label arrays are indexed by
											// absolute white key.
											DrawImage3(gl, key_white_label4[(i + keyboard1_pos)%7], i*KEY_WIDTH + (KEY_WIDTH - KEY_LABEL_WIDTH)/2, 636, KEY_LABEL_WIDTH, 40);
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
									DrawImage3(gl, img_name,i*KEY_WIDTH - GetPhimDenCX(key_black[keyboard1_pos + i])*KEY_BLACK_WIDTH, 80, KEY_BLACK_WIDTH, 400);
								}
							}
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
						case 1:
						{
							//Backgroud
							for(int i = 0;i < 16;i++){
								DrawImage3CenterXYAngle(gl, String.format("d%d", Star[i].star_id + 1), Star[i].x, Star[i].y + 80, Star[i].size, Star[i].size, 0);
							}

							// Falling notes use the lane from y 80 down to the keys at 400.
							if (isPlayingSong == true){
								// foot starts at the y of song_time_played, and each group's head
								// becomes the next foot, so a group's bar reaches down to where
								// the previous group starts. At 4 time units per unit of height, a
								// note 400 units ahead has its head 100 above the keys at y 400.
								float foot = 400 - (float)(song_time_played - song_time_current)/4.0f;
								int i = 0;
								// song rows are flat triples of key, time and flag. Entries with
								// equal time must be adjacent, because a group ends at the first
								// entry with a different time.
								while(i<song[song_select].length/3){
									//Notes sharing the same timing
									float note_time = song[song_select][i*3 + 1];
									float head = 400 - (note_time - song_time_current)/4.0f;
									// -9999 means no flagged key has been found in this group yet.
									// Only when it has changed does the group get a bar after the
									// inner loop.
									int keycong_chuthat = -9999;
									
									for(;i<song[song_select].length/3;i++){
										if (note_time != song[song_select][i*3 + 1]){
											break;
										}
										int key_select = song[song_select][i*3];
										if (key_select == 0){
											continue;
										}
										// For instruments other than 5 and 6, every key of the
										// group gets its own bar. For 5 and 6, only the highest
										// key whose flag is 1 is drawn, once the group ends.
										if (op_instrument != 5 && op_instrument != 6){
											//Basic
											for(int i2 = 0;i2<=op_number_of_keys;i2++){
												// White keys use indices 0 to op_number_of_keys-1;
												// the extra index exists only for a black key at the
												// right edge. key_black is indexed by white
												// position, where 0 means no black key. Each black
												// key is shifted left of that white key's edge by
												// GetPhimDenCX times the black key width.
												if ((i2!=op_number_of_keys) && (key_select == key_white[keyboard1_pos + i2])){
													// A bar is skipped only when both ends are above y
													// 80, or both are at or below 400. That is, it lies
													// wholly outside the lane between the top bar and
													// the keys.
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
								// FallUp is a 32-slot ring read from fall_up_end up to
								// fall_up_start. Equal indices mean it is empty.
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
								// star_fail has 10 slots, and note 0 marks an unused one. The
								// marker rises above y 400 by time_out/100 in integer division, so
								// time_out 5000 puts it at 350.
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
						case 2:
						{
							//Backgroud
							for(int i = 0;i < 16;i++){
								DrawImage3CenterXYAngle(gl, String.format("d%d", Star[i].star_id + 1), Star[i].x, Star[i].y + 80, Star[i].size, Star[i].size, 0);
							}

							//Draw Note
							DrawImage2(gl, "n_staff", 0, 135);
							
							// queue_note_fly is a 64-slot ring read from out to in, and equal
							// indices mean it is empty. An exception here, such as a note of 0
							// indexing -1, drops only the rest of the staff notes for this frame.
							if (queue_note_fly_in != queue_note_fly_out){
								try{
									int i = queue_note_fly_out;
									while (i != queue_note_fly_in){
										if (queue_note_fly[i].note_fly_reverse){
											// Reversed notes draw positive ledger-line counts
											// upward from y 144. Normal notes draw negative counts
											// downward from 324. Lines are 30 apart.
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
						case 3:
						{
							// Two keyboards stacked. The keyboard2_pos range sits on top at y 80
							// and the keyboard1_pos range below at y 400, each 320 tall.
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
					
					switch(popup){
						case 0:
						{
							break;
						}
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
							
							
							
							// The key count is drawn as two digit images, so it must stay below
							// 100.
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
							// List text is rasterised only while this flag is set. After a page or
							// search change the flag must be set again, or the old text stays.
							if (refresh_bitmap_song_list == true){
								refresh_bitmap_song_list = false;
								bitmap_song_list.eraseColor(0);
								// Eight names per page, 60 apart. Numbers are 1-based and
								// right-aligned at x 80.
								for(int i = 0; i < 8; i++){
									if ((song_page_all*8 + i) < song_name_search_length){
										DrawStringToBitmap(bitmap_song_list, String.format("%d.", song_page_all*8 + i+1), Paint.Align.RIGHT, 32, Color.rgb(180, 180, 180), 80, 40+i*60);
										DrawStringToBitmap(bitmap_song_list, song_name_search[song_page_all*8 + i], Paint.Align.LEFT, 32, Color.rgb(128, 128, 128), 90, 40+i*60);										
									}else{
										break;
									}

								}
							}
							// i2 is not reset per row, so search results must keep the order of
							// song_name. A row whose name comes before the previous row's match
							// finds nothing and gets no stars.
							int i2 = 0;
							for(int i = 0; i < 8; i++){
								if ((song_page_all*8 + i) < song_name_search_length){
									while(i2<song_name.length && song_name_search[song_page_all*8 + i].equals(song_name[i2]) == false){
										i2++;
									}
									if (i2<song_name.length){
										DrawImage3(gl, "bh2", 894+124, 142+i*60, 56, 56);
										// star_back[i2] slots are drawn right to left from x 962,
										// 40 apart. The first star[i2] of them are filled.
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
							
							// Same rule for the search text: set refresh_bitmap_search after
							// changing keyboard_input_text.
							if (refresh_bitmap_search == true){
								refresh_bitmap_search = false;
								bitmap_search.eraseColor(0);
								DrawStringToBitmap(bitmap_search, keyboard_input_text, Paint.Align.RIGHT, 32, Color.rgb(180, 180, 180), 240, 35);
							}
							
							DrawBitmap(gl, bitmap_search, 786, 88);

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
								DrawStringToBitmap(bitmap_song_name_complete, song_name[song_select], Paint.Align.CENTER, 36, Color.rgb(128, 128, 128), 320, 34);
							}
							DrawBitmap(gl, bitmap_song_name_complete, 320, 250);
							
							// Centres the row on 610. Three stars at 70 spacing start at 540,
							// giving 540, 610 and 680.
							int pos_star_complete = 610 - (star_back[song_select]-1)*35;
							for(int i3=0; i3 < star_back[song_select]; i3++){
								// count_star filled stars are shown out of star_back for the
								// chosen song.
								if (i3 < count_star){
									DrawImage2(gl, "st2", pos_star_complete+i3*70, 331);
								}else{
									DrawImage2(gl, "st2_b", pos_star_complete+i3*70, 331);
								}
							}
							
							break;
						}//PART 3
					}//switch Popup

					
					
					// At 720 the input panel is wholly below the virtual screen, so it is drawn
					// only while above that line.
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
							// Key indices map to rows 100 apart: 0-9 and 10-19 start at x 148,
							// 20-28 at 198, 29-35 at 298. Indices 36 to 41 are the wider keys
							// handled one by one.
							if (keyboard_input_key_select < 10){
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

					for(int i = 0; i<24;i++){
						// fall has 24 slots. An id of -1 marks a free slot; other ids index
						// image_fall.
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
	
	
	/**
	 * LoadNoteThisSong runs on the AsyncTask worker thread. The result passed on is always null.
	 */
	class ThreadLoadNoteThisSong extends AsyncTask<Void, Integer, Boolean>{
		@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		
			@Override
			protected Boolean doInBackground(Void... params) {
				LoadNoteThisSong();
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
	}
	
	
	
}//MainStage
