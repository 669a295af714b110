/*
 * Holds a process-wide busy flag for file operations and mirrors it in the visibility of
 * glassPanel. The volatile flag lets other threads see the latest value. glassPanel must be
 * assigned before setFilesBusy is called.
 */
package org.velnelix.progressbar;

import javax.swing.JPanel;
import javax.swing.JTable;

public class BusyFiles
{
	private BusyFiles INSTANCE;
	private static volatile boolean filesBusy = false;
	public static JTable fileManagerTable;
	public static JPanel glassPanel;
		
    public static boolean isFilesBusy() {
		return filesBusy;
	}
	
	public static void setFilesBusy(boolean newFilesBusy) {
		System.out.println("Set files busy: " + newFilesBusy); 
		
		if (newFilesBusy){
			glassPanel.setVisible(true);
		} else {
			glassPanel.setVisible(false);
		}
				
		if(newFilesBusy && !filesBusy) {
		}
		filesBusy = newFilesBusy;
	}

}
