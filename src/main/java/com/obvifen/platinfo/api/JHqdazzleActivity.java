/*
 * An Activity subclass whose constructor ignores its flags argument and runs only Activity's
 * constructor.
 */
package com.obvifen.platinfo.api;

import android.app.Activity;

/**
 * The Activity that the platform's dialogs extend.
 */
public class JHqdazzleActivity extends Activity {

    public JHqdazzleActivity(int flags) {
        super();
    }
}
