/* Stand-in for the Facebook SDK (its sign-in and share services are not rebuilt here). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
