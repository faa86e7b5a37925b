/*
 * Calls JLog's static entry points after a fresh TestApp start and checks, through ShadowLog, what
 * each backend logged under its tag. Arguments are '!'-separated strings. Most checks only require
 * some line of a tag to hold the given parts, so order is checked only where a whole list is
 * compared.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.TestApp;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JLogTest {
    /** A line of that tag that holds every part. */
    private static void assertLogged(String tag, String... parts) {
        // Passes on the first line of the tag that holds every part, in any order within that
        // line. With no parts any line passes, and a tag with no lines always fails.
        for (String line : TestApp.logs(tag)) {
            boolean all = true;
            for (String part : parts) all &= line.contains(part);
            if (all) return;
        }
        throw new AssertionError(tag + " logged no line with " + List.of(parts) + ": " + TestApp.logs(tag));
    }

    @Test
    public void everyCallReachesTheBackendsInOrder() throws Exception {
        TestApp.start();
        // Clearing after start keeps startup logging out of the tag order checked below.
        ShadowLog.clear();
        JLog.onLogin("u1!bob!7!s_3!0!1");
        // distinct keeps first appearances, so the list gives the order in which the backends
        // first logged after the login.
        List<String> tags = ShadowLog.getLogs().stream().map(l -> l.tag).distinct().toList();
        assertEquals(List.of("TalkingData", "Firebase", "FacebookEvents", "ThinkingData"), tags);
        assertLogged("TalkingData", "setGameServer u1 s31.2");
        JLog.onLevelUp("12");
        assertLogged("TalkingData", "setLevel u1 12");
        assertLogged("Firebase", "logEvent level_up_12");
        assertLogged("FacebookEvents", "logEvent level_up_12");
        JLog.onEvent("dlg_dialog_shop!{\"a\":1}");
        assertLogged("TalkingData", "onEvent dlg_dialog_shop {a=1}");
        assertLogged("Firebase", "logEvent ui_screen_shop");
        assertLogged("ThinkingData", "track onEvent_dlg_dialog_shop {\"a\":\"1\"}");
        JLog.onItemUse("hammer!3!board");
        assertLogged("FacebookEvents", "EVENT_GAME_USEITEM_board", "item_count=3");
        assertLogged("Firebase", "prop_consum", "prop_way=board");
        JLog.onMissionBegin("3");
        JLog.onMissionFailed("3!time_0_goal");
        assertLogged("TalkingData", "TDGAMission.onFailed 3 time_0_goal");
        assertLogged("Firebase", "level_fail", "why=time", "add_status=0", "goal=goal");
        JLog.onMissionCompleted("3");
        assertLogged("FacebookEvents", "logEvent EVENT_BATTLE_COMPLETED3");
        JLog.onChargeRequest("GPA.1!gem_pack!100!4.99!google");
        // The price 4.99 is matched only as the prefix 4.98999, and the amount 100 appears as the
        // double 100.0.
        assertLogged("TalkingData", "onChargeRequest GPA.1 gem_pack 4.98999", "100.0 google");
        JLog.ads_revenue("shop_heart", 0.5, "shop");
        assertLogged("Adjust", "trackEvent jsl5ls 0.5 USD");
        assertLogged("ThinkingData", "ads_revenue", "\"PlacementName\":\"shop\"");
        JLog.onEvent("LoginOk!{\"NU\":\"1\"}");
        JLog.onPause();
        assertLogged("Firebase", "firstOpenFirstExit_location");
        // Counting FacebookEvents lines before onResume makes get(activations) the first line that
        // onResume itself logs.
        int activations = TestApp.logs("FacebookEvents").size();
        JLog.onResume();
        assertEquals("activateApp com.note7g.mergedesigner", TestApp.logs("FacebookEvents").get(activations));
    }

    @Test
    public void gaEventsAndJsonParameters() {
        TestApp.start();
        JLog.onGAEvent("shop_open", new String[]{"from", "map"});
        JLog.onGAEvent("tap");
        assertLogged("Firebase", "logEvent shop_open Bundle[{from=map}]");
        assertLogged("Firebase", "logEvent tap Bundle[{c=1}]");
        // The JSON number 1 comes back as the string "1".
        assertEquals(Map.of("a", "1", "b", "x"), JLog.strToMap("{\"a\":1,\"b\":\"x\"}"));
        // Text that is not JSON, and null, give an empty map rather than an exception.
        assertTrue(JLog.strToMap("not json").isEmpty());
        assertTrue(JLog.strToMap(null).isEmpty());
    }

    @Test
    public void rewardAndPurchaseNameTheirCurrency() {
        TestApp.start();
        JLog.onReward("5!100!gem_shop");
        JLog.onReward("7!50!daily");
        // In both rewards the first field picks the currency: 5 gives gem and 7 gives gold. In
        // "gem_shop", only "shop" ends up as the location.
        assertLogged("Firebase", "currency_change", "currency_name=gem", "location=shop");
        assertLogged("Firebase", "currency_change", "currency_name=gold", "location=daily");
        assertLogged("ThinkingData", "onReward", "\"gem_why\":\"shop\"");
        assertLogged("FacebookEvents", "EVENT_GAME_REWARD", "gold_why=daily");
        // A "gem:" prefix gives currency_type gem, and no prefix gives gold. TalkingData still
        // receives the full item name "gem:sword".
        JLog.onPurchase("gem:sword!5");
        JLog.onPurchase("shield!3");
        assertLogged("FacebookEvents", "EVENT_GAME_PURCHASED_sword", "currency_type=gem");
        assertLogged("FacebookEvents", "EVENT_GAME_PURCHASED_shield", "currency_type=gold");
        assertLogged("ThinkingData", "onPurchase", "\"amount\":5", "\"currency_type\":\"gem\"");
        assertLogged("TalkingData", "TDGAItem.onPurchase gem:sword 1 5.0");
    }

    @Test
    public void longOrderIdsAreShortened() {
        TestApp.start();
        String longId = "GPA.3300-1122-3344-5566-77889-12";
        String thirty = "GPA.0000-1111-2222-3333-444445";
        JLog.onChargeSuccess(longId + "!gem_pack!4.99!100");
        JLog.onChargeSuccess(thirty + "!gem_pack!4.99!100");
        // The 32-character id is cut to "GP-" plus its last 20 characters. The 30-character id is
        // logged whole, as the last assertion checks.
        String shortId = "GP-" + longId.substring(longId.length() - 20);
        assertLogged("TalkingData", "onChargeSuccess " + shortId);
        assertLogged("Firebase", "iap_pay_success", "currency=" + shortId);
        assertLogged("FacebookEvents", "logPurchase", "currency=" + shortId);
        assertLogged("ThinkingData", "\"orderid\":\"" + shortId + "\"");
        // Any matching line passes, so this does not show whether the second 4.99 charge adds to
        // HasPaid.
        assertLogged("ThinkingData", "user_add {\"HasPaid\":4.99}");
        assertLogged("TalkingData", "onChargeSuccess " + thirty);
    }

    @Test
    public void missionWinCarriesItsTime() throws Exception {
        TestApp.start();
        JLog.onMissionBegin("4");
        // 600 ms of play must be reported as level_useTime=1, so a time under one second is not
        // reported as 0.
        Thread.sleep(600);
        JLog.onMissionCompleted("4");
        assertLogged("Firebase", "level_win", "level_useTime=1");
    }

    @Test
    public void eventOfOneFieldIsDropped() throws Exception {
        TestApp.start();
        JLog.onEvent("buyBox");
        // With one field and no '!', Firebase logs nothing about the event; adding a second field
        // makes it log.
        assertFalse(String.join("\n", TestApp.logs("Firebase")).contains("buyBox"));
        JLog.onEvent("buyBox!x");
        assertLogged("Firebase", "logEvent buyBox");
    }
}
