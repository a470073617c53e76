/*
 * Robolectric tests of ad event reporting and of the device parameters sent with it. An upload
 * that fails is kept in SpUtil's preferences and resent when the SDK is initialised again. setUp
 * starts the stub servers, clears the recorded reports, resets SpUtil's static preferences and
 * saves the working config, so a test can switch to a broken config and back. Other tests cover
 * which kept entries can be resent, the browser reported from the package manager, and the daily
 * read record behind the first-day flag.
 */
package app.ad.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import app.sdk.util.ReadRecordUtil;
import app.sdk.util.SpUtil;
import app.sdk.util.SystemParams;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.ad.data.CgAdDetail;
import com.velnelia.cgad.ad.data.CgAdReadRecord;
import com.velnelia.cgad.ad.data.CgAdSystemParam;
import com.velnelia.cgad.ad.data.CgAdUploadParam;
import com.velnelia.cgad.config.CgAdSdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import stub.AdServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdReportTest {
    /**
     * The config in place before each test, with app id app-demo, used again to make uploads
     * succeed.
     */
    CgAdSdkConfig appConfig;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        AdServer.reports.clear();
        // SpUtil keeps its preferences in a static field, so it is reset to null before each test.
        SpUtil.prefs = null;
        appConfig = CgAdSdk.getInstance().getConfig();
    }

    static CgAdDetail ad(String no) {
        CgAdDetail detail = new CgAdDetail();
        detail.advertisingNo = no;
        return detail;
    }

    @Test
    public void reportKeptAfterAFailedUploadIsSentAgainAtSetUp() throws Exception {
        assertEquals("app-demo", appConfig.getAppId());
        // A public key that isn't a key makes the upload fail, so the click report must be kept as
        // exactly one entry.
        CgAdSdk.getInstance().init(new CgAdSdkConfig().setAppId("app-demo").setPublicKey("not-a-key"));
        AdReporter.reportAdEvent(AdReporter.clickAdEvent, 7, ad("AD-KEPT"), 4000, 9000);
        TestSupport.await(() -> SpUtil.count() == 1);

        // Initialising again with the working config resends the kept report and removes it. The
        // stub gets one report: ad AD-KEPT, 4000 ms watched sent as 4 seconds, and game index 7.
        CgAdSdk.getInstance().init(appConfig);
        TestSupport.await(() -> SpUtil.count() == 0);
        assertEquals(1, AdServer.reports.size());
        String report = AdServer.reports.get(0);
        assertTrue(report.contains("\"$ad_id\":\"AD-KEPT\""));
        assertTrue(report.contains("\"$watch_second\":4"));
        assertTrue(report.contains("\"gindex\":7"));
    }

    @Test
    public void failedUploadIsNotKeptPastTheLimit() throws Exception {
        // 21 unrelated entries fill the store first. The failed report is then dropped rather than
        // kept, so after the failure is logged the count stays at 21.
        for (int i = 0; i < 21; i++) {
            SpUtil.putString("other" + i, "x");
        }
        CgAdSdk.getInstance().init(new CgAdSdkConfig().setAppId("app-demo").setPublicKey("not-a-key"));
        AdReporter.reportAdEvent(AdReporter.closeAdEvent, 1, ad("AD-LOST"), 0, 0);
        TestSupport.await(() -> ShadowLog.getLogsForTag(CgAdSdk.logTag).stream().anyMatch(l -> l.msg.startsWith("上传失败")));
        assertEquals(21, SpUtil.count());
    }

    @Test
    public void onlyWellFormedKeptReportsAreSentAgain() {
        // Only an entry with an app id and a non-zero key counts as pending. Key 6 has no app id,
        // key 0 was never set, junk isn't JSON and number is an int, so one of five entries
        // remains.
        CgAdUploadParam good = new CgAdUploadParam();
        good.setAppId("app-demo");
        good.setKey(5);
        SpUtil.putObject("5", good);
        CgAdUploadParam noApp = new CgAdUploadParam();
        noApp.setKey(6);
        SpUtil.putObject("6", noApp);
        CgAdUploadParam noKey = new CgAdUploadParam();
        noKey.setAppId("app-demo");
        SpUtil.putObject("0", noKey);
        SpUtil.putString("junk", "{not json");
        SpUtil.getPrefs().edit().putInt("number", 3).apply();

        ArrayList<CgAdUploadParam> pending = ReadRecordUtil.loadPendingUploads();
        assertEquals(1, pending.size());
        assertEquals(5, pending.get(0).getKey());
    }

    @Test
    public void theBrowserThatOpensLinksIsReported() {
        // Installs a browser package and makes it the handler of browsable VIEW intents.
        // SystemParams must then report its label and versionName.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.versionName = "9.1";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.applicationInfo.nonLocalizedLabel = "Example Browser";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(browser);
        ResolveInfo opener = new ResolveInfo();
        opener.activityInfo = new ActivityInfo();
        opener.activityInfo.packageName = browser.packageName;
        opener.activityInfo.name = "org.example.browser.Main";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).addCategory(Intent.CATEGORY_DEFAULT), opener);

        CgAdSystemParam params = SystemParams.create();
        assertEquals("Example Browser", params.$browser);
        assertEquals("9.1", params.$browser_version);
    }

    @Test
    public void dailyReadRecordDecidesTheFirstDayFlag() {
        // With no record, the first-day flag is 1. After one read isFirstDay is still true; a
        // second read on the same day turns the flag to 0.
        assertEquals(1, SystemParams.create().$is_first_day);
        ReadRecordUtil.recordRead();
        assertTrue(ReadRecordUtil.isFirstDay());
        ReadRecordUtil.recordRead();
        assertEquals(0, SystemParams.create().$is_first_day);

        // A record from an earlier date with count 9 counts as a new day. Recording a read
        // restarts the count at 1 rather than making it 10.
        CgAdReadRecord old = new CgAdReadRecord();
        old.setDate("2000-01-01");
        old.setCount(9);
        SpUtil.putObject(SpUtil.readRecordKey, old);
        assertTrue(ReadRecordUtil.isFirstDay());
        ReadRecordUtil.recordRead();
        assertEquals(1, SpUtil.getObject(SpUtil.readRecordKey, CgAdReadRecord.class).getCount());
    }
}
