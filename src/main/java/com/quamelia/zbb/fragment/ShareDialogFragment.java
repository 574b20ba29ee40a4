/*
 * Builds a list dialog from R.array.share_targets and hands the picked target to the
 * ShareTargetListener in the public field.
 */
package com.quamelia.zbb.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quamelia.dzzf.R;

/**
 * Asks where to share: WeChat Moments or a WeChat friend.
 */
public class ShareDialogFragment extends DialogFragment {

    /**
     * Must be set before the user picks an item, because it is read only at click time.
     */
    public ShareTargetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_to)
                .setItems(R.array.share_targets, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first entry of R.array.share_targets, and every other
                        // index counts as a friend.
                        if (which == 0) {
                            listener.onShareToTimeline();
                        } else {
                            listener.onShareToFriend();
                        }
                    }
                })
                .create();
    }
}
