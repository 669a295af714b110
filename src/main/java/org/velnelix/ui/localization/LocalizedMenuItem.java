/*
 * AWT menu item, not Swing, so the label is changed through setLabel rather than setText. It
 * registers with UserContext and relabels itself from its stored key.
 */
package org.velnelix.ui.localization;

import java.awt.MenuItem;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class LocalizedMenuItem extends MenuItem implements LocalizedElement {

    private final String localName;

    public LocalizedMenuItem(final String localName) {
        super(I18NMessages.get(localName));
        this.localName = localName;
        UserContext.getInstance().addLocalizedElement(this);
    }

    @Override
    public void onLocaleChanged() {
        setLabel(I18NMessages.get(localName));
    }
}
