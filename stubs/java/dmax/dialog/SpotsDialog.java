// Stand-in for the SpotsDialog progress dialog library: an AlertDialog reading "Loading...".
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog extends AlertDialog {
	public SpotsDialog(Context context, int theme) {
		super(context, theme);
		// Plain text, not the library's animated spots.
		setMessage("Loading...");
	}
}
