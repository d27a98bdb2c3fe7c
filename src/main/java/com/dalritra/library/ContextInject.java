package com.dalritra.library;

import android.app.Application;

/**
 * The application, set once by the app's Application.onCreate, for library code that has no
 * Context of its own.
 */
public class ContextInject {
    public static Application app;
}
