/*
 * Shows the main screen: each resume asks ServerDataController for the categories, and a
 * main-thread Handler passes them through BookMarkDB into the list's adapter. A menu pick goes
 * straight to changeFragment. That method either lays the search or favourites fragment over the
 * hidden list, or removes it and shows the list again. typeFragment keeps that choice so a
 * language change can rebuild it, and a reminder intent, at launch or while running, opens
 * favourites at a given position.
 */
package com.jalnotia.americanenglish;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.americanenglish.adapter.CategoryAdapter;
import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.controller.ServerDataController;
import com.jalnotia.americanenglish.database.BookMarkDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;
import com.jalnotia.americanenglish.fragment.FavoriteFragment;
import com.jalnotia.americanenglish.fragment.SearchFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.base.BaseActionBarActivity;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

/**
 * Main screen: the category list, or the search or favourites screen in its place, chosen from the
 * toolbar's menu, whose item ids are the Def.TYPE_CHANGE_FRAGMENT_* indices.
 */
public class HomeActivity extends BaseActionBarActivity {
    /**
     * Shared by every instance; it is set once per process, when the first onCreate finds it null,
     * after the global loader has been configured.
     */
    public static ImageLoader imageloader;
    Toolbar toolbar;
    ListView listCategory;
    CategoryAdapter adapter;
    /**
     * The screen last chosen, kept so the language dialog can rebuild it; it starts on the
     * category list.
     */
    int typeFragment = Def.TYPE_CHANGE_FRAGMENT_PHRASE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the saved language has been
        // applied.
        UtilLanguage.updateLanguage(this);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (imageloader == null) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            imageloader = ImageLoader.getInstance();
        }
        listCategory = findViewById(R.id.list_category);
        adapter = new CategoryAdapter(this, new ArrayList<GeneralEntry>());
        listCategory.setAdapter(adapter);
        initAds(true, true);
        getAppList();
        Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(this);
        // An intent sent to an instance that is already running goes through onNewIntent instead.
        showReminder(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced so that later getIntent calls see the newest intent rather than the launching
        // one.
        setIntent(intent);
        showReminder(intent);
    }

    /**
     * The reminder notification opens favourites at its phrase.
     */
    private void showReminder(Intent intent) {
        // -1 is the no-reminder default, since 0 is a valid position.
        int pos = intent.getIntExtra(Def.EXTRA_PHRASE_ENTRY_POS, -1);
        if (pos != -1) {
            changeFragment(Def.TYPE_CHANGE_FRAGMENT_FAV, pos);
        }
    }

    /**
     * Reloaded on every resume, so a score saved on another screen shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);
        // Runs on the thread pool rather than AsyncTask's default serial executor, so it is not
        // queued behind other tasks.
        new ServerDataController(this, handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Created while the activity is constructed on the main thread, so results are handled there
     * and may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            // A message without a WebserviceMess is ignored, and the list keeps its last data.
            if (mess == null) {
                return false;
            }
            ArrayList<GeneralEntry> categories = (ArrayList<GeneralEntry>) mess.getData();
            // The list goes to BookMarkDB before the adapter, so whatever it sets on the entries
            // is what gets drawn.
            new BookMarkDB(HomeActivity.this).setCategoryBookMark(categories);
            adapter.setData(categories);
            adapter.notifyDataSetChanged();
            return false;
        }
    });

    /**
     * The category list shows for TYPE_CHANGE_FRAGMENT_PHRASE; search and favourites take its
     * place. posReminder is the favourite to open at, or -1.
     */
    void changeFragment(int type, int posReminder) {
        // Stored before anything else, including for the category list, so a later language change
        // reopens this same screen.
        typeFragment = type;
        FragmentManager manager = getFragmentManager();
        Fragment fragment = null;
        if (type == Def.TYPE_CHANGE_FRAGMENT_SEARCH) {
            fragment = new SearchFragment();
        } else if (type == Def.TYPE_CHANGE_FRAGMENT_FAV) {
            fragment = FavoriteFragment.newInstance(posReminder);
        }
        // Only search and favourites build a fragment; any other type, the category list included,
        // falls through to the code below.
        if (fragment != null) {
            manager.beginTransaction().replace(R.id.main_fragment, fragment).commit();
            listCategory.setVisibility(View.GONE);
            return;
        }
        // Whatever fragment is in the container is removed so the list beneath it can be seen.
        Fragment shown = manager.findFragmentById(R.id.main_fragment);
        if (shown != null) {
            manager.beginTransaction().remove(shown).commit();
        }
        toolbar.setTitle(R.string.app_name);
        listCategory.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Def.TYPE_CHANGE_FRAGMENT_PHRASE, Menu.NONE, R.string.menu_category);
        menu.add(Menu.NONE, Def.TYPE_CHANGE_FRAGMENT_SEARCH, Menu.NONE, R.string.menu_search);
        menu.add(Menu.NONE, Def.TYPE_CHANGE_FRAGMENT_FAV, Menu.NONE, R.string.favorite);
        menu.add(Menu.NONE, Def.TYPE_CHANGE_FRAGMENT_SETTING, Menu.NONE, R.string.choose_language);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != Def.TYPE_CHANGE_FRAGMENT_SETTING) {
            changeFragment(item.getItemId(), -1);
            return true;
        }
        // After a choice the shown lists are loaded again in the new language.
        UtilLanguage.chooseLanguage(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilLanguage.updateLanguage(HomeActivity.this);
                getData();
                // Rebuilds the screen that was showing, so its fragment reloads in the new
                // language.
                changeFragment(typeFragment, -1);
            }
        }, true);
        return true;
    }

    /**
     * Until the app is rated, back asks for a rating instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (!ReferenceControl.isRatedApp(this)) {
            startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
            return;
        }
        super.onBackPressed();
    }
}
