/* Stand-in for the Adjust SDK (not served here): sends nothing, logs each call (tag "Adjust"). */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
