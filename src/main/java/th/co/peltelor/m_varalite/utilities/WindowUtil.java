/*
 * Builds and shows alert dialogs. The shorter overloads fill in the default strings or drop the
 * negative button and the listeners, then hand everything to showAlertMessageBoxWithButton.
 */
package th.co.peltelor.m_varalite.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import th.co.peltelor.m_varalite.R;

public class WindowUtil {

	/**
	 * The app's default alert, shown when a server can't be reached or a login fails.
	 */
	public static void showAlertMessageBoxDefault(Context context) {
		showAlertMessageBoxDefault(context,
				context.getString(R.string.default_alert_default_title),
				context.getString(R.string.default_alert_default_message),
				context.getString(R.string.default_alert_default_positivebutton_title));
	}

	public static void showAlertMessageBoxDefault(Context context, String title, String message,
			String positiveButtonTitle) {
		// A null negative title and null listeners leave only the positive button, and tapping it
		// just dismisses the dialog.
		showAlertMessageBoxWithButton(context, title, message, positiveButtonTitle, null, null, null);
	}

	/**
	 * A button with an empty title is not shown.
	 */
	public static void showAlertMessageBoxWithButton(Context context, String title, String message,
			String positiveButtonTitle, String negativeButtonTitle,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener still makes the button dismiss the dialog when tapped.
		builder.setPositiveButton(positiveButtonTitle, positiveListener);
		builder.setNegativeButton(negativeButtonTitle, negativeListener);
		// show() creates and displays the dialog at once, so the context must be able to host a
		// window, such as a running Activity.
		builder.show();
	}
}
