/*
 * Wraps a localized message in an anchor to the given address, inside a non-editable, transparent
 * HTML pane. A listener hands clicked links to the desktop browser. Callers take the finished pane
 * from getJEditorPane.
 */
package org.velnelix.usermessages;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.velnelix.i18n.I18NMessages;

/**
 * Builds a read-only HTML pane that shows a message as a link; clicking it opens the address in
 * the system browser.
 */
public class HyperlinkMsgBuilder {
	private final JEditorPane editorPane;

	public HyperlinkMsgBuilder(String messageKey, String url) {
		editorPane = new JEditorPane("text/html", "<html><a href=\"" + url + "\">" + I18NMessages.get(messageKey) + "</a></html>");
		// JEditorPane fires hyperlink events only while it is not editable, so this line is what
		// makes the link clickable.
		editorPane.setEditable(false);
		// Transparent, so the pane shows the background of its container.
		editorPane.setOpaque(false);
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only a click opens the browser; the ENTERED and EXITED hover events are ignored.
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					try {
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (IOException | URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	public JEditorPane getJEditorPane() {
		return editorPane;
	}
}
