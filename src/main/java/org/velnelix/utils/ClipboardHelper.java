package org.velnelix.utils;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Reads and writes the system clipboard, and remembers the text last copied through the program's
 * own Copy menu, so that the clipboard watcher does not offer it.
 */
public class ClipboardHelper {
    private static String copiedFromUi;

    /**
     * The clipboard's text, or "" when it holds no text or cannot be read. It is read on the event
     * thread: the first reading from another thread while the first window is being shown can
     * lock both threads inside the X11 toolkit.
     */
    public static String getClipboardContents() {
        if (!EventQueue.isDispatchThread()) {
            final String[] text = {""};
            try {
                EventQueue.invokeAndWait(() -> text[0] = getClipboardContents());
            } catch (InterruptedException | InvocationTargetException e) {
                e.printStackTrace();
            }
            return text[0];
        }
        try {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return (String) contents.getTransferData(DataFlavor.stringFlavor);
            }
        } catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setClipboardContent(String text) {
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    public static synchronized void setUrlCopiedFromUi(String text) {
        copiedFromUi = text;
    }

    /**
     * Returns the text copied through the program's own menu once, and forgets it.
     */
    public static synchronized String getAndFlushCopiedFromUI() {
        String copied = copiedFromUi;
        copiedFromUi = null;
        return copied;
    }
}
