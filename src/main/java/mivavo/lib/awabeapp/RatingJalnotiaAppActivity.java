/*
 * A dialog-sized prompt that asks the user to rate the app, open the fan page, decline, or be
 * reminded later, and closes itself after any choice. Back presses are ignored and outside touches
 * do not finish it, so only the four buttons can close it. Rating and declining both store the
 * rated flag through ReferenceControl; the other two choices leave it as it was. Each creation
 * also adds one to a counter kept by ReferenceControl.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

public class RatingJalnotiaAppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rating_appawabe);

        // The width comes from UtilFunction.getSreenWidth with a factor of 0.9. The height wraps
        // the inflated layout.
        getWindow().setLayout(UtilFunction.getSreenWidth(this, 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(false);
        findViewById(R.id.tv_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferenceControl.setRatedApp(getBaseContext(), true);
                UtilFunction.gotoAppMarket(RatingJalnotiaAppActivity.this, getPackageName());
                finish();
            }
        });

        findViewById(R.id.tv_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.gotoJalnotiaFanpageFB(RatingJalnotiaAppActivity.this);
                finish();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stores the same flag as rating, so the two cannot be told apart later.
                // The remind-later button below stores nothing.
                ReferenceControl.setRatedApp(getBaseContext(), true);
                finish();
            }
        });
        findViewById(R.id.tv_remind_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This runs on every onCreate, so a recreated activity (for example after rotation) counts
        // again.
        ReferenceControl.setNumAdsApp(this, ReferenceControl.getNumAdsApp(this) + 1);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
	}
}
