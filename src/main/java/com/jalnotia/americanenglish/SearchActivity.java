/*
 * Loads the full phrase list through ServerDataController, applies bookmarks to it and shows it in
 * a PhraseAdapter-backed ListView that the search box filters as the user types. Tapping a row, or
 * a call to playSoundSd(int), plays that phrase's cached mp3 through one reused MediaPlayer.
 * adapter and lstphrase stay null until handler receives the list, so the text watcher and
 * onResume check adapter first. onResume re-reads the adapter's list and applies bookmarks again
 * on return to the screen.
 */
package com.jalnotia.americanenglish;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.americanenglish.adapter.PhraseAdapter;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.controller.ServerDataController;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements OnClickPhrase {

    PhraseAdapter adapter;
    /**
     * Set from the server result, then replaced by adapter.getData() in onResume and playSoundSd,
     * so a position indexes the list the adapter currently holds.
     */
    ArrayList<GeneralEntry> lstphrase;
    ListView list;
    EditText etsearch;
    ImageView img_delete;
    MediaPlayer mp;
    GeneralEntry entry = new GeneralEntry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_search);
        list = findViewById(R.id.listphrase);
        img_delete = findViewById(R.id.img_delete);
        TextView tv = findViewById(R.id.tv_title);
        tv.setText(R.string.menu_search);

        getdata();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position is the row in the ListView, and playSound reads lstphrase at that same
                // position.
                playSound(position);
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this icon and turns filtering
                // off.
                etsearch.setText("");

            }
        });

        // etsearch is assigned only here, after the delete listener is registered; that works
        // because the listener reads the field only when clicked.
        etsearch = findViewById(R.id.etsearch);
        etsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());

                // Non-empty text shows the delete icon and flags the adapter as filtering; empty
                // text hides the icon and clears the flag.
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAds(true, true);

    }

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The list fades in even when the payload is null and no adapter is set.
            UtilFunction.fadeInView(list, 500);
            WebserviceMess ws = (WebserviceMess) msg.obj;
            if (ws == null)
                return false;
            // Unchecked cast of the reply; bookmarks are applied before the adapter is built from
            // the list.
            lstphrase = ((ArrayList<GeneralEntry>) ws.getData());
            BookMarkDB bookMarkDB = new BookMarkDB(SearchActivity.this);
            bookMarkDB.setBookmark(lstphrase);
            adapter = new PhraseAdapter(SearchActivity.this, R.layout.item_phrase, lstphrase,
                    SearchActivity.this);
            adapter.setSearch(true);
            list.setAdapter(adapter);


            return false;
        }
    });

    private void getdata() {
        WebserviceMess ws = new WebserviceMess();
        ws.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        new ServerDataController(this, handler, ws).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Returns true once playback starts and false on any exception; after a failure mp is released
     * and null, so the next call creates a new player.
     */
    protected boolean playSound(int position) {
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
            // If file is null no data source is set, so prepare throws and the method returns
            // false.
            File file = UtilStorage.getCacheFile(this, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, lstphrase.get(position).getMp3());
            if (file != null) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    mp.setDataSource(fis.getFD());
                }

            }
            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);
            mp.start();

            return true;
        } catch (Exception e) {
            mp.release();
            mp = null;

            return false;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only once the list has loaded; it applies setBookmark again to the adapter's
        // current list and redraws the rows.
        if (adapter != null && lstphrase != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(this);
            lstphrase = adapter.getData();
            bookMarkDB.setBookmark(lstphrase);
            adapter.setData(lstphrase);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        if (mp != null) mp.release();
        super.onDestroy();
    }

    /**
     * Marks the row as current in the adapter, syncs lstphrase with the adapter's list so position
     * means the same entry, then plays it.
     */
    @Override
    public void playSoundSd(int position) {
        adapter.setIndexCurrent(position);
        adapter.notifyDataSetChanged();

        lstphrase = adapter.getData();
        playSound(position);

    }

    @Override
    public void playSoundAsset(String uriFileMp3) {
    }

    @Override
    public void playSoundSd(String uriFileMp3) {
    }
}
