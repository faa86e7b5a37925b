/* Stand-in for Firebase Installations (no server here: a token request fails). */
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();
}
