/* Stand-in for the TalkingData game SDK (not served here): sends nothing, logs each call (tag "TalkingData"). */
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * AccountType here has only REGISTERED, while TalkingData's enum also lists anonymous and
 * third-party account kinds.
 */
public class TDGAAccount {
    public enum AccountType {
        REGISTERED
    }

    private final String id;

    private TDGAAccount(String id) {
        this.id = id;
    }

    public static TDGAAccount setAccount(String id) {
        Log.i(TalkingDataGA.TAG, "setAccount " + id);
        return new TDGAAccount(id);
    }

    public void setAccountName(String name) {
        Log.i(TalkingDataGA.TAG, "setAccountName " + id + " " + name);
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "setLevel " + id + " " + level);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, "setAccountType " + id + " " + type);
    }

    public void setGameServer(String server) {
        Log.i(TalkingDataGA.TAG, "setGameServer " + id + " " + server);
    }
}
