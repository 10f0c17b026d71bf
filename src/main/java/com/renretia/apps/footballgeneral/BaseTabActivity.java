/*
 * Tab activity base that logs, rather than rethrows, any exception from attaching the base
 * context.
 */
package com.renretia.apps.footballgeneral;

import android.app.TabActivity;
import android.content.Context;

public class BaseTabActivity extends TabActivity {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(base);
        } catch (Exception exc) {
            Globals.log(exc);
        }
    }
}
