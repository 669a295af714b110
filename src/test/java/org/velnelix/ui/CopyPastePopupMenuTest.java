package org.velnelix.ui;

import static org.junit.Assert.assertEquals;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.click;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.Test;
import org.velnelix.login.LoginDialog;

/**
 * The right-click Copy and Paste menu of the login dialog's fields and the system clipboard.
 */
public class CopyPastePopupMenuTest {

    @Test
    public void copyAndPasteGoThroughTheSystemClipboard() throws Exception {
        final LoginDialog dialog = call(() -> {
            LoginDialog shown = new LoginDialog();
            shown.setVisible(true);
            return shown;
        });
        try {
            JTextField login = dialog.getLoginTextField();
            onEdt(() -> login.setText("alice"));
            clickMenuItem(login, "COPY");
            assertEquals("alice", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("s3cret"), null);
            clickMenuItem(dialog.getPasswordTextField(), "PASTE");
            assertEquals("s3cret", new String(dialog.getPasswordTextField().getPassword()));
        } finally {
            onEdt(dialog::dispose);
        }
    }

    /** Right-clicks the field, as the platform reports a popup trigger, and clicks the menu item. */
    private static void clickMenuItem(final JTextField field, final String key) throws Exception {
        onEdt(() -> {
            MouseEvent press = new MouseEvent(field, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3);
            for (MouseListener listener : field.getMouseListeners()) {
                listener.mousePressed(press);
            }
        });
        click(call(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]), key);
    }
}
