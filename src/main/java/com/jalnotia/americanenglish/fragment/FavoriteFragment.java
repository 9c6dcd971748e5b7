/*
 * Lists the bookmarked phrases read from BookMarkDB and plays their cached audio, either one clip
 * or all of them in turn. A worker thread loads the list into lsttopic, and handler then builds or
 * refreshes PhraseAdapter on the thread that created the fragment. One shared MediaPlayer, mp,
 * plays the entry at indexCurrentEntry. playAllSound chains itself through completion callbacks
 * for as long as isPlayingAllSound stays true. When a clip has no cached file,
 * downloadAudioCategory fetches the entry's category from the server and opens
 * DownloadAudioActivity.
 */
package com.jalnotia.americanenglish.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.americanenglish.DownloadAudioActivity;
import com.jalnotia.americanenglish.ListeningTestActivity;
import com.jalnotia.americanenglish.PracticePhraseActivity;
import com.jalnotia.americanenglish.R;
import com.jalnotia.americanenglish.RecorderActivity;
import com.jalnotia.americanenglish.adapter.PhraseAdapter;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.DefMessage;
import com.jalnotia.americanenglish.controller.ServerDataController;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase{
	private  View fragment;
	LinearLayout ln_empty;
	Toolbar toolbar;
	ImageView imgPlayAllSound;

	ListView list;
	PhraseAdapter adapter;
	/**
	 * Stays null until the load thread finishes. The button handlers pass it on as it is.
	 */
	ArrayList<GeneralEntry> lsttopic=null;
	GeneralEntry entry=new GeneralEntry();
	MediaPlayer mp;
	boolean isResume=false;

	/**
	 * Holds -1 when no entry should be scrolled to and played on first display.
	 */
	int posReminder=-1;
	/**
	 * Index into lsttopic of the clip now playing or last tapped. The recorder and practice
	 * screens also start from it.
	 */
	int indexCurrentEntry=0;
	/**
	 * Checked at each step of the play-all chain, so clearing it stops playback after the current
	 * clip ends.
	 */
	boolean isPlayingAllSound=false;

	/**
	 * The int is boxed by putSerializable and read back by getInt in onCreate.
	 */
	public static FavoriteFragment newInstance(int posReminder) {
		FavoriteFragment f = new FavoriteFragment();
		Bundle args = new Bundle();
		args.putSerializable(Def.EXTRA_PHRASE_ENTRY_POS, posReminder);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(bundle!=null){
			posReminder=bundle.getInt(Def.EXTRA_PHRASE_ENTRY_POS,-1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_fav, container, false);
		ln_empty=fragment.findViewById(R.id.ln_empty);
		list=fragment.findViewById(R.id.list_fav);
		imgPlayAllSound=fragment.findViewById(R.id.img_play_all_sound);
		// The toolbar belongs to the host activity, so that activity's layout must contain
		// R.id.toolbar.
		toolbar = getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.favorite));
		fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag keeps the play-all chain from moving on while the other screen
				// is open. The current clip still finishes.
				isPlayingAllSound=false;
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				Intent intentRec = new Intent(getActivity(), RecorderActivity.class);
				intentRec.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lsttopic);
				intentRec.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
				startActivity(intentRec);

			}
		});
		fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlayingAllSound=false;
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				Intent intentPractice= new Intent(getActivity(), PracticePhraseActivity.class);
				intentPractice.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lsttopic);
				intentPractice.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
				startActivity(intentPractice);

			}
		});
		fragment.findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlayingAllSound=false;
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				Intent intentListening = new Intent(getActivity(), ListeningTestActivity.class);
				intentListening.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, lsttopic);
				startActivity(intentListening);
			}
		});

		// A first tap starts the chain from indexCurrentEntry. A second tap only clears the flag,
		// so the clip that is playing runs to its end.
		fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlayingAllSound=!isPlayingAllSound;
				if(isPlayingAllSound){
					if(indexCurrentEntry<0){
						indexCurrentEntry=0;
					}
					playAllSound();
					imgPlayAllSound.setImageResource(R.drawable.ic_pause);
				}else{
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				}

			}
		});

		// Returns at once. The adapter is set later, when handler gets the message.
		getListFav();
        ViewGroup ln_admod=fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(),ln_admod);
		return fragment;
	}
	private void getListFav(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database read runs off the main thread. The result is passed back through
				// handler because views may only be touched on the thread that owns them.
				BookMarkDB db=new BookMarkDB(getActivity());
				lsttopic=db.getAllRemindEntry();
				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * With no Looper given, the handler binds to the Looper of the thread that builds the
	 * fragment.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message ms) {
			UtilFunction.fadeInView(list, 400);
			if(lsttopic==null || lsttopic.size()==0){
				ln_empty.setVisibility(View.VISIBLE);
				fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
				fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
				if (isResume && adapter != null) {
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume = false;
				}
				return false;
			}
			
			ln_empty.setVisibility(View.GONE);
			// practice options are shown only when there are more than 4 favorites
			if(lsttopic.size()>4){
				fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
				fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
			}else{
				fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
				fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
			}
			
			// Outside the resume case every message builds a new adapter, which resets the list.
			if(isResume && adapter!=null){
				adapter.setData(lsttopic);
				adapter.notifyDataSetChanged();
				isResume=false;
			}else{
				adapter=new PhraseAdapter(getActivity(), R.layout.item_phrase, lsttopic,FavoriteFragment.this);
				list.setAdapter(adapter);
				// The 400 ms delay equals the fade-in time above. The entry at posReminder then
				// becomes current, is scrolled to, played and highlighted.
				if(posReminder!=-1){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							list.smoothScrollToPositionFromTop(posReminder,0,500);
							indexCurrentEntry=posReminder;
							playSound();
							adapter.setPosReminder(posReminder);
							adapter.notifyDataSetChanged();
						}
					},400);
				}
			}
			return false;
		}
	});

	/**
	 * Returns false at once when the flag has been cleared, which ends the chain. The player is
	 * reused after reset, and the current row is highlighted before loading. If the file is not
	 * cached, the download starts and the chain stops, though the flag stays set. Any other
	 * exception also returns false.
	 */
	protected boolean playAllSound() {
		if(!isPlayingAllSound){
			return false;
	 	}
		if (mp != null) {
			try {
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
			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();
			// A null file is taken to mean the clip has not been downloaded yet.
			File file = UtilStorage.getCacheFile(getActivity(), Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, lsttopic.get(indexCurrentEntry).getMp3());
			if (file == null) {
				downloadAudioCategory();
				return false;
			}
			// Closing the stream right after setDataSource is allowed, since MediaPlayer does not
			// need the caller's descriptor once that call returns.
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
				mp.setDataSource(fileInputStream.getFD());
			}
			mp.prepare();
			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// After 1500 ms the index moves on and wraps. With 5 entries, index 4 is
					// followed by 0. playAllSound checks the flag again, so a stop that comes
					// during the pause also ends the chain.
					if(isPlayingAllSound){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								indexCurrentEntry ++;
								if(indexCurrentEntry>lsttopic.size()-1){
									indexCurrentEntry=0;
								}
								list.smoothScrollToPositionFromTop(indexCurrentEntry,0,500);
								playAllSound();
							}
						}, 1500);
					}
				}
			});

			mp.start();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * When offline, only a toast is shown. Otherwise the current entry's catId goes to
	 * ServerDataController on the thread pool. The callback opens DownloadAudioActivity with the
	 * returned category entry, and opens nothing when the message object is null.
	 */
	private void downloadAudioCategory() {

		if (!UtilFunction.isOnline(getActivity())) {
			UtilToast.showMessage(
					getString(R.string.no_internet_connect_download_audio),
					getActivity());
			return;
		}
		WebserviceMess messDownList = new WebserviceMess();
		messDownList.setMessId(Def.MESS_ID_GET_CATEGORY);
		messDownList.setData(lsttopic.get(indexCurrentEntry).getCatId());
		new ServerDataController(getActivity(), new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message ms) {
				WebserviceMess messDown = (WebserviceMess) ms.obj;
				if (messDown == null) {
					return false;
				}
				GeneralEntry entryCate = (GeneralEntry) messDown.getData();
				Intent intent = new Intent(getActivity(), DownloadAudioActivity.class);
				intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, entryCate);
				startActivity(intent);
				return false;
			}
		}), messDownList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Plays one clip, with no completion listener, so nothing follows it.
	 */
	protected boolean playSound() {

		if (mp != null){
			mp.reset();
			}
		else{
			mp = new MediaPlayer();
		}
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}

			File file = UtilStorage.getCacheFile(getActivity(), Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, lsttopic.get(indexCurrentEntry).getMp3());
			
			// With no cached file no source is set, so prepare() throws. The catch then releases the
			// player and starts the download.
			if (file != null) {
				try (FileInputStream fileInputStream = new FileInputStream(file)) {
					mp.setDataSource(fileInputStream.getFD());
				}
			}
			mp.prepare();
			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception ex) {
			// The failed player is released and set to null, so the next call builds a fresh one.
			mp.release();
			mp=null;
			downloadAudioCategory();
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the list to BookMarkDB.setBookmark, then redraws the rows, so changes made on
		// screens opened from here are shown.
		if(adapter!=null && lsttopic!=null){
			BookMarkDB bookMarkDB=new BookMarkDB(getActivity());
			bookMarkDB.setBookmark(lsttopic);
			adapter.setData(lsttopic);
			adapter.notifyDataSetChanged();
		}
		// A chain still flagged on resume starts again from the current index.
		if(isPlayingAllSound){
			playAllSound();
			imgPlayAllSound.setImageResource(R.drawable.ic_pause);
		}else{
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
		}

	}

	@Override
	public void onDetach() {
		// Clearing the flag makes any pending delayed step return early from playAllSound.
		isPlayingAllSound=false;
		if (mp != null){
			mp.release();
		}
		super.onDetach();
	}

	@Override
	public void playSoundSd(int pos) {
		indexCurrentEntry=pos;
		adapter.setIndexCurrent(pos);
		adapter.notifyDataSetChanged();
		isPlayingAllSound=false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSound();
	}

	@Override
	public void playSoundSd(String uriFileMp3) {

	}

	@Override
	public void playSoundAsset(String uriFileMp3) {

	}
}
