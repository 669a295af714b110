/*
 * Shows the selected file's URL, built from a fixed base address plus the entity id, in a
 * read-only text field inside a plain message dialog. The field keeps a white background and has a
 * copy/paste popup, so the user can select and copy the link.
 */
package org.velnelix.filemanager.filetable.popupmenu.listeners;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.popupmenu.PopupMenuUtil;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.CopyPastePopupMenu;
import org.velnelix.ui.PopupTextAreaListener;

/**
 * implements listener that appears when get file link is selected from context menu
 *
 */
public class GetFileLinkMenuItemListener implements ActionListener {

	private FileManagerTable fileManagerTable;

	/**
	 * Constructor
	 * @param fileManagerTable
	 */
	public GetFileLinkMenuItemListener(FileManagerTable fileManagerTable) {
		this.fileManagerTable = fileManagerTable;
	}

	public void actionPerformed(ActionEvent e) {
		String fileUrl = "http://velnelix.com/files/" + PopupMenuUtil.getFileEntity(fileManagerTable).getId();

		JTextField fileUrlTextField = new JTextField(fileUrl);
		fileUrlTextField.setEditable(false);
		fileUrlTextField.setBackground(Color.WHITE);

		// Because the field is wrapped in an array, JOptionPane shows it as a component of the
		// message instead of as text.
		Object[] array = { fileUrlTextField };
		fileUrlTextField.addMouseListener(new PopupTextAreaListener(new CopyPastePopupMenu(fileUrlTextField, false)));
		// DEFAULT_OPTION gives a single button. The return value is ignored, since the dialog only
		// displays the link.
		JOptionPane.showConfirmDialog(null, array, I18NMessages.get("FILE_URL"), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
	}

}
