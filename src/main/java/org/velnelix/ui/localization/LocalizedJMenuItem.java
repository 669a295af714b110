/*
 * Swing menu item labelled from a message key; it registers with UserContext on creation and
 * reloads its text from the stored key on each onLocaleChanged call.
 */
package org.velnelix.ui.localization;

import javax.swing.JMenuItem;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class LocalizedJMenuItem extends JMenuItem implements LocalizedElement {

    private final String localName;

    public LocalizedJMenuItem(final String localName) {
        super(I18NMessages.get(localName));
        this.localName = localName;
        UserContext.getInstance().addLocalizedElement(this);
    }

    @Override
    public void onLocaleChanged() {
        setText(I18NMessages.get(localName));
    }
}
