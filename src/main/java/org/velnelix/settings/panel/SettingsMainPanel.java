/*
 * Hosts the settings screen: a strip of tab buttons, fixed at 45px high, above a
 * SettingsCardPanel. The card panel is created first because the tab buttons panel takes it in its
 * constructor. refreshFields passes straight through to the card panel, which reloads its proxy
 * fields.
 */
package org.velnelix.settings.panel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SettingsMainPanel extends JPanel{
    public static final String DEFAULT_TEXT_AREA_CONSTRAINS = "w 100:100:100, gapleft 50";
    public static final String DEFAULT_LABEL_CONSTRAIN = "newline, w 300:300:300";
    private JTextField maxSameTimeDownloadFilesField;
    private JTextField maximumThreadsPerFileFiled;
    private JTextField maxSameTimeUploadedFilesFiled;
    private JTextField pathForSavingField;
    private JTextField defaultUserLoginField;
    private JPasswordField defaultUserPasswordField;
    private JTextField proxyLoginField;
    private JPasswordField proxyPasswordField;
    private JCheckBox useProxyCheckBox;

    private SettingsTabBtnsPanel settingsTabBtnsPanel;
    private SettingsCardPanel settingsCardPanel;

    public SettingsMainPanel() {
        super(new MigLayout("insets 0"));
        init();
    }

    private void init() {
        setBorder(BorderFactory.createEmptyBorder());
        setBackground(Color.WHITE);
        settingsCardPanel = new SettingsCardPanel();
        settingsTabBtnsPanel = new SettingsTabBtnsPanel(settingsCardPanel);
        // growx with "w :max:" stretches the strip across the full width, and "wrap 0px" leaves no
        // gap before the cards added below it.
        add(settingsTabBtnsPanel, "growx, h 45:45:45, w :max:, wrap 0px, gaptop 0px, gapleft 0px");
        add(settingsCardPanel, "newline");
    }

    public void refreshFields() {
        settingsCardPanel.refreshFields();
    }
}
