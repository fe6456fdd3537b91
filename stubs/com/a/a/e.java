// Stand-in for the ad SDK's "more apps" dialog: ads are not rebuilt; it is a plain dialog with
// no content, closed by back or a tap outside.
package com.a.a;

import android.support.v4.app.DialogFragment;

public class e extends DialogFragment {
}
