/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
