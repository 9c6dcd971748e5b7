/*
 * Checks, under Robolectric, the translation list adapter's rows, the locale set for a Chinese
 * device, the dialog for a required language choice, and the home activity loading the maker's app
 * list from the local stub server, which must run before that activity starts.
 */
package mivavo.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnotia.americanenglish.HomeActivity;
import com.jalnotia.library.R;

import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.base.adapter.PlusTranslateAdapter;
import mivavo.lib.common.UtilLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void plusTranslateAdapterShowsTheStringsItIsGiven() {
        PlusTranslateAdapter adapter = new PlusTranslateAdapter(RuntimeEnvironment.getApplication(), new String[]{"Hello", "Xin chào"});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(2, adapter.getCount());
        // A null convert view makes the adapter build a fresh row, and position 1 must show the
        // second string.
        assertEquals("Xin chào", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.tv_text_translate)).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChineseDeviceGetsTheLanguageAndTheRegionOfItsCode() {
        UtilLanguage.updateLanguage(RuntimeEnvironment.getApplication());
        assertEquals(Locale.SIMPLIFIED_CHINESE, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
    }

    @Test
    public void aLanguageChoiceThatMustBeMadeCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UtilLanguage.chooseLanguage(activity, null, false);
        ShadowDialog dialog = Shadows.shadowOf(ShadowDialog.getLatestDialog());
        assertFalse(dialog.isCancelable());
        assertFalse(dialog.isCancelableOnTouchOutside());
    }

    @Test
    public void theMakersAppListLoadsFromTheServerAndGivesTheFirstAppNotInstalled() throws Exception {
        // Start returns at once if a server already runs, so repeated tests reuse it.
        StubServer.start(Paths.get("stubs/www"));
        // Cleared so the wait below ends only on this activity's load, not on a list left by an
        // earlier test.
        DefJalnotiaApp.appList = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper runs callbacks the load posted there; after 10 seconds the loop
        // gives up, and a list still null fails the size check with a NullPointerException.
        while (DefJalnotiaApp.appList == null && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals(2, DefJalnotiaApp.appList.size());
        assertEquals("com.jalnotia.sample.first", home.getAppEntryAdmod().getStrpackage());
    }
}
