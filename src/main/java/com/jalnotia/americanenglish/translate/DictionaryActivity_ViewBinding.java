/*
 * Implements ButterKnife's Unbinder for DictionaryActivity. The constructor finds seven views by
 * id in the source view and stores them in the activity's fields. It also connects btnOk and
 * btn_open_translate to OnClickOk and OnClickSearch through debouncing listeners. unbind undoes
 * all of this by nulling every field and removing both listeners. It may run once; a second call
 * throws IllegalStateException.
 */
package com.jalnotia.americanenglish.translate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnotia.americanenglish.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class DictionaryActivity_ViewBinding implements Unbinder {
    private DictionaryActivity target;

    private View btnOkView;
    private View btnOpenTranslateView;

    public DictionaryActivity_ViewBinding(DictionaryActivity target) {
        // Looks views up under the window's decor view, so the activity's layout must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public DictionaryActivity_ViewBinding(final DictionaryActivity target, View source) {
        this.target = target;

        // A missing id fails at once with an exception naming the quoted field, instead of leaving
        // a null to fail later.
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.txt_example_title, "field 'textTitle'", TextView.class);
        target.meanGoogle = Utils.findRequiredViewAsType(source, R.id.tv_result_google, "field 'meanGoogle'", TextView.class);
        target.meanYandex = Utils.findRequiredViewAsType(source, R.id.tv_result_yandex, "field 'meanYandex'", TextView.class);
        target.cardGoogle = Utils.findRequiredViewAsType(source, R.id.card_view_result_google, "field 'cardGoogle'", LinearLayout.class);
        target.cardYandex = Utils.findRequiredViewAsType(source, R.id.card_view_result_yandex, "field 'cardYandex'", LinearLayout.class);
        target.layoutNoInternet = Utils.findRequiredViewAsType(source, R.id.layout_no_internet, "field 'layoutNoInternet'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_dictionary_search, "field 'progressBar'", SmoothProgressBar.class);

        btnOkView = Utils.findRequiredView(source, R.id.btnOk, "method 'OnClickOk'");
        // The debouncing listener ignores further clicks until its re-enable runnable runs on the
        // main thread, so a fast double tap calls OnClickOk once.
        btnOkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickOk();
            }
        });
        // Bound the same way as btnOk; the quoted text names OnClickSearch in the error raised if
        // the id is absent.
        btnOpenTranslateView = Utils.findRequiredView(source, R.id.btn_open_translate, "method 'OnClickSearch'");
        btnOpenTranslateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSearch();
            }
        });
    }

    @Override
    public void unbind() {
        DictionaryActivity target = this.target;
        // target doubles as the bound flag; once it is null the bindings are gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any field is touched, so a nested or repeated unbind hits the check
        // above.
        this.target = null;

        target.textTitle = null;
        target.meanGoogle = null;
        target.meanYandex = null;
        target.cardGoogle = null;
        target.cardYandex = null;
        target.layoutNoInternet = null;
        target.progressBar = null;

        // Removing the listeners drops their references to the activity, so the views no longer
        // keep it alive.
        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnOpenTranslateView.setOnClickListener(null);
        btnOpenTranslateView = null;
    }
}
