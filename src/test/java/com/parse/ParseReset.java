package com.parse;

/** Parse keeps its setup in static fields, and Robolectric creates the application anew for each test. */
public final class ParseReset {
    public static void destroy() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
