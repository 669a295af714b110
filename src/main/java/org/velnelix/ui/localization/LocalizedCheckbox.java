/*
 * Check box labelled with the message for a key; registering with UserContext in the constructor
 * lets later locale changes reset its text from that key.
 */
package org.velnelix.ui.localization;

import javax.swing.JCheckBox;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class LocalizedCheckbox extends JCheckBox implements LocalizedElement {

    private final String localName;

    public LocalizedCheckbox(final String localName) {
        super(I18NMessages.get(localName));
        this.localName = localName;
        UserContext.getInstance().addLocalizedElement(this);
    }

    @Override
    public void onLocaleChanged() {
        setText(I18NMessages.get(localName));
    }
}
