/*
 * A button whose three constructors each let AppCompatButton resolve the typeface from XML or the
 * style, then replace it with the Roboto Condensed face that RobotoCreator picks for that style.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RobotoButton extends AppCompatButton {
	// *****************************************************************************
    // Public Functions
    // *****************************************************************************
	public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        // getTypeface() here still holds the style-resolved face, so bold or italic set in a
        // layout selects the matching condensed file.
        customFont = robotoCreator.createFont(context, getTypeface());

        // If createFont returned null, setTypeface receives null and the view falls back to the
        // platform default face.
        setTypeface(customFont);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        customFont = robotoCreator.createFont(context, getTypeface());

        setTypeface(customFont);
    }

    public RobotoButton(Context context) {
        super(context);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        customFont = robotoCreator.createFont(context, getTypeface());

        setTypeface(customFont);
    }

}
