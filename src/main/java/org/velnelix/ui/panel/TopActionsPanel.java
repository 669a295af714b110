/*
 * Top bar that swaps among action-button panels for the file manager, uploads, downloads and
 * settings views through a CardLayout. Callers fill each panel with the add methods and switch
 * views with the show methods, which also track whether the file manager view is current. The
 * settings show method hides the whole bar without switching cards, and the next show call that
 * goes through showPanel makes it visible again.
 */
package org.velnelix.ui.panel;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TopActionsPanel extends JPanel {

    /**
     * Card keys; each names one child of changeablePanelBody, registered in initComponents.
     */
    public static final String FILE_MANAGER_CARD_LAYOUT_KEY = "fileManagerCardLayoutKey";

    public static final String UPLOAD_CARD_LAYOUT_KEY = "uploadCardLayoutKey";

    public static final String DOWNLOAD_CARD_LAYOUT_KEY = "downloadCardLayoutKey";
    public static final String SETTINGS_PANEL_CARD_LAYOUT_KEY = "settingsPanelCardLayoutKey";

    private JPanel changeablePanelBody;

    private JPanel fileManagerPanelBody;
    private JPanel uploadActionPanelBody;
    private JPanel downloadsActionPanelBody;
    /**
     * Starts true to match the file manager card, which CardLayout shows first because it is added
     * first.
     */
    private boolean fileManagerWindowSelected = true;

    private JPanel settinsActionPanelBody;

    public TopActionsPanel() {
        super(new MigLayout("insets 0"));
        init();
    }

    private void init() {
        initComponents();
        setBackground(new Color(153, 153, 153));
    }

    /**
     * Without a constraint the component gets MigLayout defaults, unlike the two-argument
     * overload, which adds gapbottom 0px.
     */
    public void addFileManagerComponent(JComponent component) {
        fileManagerPanelBody.add(component);
    }

    public void addFileManagerComponent(JComponent component, String constrain) {
        // The given constraint is extended, e.g. "wrap" becomes "wrap , gapbottom 0px".
        fileManagerPanelBody.add(component, constrain + " , gapbottom 0px");
    }

    public void addUploadsComponent(JComponent component, String constrain) {
        uploadActionPanelBody.add(component, constrain + " , gapbottom 0px");
    }

    public void addUploadsComponent(JComponent component) {
        uploadActionPanelBody.add(component);
    }

    public void addDownloadsComponent(JComponent component, String constrain) {
        downloadsActionPanelBody.add(component, constrain + " , gapbottom 0px");
    }

    public void addDownloadsComponent(JComponent component) {
        // Unlike the other one-argument add methods, this one still applies gapbottom 0px.
        downloadsActionPanelBody.add(component, "gapbottom 0px");
    }

    public void addSettingsComponent(JComponent component, String constrain) {
        // Settings constraints are used unchanged, with no gapbottom added.
        settinsActionPanelBody.add(component, constrain);
    }

    public void showFileManagerMenu() {
        showPanel(FILE_MANAGER_CARD_LAYOUT_KEY);
        fileManagerWindowSelected = true;
    }

    public void showUploadsMenu() {
        showPanel(UPLOAD_CARD_LAYOUT_KEY);
        fileManagerWindowSelected = false;
    }

    public void showDownloadsMenu() {
        showPanel(DOWNLOAD_CARD_LAYOUT_KEY);
        fileManagerWindowSelected = false;
    }

    /**
     * Hides the bar rather than showing the settings card; the flag goes false, so
     * isFileManagerWindowSelected reports false.
     */
    public void showSettinsMenu() {
        fileManagerWindowSelected = false;
        setVisible(false);
    }

    /**
     * CardLayout.show flips to the named card, and setVisible(true) undoes any earlier hide by
     * showSettinsMenu.
     */
    private void showPanel(String panelKey) {
        CardLayout cl = (CardLayout) changeablePanelBody.getLayout();
        cl.show(changeablePanelBody, panelKey);
        setVisible(true);
    }

    private void initComponents() {
        // A CardLayout shows the first card added, here the file manager body, until show is
        // called.
        changeablePanelBody = new JPanel(new CardLayout());
        changeablePanelBody.setOpaque(false);
        // The bodies are non-opaque so the bar's gray background shows through them.
        fileManagerPanelBody = new JPanel(new MigLayout("insets 3 0 0 0"));
        fileManagerPanelBody.setOpaque(false);
        uploadActionPanelBody = new JPanel(new MigLayout("insets 3 0 0 0"));
        uploadActionPanelBody.setOpaque(false);
        downloadsActionPanelBody = new JPanel(new MigLayout("insets 3 0 0 0"));
        downloadsActionPanelBody.setOpaque(false);
        // The settings body has no top inset, unlike the 3px top inset on the other three bodies.
        settinsActionPanelBody = new JPanel(new MigLayout("insets 0"));
        settinsActionPanelBody.setOpaque(false);

        changeablePanelBody.add(fileManagerPanelBody, FILE_MANAGER_CARD_LAYOUT_KEY);
        changeablePanelBody.add(uploadActionPanelBody, UPLOAD_CARD_LAYOUT_KEY);
        changeablePanelBody.add(downloadsActionPanelBody, DOWNLOAD_CARD_LAYOUT_KEY);
        changeablePanelBody.add(settinsActionPanelBody, SETTINGS_PANEL_CARD_LAYOUT_KEY);

        add(changeablePanelBody);
    }

    /**
     * True after construction or showFileManagerMenu, false after any other show method.
     */
    public boolean isFileManagerWindowSelected() {
        return fileManagerWindowSelected;
    }
}
