/*
 * Checks that the countdown panel shown for a free download embeds the zone 37 ad page served by
 * StubServer, and that the page's text actually loads. Before the test, user settings are created
 * or loaded and a free account is logged in to the server. The server is stopped once after all
 * tests.
 */
package org.velnelix.download.notgold;

import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.find;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.testsupport.StubServer;
import org.velnelix.usercontext.UserSettings;

/**
 * The small ad (zone 37) in the free-download countdown.
 */
public class DownloadDialogPanelAdTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
        UserSettings.createOrLoadSetting();
        stub.logIn("free_user", "free_pass");
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    @Test
    public void countdownShowsTheSmallAd() throws Exception {
        DownloadDialogPanel panel = call(() -> new DownloadDialogPanel(30L, "token", null, new JDialog()));
        JEditorPane ad = find(panel, JEditorPane.class);
        // The page URL is compared by prefix only, so a query string after ads/37.html still
        // passes.
        assertTrue(ad.getPage().toString().startsWith(stub.url() + "ads/37.html"));
        // JEditorPane can load a page in the background, so the document text is polled every 100
        // ms. The assertion fails the test once 15 seconds have passed without the ad text.
        long end = System.currentTimeMillis() + 15000;
        while (!ad.getDocument().getText(0, ad.getDocument().getLength()).contains("Stub ad (zone 37)")) {
            assertTrue("the ad page did not load", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
