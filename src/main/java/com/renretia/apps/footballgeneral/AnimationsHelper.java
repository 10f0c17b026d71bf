/*
 * Makes a text view's color pulse without end between white and the app's light yellow, taking
 * three seconds each way.
 */
package com.renretia.apps.footballgeneral;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class AnimationsHelper {

    public static void animTextColor(final Context context, final TextView textView) {

        try {
            textView.clearAnimation();

            // ofInt drives the view's setTextColor through the "textColor" property; the
            // ArgbEvaluator set below blends the colors per channel rather than as raw integers.
            ObjectAnimator anim = ObjectAnimator.ofInt(textView, "textColor",
                    ContextCompat.getColor(context, android.R.color.white),
                    ContextCompat.getColor(context, R.color.light_colorMyYellow));

            // REVERSE with INFINITE repeats runs white to yellow, then back, for as long as the
            // view lives.
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.setDuration(3000);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();

        } catch (Exception exc) {
            Globals.log(exc);
        }
    }
}
