/*
 * Keeps one Context in a static field shared by all subclasses; each construction replaces it.
 */
package com.renrarix.music.operations;

import android.content.Context;

/**
 * Database operation base class
 */
public abstract class OperationBase {
    protected static Context context;

    protected OperationBase(Context context) {
        OperationBase.context = context;
    }
}
