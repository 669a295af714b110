/*
 * Handles clicks on the top menu: the concrete type of the event source picks which MainPanel
 * screen is shown. The clicked button becomes the only active one in the shared button list. Each
 * instanceof check casts to that type, so the matching showActionPanel overload is chosen at
 * compile time; sources of any other type are ignored.
 */
package org.velnelix.main.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.velnelix.main.buttons.AbstractTopButton;
import org.velnelix.main.buttons.DownloadButton;
import org.velnelix.main.buttons.FileManagerButton;
import org.velnelix.main.buttons.SettingsButton;
import org.velnelix.main.buttons.UploadButton;
import org.velnelix.main.panels.MainPanel;

public class TopMenuButtonListener implements ActionListener {

    private MainPanel mainPanel;
    private List<AbstractTopButton> buttonList;

    public TopMenuButtonListener(MainPanel mainPanel, List<AbstractTopButton> buttonList) {
        this.mainPanel = mainPanel;
        this.buttonList = buttonList;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // These are separate ifs rather than else-ifs, but the four button classes are siblings,
        // so a source matches at most one of them.
        if (e.getSource()instanceof FileManagerButton) {
            showActionPanel((FileManagerButton) e.getSource());
        }

        if (e.getSource()instanceof UploadButton) {
            showActionPanel((UploadButton) e.getSource());
        }

        if (e.getSource()instanceof DownloadButton) {
            showActionPanel((DownloadButton) e.getSource());
        }

        if (e.getSource()instanceof SettingsButton) {
            showActionPanel((SettingsButton) e.getSource());
        }
    }

    /**
     * Clears every active button in the list, then marks the new one active. If the clicked button
     * is already active, it returns early with no repaint, and the caller still shows the screen.
     * Example: Settings is active and Upload is clicked, so Settings is cleared and repainted,
     * then Upload is set active and repainted.
     */
    private void setAllButtonsInactive(AbstractTopButton newActiveBtn) {
        if (newActiveBtn.isActive()) {
            return;
        }
        for (AbstractTopButton topButton : buttonList) {
            if (topButton.isActive()) {
                topButton.setActive(false);
                topButton.repaint();
            }
        }
        newActiveBtn.setActive(true);
        newActiveBtn.repaint();
    }

    private void showActionPanel(DownloadButton source) {
        setAllButtonsInactive(source);
        mainPanel.showDownloadScreen();
    }

    private void showActionPanel(FileManagerButton source) {
        setAllButtonsInactive(source);
        mainPanel.showFileManagerScreen();
    }

    private void showActionPanel(UploadButton source) {
        setAllButtonsInactive(source);
        // The upload button opens the combined up/download screen.
        mainPanel.showUpDownloadScreen();
    }

    private void showActionPanel(SettingsButton source) {
        setAllButtonsInactive(source);
        mainPanel.showSettingsScreen();
    }

}
