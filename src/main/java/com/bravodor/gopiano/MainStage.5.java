package com.bravodor.gopiano;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.view.View;

public class MainStage extends GLSurfaceView
{
	Context context;

	String[] song_name;
	int[][] song;
	String package_name = "com.bravodor.gopiano";

	boolean isPlayingSong = false;
	int song_select = 0;
	int song_time_length;
	int song_time_played;
	int song_time_current;
	boolean hand = false;

	STouch touch[] = new STouch[10];

	int key_press[] = new int[10];
	int key_red[] = new int[10];

	int op_instrument = 0;
	int op_keyboard = 1;
	int op_label = 1;
	int op_color = 1;

	int popup = 0;

	// 1 option popup
	// 2 song popup
	// 3 about

	boolean popup_keyboard_input = false;
	String keyboard_input_text = "";
	int keyboard_input_key_select = -1;
	
	// song
	String song_name_search[];
	int song_name_search_length;
	int song_page_all;
	
	boolean refresh_bitmap_song_list;
	boolean refresh_bitmap_song_name_top;

	
	/**
	 * Loads the selected song's notes off the UI thread; the result is always null.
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

	
	
	// Handles the release of a touch point; only a tap (moved no more than 20 px) triggers an action.
	void OnAllReleased(int id, float x, float y)
	{
		int id_touch = -1;
		
		// Finds the slot for this pointer and frees it by setting its id to -9999, so a later
		// pointer with the same id cannot match a stale slot.
		for (int i = 0; i < 10; i++) if (touch[i].id == id) { id_touch = i; touch[i].id = -9999; break; }
		
		// Any release clears the highlighted on-screen key, including drags that trigger no
		// action.
		keyboard_input_key_select = -1;
		
		// An unknown pointer id only redraws.
		if (id_touch == -1) { requestRender(); return; }
		
		// A release counts as a tap only if it stayed within 20 px of the press on both axes;
		// anything farther ends as a drag with no action.
		if ((Math.abs(x - touch[id_touch].x_press) > 20) || (Math.abs(y - touch[id_touch].y_press) > 20)) { requestRender(); return; }
		
		// The text keyboard takes precedence over every popup and the piano. Its rows run from y
		// 400 (58, then 64 px tall) and keys are 100 px wide.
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
					// The third row is shifted 50 px right and has only nine keys.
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
					// The 150 px keys at both ends of this row send codes 39 and 40, outside the
					// left-to-right numbering.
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
						// Code 36 is sent only while there is text; on empty text the tap does
						// nothing and does not redraw.
						if (keyboard_input_text.length() > 0) KeyboardInput(36);
						return;
					}
					else if ((x >= 890) && (x < 990)) { KeyboardInput(38); return; }
					else if ((x >= 990) && (x < 1140)) { KeyboardInput(41); return; }
				}

				// A tap inside the keyboard band that misses every key only redraws.
				requestRender(); return;
			}
			else { popup_keyboard_input = false; if ((y < 140) || (x < 94) || (x >= 1186)) return; }
		}

		if (popup == 1)
		{
			if ((y >= 157) && (y < 274))
			{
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
				// Layout 4 hides the ad view; every other layout shows it again.
				if ((x >= 496) && (x < 640)) { op_keyboard = 0; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 640) && (x < 784)) { op_keyboard = 1; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 784) && (x < 928)) { op_keyboard = 2; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 928) && (x < 1072)) { op_keyboard = 3; MainActivity.adView.setVisibility(View.VISIBLE); requestRender(); return; }
				else if ((x >= 1072) && (x < 1216)) { op_keyboard = 4; MainActivity.adView.setVisibility(View.GONE); requestRender(); return; }
			}

			if ((y >= 368) && (y < 448))
			{
				if ((x >= 964) && (x < 1036)) { NumberKeyDec(); requestRender(); return; }
				else if ((x >= 1108) && (x < 1180)) { NumberKeyInc(); requestRender(); return; }
			}

			if ((y >= 462) && (y < 522))
			{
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
					// getPackageInfo throws when the store app is missing, so the catch opens the
					// web address instead. It also catches a failing startActivity.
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
					try { context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"))); }
					catch (Exception e) { context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStudioPage"))); }
					requestRender(); return;
				}
			}

			// Taps inside the options panel that hit no control keep it open; taps outside close
			// it.
			if ((y >= 80) && (y < 640) && (x >= 50) && (x < 1230)) { requestRender(); return; }
			popup = 0; requestRender(); return;
		}
		else if (popup == 2)
		{
			// Tapping the search field toggles the text keyboard.
			if ((y >= 80) && (y < 140) && (x >= 772) && (x < 1086)) { popup_keyboard_input = !popup_keyboard_input; requestRender(); return; }
			if ((y >= 140) && (y < 620))
			{
				if (x >= 94)
				{
					if (x < 194)
					{
						// Paging wraps with 8 titles per page. With 17 matches the last page is
						// (17 - 1) / 8 = 2; with none it is (0 - 1) / 8 = 0, since Java division
						// truncates toward zero.
						if (song_page_all > 0) song_page_all--;
						else song_page_all = (song_name_search_length - 1) / 8;
						refresh_bitmap_song_list = true;
						requestRender();
						return;
					}
					else if (x < 1006)
					{
						// Rows are 60 px tall from y 140, eight per page. A tap at y 275 on page 1
						// gives 1 * 8 + 135 / 60 = 10.
						int scene_at = song_page_all * 8 + (((int) y - 140) / 60);
						// Empty rows on the last page are ignored without redrawing.
						if ((scene_at < 0) || (scene_at >= song_name_search_length)) return;

						int index = GetSongIndex(song_name_search[scene_at]);

						if ((index >= 0) && (index < song_name.length))
						{
							// Playback is turned off while the selection and counters are reset,
							// then turned on again before the note loader starts.
							isPlayingSong = false;
							hand = false;
							
							song_select = index;
							refresh_bitmap_song_name_top = true;
							
							for (int i = 0; i < 10; i++) key_red[i] = key_press[i] = 0;
							song_time_played = song_time_current = 0;
							// The song's length is read from the second-to-last entry of its note
							// array.
							song_time_length = song[song_select][(song[song_select].length) - 2];

							isPlayingSong = true;
							
							// load song
				           
				          	ThreadLoadNoteThisSong thread = new ThreadLoadNoteThisSong();  
							// LoadNoteThisSong runs on a worker thread; this handler returns
							// without waiting for it.
							thread.execute();

							popup = 0;
							requestRender();
							return;
						}
					}
				
					// Reached only for x 1006 and up, because the list branch above returns on
					// success. A list tap whose title is not found falls through to the panel
					// check below.
					if ((x >= 1006) && (x < 1086))
					{
						int scene_at = song_page_all * 8 + (((int) y - 140) / 60);
						if ((scene_at < 0) || (scene_at >= song_name_search_length)) return;

						int index = GetSongIndex(song_name_search[scene_at]);
						if ((index >= 0) && (index < song_name.length))
						{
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
						// Next page wraps back to page 0 after the last page.
						if (song_page_all < ((song_name_search_length - 1) / 8))
							song_page_all++; else song_page_all = 0;
						refresh_bitmap_song_list = true;
						requestRender();
						return;
					}
				}
			}
			// Taps inside the song panel that hit no control keep it open; taps outside close it.
			if ((y >= 80) && (y < 640) && (x >= 94) && (x < 1186)) { requestRender(); return; }
			popup = 0; requestRender(); return;
		}
		else if (popup == 3)
		{
			if ((y >= 473) && (y < 555))
			{
				// The about popup closes only through its button; every other tap just redraws.
				if ((x >= 520) && (x < 760)) popup = 0;
			}
			requestRender();
			return;
		}

		// Layouts 0 to 3 put the toolbar at y 0 to 79. Where the key-count buttons sit depends on
		// the layout, and layout 3 has two pairs.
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
			// Layout 4 puts the toolbar mid-screen at y 320 to 399.
			if ((y >= 320) && (y < 400))
			{
				if ((x >= 539) && (x < 621)) { popup = 1; requestRender(); return; }
				if ((x >= 621) && (x < 1111)) { popup = 2; requestRender(); return; }
				if ((x >= 1111) && (x < 1193)) { ButtonPlayStop(); requestRender(); return; }
				if ((x >= 1193) && (x < 1280)) { ButtonHand(); requestRender(); return; }
			}

			if ((y >= 240) && (y < 320))
			{
				// On this row decrease is on the right and increase on the left, the reverse of
				// the other rows.
				if ((x >= 1074) && (x < 1170)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 110) && (x < 206)) { NumberKeyInc(); requestRender(); return; }
			}

			if ((y >= 400) && (y < 480))
			{
				if ((x >= 110) && (x < 206)) { NumberKeyDec(); requestRender(); return; }
				if ((x >= 1074) && (x < 1170)) { NumberKeyInc(); requestRender(); return; }
			}
		}

		// A tap that hits no control only redraws.
		requestRender();
	}
}
