/*
 * Robolectric tests of the user agreement dialog: its title, the clickable links in its text, and
 * the result code passed to the callback for each button and permission answer. setUp shows the
 * dialog on a plain activity with two links and asks for the phone-state permission. Only one of
 * the links appears in the text, and every result is added to results.
 */
package com.lanvilia.useragument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MxUserArgumentPopTest {
    static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    final List<UaResultData> results = new ArrayList<>();
    final LinkData terms = new LinkData("《用户协议》", "https://www.example.com/terms", 0xFF1E88E5);
    Activity activity;
    MxUserArgumentPop pop;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<LinkData> links = Arrays.asList(terms, new LinkData("《不在文中》", "https://www.example.com/x", 0));
        pop = new MxUserArgumentPop(activity, "橙光", new ArrayList<>(links), "请阅读《用户协议》，《用户协议》写明了权利。",
                results::add, new String[]{PHONE});
        pop.show();
    }

    @Test
    public void showsTitleAndLinksTheFirstOccurrenceOfEachLinkFound() {
        // The link text occurs twice in the body, but only its first occurrence, at offset 3, gets
        // a span; the link not in the text gets none. Clicking the span reports UA_JUMP_URL_4 with
        // the same LinkData instance.
        assertEquals("欢迎使用橙光", pop.getUaPopTitleTv().getText().toString());
        Spanned text = (Spanned) pop.getUaPopTv().getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        spans[0].onClick(pop.getUaPopTv());
        assertEquals(UaResultData.Companion.getUA_JUMP_URL_4(), results.get(0).getCode());
        assertSame(terms, results.get(0).getLinkData());
    }

    @Test
    public void declineAnswersZero() {
        // Declining reports 0 and dismisses the dialog.
        pop.getUaPopCancelTv().performClick();
        assertEquals(0, results.get(0).getCode());
        assertFalse(pop.isShowing());
    }

    @Test
    public void agreeWithThePermissionGrantedAnswersTwo() {
        // With the permission already granted, agreeing reports 2.
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        pop.getUaPopSureBt().performClick();
        assertEquals(2, results.get(0).getCode());
    }

    @Test
    public void agreeThenRefusedAnswersOneOrThreeWhenRefusedForGood() {
        // Agreeing without the permission starts the system request. A denial that can be asked
        // again reports 1; a denial with no rationale left, refused for good, reports 3. The
        // dialog stays usable between the two clicks.
        pop.getUaPopSureBt().performClick();
        refuse(true);
        assertEquals(1, results.get(0).getCode());

        pop.getUaPopSureBt().performClick();
        refuse(false);
        assertEquals(3, results.get(1).getCode());
    }

    void refuse(boolean askAgain) {
        // The rationale flag is what tells a plain denial from one refused for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, askAgain);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the pending permission request with a denial for the phone permission, in the
        // extras of a permission result intent.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFillsTheWindow() {
        // In landscape the dialog's window must be as wide as the screen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, pop.getWindow().getAttributes().width);
    }
}
