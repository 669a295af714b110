package org.velnelix.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.login.LoginDialog;

/**
 * The right-click Copy and Paste menu of the login dialog's fields and the system clipboard.
 */
public class CopyPastePopupMenuTest {

    @Test
    public void copyAndPasteGoThroughTheSystemClipboard() throws Exception {
        final LoginDialog[] dialog = new LoginDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new LoginDialog();
            dialog[0].setVisible(true);
        });
        try {
            JTextField login = dialog[0].getLoginTextField();
            SwingUtilities.invokeAndWait(() -> login.setText("alice"));
            clickMenuItem(login, "COPY");
            assertEquals("alice", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("s3cret"), null);
            clickMenuItem(dialog[0].getPasswordTextField(), "PASTE");
            assertEquals("s3cret", new String(dialog[0].getPasswordTextField().getPassword()));
        } finally {
            SwingUtilities.invokeAndWait(dialog[0]::dispose);
        }
    }

    /** Right-clicks the field, as the platform reports a popup trigger, and clicks the menu item. */
    private static void clickMenuItem(final JTextField field, final String key) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MouseEvent press = new MouseEvent(field, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3);
            for (MouseListener listener : field.getMouseListeners()) {
                listener.mousePressed(press);
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            JPopupMenu menu = (JPopupMenu) path[0];
            for (MenuElement item : menu.getSubElements()) {
                if (((JMenuItem) item).getText().equals(I18NMessages.get(key))) {
                    ((JMenuItem) item).doClick();
                    return;
                }
            }
            throw new AssertionError("no " + key + " item");
        });
    }
}
