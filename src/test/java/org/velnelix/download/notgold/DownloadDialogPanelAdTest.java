package org.velnelix.download.notgold;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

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
        final DownloadDialogPanel[] panel = new DownloadDialogPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new DownloadDialogPanel(30L, "token", null, new JDialog()));
        JEditorPane ad = find(panel[0], JEditorPane.class);
        assertTrue(ad.getPage().toString().startsWith(stub.url() + "ads/37.html"));
        long end = System.currentTimeMillis() + 15000;
        while (!ad.getDocument().getText(0, ad.getDocument().getLength()).contains("Stub ad (zone 37)")) {
            assertTrue("the ad page did not load", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
