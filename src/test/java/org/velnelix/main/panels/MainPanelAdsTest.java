package org.velnelix.main.panels;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.find;

import java.awt.Container;

import javax.swing.JEditorPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.main.ad.AdMainPageUpdate;
import org.velnelix.testsupport.StubServer;
import org.velnelix.usercontext.UserSettings;

/**
 * The ad strip at the bottom of the main window: the stub's zone 36 page for free accounts, reloaded
 * after its ttl, and nothing for gold accounts.
 */
public class MainPanelAdsTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
        UserSettings.createOrLoadSetting();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    @Test
    public void freeAccountSeesTheAdPageAndItIsReloaded() throws Exception {
        stub.logIn("free_user", "free_pass");
        BottomMainPanel strip = find(call(MainPanel::new), BottomMainPanel.class);
        JEditorPane first = awaitPage(strip, "Stub banner (zone 36)");
        assertTrue(first.getPage().toString().startsWith(stub.url() + "ads/36.html"));

        // the program's updater, started with a ttl of 1 s instead of the stub's 60 s
        new AdMainPageUpdate(1, strip).start();
        long end = System.currentTimeMillis() + 15000;
        while (find(strip, JEditorPane.class) == first && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotSame(first, find(strip, JEditorPane.class));
        awaitPage(strip, "Stub banner (zone 36)");
    }

    @Test
    public void goldAccountHasNoAdStrip() throws Exception {
        stub.logIn("gold_user", "gold_pass");
        assertNull(find(call(MainPanel::new), BottomMainPanel.class));
    }

    /** Waits until the strip's page has loaded and holds the text. */
    static JEditorPane awaitPage(Container strip, String text) throws Exception {
        JEditorPane[] page = new JEditorPane[1];
        await("a page with '" + text + "'", 15000, () -> {
            page[0] = find(strip, JEditorPane.class);
            return page[0] != null && page[0].getDocument().getLength() > 0
                    && page[0].getDocument().getText(0, page[0].getDocument().getLength()).contains(text);
        });
        return page[0];
    }
}
