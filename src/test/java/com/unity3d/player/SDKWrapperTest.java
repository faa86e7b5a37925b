package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {
    @Test
    public void replyFromAnyThreadReachesScriptOnceOnMainThread() throws Exception {
        TestApp.start();
        Thread t = new Thread(() -> SDKWrapper.n7calltojs("k", "v"));
        t.start();
        t.join();
        assertTrue(TestApp.script().isEmpty());
        TestApp.idle();
        assertEquals(java.util.List.of("k <- v"), TestApp.script());
    }
}
