// Stand-in for the ad SDK's exit dialog: ads are not rebuilt; it only asks whether to exit, and
// its Exit button calls the listener while Cancel just closes it.
package com.ads.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ExitDialogFragment extends DialogFragment {
    private OnExitListener listener;

    public ExitDialogFragment setListener(OnExitListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to exit?");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A dialog restored after recreation has lost its listener, so it only closes.
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    public interface OnExitListener {
        void onExit();
    }
}
