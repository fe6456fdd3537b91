package com.google.android.gms.d;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.zze;

/**
 * An internal {@link AsyncTask} that does asynchronous provider installation.
 */
final class b extends AsyncTask<Void, Void, Integer> {
    private Context a;
    private a_2.a_3 b;

  /**
   * Constructor.
   *
   * @param context the context to use for the operation.
   * @param callback the object to call back on completion of the installation process.
   */
  b(Context context, a_2.a_3 callback) {
    this.a = context;
    this.b = callback;
  }

  /**
   * Tries to install the provider.
   *
   * @return 0 if successful, error code otherwise.
   */
  private Integer a(Void... params) {
    try {
        a_2.a(a);
    } catch (GooglePlayServicesRepairableException e) {
      // Both exception types become one integer code for onPostExecute.
      return e.getConnectionStatusCode();
    } catch (GooglePlayServicesNotAvailableException e) {
      return e.errorCode;
    }
    return 0;
  }

  /**
   * Overrides AsyncTask.doInBackground() to try to install the provider.
   *
   * @return 0 if successful, error code otherwise.
   */
  @Override
  protected Integer doInBackground(Void... params) {
    return a(params);
  }

  /**
   * Overrides AsyncTask.onPostExecute() to call the callback object.
   */
  @Override
  protected void onPostExecute(Integer errorCode) {
    // Runs on the UI thread, so the callback is invoked there; 0 means the installation call threw
    // nothing.
    if (errorCode == 0) {
      b.a();
    } else {
      // Reached only for nonzero codes; the intent is built from the same code handed to the
      // callback.
      Intent intent = a_2.b.zza(a, errorCode, "pi");
      b.a(errorCode, intent);
    }
  }
}
