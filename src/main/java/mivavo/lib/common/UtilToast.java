/*
 * Shows a short toast, from either a text or a string resource id, in the given context.
 */
package mivavo.lib.common;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {
	public static void showMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(int messageId, Context context) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}
}
