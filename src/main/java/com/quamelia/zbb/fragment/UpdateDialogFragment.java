/*
 * Shows the saved update's remark from UserManager and, on install, hands the package file at
 * UpdateChecker's path to the system installer through a VIEW intent.
 */
package com.quamelia.zbb.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quamelia.dzzf.R;
import com.quamelia.zbb.helper.UserManager;
import com.quamelia.zbb.util.UpdateChecker;

import java.io.File;

/**
 * Offers the downloaded new version: install opens the package installer, later dismisses.
 */
public class UpdateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The remark is read from preferences each time the dialog is built, so it shows whatever
        // was saved last.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.update_title)
                .setMessage(UserManager.getApkInfo().remark)
                .setPositiveButton(R.string.update_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The path must be where the download was written; the package-archive
                        // MIME type is what makes the installer, rather than a viewer, take the
                        // intent.
                        intent.setDataAndType(Uri.fromFile(new File(UpdateChecker.getApkFilePath())),
                                "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .create();
    }
}
