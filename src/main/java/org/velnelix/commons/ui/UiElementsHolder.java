/*
 * Holds shared Swing parts that their owners register, so other code can reach them through the
 * single instance created when the class loads. The main and folders panels come back null if they
 * were never registered. Asking for the download button before it is registered throws a
 * RuntimeException instead.
 */
package org.velnelix.commons.ui;

import javax.swing.JButton;
import javax.swing.JPanel;

public class UiElementsHolder {
    private static UiElementsHolder ourInstance = new UiElementsHolder();
    private JButton startStopDownloadButton;
    private JPanel mainPanel;
    private JPanel foldersPanel;

    public static UiElementsHolder getInstance() {
        return ourInstance;
    }

    private UiElementsHolder() {
    }

    public void registerStartStopDownloadButton(JButton button) {
        this.startStopDownloadButton = button;
    }

    public void registerMainPanel(JPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public void registerFoldersPanel(JPanel foldersPanel) {
        this.foldersPanel = foldersPanel;
    }

    public JPanel getFoldersPanel() {
        return foldersPanel;
    }

    public JButton getStartStopDownloadButton() {
        if (startStopDownloadButton == null) {
            throw new RuntimeException("StartStopDownloadButton was not initialized!!!");
        }
        return startStopDownloadButton;
    }
}
