/*
 * A text view whose three constructors each replace the typeface that AppCompatTextView resolves
 * from XML or the style with the Roboto Condensed face RobotoCreator picks for that style.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoTextView extends AppCompatTextView {
	// *****************************************************************************
    // Public Functions
    // *****************************************************************************
	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        // Reading getTypeface() after super lets a textStyle set in a layout, such as bold, select
        // the matching condensed file.
        customFont = robotoCreator.createFont(context, getTypeface());

        setTypeface(customFont);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        customFont = robotoCreator.createFont(context, getTypeface());

        setTypeface(customFont);
    }

    public RobotoTextView(Context context) {
        super(context);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        customFont = robotoCreator.createFont(context, getTypeface());

        // setTypeface may receive null when createFont fails, in which case the view uses the
        // platform default face.
        setTypeface(customFont);
    }
}
