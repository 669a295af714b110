package org.velnelix.testsupport;

import static org.velnelix.testsupport.SwingLookup.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the option panes the program shows, as a user would, and keeps their messages. Answers
 * are used in the order given: an Integer presses that option, a String types it into an input
 * pane and presses OK, a Consumer of the pane acts on it (e.g. picks a radio button) and presses
 * OK; with no answer left a pane is closed with OK.
 */
public class OptionPanes {
    private static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private static final LinkedList<Object> answers = new LinkedList<Object>();
    private static Thread watcher;
    private static final Set<JOptionPane> seen = Collections.newSetFromMap(new WeakHashMap<JOptionPane, Boolean>());

    public static synchronized void answer(Object... replies) {
        Collections.addAll(answers, replies);
        if (watcher == null) {
            watcher = new Thread(OptionPanes::watch, "option-pane-answerer");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /** Forgets the messages seen and the answers not used. */
    public static synchronized void reset() {
        messages.clear();
        answers.clear();
        answer();
    }

    public static List<String> messages() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }

    /** Waits until a pane whose message contains the text has been answered. */
    public static String awaitMessage(String part, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (String message : messages()) {
                if (message.contains(part)) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message with '" + part + "' among " + messages());
    }

    private static synchronized Object nextAnswer() {
        return answers.isEmpty() ? null : answers.removeFirst();
    }

    private static void watch() {
        while (true) {
            try {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(OptionPanes::answerShowing);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void answerShowing() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                JOptionPane pane = find(window, JOptionPane.class);
                // answered from the second look on: a pane answered before it has finished opening
                // gets its value reset and returns CLOSED_OPTION
                if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE && !seen.add(pane)) {
                    messages.add(text(pane.getMessage()));
                    Object reply = nextAnswer();
                    if (reply instanceof Consumer) {
                        ((Consumer<JOptionPane>) reply).accept(pane); // acts on the pane, then OK
                        reply = null;
                    }
                    if (reply instanceof String) {
                        pane.setInputValue(reply);
                        pane.setValue(JOptionPane.OK_OPTION);
                    } else {
                        pane.setValue(reply == null ? JOptionPane.OK_OPTION : reply);
                    }
                }
            }
        }
    }

    private static String text(Object message) {
        if (message instanceof JTextComponent) {
            return ((JTextComponent) message).getText();
        }
        if (message instanceof JLabel) {
            return ((JLabel) message).getText();
        }
        if (message instanceof Container) {
            StringBuilder text = new StringBuilder();
            for (Component child : ((Container) message).getComponents()) {
                text.append(text(child)).append(' ');
            }
            return text.toString();
        }
        return String.valueOf(message);
    }
}
