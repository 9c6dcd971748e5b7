/*
 * Runs one local data request off the main thread and hands the result back through a Handler. The
 * caller builds it with a request WebserviceMess whose message id picks the work, may call
 * setProgressBar before execute to get a modal dialog, and then executes it once as an AsyncTask.
 * doInBackground dispatches on that id either to a ReadDB query or to the start-up check that
 * copies the bundled database out of the assets, and each of these replies with a new
 * WebserviceMess carrying the same id. onPostExecute posts that reply to the Handler with the id
 * as Message.what, then dismisses the dialog.
 */
package com.jalnotia.americanenglish.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.database.ReadDB;
import com.jalnotia.americanenglish.entry.GeneralEntry;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

public class ServerDataController extends AsyncTask<Void, Void, Object> {

    protected static final String TAG = "ServerDataController";

    private final Context context;

    private final Handler handler;

    private final WebserviceMess reqMessage;

    /**
     * Only the setProgressBar overloads turn this on; while it stays false, onPreExecute still
     * builds a ProgressDialog but never shows it.
     */
    private Boolean showProgressBar;

    private ProgressDialog progress = null;

    private String progressTitle;

    private String progressContent;

    public ServerDataController(Context context, Handler handler, WebserviceMess reqMessage) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = reqMessage;
        showProgressBar = false;
        System.gc();
    }

    /**
     * Must be called before execute, because onPreExecute reads these fields when the task starts.
     */
    public void setProgressBar(String progressTile, String progressContent) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = progressContent;
    }

    public void setProgressBar(String progressTile, int progressContent) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        // The int is a string resource id, resolved right away through the context.
        this.progressContent = context.getString(progressContent);
    }

    @Override
    protected void onPreExecute() {
        try {
            // If the dialog cannot be built, the method returns without showing anything; progress
            // stays null, so dismissDialog later does nothing.
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }
        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            progress.setCancelable(false);
            // Cancelling the task makes onPostExecute return before it posts to the handler, so
            // the dialog is dismissed here instead.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    dismissDialog();
                }
            });
        }
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // A cancelled task sends no message to the handler.
        if (isCancelled())
            return;
        if (handler != null) {
            // The reply reaches the handler with what equal to the request's message id and obj
            // holding the WebserviceMess built in doInBackground.
            Message message = handler.obtainMessage(reqMessage.getMessId());
            message.obj = result;
            message.sendToTarget();
        }
        dismissDialog();
    }

    private void dismissDialog() {
        if (progress != null) {
            // No dismiss is tried while an Activity context is finishing, and any exception from
            // dismiss is ignored.
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            try {
                progress.dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        WebserviceMess mess = new WebserviceMess();
        // An id not listed here returns a fresh WebserviceMess that this code fills with nothing,
        // not even the message id.
        switch (reqMessage.getMessId()) {
            case Def.MESS_ID_GET_CATEGORY:
                mess = getCategory();
                break;
            case Def.MESS_ID_GET_LIST_CATEGORY:
                mess = getListCategory();
                break;
            case Def.MESS_ID_GET_LIST_TOPIC:
                mess = getListTopic();
                break;
            case Def.MESS_ID_GET_ALL_LIST_PHRASE:
                mess = getAllListPharse();
                break;
            case Def.MESS_ID_CHECK_DB_ON_START_UP:
                mess = homeCopyDB();
                break;
            default:
                break;
        }

        return mess;
    }

    private WebserviceMess getCategory() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        // The request data must be an Integer category id; any other type fails this cast with a
        // ClassCastException.
        Integer id = (Integer) reqMessage.getData();
        ReadDB sql = new ReadDB(context);
        GeneralEntry category = sql.getCategory(id);
        mess.setData(category);
        return mess;
    }

    private WebserviceMess getAllListPharse() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        ReadDB sql = new ReadDB(context);
        ArrayList<GeneralEntry> list = sql.getAllListPharse();
        mess.setData(list);
        return mess;
    }

    private WebserviceMess getListTopic() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        // The id is unboxed into an int for getListPharse, so a null id throws a
        // NullPointerException.
        Integer id = (Integer) reqMessage.getData();
        ReadDB sql = new ReadDB(context);
        ArrayList<GeneralEntry> list = sql.getListPharse(id);
        mess.setData(list);
        return mess;
    }

    private WebserviceMess getListCategory() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        ReadDB sql = new ReadDB(context);
        ArrayList<GeneralEntry> list = sql.getListCategory();
        mess.setData(list);
        return mess;
    }

    private WebserviceMess homeCopyDB() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        // The result starts as RST_CODE_OK and changes only when no storage folder is found.
        mess.setErrorCode(Def.RST_CODE_OK);

        {
            // A non-null file for the new database name is taken to mean the copy was already
            // done, so the method returns with nothing more to do.
            File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER,
                    Def.SDCARD_DB_NEW);
            if (file != null) {
                return mess;
            } else {
                // The third argument is 2 * 1048576 = 2097152; a null folder ends the check with
                // RST_CODE_FAIL_SDCARD and no copy.
                File storrageFolder = UtilStorage.getStorageDirByMinFreeSpace(context, Def.SDCARD_FOLDER, 2 * 1048576L, true);
                if (storrageFolder == null) {
                    mess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
                    return mess;
                }
                // The whole data folder from the app assets is copied into the chosen folder, and
                // deleteDBOld runs only after copyFileOrDir returns.
                UtilStorage.copyFileOrDir(context.getAssets(), context, Def.SDCARD_DATA_FOLDER, storrageFolder.getAbsolutePath());
                deleteDBOld();
            }

        }

        return mess;
    }

    private void deleteDBOld() {
        File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER,
                Def.SDCARD_DB_OLD);
        if (file != null) {
            file.delete();
        }
    }
}
