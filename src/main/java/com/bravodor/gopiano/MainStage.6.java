package com.bravodor.gopiano;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
	
	Random rand = new Random();
	CountDownTimer countDownTimer = null;
	boolean timer_is_running = false;
	long millisUntilFinishedLast;

	int timer_1s = 0;

	
	int screenWidth;
	int screenHeight;
	float screenScaleWidth;
	float screenScaleHeight;
	
	boolean isPlayingSong = false;			// Đang chơi nhạc không?
	int song_select = 0;					// Bài hát được chọn
	boolean hand = false;					// Tạm dừng để gảy lại
	int hand_last_time = 9999;
	int song_time_played;					// Thời điểm cuối cùng phím bấm được gảy
	int song_index_red;
	int song_time_current;					// Thời điểm bắt đầu lần gảy hiện tại (tạm dừng không tính)
	int song_time_length;


	STouch touch[] = new STouch[10];
	
	int key_press[] = new int[10];
	int key_red[] = new int[10];			// Các phím bị đỏ 
	
	
	int op_instrument = 0;
	int op_keyboard = 1;
	int op_number_of_keys = 14;

	int keyboard1_pos = 10;					// vị trí phím bắt đầu của bàn phím 1
	int keyboard2_pos = 21;					// vị trí phím bắt đầu của bàn phím 2
	
	int popup = 0;
	boolean popup_keyboard_input = false;
	float keyboard_input_y = 720;


	String image_name[];

	boolean[] image_need_load;
	
	int fall_up_start;
	int fall_up_end;
	SFallUp[] FallUp;

	int[] key_black;
	
	int[] key_white;

	
	int song_name_time_out;
	boolean refresh_bitmap_song_name_complete;
	
	String song_name[];
	
	int[][] song;
	
	int star[];
	
	int[] star_back;

	SNoteFly[] queue_note_fly;
	int queue_note_fly_in;
	int queue_note_fly_out;
	int last_note_fly_time;
	
	int time_key_red_wait;
	int number_key_red_pass;
	int number_key_red_fail;
	int complete_star;
	int count_star;
	int timer_show_star;
	
	String[] image_fall;
	
	SFall[] fall;
	
	class SFall {
		public int id;
		public float x;
		public float y;
		public float vx;
		public float vy;
		public float angle;
		public float vangle;
		public float percent;
		
	}
	
	SStarFail[] star_fail;
	
	
	void TimerRun() {
		millisUntilFinishedLast = 100000000;
		// The countdown runs 100000000 ms and ticks every 16 ms.
		countDownTimer = new CountDownTimer(millisUntilFinishedLast, 16) {
			@Override
			public void onTick(long millisUntilFinished) {
				int i, j, k, m, s;
				// Elapsed ms since the last tick, taken from the countdown's remaining time. For
				// example 100000000 minus 99999984 gives 16.
				int time_tick = (int) (millisUntilFinishedLast - millisUntilFinished);
				
				int[] toprun = new int[10];
				int toprun_num = 0;
				
				timer_is_running = true;
				millisUntilFinishedLast = millisUntilFinished;
				boolean redraw = false;
				
				// Capped at 1000 ms so a stalled tick moves animations by at most one second. A
				// tick with no elapsed time does nothing.
				if(time_tick > 1000) {
					time_tick = 1000;
				}
				else if(time_tick <= 0) {
					return;
				}
				
				for(i=0; i<10; i++) {
					if(touch[i].id != -9999) {
						touch[i].time_from_move += time_tick;
						// A touch slot untouched for 3000 ms is freed with id -9999.
						if(touch[i].time_from_move >= 3000) {
							touch[i].id = -9999;
						}
					}
				}

				// Up phím chơi
				if(fall_up_start != fall_up_end) {
					redraw = true;
					i = fall_up_end;
					// FallUp is a ring of 32 with live entries from fall_up_end to fall_up_start.
					// Once a key is released, its bar shrinks. When y2 passes 80, the end moves
					// past it.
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
								fall_up_end = (i+1)%32;
							}
						}
						else {
							if (KeyStatus(FallUp[i].note) != 1) {
								FallUp[i].key_up = true;
							}
						}
						i = (i+1)%32;
					}
				 
				}
				
				// Di chuyển nốt sang trái
				if(queue_note_fly_in != queue_note_fly_out) {
					redraw = true;
					i = queue_note_fly_out;
					// queue_note_fly is a ring of 64. Each note found left of x 150 advances the
					// out end by one.
					while(i != queue_note_fly_in) {
						queue_note_fly[i].x -= (time_tick*0.2f);
						if(queue_note_fly[i].x < 150) {
							queue_note_fly_out = (queue_note_fly_out+1)%64;
						}
						i = (i+1)%64;
					}
					if(last_note_fly_time > 0) {
						last_note_fly_time -= time_tick;
					}
				}
				
				// Xử lý hoạt động chơi nhạc
				if(isPlayingSong) {
					redraw = true;
					song_name_time_out = 0;
					if(hand == false) {		// Đờn bình thường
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
							if(key_press[k] != 0) {
								// Held keys are released 100 ms before the next scheduled note.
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
							// Song data is flat triples of note, time and a third value. Find the
							// first triple timed after song_time_played, then gather every triple
							// sharing that time into one chord. Note 0 is skipped and at most 10
							// notes are kept.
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
										for(j=0; j<toprun_num-1; j++) {
											for(k=j+1; k<toprun_num; k++) {
												if(toprun[j] > toprun[k]) {
													int c = toprun[k];
													toprun[k] = toprun[j];
													toprun[j] = c;
												}
											}
										}
										// Instruments 5 and 6 play only the highest note of the
										// chord, and only when the triple's third value is 1.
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
											// Each note takes the first free key_press slot. When
											// all 10 slots are busy, the note is not played.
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
									
									// Only one chord is started per tick.
									break;
								}
							}
						}
					}
					else {		// Tạm dừng - Gảy lại
						if(hand_last_time < 9999) {
							hand_last_time += time_tick;
						}
						
						// In this mode the clock runs only up to the previous distinct chord time,
						// then waits for the player. With times 0, 500, 500, 800 and
						// song_index_red 4, last becomes 500. It becomes 0 when no earlier
						// distinct time exists.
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
							// length-2 is the time of the last triple. Reaching it ends the song.
							if(song_time_played >= song[song_select][song[song_select].length-2]) {
								isPlayingSong = false;
								hand = false;
								for(k=0; k<10; k++) {
									key_red[k] = 0;
									key_press[k] = 0;
								}

								complete_star = 0;
								// Stars count only after at least star_back*12 red keys. The award
								// is star_back minus fails, and it is saved only when it beats the
								// stored best. With star_back 3 and 1 fail, that gives 2.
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
								
								popup = 3;
								
							}
							else {
								boolean ok = true;		// Không phím đỏ nào nằm trên bàn phím hiện tại?
								boolean red = false;	// Còn phím nào đỏ?
								
								// ok stays true only if no red key lies in the visible range. The
								// range runs to op_number_of_keys inclusive, and the extra last
								// index checks only a black key. If red keys exist but none is
								// visible, they are played for the player and the song advances.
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
								
								if(ok && red) {
									for(m=0; m<10; m++) {
										if(key_red[m] == 0) {
											continue;
										}
										PlayNote(key_red[m]);
										key_red[m] = 0;
									}
									// song_time_played must be set to the chord time before
									// CaculateKeyRed runs.
									song_time_played = song[song_select][(song_index_red-1)*3+1];
									CaculateKeyRed();
								}
								else {
									if(time_key_red_wait < 9999) {
										time_key_red_wait += time_tick;
									}
								}
							}
						}
					}
				}
				else {
					if(song_name_time_out < 10000) {
						song_name_time_out += time_tick;
						// Only one redraw is requested when the idle timeout is reached.
						if(song_name_time_out >= 10000) {
							redraw = true;
						}
					}
				}

				// An exception skips the rest of this block, but a pending redraw is still
				// requested.
				try {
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
						// One star sound per 500 ms after the first 500 ms, up to complete_star.
						// At 1600 ms star_now is 2.
						int star_now = (timer_show_star-500)/500;
						if((star_now > 0) && (star_now <= complete_star) && (count_star < star_now)) {
							count_star = star_now;
							PlaySound("n1so4");
							redraw = true;
						}
						
						// Free particles (id -1) respawn above the screen. They are dropped again
						// once y reaches 920.
						for(i=0; i<24; i++) {
							if(fall[i].id == -1) {
								fall[i].id = rand.nextInt(image_fall.length);
								fall[i].x = (float) rand.nextInt(1280);
								fall[i].vx = 0.05f-(rand.nextInt(10)/100f);
								fall[i].y = -50-rand.nextInt(720);
								fall[i].vy = 0.1f+(rand.nextInt(10)/100f);
								fall[i].percent = 0.5f+(rand.nextInt(50)/100f);
								fall[i].angle = 0;
								fall[i].vangle = 0.05f-(rand.nextInt(10)/100f);
							}
						}
					}
					
					for(i=0; i<24; i++) {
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
					
					if(popup_keyboard_input) {
						if(keyboard_input_y > 400) {
							// Slides 2 px per ms between 720 and 400.
							keyboard_input_y -= 2*time_tick;
							if(keyboard_input_y < 400) {
								keyboard_input_y = 400;
							}
							redraw = true;
						}
						
						// Forces a redraw at each half second while input is shown.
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
				
				if(redraw) {
					requestRender();
				}
			}

			@Override
			public void onFinish() {
				timer_is_running = false;
			}
		}.start();
	}


	
	/**
	 * Returns 0.6 for indices 2 or 7 mod 12 up to 55, 0.4 for 4 or 11 mod 12 up to 59, and
	 * otherwise 0.5.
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
	 * Same key sets as GetPhimDenCX, with 0.6 and 0.4 swapped.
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
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_ALPHA_TEST);		// Bật để sử dụng glAlphaFunc()
			gl.glEnable(GL10.GL_BLEND);
			// With GL_ONE as source factor, textures need premultiplied alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); 
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			int i;
			// A new surface means a new GL context, so every texture must be loaded again.
			for(i=0; i<image_name.length; i++) {
				image_need_load[i] = true;
			}
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glClearColor(0, 0, 0, 1);

			screenWidth = width;
			screenHeight = height;
			// Scale against the 1280x720 layout. A 1920x1080 screen gives 1.5.
			screenScaleWidth = screenWidth/(float)(1280);
			screenScaleHeight = screenHeight/(float)(720);

			gl.glViewport(0, 0, screenWidth, screenHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Top is 0 and bottom is height, so y grows downward like screen coordinates.
			gl.glOrthof(0, screenWidth, screenHeight, 0, -1, 1);		
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}
	}

	
}
