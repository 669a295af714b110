package org.velnelix.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.velnelix.i18n.I18NMessages;

/**
 * Finds the program's windows and widgets as a user sees them, clicks on the event thread, and
 * waits for what comes later.
 */
public class SwingLookup {

    /** The first component of the type inside the container (depth first) that passes the test. */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends Component> T find(Container container, Class<T> type) {
        return find(container, type, c -> true);
    }

    /** All components of the type inside the container, in the order they were added. */
    public static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        find(container, type, c -> !found.add(c));
        return found;
    }

    /** Clicks the button whose caption is the message of the key, on the event thread. */
    public static void click(Container container, String key) {
        AbstractButton button = find(container, AbstractButton.class, b -> I18NMessages.get(key).equals(b.getText()));
        if (button == null) {
            throw new AssertionError("no button " + key);
        }
        onEdt(button::doClick);
    }

    /** Runs on the event thread and waits; a modal pane it opens is answered by OptionPanes. */
    public static void onEdt(Runnable action) {
        try {
            SwingUtilities.invokeAndWait(action);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first showing window of the type, waiting for it. */
    public static <T extends Window> T window(Class<T> type, long timeoutMillis) throws InterruptedException {
        Object[] found = new Object[1];
        await(type.getSimpleName() + " shown", timeoutMillis, () -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found[0] = window;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    public static void await(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
