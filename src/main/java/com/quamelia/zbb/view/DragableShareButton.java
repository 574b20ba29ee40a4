/*
 * Image button the user can either drag or tap. Its own touch listener records the raw press
 * position and moves the view under the finger once the finger has travelled more than 75 pixels
 * on either axis. On release it calls the share listener only if no drag happened. The listener is
 * optional and may be set at any time.
 */
package com.quamelia.zbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DragableShareButton extends ImageView implements View.OnTouchListener {

    private int downX = 0;
    private int downY = 0;

    private boolean dragging = false;
    private OnShareClickListener shareListener;

    public DragableShareButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.shareListener = listener;
    }

    public DragableShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public DragableShareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                // Example: a press at (100, 200) and a move to (180, 210) differ by 80 on x, so
                // the view is laid out with its bottom centre at the finger, keeping its width and
                // height.
                if (Math.abs(downX - currentX) > 75 || Math.abs(downY - currentY) > 75) {
                    int newX = currentX - v.getWidth() / 2;
                    int newY = currentY - v.getHeight();
                    v.layout(newX, newY, currentX + v.getWidth() / 2, currentY);
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                } else {
                    if (shareListener != null) shareListener.onShareClick();
                }
                break;
        }
        // Returning false lets the ImageView's own touch and click handling still run.
        return false;
    }

}
