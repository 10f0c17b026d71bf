/*
 * A check box whose three constructors each swap the typeface that AppCompatCheckBox resolves from
 * XML or the style for the Roboto Condensed face RobotoCreator chooses for that style.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class RobotoCheckBox extends AppCompatCheckBox {
	// *****************************************************************************
    // Public Functions
    // *****************************************************************************
	public RobotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        // The style read from the current typeface decides which condensed file is used, so bold
        // labels stay bold.
        customFont = robotoCreator.createFont(context, getTypeface());

        setTypeface(customFont);
    }

    public RobotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        customFont = robotoCreator.createFont(context, getTypeface());

        setTypeface(customFont);
    }

    public RobotoCheckBox(Context context) {
        super(context);

        Typeface customFont = null;
        RobotoCreator robotoCreator = new RobotoCreator();
        customFont = robotoCreator.createFont(context, getTypeface());

        // A null font from createFont is passed through unchanged, and the platform default face
        // then applies.
        setTypeface(customFont);
    }

}
