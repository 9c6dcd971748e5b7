/*
 * Startup screen: initializes Mobile Ads, applies language settings, then, once storage permission
 * is settled, waits one second, sends a database check through ServerDataController and opens
 * HomeActivity when the check's handler fires. Below Android 10 without WRITE_EXTERNAL_STORAGE it
 * asks for the permission first and resumes from onRequestPermissionsResult, finishing if it is
 * denied.
 */
package com.jalnotia.americanenglish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.Util;
import com.jalnotia.americanenglish.controller.ServerDataController;
import com.google.android.gms.ads.MobileAds;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

public class SplashActivity extends Activity {

    /**
     * Carries the delayed Runnable's signal to homeCopy on the main looper; the message content is
     * ignored.
     */
    Handler handlerHomeCopy = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            homeCopy();
            return false;
        }
    });

    /**
     * Request code that onRequestPermissionsResult matches to recognize this permission request.
     */
    private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        UtilFunction.fadein(this, R.id.lnSplash, 200);
        UtilLanguage.setLanguageCode(this);
        startup();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Checks the actual permission state instead of grantResults; if granted, startup runs
            // again and now takes the delayed branch.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startup();
            } else {
                finish();

                // permission denied
            }
        }
    }

    private void startup() {
        // storage permission is only requested below Android 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else
            new Handler().postDelayed(new Runnable() {
                // Runs after a fixed 1000 ms delay, so the splash stays visible at least that long
                // before the database check begins.
                public void run() {
                    handlerHomeCopy.sendEmptyMessage(0);
                }

            }, 1000);
    }


    private void homeCopy() {
        // Any message reaching this handler opens the home screen; its content is not read.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                startMainActivity();

                return false;
            }
        });
        WebserviceMess ws = new WebserviceMess();
        ws.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
        new ServerDataController(SplashActivity.this, handler, ws).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void startMainActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        // The transition must follow startActivity, and finish removes the splash from the back
        // stack.
        overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
        finish();
    }




}
