/*
 * Shows the phrases of the category passed in through the intent and plays their audio from a
 * local cache. The phrases are fetched on a background executor, marked with their bookmark state,
 * and bound to a list whose rows play their phrase when tapped. If the first phrase's audio is not
 * cached, a download screen is opened. indexCurrentEntry and isPlayingAllSound are shared by
 * single-phrase playback, the play-all loop and the practice, recorder and test screens. A single
 * MediaPlayer in mp is reused across plays and released in finish.
 */
package com.jalnotia.americanenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.americanenglish.adapter.PhraseAdapter;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.controller.ServerDataController;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Class define show list phrase.
 */
public class ListPharseActivity extends Activity implements  OnClickPhrase {
	ListView listView;
	PhraseAdapter adapter;
	MediaPlayer mp;
	ImageView imgPlayAllSound;

	/**
	 * Null until the server reply arrives; indexCurrentEntry indexes into it.
	 */
	ArrayList<GeneralEntry> lstPhrase;
	/**
	 * Position of the phrase last played or highlighted. The recorder and practice screens receive
	 * it so they open on the same phrase, and play-all wraps it back to 0 after the last entry.
	 */
	int indexCurrentEntry = 0;
	/**
	 * Each completion callback of play-all checks this flag before advancing. Clearing it lets the
	 * current phrase finish but starts no further phrase.
	 */
	boolean isPlayingAllSound = false;
	/**
	 * Replaced in onCreate by the intent extra. Its id selects which phrases getData requests, and
	 * onResume updates its star value.
	 */
	GeneralEntry categoryEntry = new GeneralEntry();
	/**
	 * Stays null when the device was offline in initAds, which is why showInterstitial checks it.
	 */
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);		
		// Volume keys then adjust the music stream, which MediaPlayer uses by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_list_phrase);
		// The category arrives as a Serializable extra; its title fills the header and its id
		// drives getData.
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);

		((TextView) findViewById(R.id.tv_title)).setText(categoryEntry.getTitle());
		imgPlayAllSound = findViewById(R.id.img_play_all_sound);

		listView = findViewById(R.id.listtopic);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap plays only that phrase and ends any play-all run.
				playSoundSd(position);
			}
		});
		
		// back main activity
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// dian chuyen sang man hinh search
		findViewById(R.id.img_search).setVisibility(View.VISIBLE);
		findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListPharseActivity.this, SearchActivity.class));
			}
		});
		
		// them moi vao favorite all
		findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
		findViewById(R.id.img_favorite).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMessageAddFav();
			}
		});
		
		

		// record lesson
		findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Leaving for another screen stops play-all and resets its icon first. The
				// recorder gets the whole list plus the current index.
				isPlayingAllSound = false; 
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				Intent intent = new Intent(ListPharseActivity.this, RecorderActivity.class);
				intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
				intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
				startActivity(intent);
			}
		});

		// speaking practice
		findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isPlayingAllSound = false; 
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				
				Intent intent = new Intent(ListPharseActivity.this, PracticePhraseActivity.class);
				intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
				intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
				startActivity(intent);
			}
		});
		
		// listening
		findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isPlayingAllSound = false; 
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				// The listening test receives the list but not the current index.
				Intent intent = new Intent(ListPharseActivity.this, ListeningTestActivity .class);
				intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lstPhrase);
				startActivity(intent);
			}
		});
		
		// playall lesson
		findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Turning play-all off only flips the flag and the icon, so the phrase already
				// playing runs to its end.
				isPlayingAllSound = !isPlayingAllSound;
				if (isPlayingAllSound) {
					if (indexCurrentEntry < 0) {
						indexCurrentEntry = 0;
					}
					playAllSound();
					imgPlayAllSound.setImageResource(R.drawable.ic_pause);
				} else {
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				} 
			} 
		});

		// test lesson
		findViewById(R.id.cb_test).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				isPlayingAllSound = false; 
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				// The test screen gets the category rather than the phrase list.
				Intent intent = new Intent(ListPharseActivity.this, TestActivity.class);
				intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
				startActivity(intent);
				// The interstitial is attempted after the test screen starts, and only if an ad
				// has already loaded.
				showInterstitial();
			}
		});
		
		initAds();
		// The request is asynchronous, so the list is still empty when onCreate returns.
		getData();
	}

	/**
	 * Sends a list-topic request carrying the category id through ServerDataController on the
	 * thread-pool executor. The reply comes back as a Message whose obj is a WebserviceMess, and
	 * the Handler built here on the main thread handles it.
	 */
	private void getData() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		mess.setData(categoryEntry.getId());
		new ServerDataController(this, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message ms) {
				// The list fades in whether or not the reply carried data.
				UtilFunction.fadeInView(listView, 500);
				WebserviceMess obj = (WebserviceMess) ms.obj;
				// A null reply leaves lstPhrase and adapter null. onResume, the bookmark refresh and
				// the favourite action check for this, but play-all does not.
				if (obj == null) {
					return false;
				} else {

					lstPhrase = (ArrayList<GeneralEntry>) obj.getData();
					// Bookmark flags are applied to the entries before the adapter is built, so
					// the first render already shows them.
					new BookMarkDB(ListPharseActivity.this).setBookmark(lstPhrase);
					adapter = new PhraseAdapter(ListPharseActivity.this, R.layout.item_phrase, lstPhrase, ListPharseActivity.this);
					listView.setAdapter(adapter);
					// Runs only after lstPhrase is set, since downloadAudio reads its first entry.
					downloadAudio();
				}
				return false;
			}
		}), mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Only the first phrase's file is checked, standing in for the whole category's audio. An
	 * empty list has nothing to download.
	 */
	private void downloadAudio() {
		if (lstPhrase.size() == 0) {
			return;
		}
		// kiem tra xem da co audio tren may chua.
		File audio = UtilStorage.getCacheFile(ListPharseActivity.this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, 
				lstPhrase.get(0).getMp3());
		// A non-null file means the audio is already cached.
		if (audio != null) {
			return;
		} 
		
		// start activity download audio.
		if (!UtilFunction.isOnline(this)) {
			UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
		} else {
			Intent intent = new Intent(this, DownloadAudioActivity.class);
			intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// The custom transition is applied after super so it replaces the default exit animation.
		overridePendingTransition(R.animator.open_main, R.animator.close_next);
	}

	@Override
	public void finish() {
		// mp is null if nothing was ever played.
		if (mp != null) {
			mp.release();
		}
		super.finish();
	}
	
	// add remind all phrase into bookmark data
	Handler handlerAddAllRemind = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
			// Reloads bookmark state into the entries so the adapter shows what the database now
			// holds.
			new BookMarkDB(getBaseContext()).setBookmark(lstPhrase);
			adapter.setData(lstPhrase);
			adapter.notifyDataSetChanged();
			return false;
		}
	});
	
	private void showMessageAddFav() {
		// Until the list has loaded there is nothing to add.
		if (lstPhrase == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.alert_dialog_general, null);
		builder.setView(view);
		TextView tvMessage = view.findViewById(R.id.tv_message);
		final TextView tvCancel = view.findViewById(R.id.tv_cancel);
		final TextView tvOk = view.findViewById(R.id.tv_ok);
		tvMessage.setText(R.string.add_all_favorite);
		final AlertDialog alertDialog = builder.create();
		// Any exception from showing the dialog is ignored, and the buttons are wired either way.
		try {
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database writes run on a new thread, one addBookmarkEntry per phrase, and
				// then signal handlerAddAllRemind. The dialog closes at once without waiting for
				// them.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						BookMarkDB db = new BookMarkDB(getBaseContext());
						for (GeneralEntry entry : lstPhrase) {
							// The remind flag is set on the same entry objects the adapter
							// displays.
							entry.setRemind(true);
							db.addBookmarkEntry(entry);
						}
						handlerAddAllRemind.sendEmptyMessage(0);						
					}
				}).start();
				alertDialog.dismiss();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On every resume after the data has loaded, bookmark state is reapplied. The category is
		// then stored through addCategoryBookmark with its averaged star and 0.
		if (adapter != null && lstPhrase != null) {
			BookMarkDB db = new BookMarkDB(this);
			db.setBookmark(lstPhrase);
			adapter.setData(lstPhrase);
			adapter.notifyDataSetChanged();
			categoryEntry.setStar(getStar());
			db.addCategoryBookmark(categoryEntry, 0);
		}
		if (isPlayingAllSound) {
			playAllSound();
			imgPlayAllSound.setImageResource(R.drawable.ic_pause);
		} else {
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
		}
	}
	
	/**
	 * Returns the integer mean of the phrase stars, truncated. For example, stars 3, 4 and 4 give
	 * 11 / 3 = 3. A null or empty list gives 0.
	 */
	private int getStar() {
		int star = 0;
		if (lstPhrase == null || lstPhrase.size() == 0) {
			return star;
		}
		
		for (GeneralEntry entry : lstPhrase) {
			star += entry.getStar();
		}
		star /= lstPhrase.size();

		return star;
	}
	

	/**
	 * Ham phat file am thanh 
	 * 
	 * @return 
	 * 		true neu phat file am thinh thanh cong, false phat file am that bai.
	 * 
	 */
	protected boolean playSound() {
		// The existing player is reset for reuse; a new one is created only after a failure or
		// before the first play.
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}

		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			} 
			
			// set source play.
			File audio = UtilStorage.getCacheFile(ListPharseActivity.this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, 
					lstPhrase.get(indexCurrentEntry).getMp3());
			if (audio != null) {
				try (FileInputStream fis = new FileInputStream(audio)) {
					mp.setDataSource(fis.getFD());
				}
			} 
			mp.prepare();
			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			mp.start();
		} catch (Exception e) {
			// After a failure the player is released, so the next call builds a new one.
			mp.release();
			mp = null;
			return false;
		}
		return true;
	}
	

	/**
	 * Ham phat tat ca audio
	 * 
	 * @return 
	 * 		true neu phat file am thinh thanh cong, false phat file am that bai.
	 * 
	 */
	protected boolean playAllSound() {
		// A delayed step from an earlier completion returns here once the flag has been cleared,
		// which is how play-all stops.
		if (!isPlayingAllSound) {
			return false;
		}
		if (mp != null) {
			try {
				// Errors from reset are ignored so the same player is still reused.
				mp.reset();				
			} catch (Exception e) {
			}
		} else {
			mp = new MediaPlayer();
		}

		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			} 
			// Highlights the row being played before its audio starts.
			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();
			// set source play.
			File audio = UtilStorage.getCacheFile(ListPharseActivity.this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, 
					lstPhrase.get(indexCurrentEntry).getMp3());
			if (audio != null) {
				try (FileInputStream fis = new FileInputStream(audio)) {
					mp.setDataSource(fis.getFD());
				}
			} 
			mp.prepare();
			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			// When a phrase ends and play-all is still on, the next step waits 1500 ms and
			// advances the index. It then scrolls that row to the top over 500 ms and calls
			// playAllSound again.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (isPlayingAllSound) {
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								indexCurrentEntry++;
								// Wraps past the end. With 5 phrases, index 4 becomes 5, which is
								// greater than 4, so it resets to 0.
								if (indexCurrentEntry > lstPhrase.size() - 1) {
									indexCurrentEntry = 0;
								}
								listView.smoothScrollToPositionFromTop(
										indexCurrentEntry, 0, 500);
								playAllSound();
							}
						}, 1500);
					}
				}
			});
			mp.start();
		} catch (Exception e) {
			// A failure ends the loop, because no completion callback will schedule the next
			// phrase.
			return false;
		}
		return true;
	}
	
	@Override
	public void playSoundSd(int pos) {
		// Reached from row taps and through the OnClickPhrase callback handed to the adapter. It
		// sets and highlights the index, cancels play-all, then plays once.
		indexCurrentEntry = pos;
		adapter.setIndexCurrent(indexCurrentEntry);
		adapter.notifyDataSetChanged();
		isPlayingAllSound = false; 
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSound();
	}

	@Override
	public void playSoundAsset(String uriFileMp3) {
		
	}

	@Override
	public void playSoundSd(String uriFileMp3) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending delayed steps find the flag cleared and stop, so play-all does not continue
		// while the activity is hidden.
		isPlayingAllSound = false; 
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
	}
	
	/**
	 * Init quang cao.
	 */
	private void initAds() {
		// When offline at creation, no banner is added and no interstitial is loaded for the life
		// of the activity.
		if (!UtilFunction.isOnline(this)) {
			return ;
		}
		
		AdsUtil.addAdMod(this, findViewById(R.id.lnAdmob));
		
		// khoi tao quang cao interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admod_id_full));

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		Bundle bundle = new Bundle();
		AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false)
				.addNetworkExtrasBundle(AdMobAdapter.class, bundle)
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

		interstitial.loadAd(adRequest);
	}
	
	// show interstitial ads 
	public void showInterstitial() {
		// Both a connection and an already loaded ad are required. Nothing here waits for loading.
		if (!UtilFunction.isOnline(this)) {
			return ;
		}
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
