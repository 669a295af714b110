/*
 * Shows download entities in a table inside a borderless scroll pane, with a popup menu to open a
 * file, open its folder or delete its record. Two button groups follow the table state: buttons
 * registered through addEnablableButton track whether any row is selected, and those registered
 * through addEnablableWhenRecordsExistBtn are disabled once removals empty the table. Removing a
 * row also marks that entity's progress object, found through the progress holder, as removed.
 * View row indices are converted to model indices before any entity lookup.
 */
package org.velnelix.download.panels;

import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.util.DownloadFileProgressHolder;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.upload.table.UpDownloadTable;
import org.velnelix.upload.table.UpDownloadTableModel;
import org.velnelix.upload.table.popup.DownloadPopupMenu;

public class DownloadTablePanel extends JPanel {

	private UpDownloadTable table;
	private UpDownloadTableModel tableModel;

	/**
	 * Buttons enabled only while at least one row is selected; the selection listener toggles
	 * them.
	 */
	private List<JButton> enablableButtons = new ArrayList<JButton>();

	/**
	 * Buttons disabled when removing rows leaves the table empty; the code in this class never
	 * enables them.
	 */
	private List<JButton> enablableWhenRecordsExistButtons = new ArrayList<JButton>();

	public DownloadTablePanel() {
		super(new MigLayout("insets 0"));
		init();
	}

	private void init() {
		tableModel = new UpDownloadTableModel();
		tableModel
				.setEnablableWhenRecordsExistButtons(enablableWhenRecordsExistButtons);
		table = new UpDownloadTable(tableModel);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Recomputed on every selection change, so any non-empty selection, single or
				// multiple, enables the buttons.
				int[] selectedRows = table.getSelectedRows();
				for (JButton btn : enablableButtons) {
					btn.setEnabled(selectedRows.length > 0);
				}
			}
		});

		final DownloadPopupMenu popupMenu = new DownloadPopupMenu();

		popupMenu.addDownloadFolderListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = table.getSelectedRow();
				// With nothing selected, the first row's folder is opened.
				if (selectedRow == -1) {
					selectedRow = 0;
				}
				// The view index is converted because the order the table shows may differ from
				// the model's list order.
				UpDownloadEntity entity = table.getFileModel().getFileEntities()
						.get(table.convertRowIndexToModel(selectedRow));

				try {
					// Desktop.open hands the folder to the platform's file manager; a failure is
					// only printed.
					Desktop.getDesktop().open(
							new File(entity.getDestinationFolder()));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});

		popupMenu.addOpenFileListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = table.getSelectedRow();
				// Unlike the folder action, opening a file requires an explicit selection.
				if (selectedRow == -1) {
					return;
				}
				UpDownloadEntity entity = table.getFileModel().getFileEntities()
						.get(table.convertRowIndexToModel(table.getSelectedRow()));

				try {
					Desktop.getDesktop().open(new File(entity.getDestination()));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});

		popupMenu.addDeleteRecordListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelectedRow();
			}
		});

		// Both press and release are checked because platforms differ in which of the two events
		// reports the popup trigger.
		class PopupTableListener extends MouseAdapter {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					// The row under the pointer is selected first, so the menu actions, which read
					// the selection, act on the clicked row.
					selectNearestRow(e);
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			private void selectNearestRow(MouseEvent e) {
				Point p = e.getPoint();
				int rowNumber = table.rowAtPoint(p);
				ListSelectionModel model = table.getSelectionModel();
				model.setSelectionInterval(rowNumber, rowNumber);
			}
		}

		table.addMouseListener(new PopupTableListener());

		JScrollPane downloadTableScrollPane = new JScrollPane(table);
		downloadTableScrollPane.setBorder(BorderFactory.createEmptyBorder());

		add(downloadTableScrollPane, "grow, w :max:, h :max:");
	}

	public UpDownloadTableModel getTableModel() {
		return tableModel;
	}

	public void addEntity(UpDownloadEntity upDownloadEntity) {
		tableModel.addRow(upDownloadEntity);
	}

	public void removeSelectedRow() {
		// Only the first selected row is removed, even when several are selected.
		if (table.getSelectedRow() != -1) {
			removeRow(table.convertRowIndexToModel(table.getSelectedRow()));
		}
	}

	private void removeRow(int selectedRow) {
		// The entity and its progress are looked up before the row is removed, because afterwards
		// this index points to a different entity or to none.
		UpDownloadEntity entityByRow = tableModel.getEntityByRow(selectedRow);
		DownloadFileProgress fileProgress = DownloadFileProgressHolder
				.getFileProgress(entityByRow);
		tableModel.removeRow(selectedRow);
		fileProgress.setEntityRemoved();
		// Removing the only row brings the count to 0 and disables every button in the
		// records-exist list; selection-based buttons are left to the selection listener.
		if (tableModel.getRowCount() == 0) {
			for (JButton btn : enablableWhenRecordsExistButtons) {
				btn.setEnabled(false);
			}
		}
	}

	public void addEnablableButton(JButton button) {
		enablableButtons.add(button);
	}

	public void removeAllRows() {
		// Walks from the last row down so each removal leaves lower indices intact; with 3 rows it
		// removes 2, then 1, then 0.
		for (int i = tableModel.getRowCount() - 1; i > -1; i--) {
			removeRow(i);
		}
	}

	public void addEnablableWhenRecordsExistBtn(JButton removeAllRecords) {
		enablableWhenRecordsExistButtons.add(removeAllRecords);
	}
}
