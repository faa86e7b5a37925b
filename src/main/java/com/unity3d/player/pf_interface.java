package com.unity3d.player;

import android.content.Context;
import android.content.Intent;

/**
 * A platform module that SDKWrapper starts, tears down and hands activity results to.
 */
public interface pf_interface {
    void vinit(Context context);

    void onDestroy();

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}
