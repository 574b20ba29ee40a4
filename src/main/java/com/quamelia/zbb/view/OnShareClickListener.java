/*
 * Callback for a tap on DragableShareButton that ended without a drag.
 */
package com.quamelia.zbb.view;

public interface OnShareClickListener {
    void onShareClick();
}
