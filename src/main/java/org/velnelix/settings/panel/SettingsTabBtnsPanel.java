/*
 * Builds a strip of three icon tab buttons that switch the settings view. Each button's click
 * marks itself active, marks the other two inactive, and asks the shared card panel to show the
 * matching page. The file-manager tab starts active, so the strip matches the card panel at
 * start-up only if that panel also first shows its user settings page.
 */
package org.velnelix.settings.panel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.ui.UiHelper;

public class SettingsTabBtnsPanel extends JPanel {

    /**
     * The card panel that tab clicks drive; the listeners read this field when clicked, so it must
     * be non-null by then.
     */
    private SettingsCardPanel settingsCardPanel;

    public SettingsTabBtnsPanel(SettingsCardPanel settingsCardPanel) {
        super(new MigLayout("insets 3 0 0 0"));
        this.settingsCardPanel = settingsCardPanel;
        init();
    }

    private void init() {
        setBackground(new Color(153, 153, 153));
        setBorder(BorderFactory.createEmptyBorder());

        // getImgIcon yields null when the image resource is not found, and the button is then
        // built with a null icon.
        final SettingsActionButton fileManagerTab = new SettingsActionButton(UiHelper.getImgIcon("images/settings/fileManagerSettingsIcon.png"));
        fileManagerTab.setActive(true);

        final SettingsActionButton uploadTab = new SettingsActionButton(UiHelper.getImgIcon("images/settings/uploadSettingsIcon.png"));
        final SettingsActionButton downloadTab = new SettingsActionButton(UiHelper.getImgIcon("images/settings/downloadSettingsIcon.png"));

        // Each listener sets all three states explicitly instead of tracking the previous tab, so
        // clicking the already active tab just reapplies the same states.
        uploadTab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                uploadTab.setActive(true);
                fileManagerTab.setActive(false);
                downloadTab.setActive(false);
                settingsCardPanel.showUploadPanel();
            }
        });

        fileManagerTab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                uploadTab.setActive(false);
                fileManagerTab.setActive(true);
                downloadTab.setActive(false);
                // The file-manager tab maps to the user settings page of the card panel.
                settingsCardPanel.showUserSettingsPanel();
            }
        });

        downloadTab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                uploadTab.setActive(false);
                fileManagerTab.setActive(false);
                downloadTab.setActive(true);
                settingsCardPanel.showDownloadPanel();
            }
        });

        // The order of adding fixes left-to-right order; the first tab gets a 20px left gap and
        // the others 14px.
        add(fileManagerTab, "gapleft 20px");
        add(uploadTab, "gapleft 14px");
        add(downloadTab, "gapleft 14px");
    }

}
