/*
 * Robolectric tests that call library classes directly, as a caller would. They check how
 * PingResult serializes to JSON for two kinds of network, that AssetReader joins an asset's lines
 * or returns "" for a missing asset, and that HGameSdkConfig leaves its values null when its asset
 * cannot be found.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppTest;
import org.cocos2dx.sdk.HGameSdkConfig;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Public calls of the first commit, used as a caller would. */
public class LibraryCallsTest extends AppTest {
    @Test
    public void pingResultBuildsItsJsonAndText() throws Exception {
        PingResult result = new PingResult();
        result.setTtl(64);
        result.setDelay(23);
        result.setLossRate(10);
        result.setDstIp("93.184.216.34");
        List<PingRecord> records = Arrays.asList(new PingRecord(20, 64, 0), new PingRecord(26, 63, 1));
        NetworkInfo2 roaming = new NetworkInfo2(NetworkInfo2.Status.MOBILE, -85, new NetworkInfo2.Telephony(true), false);
        // The roaming telephony gives "roaming":1, MOBILE gives "netStatus":2, sourceIp stays ""
        // because it was never set, and the records keep their order with delay, ttl and status.
        assertEquals("{\"sourceIp\":\"\",\"targetIp\":\"93.184.216.34\",\"target\":\"example.com\",\"averageDelay\":23,"
                + "\"packageLossRate\":10,\"netStatus\":2,\"signalStrength\":-85,\"ttl\":64,\"roaming\":1,\"metered\":false,"
                + "\"index\":0,\"records\":[{\"delay\":20,\"ttl\":64,\"status\":0},{\"delay\":26,\"ttl\":63,\"status\":1}]}",
                result.toJson(roaming, "example.com", records));
        // On Wi-Fi with non-roaming telephony and metered set, roaming becomes 0 and metered true;
        // with null network info, toJson returns null instead of JSON.
        NetworkInfo2 home = new NetworkInfo2(NetworkInfo2.Status.WIFI, 0, new NetworkInfo2.Telephony(false), true);
        JSONObject json = new JSONObject(result.toJson(home, "example.com", records));
        assertEquals(0, json.get("roaming"));
        assertEquals(true, json.get("metered"));
        assertNull(result.toJson(null, "example.com", records));
    }

    @Test
    public void assetTextIsTheLinesJoinedOrEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The expected text is the file's lines joined with no separator, so line breaks are not
        // part of readAssetText's result.
        assertEquals(String.join("", Files.readAllLines(Paths.get("src/main/assets/quatetia_theme.json"))),
                AssetReader.readAssetText(context, "quatetia_theme.json"));
        assertEquals("", AssetReader.readAssetText(context, "missing.json"));
    }

    @Test
    public void sdkConfigStaysNullWithoutItsAsset() throws Exception {
        HGameSdkConfig config = HGameSdkConfig.getInstance();
        // The anonymous activity returns the system resources' AssetManager, which lacks the app's
        // config asset, so init must leave appId, channel and the "user" plugins null.
        config.init(new Cocos2dxActivity() {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertNull(config.getAppId());
        assertNull(config.getChannel());
        assertNull(config.getPlugins("user"));
    }
}
