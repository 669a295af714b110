package org.velnelix.usermessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.find;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JEditorPane;

import org.junit.Assume;
import org.junit.Test;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.login.LoginDialog;

public class HyperlinkMsgBuilderTest {

    /**
     * Where no desktop browser exists (Xvfb), the desktop refuses the address it is asked to open,
     * which shows that the click got there.
     */
    @Test
    public void createAccountLinkAsksTheDesktopToOpenTheSignUpPage() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        LoginDialog[] dialog = new LoginDialog[1];
        onEdt(() -> {
            dialog[0] = new LoginDialog();
            dialog[0].setVisible(true);
        });
        JEditorPane link = find(dialog[0], JEditorPane.class);
        assertEquals("text/html", link.getContentType());
        assertTrue(link.getText(), link.getText().contains("<a href=\"http://velnelix.com/signup.php\">"
                + I18NMessages.get("CREATE_NEW_ACCOUNT") + "</a>"));
        assertTrue(link.isShowing());

        Assume.assumeFalse("a real browser would open",
                Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        RuntimeException[] refused = new RuntimeException[1];
        onEdt(() -> {
            try {
                link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        link.getWidth() / 2, link.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
            } catch (UnsupportedOperationException e) {
                refused[0] = e;
            }
        });
        assertTrue("the click did not reach Desktop.browse", refused[0] != null && Arrays.stream(refused[0].getStackTrace())
                .anyMatch(f -> f.getClassName().equals("java.awt.Desktop") && f.getMethodName().equals("browse")));
    }
}
