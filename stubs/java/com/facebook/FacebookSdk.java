/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

/**
 * Each setter only stores its value; nothing in this stub reads it.
 */
public class FacebookSdk {
    private static boolean autoLogAppEvents;
    private static boolean advertiserIdCollection;
    private static boolean debug;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollection = enabled;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
