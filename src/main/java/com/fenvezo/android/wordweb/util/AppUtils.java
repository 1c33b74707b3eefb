/*
 * Static helpers for startup checks and device-dependent values. detectTablet stores its answer in
 * the shared isTablet flag, which getSearchResultLimit reads, so the limit reflects the device
 * only after detectTablet has run.
 */
package com.fenvezo.android.wordweb.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import app.ids.PreferenceKeys;

public class AppUtils {
	public static boolean isStorageChecked = false;
	public static boolean isTablet = false;
	
	/**
	 * Returns false and shows a non-cancelable alert, whose only button exits the process, when
	 * external storage is unmounted or shared; any other state returns true without a dialog.
	 */
	public static boolean checkExternalStorage(Context c) {
		boolean result = true;
		String s = Environment.getExternalStorageState();
		if (s.equals(Environment.MEDIA_UNMOUNTED) || s.equals(Environment.MEDIA_SHARED)) {
			result = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle("External Storage")
				.setMessage("Database storage on SD-Card cannot be accessed!"
            + "  If the device is plugged into a computer via the USB,"
            + " please disconect the device.")
					.setCancelable(false)
					.setNegativeButton("Close",
          new DialogInterface.OnClickListener() {
          @Override
						public void onClick(DialogInterface dialog, int id) {
              System.exit(0);
						}});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return result;
	}
	
	
	public static int dpToPx(Context context, int dp) {
    float scale = 
    	context.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
    	// 5.0, so 5 px.
    	return (int) (dp * scale + 0.5f);
	}
	
	
	public static void openPlayStore(Context context) {
    try {
    String wordwebAudioPkg = 
    	"com.fenvezo.android.wordwebaudio";
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Opens the store listing of the audio package through the market scheme; if no activity can
    // handle it, the exception is caught and reported by a toast.
    intent.setData(Uri.parse("market://details?id=" + wordwebAudioPkg));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    context.startActivity(intent);

    } catch (Exception x) {
    Toast.makeText(context, "Error opening Play Store", 
      Toast.LENGTH_SHORT).show();
    }
  }
	
	
	public static int getSearchResultLimit() {
		// Tablets get twice the phone limit, 800 results instead of 400.
		return isTablet ? 800 : 400;
	}
	
	
	public static boolean detectTablet(Context context) {
		// The value comes from a boolean resource, so it follows the resource qualifiers of the
		// current configuration.
		isTablet = 
			context.getResources()
				.getBoolean(PreferenceKeys.is_tablet);
		return isTablet; 
	}
	
		
}
