/*
 * Receives the share target picked in ShareDialogFragment's list.
 */
package com.quamelia.zbb.fragment;

public interface ShareTargetListener {
    void onShareToTimeline();

    void onShareToFriend();
}
