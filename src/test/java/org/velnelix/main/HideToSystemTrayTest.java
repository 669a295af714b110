package org.velnelix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;
import org.velnelix.i18n.I18NMessages;

/**
 * The tray icon's menu and hiding on minimize. It needs a tray host on the display (e.g. trayer);
 * without one the frame is a plain frame and the test is skipped.
 */
public class HideToSystemTrayTest {

    @Test
    public void minimizeHidesOpenShowsExitDisposes() throws Exception {
        Assume.assumeTrue("no system tray on this display", SystemTray.isSupported());
        final AtomicBoolean disposed = new AtomicBoolean();
        final HideToSystemTray[] frame = new HideToSystemTray[1];
        SwingUtilities.invokeAndWait(() -> {
            // AppFrame's dispose() runs its close check in the same place
            frame[0] = new HideToSystemTray() {
                @Override
                public void dispose() {
                    disposed.set(true);
                }
            };
            frame[0].setSize(200, 100);
            frame[0].setVisible(true);
        });
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        PopupMenu menu = icons[0].getPopupMenu();
        final MenuItem open = menu.getItem(0);
        final MenuItem exit = menu.getItem(1);
        assertEquals(I18NMessages.get("OPEN"), open.getLabel());
        assertEquals(I18NMessages.get("EXIT"), exit.getLabel());

        SwingUtilities.invokeAndWait(() -> frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_ICONIFIED)));
        assertFalse(frame[0].isVisible());
        SwingUtilities.invokeAndWait(() -> open.dispatchEvent(new ActionEvent(open, ActionEvent.ACTION_PERFORMED, open.getLabel())));
        assertTrue(frame[0].isVisible());
        SwingUtilities.invokeAndWait(() -> exit.dispatchEvent(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, exit.getLabel())));
        assertTrue(disposed.get());
    }
}
