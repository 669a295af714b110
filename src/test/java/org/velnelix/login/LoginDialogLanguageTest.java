package org.velnelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;
import org.velnelix.entities.FolderEntity;
import org.velnelix.ui.localization.LocalizedMenuItem;
import org.velnelix.ui.localization.LocalizedTreeNode;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.utils.DfConstants;
import org.velnelix.utils.Language;

/**
 * Picks every language in the login dialog's combo box, as a user does, and checks that the open
 * captions switch to the texts of its message file at once.
 */
public class LoginDialogLanguageTest {

    @Test
    public void everyLanguageRelabelsTheOpenCaptions() throws Exception {
        final LoginDialog[] dialog = new LoginDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new LoginDialog());
        LocalizedTreeNode textNode = new LocalizedTreeNode("MY_FILES");
        FolderEntity root = new FolderEntity();
        root.setId("_root");
        LocalizedTreeNode rootNode = new LocalizedTreeNode(root);
        LocalizedMenuItem exit = new LocalizedMenuItem("EXIT");
        final JComboBox<?> combo = find(dialog[0], JComboBox.class);

        for (final Language language : DfConstants.languages) {
            SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(language));
            Properties texts = texts(language.getCode());
            Set<String> captions = captions(dialog[0], new HashSet<String>());
            for (String key : new String[] {"LOGIN_TOP_MSG", "LOGIN_ACCOUNT_LABEL", "LOGIN_LABEL", "CANCEL_LABEL", "REMEMBER_ME", "LANGUAGE"}) {
                assertTrue(language + ": " + key + " not in " + captions, captions.contains(texts.getProperty(key)));
            }
            assertEquals(texts.getProperty("MY_FILES"), textNode.getUserObject());
            assertEquals(texts.getProperty("UNSORTED"), root.getName());
            assertEquals(texts.getProperty("EXIT"), exit.getLabel());
            assertEquals(texts.getProperty("YES"), UIManager.get("OptionPane.yesButtonText"));
            assertEquals(texts.getProperty("NO"), UIManager.get("OptionPane.noButtonText"));
            assertEquals(language.getCode(), UserSettings.getLanguageCode());
        }
    }

    /** The message file of the language, read as the UTF-8 text it is. */
    private static Properties texts(String code) throws Exception {
        String name = "en".equals(code) ? "/I18nMessages.txt" : "/I18nMessages-" + code + ".txt";
        Properties texts = new Properties();
        try (Reader in = new InputStreamReader(LoginDialogLanguageTest.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            texts.load(in);
        }
        return texts;
    }

    private static Set<String> captions(Container container, Set<String> captions) {
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                captions.add(((JLabel) child).getText());
            } else if (child instanceof AbstractButton) {
                captions.add(((AbstractButton) child).getText());
            }
            if (child instanceof Container) {
                captions(((Container) child), captions);
            }
        }
        return captions;
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
