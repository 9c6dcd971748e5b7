package mivavo.lib.common;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class UtilMyToast {
	/**
	 * A long toast in the middle of the screen.
	 */
	public static void showMyMessage(Activity activity, String message) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
