package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.TestApp;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own class, so that no earlier login in this JVM gave N7gLog a uid. */
@RunWith(RobolectricTestRunner.class)
public class N7gLogTest {
    @Test
    public void statsServerTakesPurchasesAndAdsOnlyAfterLogin() throws Exception {
        TestApp.start();
        JLog.onChargeSuccess("GPA.early!gem_pack!4.99!100");
        JLog.onN7gEvent("ad", new String[]{"adid", "a0", "network", "admob", "admic", "early"});
        // A short login stops at ShuShuLog, which needs six fields; N7gLog, before it, has it,
        // with the Adjust attribution that arrived after the start.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> JLog.onLogin("u7!bob!7"));
        Field uid = N7gLog.class.getDeclaredField("uid");
        uid.setAccessible(true);
        for (int i = 0; i < 100 && uid.getInt(null) < 1; i++) Thread.sleep(50);
        JLog.onChargeSuccess("GPA.1!gem_pack!4.99!100");
        JLog.onN7gEvent("ad", new String[]{"adid", "a1", "network", "admob", "admic", "m1"});
        List<String> calls = TestApp.stats.recorded;
        for (int i = 0; i < 100 && calls.size() < 3; i++) Thread.sleep(50);
        assertEquals(3, calls.size());
        String all = String.join(" ", calls);
        assertTrue(all, calls.get(0).startsWith("account/login?") && all.contains("uname=u7") && all.contains("pf=Organic"));
        assertTrue(all, all.contains("user/purc?") && all.contains("sku=gem_pack") && all.contains("orderid=GPA.1"));
        assertTrue(all, all.contains("user/ad?") && all.contains("admic=m1") && all.contains("network=admob") && all.contains("adid=a1"));
        assertTrue(all, !all.contains("early") && all.contains("uid=" + uid.getInt(null)));
    }
}
