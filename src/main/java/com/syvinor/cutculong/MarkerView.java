package com.syvinor.cutculong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class MarkerView extends ImageView {
    /**
     * The Repeat count.
     */
    private int keyRepeatCount;

    /**
     * The Listener.
     */
    private MarkerListener listener;

    /**
     * Instantiates a new Marker view.
     *
     * @param context    the context
     * @param attributes the attributes
     */
// A MarkerView is an overlay that can be dragged left or right
    public MarkerView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Focusable so D-pad events reach onKeyDown and touch can request focus.
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null)
            listener.onDrawing();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // Only gaining focus is reported, and before the superclass handles the change.
        if (gainFocus && listener != null)
            listener.onFocus(this);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Key received.
     *
     * @param keyCode the key code
     * @param event   the key event
     * @return the boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Grows on every key-down, auto-repeats included, until onKeyUp resets it.
        keyRepeatCount++;
        // Key steps grow with the square root of held repeats, using integer division. Count 1
        // gives 1, count 6 gives 6/2+1=4 and step 2, and count 16 gives 9 and step 3.
        int repeatCount = (int) Math.sqrt(keyRepeatCount / 2 + 1);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onLeft(this, repeatCount);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onRight(this, repeatCount);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onCenter(this);
                return true;
            }
        }
        // Other keys, and every key while no listener is set, get the ImageView default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Key released.
     *
     * @param keyCode the key code
     * @param event   the key event
     * @return the boolean
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyRepeatCount = 0;

        if (listener != null)
            listener.onKeyReleased();

        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the other callbacks, the listener is not null-checked here, so setListener must
        // come before the first touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus on press makes onFocus report the marker being dragged.
                requestFocus();
                // Raw screen X is used, so moving this view during the drag does not shift the
                // reference point.
                listener.onStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onRelease(this);
                break;
            default:

                break;
        }
        // Consumes every action so the move and up events of the same gesture keep arriving here.
        return true;
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * The interface Marker listener.
     */
    public interface MarkerListener {
        /**
         * On drawing.
         */
        void onDrawing();

        /**
         * On focus.
         *
         * @param markerView the marker view
         */
        void onFocus(MarkerView markerView);

        /**
         * On move.
         *
         * @param markerView the marker view
         * @param rawX       the raw x
         */
        void onMove(MarkerView markerView, float rawX);

        /**
         * On start.
         *
         * @param markerView the marker view
         * @param rawX       the raw x
         */
        void onStart(MarkerView markerView, float rawX);

        /**
         * On release.
         *
         * @param markerView the marker view
         */
        void onRelease(MarkerView markerView);

        /**
         * On left.
         *
         * @param markerView  the marker view
         * @param repeatCount the repeat count
         */
        void onLeft(MarkerView markerView, int repeatCount);

        /**
         * On right.
         *
         * @param markerView  the marker view
         * @param repeatCount the repeat count
         */
        void onRight(MarkerView markerView, int repeatCount);

        /**
         * On center.
         *
         * @param markerView the marker view
         */
        void onCenter(MarkerView markerView);

        /**
         * On key released.
         */
        void onKeyReleased();
    }
}
