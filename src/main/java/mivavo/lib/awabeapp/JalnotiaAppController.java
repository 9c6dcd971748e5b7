package mivavo.lib.awabeapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.library.R;

import mivavo.lib.common.WebserviceMess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the maker's app list, one package name a line, from the server setting, and posts a
 * WebserviceMess whose data is that list (empty when the server cannot be read) to the handler,
 * with the request's id as the message's what.
 */
public class JalnotiaAppController extends AsyncTask<Void, Void, Object> {
	private final Context context;
	private final Handler handler;
	private final WebserviceMess reqMessage;

	public JalnotiaAppController(Context context, Handler handler, WebserviceMess reqMessage) {
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.reqMessage = reqMessage;
	}

	@Override
	protected Object doInBackground(Void... params) {
		ArrayList<AppEntry> apps = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new URL(context.getString(R.string.server_url) + "jalnotiaapp/apps.txt").openStream(), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					apps.add(new AppEntry(line.trim()));
				}
			}
		} catch (Exception e) {
			apps.clear();
		}
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(reqMessage.getMessId());
		mess.setData(apps);
		return mess;
	}

	@Override
	protected void onPostExecute(Object result) {
		Message message = handler.obtainMessage(reqMessage.getMessId());
		message.obj = result;
		message.sendToTarget();
	}
}
