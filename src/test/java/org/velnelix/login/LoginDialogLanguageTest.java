/*
 * Builds a LoginDialog along with a LocalizedTreeNode, a LocalizedTreeNode around a root
 * FolderEntity and a LocalizedMenuItem, then selects each language in the dialog's combo box on
 * the event thread. After each selection it reloads that language's message file and checks it
 * against the dialog's label and button texts, the node's user object, the root folder's name, the
 * menu item's label, the JOptionPane yes/no texts in UIManager and the language code in
 * UserSettings. All these objects are created once, before the loop, so the checks show that
 * existing captions are relabelled in place.
 */
package org.velnelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.all;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.find;
import static org.velnelix.testsupport.SwingLookup.onEdt;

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
        LoginDialog dialog = call(LoginDialog::new);
        LocalizedTreeNode textNode = new LocalizedTreeNode("MY_FILES");
        FolderEntity root = new FolderEntity();
        // The root folder has the id "_root", and the test expects its name to become the UNSORTED
        // text for each language.
        root.setId("_root");
        LocalizedTreeNode rootNode = new LocalizedTreeNode(root);
        LocalizedMenuItem exit = new LocalizedMenuItem("EXIT");
        final JComboBox<?> combo = find(dialog, JComboBox.class);

        for (final Language language : DfConstants.languages) {
            // The selection is made on the event dispatch thread, as Swing requires for changes to
            // components.
            onEdt(() -> combo.setSelectedItem(language));
            Properties texts = texts(language.getCode());
            Set<String> captions = captions(dialog);
            // Only these six keys are looked for. The captions set holds every label and button
            // text, so a key passes when any one component shows its text.
            for (String key : new String[] {"LOGIN_TOP_MSG", "LOGIN_ACCOUNT_LABEL", "LOGIN_LABEL", "CANCEL_LABEL", "REMEMBER_ME", "LANGUAGE"}) {
                assertTrue(language + ": " + key + " not in " + captions, captions.contains(texts.getProperty(key)));
            }
            assertEquals(texts.getProperty("MY_FILES"), textNode.getUserObject());
            assertEquals(texts.getProperty("UNSORTED"), root.getName());
            assertEquals(texts.getProperty("EXIT"), exit.getLabel());
            // JOptionPane takes its default button texts from UIManager, so a language switch must
            // also update these global entries.
            assertEquals(texts.getProperty("YES"), UIManager.get("OptionPane.yesButtonText"));
            assertEquals(texts.getProperty("NO"), UIManager.get("OptionPane.noButtonText"));
            // The chosen code must also reach UserSettings, so that the language choice outlives
            // the dialog.
            assertEquals(language.getCode(), UserSettings.getLanguageCode());
        }
    }

    /** The message file of the language, read as the UTF-8 text it is. */
    private static Properties texts(String code) throws Exception {
        // English has no suffixed file; its texts are in the base file.
        String name = "en".equals(code) ? "/I18nMessages.txt" : "/I18nMessages-" + code + ".txt";
        Properties texts = new Properties();
        try (Reader in = new InputStreamReader(LoginDialogLanguageTest.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            texts.load(in);
        }
        return texts;
    }

    /**
     * Gathers the texts of the JLabel and AbstractButton components that all finds in the
     * container. Duplicate texts collapse into one entry, and a null text is kept as a single null
     * entry, which HashSet allows.
     */
    private static Set<String> captions(Container container) {
        Set<String> captions = new HashSet<String>();
        for (JLabel label : all(container, JLabel.class)) {
            captions.add(label.getText());
        }
        for (AbstractButton button : all(container, AbstractButton.class)) {
            captions.add(button.getText());
        }
        return captions;
    }
}
