/*
 * Checked exception whose message can be shown to the user as an alert dialog, with a short toast
 * as fallback when the dialog cannot be shown.
 */
package com.fenvezo.android.wordweb.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import app.ids.StringIds;

public class AppException extends Exception {
  private String message = "Application Error";
  /**
   * Assigned only here, so every dialog from this class carries this title.
   */
  private String title = "Application Error";
  private String details = "Some error occured.";

  /**
   * The message doubles as the dialog body.
   */
  public AppException(String message) {
    super(message);
    this.message = message; 
    this.details = this.message; 
  }
  
  /**
   * The context is cast to Activity when OK is pressed with finishOnOk set, and in the fallback
   * path, so it must be an Activity there.
   */
  public void showErrorDialog(final Context context, final boolean finishOnOk) {
    String m = this.details;
    
    try {
    
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(this.title);
    builder.setMessage(m);
    builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (finishOnOk) {
          ((Activity) context).finish();
        }
      }
    });
    
    AlertDialog alert = builder.create();
    alert.show();
    
    } catch (Exception e) {   
      // If building or showing the dialog throws, the same text is toasted and the activity is
      // finished even when finishOnOk is false.
      Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
      ((Activity)context).finish();
    }
  }

  @Override
  public String toString() {
    return("Error: " + message);
  }
}
