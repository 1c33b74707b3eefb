/*
 * Installs the bundled word database by extracting a zipped asset into the app's external files
 * directory, with dialogs around each stage. getInstallState compares the stored installed version
 * with the bundled one, and checkInstallSpace shows either a shortfall alert or a confirmation
 * whose OK calls startInstall. InstallTask copies the zip entry off the UI thread, publishes byte
 * counts for the progress dialog, builds indices when needed and records the version;
 * PostInstallTask then closes dialogs, opens home, refreshes widgets and finishes the activity.
 * The dialog fields are shared by these steps, and the context must be an Activity, as several
 * paths cast it.
 */
package com.fenvezo.android.wordweb.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.PreferenceStore;
import app.ids.IntegerIds;
import app.ids.LayoutIds;
import app.ids.PreferenceKeys;
import app.ids.StringIds;
import app.ids.StyleIds;
import app.ids.ViewIds;

import com.fenvezo.android.wordweb.activity.HomeActivity;
import com.fenvezo.android.wordweb.activity.HomeActivityTablet;
import com.fenvezo.android.wordweb.db.WordDatabase;
import com.fenvezo.android.wordweb.provider.RandomCommonWordWidgetProvider;
import com.fenvezo.android.wordweb.provider.WidgetProviderRandomWord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseInstaller {
  /**
   * Space the extraction needs, in bytes, read from a megabyte resource in the constructor.
   */
  private int requiredBytes;
  private InstallTask installTask; 
  private AlertDialog alertDialog;
  /**
   * Custom dialog holding the title, bar and text views below; those views are set only once
   * showProgressDialog has run, so setProgress and the text setters must not be called before it.
   */
  private Dialog     progressDialog;
  /**
   * Created unshown in onPreExecute, then replaced by a shown spinner when indexing starts.
   */
  private ProgressDialog optimizeDialog;
  private Context context;
  
  // progress dialog controls:
  private TextView titleView, remainingText, progressText;
  private ProgressBar progressBar;
  
  /**
   * Available bytes on the external files volume minus the planned extraction; a negative result
   * is the shortfall, e.g. 300 MB free and 350 MB needed gives minus 50 MB.
   */
  private long freeSpaceAfter(int extractSize) {
    File datasource = context.getExternalFilesDir(null);
    StatFs stat = new StatFs(datasource.getAbsolutePath());
    long bytesAvailable = stat.getAvailableBytes();
    bytesAvailable -= extractSize;
    return bytesAvailable;
  }
	
  
  private void setTitleText(String s) {
   titleView.setText(s);
  }
  
  
  // closes the dialogs, opens the home screen and updates the widgets
  private class PostInstallTask 
    extends AsyncTask<Void, Integer, String>  {
        
    /**
     * There is no background work; the task only runs the post-install steps in onPostExecute on
     * the UI thread.
     */
    @Override
    protected String doInBackground(Void... params) {
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (optimizeDialog != null)
        optimizeDialog.dismiss();
      if (progressDialog != null)
        progressDialog.dismiss();
      launchHome();
      WidgetProviderRandomWord.
        sendUpdateBroadcast(context, WidgetProviderRandomWord.class);
      // The second widget is refreshed only when the database's showWebsiteLink flag is set.
      if (WordDatabase.getInstance().showWebsiteLink)
        WidgetProviderRandomWord.sendUpdateBroadcast(context, 
          RandomCommonWordWidgetProvider.class);
      ((Activity)context).finish();
    }
  }
    
  
  private void showProgressDialog() {
    progressDialog = new Dialog(context,  StyleIds.WordWeb_DialogStyle);
    progressDialog.setContentView(LayoutIds.preparing_layout);

    titleView = progressDialog.findViewById(ViewIds.title_textview);
    progressText = progressDialog.findViewById(ViewIds.progress_textview);
    remainingText = progressDialog.findViewById(ViewIds.remaining_textview);
    progressBar = progressDialog.findViewById(ViewIds.progress_bar);

    setTitleText(
      context.getResources().getString(StringIds.extract_assets_wait));
    // Starting at 0 shows "0%" and "0/100" before the first update arrives.
    setProgress(0);
    setProgressText("0");
    progressDialog.setCancelable(false);
    progressDialog.show();
  }
  
  // extracts the database from the assets, showing its progress
  private class InstallTask 
    extends AsyncTask<Void,Integer, String> 
      implements Observer { 
    
    /**
     * Uncompressed size of the zip entry, the denominator for percent progress.
     */
    int totalBytes;

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    protected String doInBackground(Void... arg0) {
      try {
        File f = context.getExternalFilesDir(null);
        if (!f.exists()) {
          f.mkdirs();
        }
        // A null result means success; any non-null string reaches onPostExecute as a failure.
        return extractDatabase() ? null : "failed";
      } catch (Exception e) {
        return "failed";
      }
    }
    
    
    private boolean extractDatabase() {
      final int BUFFER = 16384;  // read 16KB at a time
      InputStream is = null;
      ZipInputStream zis = null;
      OutputStream dbOut = null;
      File f = context.getExternalFilesDir(null);
      // Without an external files directory the process is exited outright.
      if (f == null) {
        Log.e("copy", "No external drive for copy");
        System.exit(0);
      }
      final String ZIP_DB = "WordWeb.zip";
      final String DATABASE_FILE = "WordWeb.db";
      File db = new File(f,  DATABASE_FILE);
      if (db.exists()) {
        // mark as out of date until the extraction completes
        PreferenceStore.getInstance().saveInt("db_version_fixed", 0);
      }

      int totalRead = 0;
      int calls = 1;
      byte[] buffer = new byte[BUFFER];
      try {
        try {
          is = context.getAssets().open(ZIP_DB);
          zis = new ZipInputStream(is);
          ZipEntry entry;
          entry = zis.getNextEntry();
          // Only the first entry of the zip is read, and its declared size drives the percentage.
          totalBytes = (int) entry.getSize();

          dbOut = new FileOutputStream(db);

          int bytesRead;
          while ((bytesRead = zis.read(buffer)) > 0) {
            totalRead += bytesRead;
            // calls starts at 1 and is pre-incremented, so progress is published on the 3rd, 7th,
            // 11th read and so on, about every 64 KB with 16 KB reads.
            if ((++calls % 4) == 0) {
              this.publishProgress(totalRead);
            }
            dbOut.write(buffer, 0, bytesRead);
          }
        } finally {
          try {
          zis.close();
          dbOut.flush();
          dbOut.close();
          } catch (IOException ioe) { /* ignore */ }
        }

        Resources resources = context.getResources();
        // When the bundled database lacks indices they are built now, with -1 published first to
        // swap the percentage dialog for an indeterminate spinner.
        boolean hasIndices = resources.getBoolean(
          PreferenceKeys.has_indices);
        if (!hasIndices) {
          this.publishProgress(-1);  // notify slow indexing process
          SQLiteDatabase detached = null;
          detached = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null,
          SQLiteDatabase.OPEN_READWRITE);
          // The database is closed even if index building throws; that exception then falls to the
          // outer catch, which deletes the file.
          try {
            WordDatabase.getInstance().onDatabaseReady(detached, context);
          } finally {
            detached.close();
          }
        }
        // flag the db version as installed so is not re-installed
        // unless the bundled asset is a newer version
     
        PreferenceStore.getInstance().saveInt("db_version_fixed",
          context.getResources().getInteger(IntegerIds.db_version));
        return true;
      } catch (Exception e) {
          e.printStackTrace();
          // Any failure in copying or indexing removes the partial file and reports false; the
          // version is recorded only on success.
          if (db.exists()) {
            db.delete();
          }
          return false;
      }
    }
    
    @Override
    protected void onPostExecute(String result) {
      // On failure both dialogs are closed and an error alert is shown; on success PostInstallTask
      // takes over, and it also dismisses the optimize dialog.
      if (context != null) {
        if (progressDialog != null)
          progressDialog.dismiss();
        if (result != null) {
          if (optimizeDialog != null)
            optimizeDialog.dismiss();
          showInstallError();
          return;
        }
        new PostInstallTask().execute();
      }
    }
    
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
      if (progress[0] < 0) {
        // indexing started
        if (progressDialog != null)
          progressDialog.dismiss();
        optimizeDialog = ProgressDialog.show(context, "", 
            "Optimizing for first use...", true, false);
      } else {
        // Float division keeps the fraction before scaling: 40 MB copied of 160 MB gives 0.25, so
        // 25 percent.
        int percent = (int) ((float)progress[0] / totalBytes * 100);
        setProgress(percent);
      }
    }
    
    
    @Override
    protected void onCancelled() {
        super.cancel(true);
    }
    
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // This instance ignores the back key and is not cancelable, so it cannot be dismissed by the
      // user.
      optimizeDialog = new ProgressDialog(context) {
          @Override
          public void onBackPressed() {
            // ignore the back key
          }
      };
      optimizeDialog.setCancelable(false);
      // Runs on the UI thread before doInBackground, so the progress views exist before the first
      // update.
      showProgressDialog();
    }
  }
  
  
  public DatabaseInstaller(Context context) {
    Resources resources = context.getResources();
    // Shifting left by 20 multiplies by 1,048,576, so 150 MB becomes 157,286,400 bytes.
    this.requiredBytes = 
      resources.getInteger(IntegerIds.sd_space_mb) << 20; // MB to bytes
    this.context = context;
  }
  
  private void launchHome() {
    Intent i;
    // Detection also sets AppUtils.isTablet, which later sizes search results.
    boolean useTablet = AppUtils.detectTablet(context);
    if (useTablet) {
      i = new Intent(context, HomeActivityTablet.class);
    } else {
      i = new Intent(context, HomeActivity.class);
    }
    // With clear-top and single-top, an existing home activity in the task is reused and anything
    // above it is removed, instead of stacking another copy.
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(i);
  }
  
  
  /**
   * Returns 1 when the stored version is older than the bundled one, which includes a stored 0
   * after a reset or no install yet; otherwise it returns the file check's code.
   */
  public int getInstallState() {
    int result;
    int db_version_fixed = PreferenceStore.getPreferences().getInt("db_version_fixed", 0);
    int db_version = context.getResources().getInteger(IntegerIds.db_version);
    if (db_version_fixed < db_version) {
      result = 1;  // database missing or out of date
    } else {
      result = WordDatabase.checkDatabaseFile(context);
    }
    // check why installation aborted
    try {
      // The exceptions only carry the dialog text: codes 2 and 3 show an error dialog that
      // finishes the activity on OK, while code 1 is returned without a dialog.
      switch (result) {
      case 2:
        throw new AppException(
          "External storage (SD-Card) required to install database.");
      case 1:
        throw new AppException("Database not found on SDCARD");
      case 3:
        throw new AppException("Error in finding database on SDCARD. ");
      } 
   } catch (AppException ex) {
    if (result > 1)   
      ex.showErrorDialog(context, true);  // errors and exit 
   }
   return result;
  }
  
  
  
  public void cancelDialogs() {
    if (installTask != null) {
      installTask.cancel(true);
      installTask = null;
    }
    if (optimizeDialog != null) {
      optimizeDialog.dismiss();
      optimizeDialog = null;
    }
    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }
  
  
  public void checkInstallSpace() {
    long spaceLeft = freeSpaceAfter(this.requiredBytes);
    // Example: 50 MB short gives spaceLeft of -52,428,800, shown as "You need 50 MB more space".
    if (spaceLeft < 0) {
      String msg = "You need " + 
        Math.round(Math.abs((float)spaceLeft / (1 << 20))) + 
          " MB more space" +
          " on your SDCARD. Please free space before running the" +
          " application.";
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setTitle(
        context.getResources().getString(StringIds.db_file_error_title));
      builder.setMessage(msg);
      builder.setPositiveButton(StringIds.ok, 
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ((Activity)context).finish();
            }
          });
      alertDialog = builder.create();
      
      // Touching outside and every key are ignored, so OK, which finishes the activity, is the
      // only way out.
      alertDialog.setCanceledOnTouchOutside(false);        
      alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;  // cancel back-keypress
          }
      });
    } else {
      // enough space: ask before extracting the database
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // Not cancelable: the user must choose OK to start extraction or Cancel to finish the
      // activity.
      builder.setCancelable(false);
      builder.setTitle("Database installation");
      builder.setMessage("The database needs to be prepared and optimized for use,"
          + " which may take a few seconds to a minute. Please check your battery"
          + " is not low.");
      builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              startInstall();
          }
      });
      builder.setNegativeButton(StringIds.cancel, 
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ((Activity)context).finish();
            }
      });
      alertDialog = builder.create();
      alertDialog.setCanceledOnTouchOutside(false);
    }
    // Both branches assign alertDialog, so one of the two alerts is shown here.
    alertDialog.show();
  }
  
  
  /**
   * Updates the bar and both labels, e.g. 25 gives "25%" and "25/100"; it needs the views found in
   * showProgressDialog.
   */
  public void setProgress(int progress) {
    progressBar.setProgress(progress);
    setProgressText(String.valueOf(progress));
  }
  
  public void setRemainingText(String s) {
    remainingText.setText(s);
  }
  
  public void setProgressText(String s) {
    progressText.setText(s + "%");
    setRemainingText(s + "/100");
  }
  
  /**
   * Shown after a failed extraction; like the space alert, it closes only through OK, which
   * finishes the activity.
   */
  public void showInstallError() {
    String msg = context.getResources().getString(
      StringIds.download_install_fail);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("Error");
    builder.setMessage(msg);
    builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ((Activity)context).finish();
      }
    });
    alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(false);
    
    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;  // cancel back-keypress
      }
    });
    alertDialog.show();
  }
  
  
  /**
   * Any earlier task is cancelled before a new one starts, so only one extraction is tracked; an
   * AsyncTask instance can run only once, hence the new object.
   */
  public void startInstall() {
    if (installTask != null) {
      installTask.cancel(true);
      installTask = null;
    }
    installTask = new InstallTask();
    installTask.execute();
  }

}
