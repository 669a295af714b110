/*
 * Label whose text is an optional prefix, the translated message for a key and an optional
 * postfix. onLocaleChanged rebuilds it in that same order.
 */
package org.velnelix.ui.localization;

import javax.swing.JLabel;

import org.velnelix.i18n.I18NMessages;
import org.velnelix.usercontext.UserContext;

public class LocalizedLabel extends JLabel implements LocalizedElement {

    private String localName;

    /**
     * Null unless passed to a constructor; a null postfix is skipped when the text is rebuilt.
     */
    private String postfix;

    /**
     * Null unless the three-argument constructor is used; a null prefix is skipped when the text
     * is rebuilt.
     */
    private String prefix;

    public LocalizedLabel(String elementName) {
        super(I18NMessages.get(elementName));
        this.localName = elementName;
        UserContext.getInstance().addLocalizedElement(this);
    }

    public LocalizedLabel(String elementName, String postfix) {
        super(I18NMessages.get(elementName) + postfix);
        this.localName = elementName;
        this.postfix = postfix;
        UserContext.getInstance().addLocalizedElement(this);
    }

    public LocalizedLabel(String elementName, String prefix, String postfix) {
        super(prefix + I18NMessages.get(elementName) + postfix);
        this.localName = elementName;
        this.postfix = postfix;
        this.prefix = prefix;
        UserContext.getInstance().addLocalizedElement(this);
    }

    public void onLocaleChanged() {
        StringBuilder sb = new StringBuilder();
        // With neither affix the translation is used as is; otherwise each non-null part is
        // joined, e.g. prefix "* ", message "Name", postfix ":" gives "* Name:".
        if (prefix == null && postfix == null) {
            setText(I18NMessages.get(localName));
            return;
        }
        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append(I18NMessages.get(localName));
        if (postfix != null) {
            sb.append(postfix);
        }

        setText(sb.toString());
    }
}
