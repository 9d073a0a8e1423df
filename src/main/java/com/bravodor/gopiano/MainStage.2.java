package com.bravodor.gopiano;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView
{
	float screenScaleWidth,screenScaleHeight;
	String package_name = "com.bravodor.gopiano";
	Random rand = new Random();	
	CountDownTimer countDownTimer = null;
	SoundPool soundPool;
	int[] soundPoolID = new int[512];
	String[] soundKey = new String[512];
	int number_sound = 0,last_sound_id = -9999;
	int song_select = 0;
	STouch[] touch = new STouch[10];
	int[] key_press = new int[10];
	int[] key_red = new int[10];

	int op_instrument = 0,op_keyboard = 1;

	String[] image_name;
	Texture[] image ;
	boolean[] image_need_load ;

	SNoteFly[] queue_note_fly;
	int queue_note_fly_in,queue_note_fly_out;
	int last_note_fly_time;boolean last_note_fly_reverse;

	SFallUp[] FallUp;

	SStar[] Star;

	class SNoteFly
	{
		int note;
		float x,y;
		boolean note_fly_reverse;
	}
	class STouch
	{
		public int id;
		public float x_press,y_press;
		public int key_press,time_from_move;
	}
	class SFallUp
	{
		int note;
		float y1,y2;
		boolean key_up;
	}
	class SStar
	{
		int size,star_id;
		float x,y;
	}
	String note_name[];

	String[] song_name;
	String[] song_name_search,song_name_abc_en;
	int song_name_search_length;
	int[][] song;	
	int[] star,star_back;
	SFall[] fall;
	SStarFail[] star_fail;
	void InitValue()
	{
		if (android.os.Build.VERSION.SDK_INT >= 21)
		{
			AudioAttributes audioAttributes;
			audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			SoundPool.Builder builder;
			builder = new SoundPool.Builder();
			builder.setAudioAttributes(audioAttributes).setMaxStreams(8);
			soundPool = builder.build();
		}
		else
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

		song_name_abc_en = new String[song_name.length];
		song_name_search = new String[song_name.length];
		for (int i=0;i<song_name.length;i++)
		{
			song_name_abc_en[i] = song_name[i].toLowerCase();
			song_name_search[i] = song_name[i];
		}

		song_name_search_length= song_name.length;
		song_select = rand.nextInt(song_name.length);
		
		for (int i=0;i<10;i++)
		{
			touch[i] = new STouch();
			touch[i].id = -9999;
			key_press[i] = key_red[i] = 0;
		}
		// queue_note_fly, FallUp, Star, fall and star_fail must hold at least 64, 32, 16, 24 and
		// 10 entries.
		for (int i=0;i<64;i++)
			queue_note_fly[i] = new SNoteFly();
		for (int i=0;i<32;i++)
			FallUp[i] = new SFallUp();
		// Each star gets star_id 0..3, size 1..24, x in [0,1280) and y in [0,320).
		for (int i=0;i<16;i++)
		{
			Star[i] = new SStar();
			Star[i].star_id = rand.nextInt(4);
			Star[i].size = rand.nextInt(24) +1;
			Star[i].x = rand.nextFloat()*1280;
			Star[i].y = rand.nextFloat()*320;
		}

		for (int i=0;i<song_name.length;i++)
		{
			// Saved values are keyed by song name and default to 0. Each is clamped to
			// 0..star_back[i], which LoadSong fills.
			star[i] = LoadValue(song_name[i]);			
			if (star[i] < 0) star[i] = 0;
			if (star[i] > star_back[i]) star[i] = star_back[i];
		}

		for (int i=0;i<24;i++)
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
			image[i] = new Texture(getResources().getIdentifier(image_name[i], "drawable", context.getPackageName()));
			image_need_load[i] = true;
		}
		// Note 0 is outside 1..60, so this plays "lang" and loads it on first use.
		PlayNote(0);
	}
	Context context;
	void SaveValue(String key,int value)
	{
		SharedPreferences settings = context.getSharedPreferences(package_name, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	int LoadValue(String key)
	{
		SharedPreferences settings = context.getSharedPreferences(package_name, 0);
		int k = settings.getInt(key, 0);
		return k;
	}
	class SFall
	{
		public float x,y,percent,angle,vx,vy,vangle;
		public int id;		
	}
	class SStarFail
	{
		public int time_out;
		public int note;
	}

	void LoadSong()
	{
		// This buffer is reused for each song, so one song holds at most 10000 numbers.
		int[]tmp = new int[10000];
		int li = -1;
		int number_note = 0;
		try
		{
			InputStream in = getResources().getAssets().open("s.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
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
						String tmp_s = "";
						while (i<mLine.length() && mLine.charAt(i) != ' ')
						{
							tmp_s += mLine.charAt(i);
							i++;
						}
						if (tmp_s.length() != 0)
						{
							tmp[number_note] = Integer.parseInt(tmp_s);
							number_note ++;
						}
						if (tmp_s.length() == 0) break;
					}
				else
				{
					// The first '/' line has no earlier song to close.
					if (li >= 0)
					{
						song[li] = new int[number_note];
						for (int k=0;k<number_note;k++)
							song[li][k] = tmp[k];
					}
					li ++;
					number_note = 0;
				}
				mLine = reader.readLine();i=0;

			}
		}catch (Exception ignored){}

		// The last song has no '/' line after it, so it is stored here once the file has been
		// read.
		song[li] = new int[number_note];
		for (int k=0;k<number_note;k++)
			song[li][k] = tmp[k];

		// star_back counts the nonzero middle values from triple 1 on, then divides by 24 with
		// integer division: 50 gives 2, and 23 gives 0.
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
		// For each triple, a zero middle value takes the next nonzero middle value further on, and
		// that value's slot becomes zero. Middles 5,0,0,7,3 become 5,7,0,0,3.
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
			// The middle values become running totals from triple 0, so a zero shares the previous
			// time: 5,7,0,0,3 becomes 5,12,12,12,15. If no triple from index 1 on has a third
			// value of 1, all of them are set to 1.
			boolean wholeNote = true;
			for (int j=1;j<song[i1].length /3;j++)
			{
				song[i1][j*3+1] += song[i1][(j-1)*3+1];
				if (song[i1][j*3+2] == 1) wholeNote = false;
			}
			if (wholeNote)
				for (int j=1;j<song[i1].length /3;j++)
					song[i1][j*3+2] = 1;
		}
	}
	void AddSound(String key,String sfi,final boolean playNow)
	{
		try{
			// Past 512 sounds, new keys are neither stored nor played.
			if (number_sound < 512)
			{
				soundKey[number_sound] = key;
				// The listener belongs to the whole pool, so each call replaces the previous one.
				// Any load finishing afterwards follows this call's playNow. Status 0 means the
				// load succeeded.
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						if (playNow && status==0) last_sound_id = soundPool.play(sampleId, 1, 1, 1, 0, 1);
					}
				});
				soundPoolID[number_sound]=soundPool.load(getContext(),getResources().getIdentifier(sfi, "raw", package_name) , 1);
				number_sound ++;
			}
		}
		catch (Exception ex){}
	}
	void PlaySound(String key)
	{
		try{
			if (key == "") return;
			for (int i=0;i<number_sound;i++)
				if (key.equals(soundKey[i]))
				{
					last_sound_id = soundPool.play(soundPoolID[i], 1f, 1f, 1, 0, 1);
					return;
				}
			// An unknown key is loaded from the raw resource of the same name and plays once
			// loading completes.
			AddSound(key,key, true);
		}
		catch (Exception ex){}
	}
	void StopLastSound()
	{
		try{
			// -9999 means no stream is recorded.
			if (last_sound_id != -9999)
			{
				soundPool.stop(last_sound_id);
				last_sound_id = -9999;
			}
		}
		catch (Exception ex){}
	}
	void PlayNote(final int note)
	{
		// Each call runs on a new thread. Notes 1 to 60 map to note_name[note-1], and anything
		// else plays "lang".
		Thread t = new Thread (new Runnable ()
		{
			public void run ()
			{
				if (note < 1 || note > 60) PlaySound("lang");
				else
				{
					if (op_keyboard == 2)
					{
						// This is a ring buffer of 64 entries. When in catches up with out, the
						// oldest entry is dropped by advancing out.
						queue_note_fly[queue_note_fly_in].note = note;
						queue_note_fly[queue_note_fly_in].x = 1130;
						queue_note_fly[queue_note_fly_in].y = NOTE_FLY_POS_Y[note-1];
						// While last_note_fly_time is above 0, a new note keeps the previous
						// direction. A note from the other half (37 and up versus below 37) is
						// moved 75 up or down. Otherwise notes 37 to 60 fly reversed.
						if (last_note_fly_time > 0)
						{
							queue_note_fly[queue_note_fly_in].note_fly_reverse = last_note_fly_reverse;
							if (note >=37 && last_note_fly_reverse == false) queue_note_fly[queue_note_fly_in].y -= 75;
							else if (note <37 && last_note_fly_reverse == true) queue_note_fly[queue_note_fly_in].y += 75;
						}
						else if (note >=37) queue_note_fly[queue_note_fly_in].note_fly_reverse = last_note_fly_reverse = true;
						else queue_note_fly[queue_note_fly_in].note_fly_reverse = last_note_fly_reverse = false;
						last_note_fly_time = 200;
						queue_note_fly_in = (queue_note_fly_in + 1)%64;
						if (queue_note_fly_in == queue_note_fly_out)
							queue_note_fly_out = (queue_note_fly_out + 1)%64;
					}	
					// Instruments 5 and 6 (prefixes "n6" and "n7") stop the previous stream, so
					// only one of their notes sounds at a time.
					if (op_instrument == 5 || op_instrument == 6) StopLastSound();
					// op_instrument 2 gives the prefix "n3".
					PlaySound(String.format("n%d",op_instrument + 1) + note_name[note-1]);
				}
			}
		});
		t.start();
	}

	void LoadNoteThisSong()
	{
		PlayNote(0);
		int k = song_select;
		boolean added;
		// Loads each note of the selected song for the current instrument without playing it,
		// starting after triple 0. Keys already registered are skipped.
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
	 * Returns 1 while a live touch or key_press holds the key, otherwise 2 if the key is marked
	 * red, otherwise 0. Pressed wins over red, and id -9999 marks a free touch slot.
	 */
	int KeyStatus(int key)
	{
		for (int i=0;i<10;i++)
			if ((touch[i].id != -9999 && touch[i].key_press == key) || key_press[i] == key) return 1;
		for (int i=0;i<10;i++)
			if (key_red[i] == key) return 2;
		return 0;
	}
	void Pause()
	{
		try {

			if (countDownTimer != null)
				countDownTimer.cancel();
		}catch (Exception ignored){}
	}
	void Resume()
	{
		try {

			// CountDownTimer.start restarts the countdown from its full length.
			if (countDownTimer != null)
				countDownTimer.start();
		}catch (Exception ignored){}
	}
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
	 * A texture loads on its first draw, inside the GL call. Coordinates are in design units
	 * scaled by screenScaleWidth and screenScaleHeight. Every entry with a matching name is drawn,
	 * and an unknown name draws nothing.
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
				// x and y are the centre of the w by h box, so x 100 with w 40 draws from 80.
				image[image_id].draw(gl,(x-w/2)*screenScaleWidth, (y-h/2)*screenScaleHeight, w*screenScaleWidth, h*screenScaleHeight, angle);
			}
			image_id ++;
		}
	}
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
	void DrawStringToBitmap(Bitmap bm,String str,Paint.Align align,int text_size, int c,float x,float y){
		Canvas canvas = new Canvas(bm);
		
		// New paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Right-aligned text uses normal weight and other alignments use bold. y is the text
		// baseline.
		if (align == Paint.Align.RIGHT)
			paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		else 
			paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
		paint.setTextSize(text_size);
		paint.setColor(c);
		paint.setTextAlign(align);

		canvas.drawText(str, x, y,paint);
	}

}
