/*
 * Loads every phrase in the background and lists it with live text filtering. It can play one
 * phrase's cached audio when tapped, or play the whole list in turn. ServerDataController posts
 * the loaded list to handler, which builds the adapter. Playback, the play-all loop and the
 * activity launch buttons all share indexCurrentEntry, isPlayingAllSound, lstphrase and the single
 * MediaPlayer mp. When a phrase's audio is not in the cache, downloadAudioCategory fetches the
 * phrase's category, and handlerdownloadCategory opens DownloadAudioActivity for it.
 */
package com.jalnotia.americanenglish.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SearchFragment extends Fragment implements OnClickPhrase {

    Toolbar toolbar;
    ListView list;
    private View fragment;
    EditText etsearch;
    ArrayList<GeneralEntry> lstphrase;
    MediaPlayer mp;
    PhraseAdapter adapter;
    GeneralEntry entry = new GeneralEntry();
    ImageView imgPlayAllSound;
    ImageView img_delete;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_search, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_search));
        imgPlayAllSound = fragment.findViewById(R.id.img_play_all_sound);
        list = fragment.findViewById(R.id.listphrase);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playSoundSd(position);
            }
        });

        img_delete = fragment.findViewById(R.id.img_delete);
        // Clearing the text fires onTextChanged, which resets the filter and hides this button;
        // this handler only has to stop play-all.
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etsearch.setText("");
                if (isPlayingAllSound) {
                    isPlayingAllSound = false;
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                }
            }
        });
        etsearch = fragment.findViewById(R.id.etsearch);
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit stops play-all, because filtering changes which rows the list shows.
                if (isPlayingAllSound) {
                    isPlayingAllSound = false;
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                }
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
                if (!etsearch.getText().toString().equals("")) {
                    img_delete.setVisibility(View.VISIBLE);
                    if (adapter != null)
                        adapter.setFiltering(true);
                } else {
                    img_delete.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.setFiltering(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The recorder and speaking screens receive the current index along with the search flag;
        // the listening test below receives only the flag.
        fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent intent = new Intent(getActivity(), RecorderActivity.class);
                intent.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
                intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                startActivity(intent);
            }
        });
        fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent intent = new Intent(getActivity(), PracticePhraseActivity.class);
                intent.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
                intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, indexCurrentEntry);
                startActivity(intent);
            }
        });
        fragment.findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayingAllSound = false;
                imgPlayAllSound.setImageResource(R.drawable.ic_play);
                Intent intent = new Intent(getActivity(), ListeningTestActivity.class);
                intent.putExtra(DefMessage.EXTRA_IS_SEARCH, true);
                startActivity(intent);
            }
        });

        fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips play-all. A negative index is reset to 0 before starting so
                // lstphrase.get cannot be called with a negative position.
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
        getdata();
        ViewGroup mAdads = fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(), mAdads);
        return fragment;


    }

    /**
     * Runs on the main thread with the loaded list. It fades the list in first, then returns early
     * if no message object arrived. Otherwise it marks bookmarks on the list and attaches a new
     * adapter in search mode that reports taps back to this fragment.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            UtilFunction.fadeInView(list, 400);
            WebserviceMess mess = (WebserviceMess) msg.obj;
            if (mess == null) return false;
            lstphrase = (ArrayList<GeneralEntry>) mess.getData();
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setBookmark(lstphrase);

            adapter = new PhraseAdapter(getActivity(), R.layout.item_phrase, lstphrase, SearchFragment.this);
            adapter.setSearch(true);
            list.setAdapter(adapter);

            return false;
        }
    });

    /**
     * Starts the background load of all phrases; the result reaches handler, and adapter stays
     * null until then, which is why the text watcher checks for null.
     */
    private void getdata() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        new ServerDataController(getActivity(), handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Plays the entry at indexCurrentEntry and chains to the next one when it completes. It
     * returns false without playing when play-all is off, when the audio has to be downloaded, or
     * on any exception; each of these ends the chain.
     */
    protected boolean playAllSound() {
        if (!isPlayingAllSound) {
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
            // Highlights the row being played before the audio starts.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();
            // Audio is looked up in the cache under "jalnotia.americanenglish/audio" by the entry's
            // mp3 name. Null means it has not been downloaded.
            File file = UtilStorage.getCacheFile(getActivity(), Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, lstphrase.get(indexCurrentEntry).getMp3());
            // A missing file starts the category download and ends the loop here, but
            // isPlayingAllSound stays true.
            if (file == null) {
                downloadAudioCategory();
                return false;
            }
            try (FileInputStream fp = new FileInputStream(file)) {
                mp.setDataSource(fp.getFD());
            }

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The flag is checked again on completion, and playAllSound checks it once
                    // more after the 1.5 s delay, so turning play-all off in between stops the
                    // chain.
                    if (isPlayingAllSound) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                indexCurrentEntry++;
                                // Wraps to the start; with 20 phrases, index 19 becomes 20, which
                                // is greater than 19, so it resets to 0.
                                if (indexCurrentEntry > lstphrase.size() - 1) {
                                    indexCurrentEntry = 0;
                                }
                                list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);

                                playAllSound();

                            }
                        }, 1500);

                    }

                }
            });
            mp.start();
        } catch (Exception e) {

            return false;

        }
        return true;
    }

    /**
     * Needs a connection; offline it only shows a message. Otherwise it asks for the category of
     * the current phrase so its audio pack can be downloaded.
     */
    private void downloadAudioCategory() {
        if (!UtilFunction.isOnline(getActivity())) {
            UtilToast.showMessage(getActivity().getString(R.string.no_internet_connect_download_audio), getActivity());
            return;
        }
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_CATEGORY);
        mess.setData(lstphrase.get(indexCurrentEntry).getCatId());
        new ServerDataController(getActivity(), handlerdownloadCategory, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives the category entry and opens the download screen for it; a null message is ignored.
     */
    Handler handlerdownloadCategory = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            if (mess == null) return false;

            GeneralEntry categoryEntry = (GeneralEntry) mess.getData();
            Intent intent = new Intent(getActivity(), DownloadAudioActivity.class);
            intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
            startActivity(intent);
            return false;
        }
    });
    /**
     * Plays only the entry at indexCurrentEntry, without the completion chain. When no cached file
     * exists, no data source is set and prepare throws. The catch then releases the player and
     * starts the category download, so both a missing file and a playback error lead to a download
     * prompt.
     */
    protected boolean playSound() {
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
            File file = UtilStorage.getCacheFile(getActivity(), Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, lstphrase.get(indexCurrentEntry).getMp3());

            if (file != null) {
                try (FileInputStream fp = new FileInputStream(file)) {
                    mp.setDataSource(fp.getFD());
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            // Releasing the player makes the next call create a fresh one.
            mp.release();
            mp = null;
            downloadAudioCategory();
            return false;
        }
        return true;
    }

    /**
     * Position in lstphrase shared by single play, play-all and the activity launch buttons.
     */
    int indexCurrentEntry = 0;
    /**
     * True while the play-all loop should continue; every path that stops it also resets the
     * play/pause icon.
     */
    boolean isPlayingAllSound = false;

    @Override
    public void playSoundSd(int pos) {
        indexCurrentEntry = pos;
        adapter.setIndexCurrent(pos);
        adapter.notifyDataSetChanged();
        lstphrase = adapter.getData();
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        playSound();
    }

    @Override
    public void playSoundSd(String uriFileMp3) {

    }

    @Override
    public void playSoundAsset(String uriFileMp3) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning, bookmark flags are reapplied from BookMarkDB and the list is redrawn.
        if (adapter != null && lstphrase != null) {
            lstphrase = adapter.getData();
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setBookmark(lstphrase);
            adapter.setData(lstphrase);
            adapter.notifyDataSetChanged();
        }
        // If play-all was active when the fragment paused, it restarts from the current index.
        if (isPlayingAllSound) {
            playAllSound();
            imgPlayAllSound.setImageResource(R.drawable.ic_pause);
        } else {
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void onDetach() {
        isPlayingAllSound = false;
        if (mp != null)
            mp.release();
        super.onDetach();
    }
}
