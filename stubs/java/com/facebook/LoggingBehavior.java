/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
