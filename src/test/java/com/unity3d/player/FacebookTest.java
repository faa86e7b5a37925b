/*
 * Robolectric tests of the social login and share replies. Each test starts the app, calls
 * JGooglePlay, answers the screen the app started for a result, idles the main looper, and then
 * checks the script reply. Replies are the strings TestApp records from the script bridge: call
 * key, " <- ", then a status code and comma-separated data.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Reply prefix for login; a success body reads 0,name,uid, for example 0,Bob,1001.
     */
    private static final String LOGINED = "NGFramework.sdks.NGSdk_gp,Appret,logined <- ";
    private static final String SHAREED = "NGFramework.sdks.NGSdk_gp,Appret,shareed <- ";
    private AppActivity app;

    @Before
    public void start() {
        app = TestApp.start().get();
    }

    /** Answers the screen the app started for a result, as Android delivers it. */
    private Intent answer(int resultCode, String... extras) {
        // Takes the most recent activity started for a result; if none was started this is null
        // and the next line throws.
        ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
        Intent data = new Intent();
        // Extras come as key, value pairs, so an odd count would index past the end.
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        shadowOf(app).receiveResult(screen.intent, resultCode, data);
        // The reply reaches the script through the main-thread handler, so the looper must run
        // before the caller checks.
        TestApp.idle();
        return screen.intent;
    }

    private String lastReply() {
        List<String> replies = TestApp.script();
        return replies.get(replies.size() - 1);
    }

    @Test
    public void loginRepliesNameAndUidOnceTheProfileArrives() {
        JGooglePlay.login("");
        answer(Activity.RESULT_OK, "user_id", "1001", "name", "Bob");
        assertEquals(LOGINED + "0,Bob,1001", lastReply());

        JGooglePlay.logout("");
        JGooglePlay.login("");
        answer(Activity.RESULT_OK, "user_id", "1002");
        // Without a name extra the reply puts "quick" in its place; only two replies exist, so
        // logout itself sends nothing to the script.
        assertEquals(LOGINED + "0,quick,1002", lastReply());
        assertEquals(2, TestApp.script().size());
    }

    @Test
    public void loginCancelledOrFailed() {
        JGooglePlay.login("");
        answer(Activity.RESULT_CANCELED);
        // A cancel without an error extra gives code 10; with one it gives 11 followed by the
        // error text.
        assertEquals(LOGINED + "10,user cancel", lastReply());
        JGooglePlay.login("");
        answer(Activity.RESULT_CANCELED, "error", "network down");
        assertEquals(LOGINED + "11,network down", lastReply());
    }

    @Test
    public void loginAsAnotherUserLogsOutAndStartsLoginAgain() {
        JGooglePlay.login("");
        answer(Activity.RESULT_OK, "user_id", "1001", "name", "Bob");
        JGooglePlay.login("");
        // This exact error text makes the app drop the token and open a fresh login instead of
        // replying to the script.
        answer(Activity.RESULT_CANCELED, "error", "User logged in as different Facebook user.");
        assertNull(AccessToken.getCurrentAccessToken());
        assertNotNull(shadowOf(app).getNextStartedActivityForResult());
        assertEquals(1, TestApp.script().size());
    }

    @Test
    public void logoutDropsTheToken() {
        JGooglePlay.login("");
        answer(Activity.RESULT_OK, "user_id", "1001", "name", "Bob");
        JGooglePlay.logout("");
        assertNull(AccessToken.getCurrentAccessToken());
        // A login that ends without a new token is now a failure.
        JGooglePlay.login("");
        answer(Activity.RESULT_OK);
        // RESULT_OK that brings no user data and leaves no token reports code 1.
        assertEquals(LOGINED + "1,success but error", lastReply());
    }

    @Test
    public void shareShowsStoreLinkAndQuote() {
        JGooglePlay.share("{\"url\":\"com.other.game\",\"text\":\"hi\"}");
        Intent shown = answer(Activity.RESULT_OK);
        // The "url" field holds a package name, which the app turns into a store details address.
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", shown.getDataString());
        assertEquals("hi", shown.getStringExtra("quote"));
        assertEquals(SHAREED + "0,success", lastReply());

        JGooglePlay.share("{\"url\":\"com.other.game\"}");
        answer(Activity.RESULT_CANCELED, "error", "nope");
        // Failure code 1 carries the exception's toString, class name included.
        assertEquals(SHAREED + "1,com.facebook.FacebookException: nope", lastReply());

        JGooglePlay.share("not json");
        TestApp.idle();
        // Input that is not JSON is answered under the key "shared" with code 3 and a message
        // after the bar.
        assertTrue(lastReply(), lastReply().startsWith("NGFramework.sdks.NGSdk_gp,Appret,shared <- 3|"));
    }
}
