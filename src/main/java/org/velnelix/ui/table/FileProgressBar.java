package org.velnelix.ui.table;

import javax.swing.JProgressBar;

/**
 * Progress bar of the file and transfer tables. It shows its percentage; its colours and size
 * come from the ProgressBar defaults that MainPanel sets.
 */
@SuppressWarnings("serial")
public class FileProgressBar extends JProgressBar {

    public FileProgressBar(int min, int max) {
        super(min, max);
        setStringPainted(true);
        setBorderPainted(false);
    }
}
