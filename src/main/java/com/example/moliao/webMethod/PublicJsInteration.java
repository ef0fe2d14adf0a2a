/*
 * Keeps the screen given at construction; the field is final, so one bridge object serves one
 * screen.
 */
package com.example.moliao.webMethod;

import android.app.Activity;

/**
 * The JavaScript bridge ("JsInteration") of the app's web pages, bound to the screen showing them.
 */
public class PublicJsInteration {

    private final Activity activity;

    public PublicJsInteration(Activity activity) {
        this.activity = activity;
    }
}
