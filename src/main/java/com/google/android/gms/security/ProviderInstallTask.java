/*
 * Runs ProviderInstaller.installIfNeeded off the UI thread and reports the outcome on the UI
 * thread to a ProviderInstallListener. doInBackground delegates to installProvider, which turns
 * success and both Play services exceptions into one integer: 0 or an error code. onPostExecute
 * then picks onProviderInstalled or onProviderInstallFailed, the latter with a resolution intent.
 * The context and callback given to the constructor are held until the task finishes.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * An internal {@link AsyncTask} that does asynchronous provider installation.
 */
final class ProviderInstallTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Used twice: for the installation itself and, on failure, for building the resolution intent.
     */
    private Context context;
    private ProviderInstaller.ProviderInstallListener callback;

  /**
   * Constructor.
   *
   * @param context the context to use for the operation.
   * @param callback the object to call back on completion of the installation process.
   */
  ProviderInstallTask(Context context, ProviderInstaller.ProviderInstallListener callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * Tries to install the provider.
   *
   * @return 0 if successful, error code otherwise.
   */
  private Integer installProvider(Void... params) {
    try {
        // Exceptions other than the two caught below propagate out of doInBackground.
        ProviderInstaller.installIfNeeded(context);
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
    // params is passed through, but installProvider never reads it.
    return installProvider(params);
  }

  /**
   * Overrides AsyncTask.onPostExecute() to call the callback object.
   */
  @Override
  protected void onPostExecute(Integer errorCode) {
    // Runs on the UI thread, so the callback is invoked there; 0 means the installation call threw
    // nothing.
    if (errorCode == 0) {
      callback.onProviderInstalled();
    } else {
      // Reached only for nonzero codes; the intent is built from the same code handed to the
      // callback.
      Intent intent = GoogleApiAvailabilityLight.getInstance().getErrorResolutionIntent(context, errorCode, "pi");
      // The listener gets both the raw code and the intent built from it, so it can report or
      // resolve the failure.
      callback.onProviderInstallFailed(errorCode, intent);
    }
  }
}
