/*
 * Button whose text is the translated message for a key. It registers itself with the user context
 * so that a later locale change can reload the text from the same key.
 */
package org.velnelix.ui.localization;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class LocalizedButton extends JButton implements LocalizedElement {

    private String localName;

    public LocalizedButton(String elementName) {
        super(I18NMessages.get(elementName));
        this.localName = elementName;
        UserContext.getInstance().addLocalizedElement(this);
    }

    /**
     * The icon is set after the text, so the button shows both; onLocaleChanged updates only the
     * text.
     */
    public LocalizedButton(String elementName, ImageIcon icon) {
        this(elementName);
        setIcon(icon);
    }

    @Override
    public void onLocaleChanged() {
        setText(I18NMessages.get(localName));
    }
}
