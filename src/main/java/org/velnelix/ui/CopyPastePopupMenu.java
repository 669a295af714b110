/*
 * Popup menu bound to one text component, with a Copy item and, unless turned off at construction,
 * a Paste item. Both items go through ClipboardHelper.
 */
package org.velnelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.velnelix.ui.localization.LocalizedJMenuItem;
import org.velnelix.utils.ClipboardHelper;

public class CopyPastePopupMenu extends JPopupMenu {

    /**
     * Read only inside init, so it must be set before init runs; the two-argument constructor
     * assigns it first for that reason.
     */
    boolean pasteEnabled = true;


    public CopyPastePopupMenu(final JTextComponent textArea) {
        super();
        init(textArea);
    }

    public CopyPastePopupMenu(final JTextComponent textArea, boolean pasteEnabled) {
        super();
        this.pasteEnabled = pasteEnabled;
        init(textArea);
    }

    private void init(final JTextComponent textArea) {

        JMenuItem copyPopupMenu, pastePopupMenu;

        copyPopupMenu = new LocalizedJMenuItem("COPY");
        copyPopupMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies the selection when there is a non-empty one, otherwise the whole text;
                // with nothing selected in "abc", "abc" is copied.
                final String clipboardText = textArea.getSelectedText() != null && !textArea.getSelectedText().isEmpty() ? textArea.getSelectedText() : textArea.getText();
                // The copied text is also recorded with setUrlCopiedFromUi before it is put on the
                // clipboard.
                ClipboardHelper.setUrlCopiedFromUi(clipboardText);
                ClipboardHelper.setClipboardContent(clipboardText);
            }
        });

        pastePopupMenu = new LocalizedJMenuItem("PASTE");
        pastePopupMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Paste replaces the component's entire text, not only the selection or the text
                // at the caret.
                textArea.setText(ClipboardHelper.getClipboardContents());
            }
        });

        add(copyPopupMenu);
        // The paste item is always created and wired, but is added to the menu only when
        // pasteEnabled is true.
        if (pasteEnabled) {
            add(pastePopupMenu);
        }

    }
}
