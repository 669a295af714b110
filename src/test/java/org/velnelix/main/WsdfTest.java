/*
 * Starts the stub and runs Wsdf.main with no arguments, then waits up to 20 seconds for
 * AppFrame.appFrame to show. It then checks that the user is sample_user in free mode and that a
 * showing label in the main window contains that name.
 */
package org.velnelix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.find;

import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.testsupport.StubServer;
import org.velnelix.usercontext.UserContext;

public class WsdfTest {
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    @Test
    public void opensTheMainWindowAsSampleUser() throws Exception {
        Wsdf.main(new String[0]);
        // The null check is needed because the static field is read before the window may have
        // been assigned to it.
        await("main window", 20000, () -> AppFrame.appFrame != null && AppFrame.appFrame.isShowing());
        assertEquals("sample_user", UserContext.getInstance().getUserPreferences().getUserName());
        assertEquals("free", UserContext.getInstance().getUserPreferences().getMode());
        // The label search is retried, since the user name may appear in the window only after the
        // window first shows.
        await("user shown", 10000, () -> find(AppFrame.appFrame, JLabel.class,
                l -> l.isShowing() && l.getText() != null && l.getText().contains("sample_user")) != null);
    }
}
