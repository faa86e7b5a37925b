/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
