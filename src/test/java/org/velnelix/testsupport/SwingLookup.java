package org.velnelix.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.velnelix.i18n.I18NMessages;

/**
 * Finds the program's windows and widgets as a user sees them, clicks on the event thread, and
 * waits for what comes later.
 */
public class SwingLookup {

    /** The first component of the type, the root itself or inside it (depth first), that passes the test; null if none. */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends Component> T find(Component root, Class<T> type) {
        return find(root, type, c -> true);
    }

    /** All components of the type, the root and those inside it, in the order they were added. */
    public static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        find(root, type, c -> !found.add(c));
        return found;
    }

    /** The first component of the type, failing when there is none. */
    public static <T extends Component> T first(Component root, Class<T> type) {
        T found = find(root, type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    /** The button or menu item whose caption (text or tooltip) is the message of the key, a showing one first. */
    public static AbstractButton button(Component root, String key) {
        String text = I18NMessages.get(key);
        Predicate<AbstractButton> captioned = b -> text.equals(b.getText()) || text.equals(b.getToolTipText());
        AbstractButton found = find(root, AbstractButton.class, b -> captioned.test(b) && b.isShowing());
        if (found == null) {
            found = find(root, AbstractButton.class, captioned);
        }
        if (found == null) {
            throw new AssertionError("no button " + key);
        }
        return found;
    }

    /** Clicks the button whose caption is the message of the key, on the event thread. */
    public static void click(Component root, String key) throws Exception {
        onEdt(() -> button(root, key).doClick());
    }

    public interface EdtAction {
        void run() throws Exception;
    }

    /** Runs on the event thread and waits; a modal pane it opens is answered by OptionPanes. */
    public static void onEdt(EdtAction action) throws Exception {
        call(() -> {
            action.run();
            return null;
        });
    }

    /** Calls on the event thread (at once when on it already) and rethrows what the call threw. */
    public static <T> T call(Callable<T> action) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return action.call();
        }
        FutureTask<T> task = new FutureTask<T>(action);
        SwingUtilities.invokeAndWait(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /** The first showing window of the type, waiting for it. */
    public static <T extends Window> T window(Class<T> type, long timeoutMillis) throws Exception {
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

    public static void await(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
