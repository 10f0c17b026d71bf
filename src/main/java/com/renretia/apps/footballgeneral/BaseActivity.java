/*
 * Base activity that logs any exception thrown while attaching the base context instead of letting
 * it escape.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(base);
        } catch (Exception exc) {
            Globals.log(exc);
        }
    }
}
