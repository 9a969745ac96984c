/*
 * Starts SchemeActivity with and without a link and checks the Unity messages it logs.
 */
package com.prileto.tankwallet;

import static org.junit.Assert.assertEquals;
import static com.prileto.tankwallet.MyPluginClassTest.gameMessages;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Sign-in from a link: Android starts SchemeActivity with it. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    @Test
    public void linkSendsTokenAndOpenIdOnCreateAndResume() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tankwallet://login?accessToken=tk1&openId=op2"));
        Robolectric.buildActivity(SchemeActivity.class, link).setup();
        List<String> once = List.of("UChain.SetToken: tk1", "UChain.SetOpenId: op2");
        // setup runs both create and resume, and each sends the token and then the openId to
        // "UChain", so the pair appears twice.
        assertEquals(List.of(once.get(0), once.get(1), once.get(0), once.get(1)), gameMessages());
    }

    @Test
    public void launchWithoutLinkSendsNothing() {
        Robolectric.buildActivity(SchemeActivity.class).setup();
        // An intent with no link data sends no message at all.
        assertEquals(List.of(), gameMessages());
    }
}
