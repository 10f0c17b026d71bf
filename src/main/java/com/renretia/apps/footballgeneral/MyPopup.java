/*
 * Wraps a PopupWindow around a caller-supplied layout and shows it centered, with a width set as a
 * fraction of the screen width. While shown, the instance is stored in Globals.CurrentPopup so
 * other code, such as the native ad click handler, can close it. Closing it by any route runs the
 * dismiss listener set in the constructor. That listener either finishes the owning activity or
 * preloads the next native ad and asks for a full-screen ad. Construct, optionally set a
 * background or ShowListener, then call show and later dismiss.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class MyPopup {
    /**
     * When true, dismissing finishes the activity and skips the ad calls.
     */
    public boolean _finishActivityOnDismiss = false;
    protected View mView;
    protected Drawable mBackgroundDrawable = null;
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;
    protected ShowListener showListener;
    private final Activity _activity;

    public MyPopup(final Activity activity, LinearLayout container) {
        _activity = activity;
        mWindow = new PopupWindow(activity);
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Must run after mWindow is created, because setContentView writes into it.
        setContentView(container);

        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    // A popup closed by a touch outside or back is no longer the current one.
                    Globals.CurrentPopup = null;
                    if(_finishActivityOnDismiss) {
                        _activity.finish();
                    } else {
                        NativePopup.prepareNativeAds(_activity);
                        InterstitialHelper.callFullScreenAd(_activity);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public MyPopup(final Activity activity, LinearLayout container, boolean finishActivityOnDismiss) {
        this(activity, container);
        _finishActivityOnDismiss = finishActivityOnDismiss;
    }

    /**
     * screenPercent is a fraction of screen width: 0.9 on a 1080 px wide display gives a 972 px
     * popup.
     */
    public void show(View anchor, final float screenPercent) {
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = mView.getMeasuredHeight();

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        int yPos = anchorRect.top;

        boolean onTop = true;

        // The anchor's position only picks the animation. For example, with a 1920 px screen and
        // the anchor top at 600, 600 < 960, so onTop is false and the pop-down style is used.
        if (anchorRect.top < screenHeight / 2) {
            yPos = anchorRect.bottom;
            onTop = false;
        }

        if (mView == null) {
            throw new IllegalStateException("view undefined");
        }

        // Both callbacks fire back to back before the window is configured and shown.
        if (showListener != null) {
            showListener.onPreShow();
            showListener.onShow();
        }

        // An empty BitmapDrawable is used when no background was supplied.
        if (mBackgroundDrawable == null) {
            mWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            mWindow.setBackgroundDrawable(mBackgroundDrawable);
        }

        mWindow.setWidth((int) (screenWidth * screenPercent));
        mWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        // Focusable plus outside-touchable lets a touch outside or the back key close the popup,
        // which goes through the dismiss listener.
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);

        if (onTop) {
            mWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
        } else {
            mWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
        }

        mWindow.setContentView(mView);
        // Gravity.CENTER with zero offsets centers the popup in the anchor's window, whatever the
        // anchor's position.
        mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        Globals.CurrentPopup = this;
    }

    /**
     * Returns 0 if no window exists.
     */
    public int getWidth() {
        if (mWindow != null) {
            return mWindow.getWidth();
        }

        return 0;
    }

    public void setContentView(View root) {
        mView = root;
        mWindow.setContentView(root);
    }

    public void dismiss() {
        try {
            // This also fires the OnDismissListener, so ad preparation or finishing the activity
            // happens here too.
            mWindow.dismiss();
            Globals.CurrentPopup = null;
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Both methods are called from show before the window is displayed.
     */
    public interface ShowListener {
        void onPreShow();

        void onShow();
    }
}
