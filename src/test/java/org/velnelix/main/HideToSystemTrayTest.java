/*
 * Builds a HideToSystemTray frame on the event thread, with dispose overridden to set a flag, then
 * takes its tray icon and drives the icon's popup menu. Minimizing hides the frame, the first menu
 * item (OPEN) shows it again, and the second (EXIT) disposes it. Assume skips the test when
 * SystemTray is not supported.
 */
package org.velnelix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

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
        final HideToSystemTray frame = call(() -> {
            // AppFrame's dispose() runs its close check in the same place
            HideToSystemTray shown = new HideToSystemTray() {
                // The override records the call without closing the frame, so the test can observe
                // EXIT without ending anything else.
                @Override
                public void dispose() {
                    disposed.set(true);
                }
            };
            shown.setSize(200, 100);
            shown.setVisible(true);
            return shown;
        });
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        // Exactly one icon is expected, so no other tray icon may remain in this JVM's system
        // tray.
        assertEquals(1, icons.length);
        PopupMenu menu = icons[0].getPopupMenu();
        final MenuItem open = menu.getItem(0);
        final MenuItem exit = menu.getItem(1);
        assertEquals(I18NMessages.get("OPEN"), open.getLabel());
        assertEquals(I18NMessages.get("EXIT"), exit.getLabel());

        // A WINDOW_ICONIFIED event sent to the frame acts as the user minimizing it.
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)));
        assertFalse(frame.isVisible());
        // Menu items are fired by dispatching an ACTION_PERFORMED event with the item's label as
        // the command, as a click would.
        onEdt(() -> open.dispatchEvent(new ActionEvent(open, ActionEvent.ACTION_PERFORMED, open.getLabel())));
        assertTrue(frame.isVisible());
        onEdt(() -> exit.dispatchEvent(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, exit.getLabel())));
        assertTrue(disposed.get());
    }
}
