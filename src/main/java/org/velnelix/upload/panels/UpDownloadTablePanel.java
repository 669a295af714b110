/*
 * Holds three transfer tables (all transfers, uploads, downloads) as cards in one CardLayout
 * panel, and the show methods pick which one is visible. Rows are added to and removed from the
 * upload model only, and each removal first flags the entity as deleted from the table. Two button
 * lists drive enabling: one follows whether the upload table has a selection, the other is
 * disabled once the upload model becomes empty. Right-click popups on the upload and download
 * tables select the row under the pointer before opening.
 */
package org.velnelix.upload.panels;

import java.awt.CardLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.upload.popup.UploadPopupMenu;
import org.velnelix.upload.table.UpDownloadTable;
import org.velnelix.upload.table.UpDownloadTableModel;
import org.velnelix.upload.table.popup.DownloadPopupMenu;

public class UpDownloadTablePanel extends JPanel {
	private UpDownloadTable uploadTable;
	private UpDownloadTableModel uploadTableModel;
	private UpDownloadTable allTransfersTable;
	private UpDownloadTableModel allTransfersTableModel;
	private UpDownloadTable downloadTable;
	private UpDownloadTableModel downloadTableModel;
	private JPanel tableCardComponent;
	/**
	 * Handed to the upload model as the same list object, so buttons added later through
	 * addEnablableWhenRecordsExistBtn are included.
	 */
	private List<JButton> enablableWhenRecordsExistButtons = new ArrayList<JButton>();
	/**
	 * Enabled exactly while the upload table has at least one selected row.
	 */
	private List<JButton> enablableButtons = new ArrayList<JButton>();

	public UpDownloadTablePanel() {
		super(new MigLayout("insets 0"));
		init();
	}

	public UpDownloadTableModel getUploadTableModel() {
		return uploadTableModel;
	}

	private void init() {
		initUpDownloadsTable();

		JScrollPane uploadTableScrollPane = new JScrollPane(uploadTable);
		uploadTableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		JScrollPane allTransfersTableScrollPane = new JScrollPane(allTransfersTable);
		allTransfersTableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		JScrollPane downloadTableScrollPane = new JScrollPane(downloadTable);
		downloadTableScrollPane.setBorder(BorderFactory.createEmptyBorder());

		// Card names must match the strings used in the show methods. CardLayout.show does nothing
		// for an unknown name.
		tableCardComponent = new JPanel(new CardLayout());
		tableCardComponent.add(uploadTableScrollPane, "uploadTablePanel");
		tableCardComponent.add(allTransfersTableScrollPane, "allTransfersTablePanel");
		tableCardComponent.add(downloadTableScrollPane, "downloadTablePanel");

		add(tableCardComponent, "grow, w :100%:, h :100%:");
	}

	public void showAllTransfersTable() {
		CardLayout cl = (CardLayout) tableCardComponent.getLayout();
		cl.show(tableCardComponent, "allTransfersTablePanel");
	}

	public void showUploadTable() {
		CardLayout cl = (CardLayout) tableCardComponent.getLayout();
		cl.show(tableCardComponent, "uploadTablePanel");
	}

	public void showDownloadTable() {
		CardLayout cl = (CardLayout) tableCardComponent.getLayout();
		cl.show(tableCardComponent, "downloadTablePanel");
	}

	private void initUpDownloadsTable() {
		allTransfersTableModel = new UpDownloadTableModel();
		allTransfersTable = new UpDownloadTable(allTransfersTableModel);

		// The upload model is built from the all-transfers model, so that model has to be created
		// first.
		uploadTableModel = new UpDownloadTableModel(allTransfersTableModel);
		uploadTableModel.setEnablableWhenRecordsExistButtons(enablableWhenRecordsExistButtons);
		uploadTable = new UpDownloadTable(uploadTableModel);

		uploadTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Re-checked on every selection change, including a cleared selection, so the
				// buttons turn off when nothing is selected.
				int[] selectedRows = uploadTable.getSelectedRows();

				for (JButton btn : enablableButtons) {
					btn.setEnabled(selectedRows.length > 0);
				}
			}
		});

		downloadTableModel = new UpDownloadTableModel();
		downloadTable = new UpDownloadTable(downloadTableModel);
		downloadTableModel.setTable(downloadTable);

		final DownloadPopupMenu popupMenu = new DownloadPopupMenu();
		popupMenu.addDownloadFolderListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		final UploadPopupMenu uploadPopupMenu = new UploadPopupMenu();
		uploadPopupMenu.addDeleteRecordListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelectedRow();
			}
		});

		// Both press and release are checked because platforms differ in which of them is the
		// popup trigger.
		class PopupTableListener extends MouseAdapter {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					selectNearestRow(e);
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			private void selectNearestRow(MouseEvent e) {
				Point p = e.getPoint();
				// rowAtPoint returns -1 when the click falls below the last row.
				int rowNumber = downloadTable.rowAtPoint(p);
				ListSelectionModel model = downloadTable.getSelectionModel();
				model.setSelectionInterval(rowNumber, rowNumber);
			}
		}

		downloadTable.addMouseListener(new PopupTableListener());

		//upload table popup
		class PopupUploadTableListener extends MouseAdapter {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			/**
			 * Same pattern as the download listener, but it opens the upload menu, whose delete
			 * item removes the selected row.
			 */
			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					selectNearestRow(e);
					uploadPopupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			private void selectNearestRow(MouseEvent e) {
				Point p = e.getPoint();
				int rowNumber = uploadTable.rowAtPoint(p);
				ListSelectionModel model = uploadTable.getSelectionModel();
				model.setSelectionInterval(rowNumber, rowNumber);
			}
		}

		uploadTable.addMouseListener(new PopupUploadTableListener());
	}

	/**
	 * New entries go only to the upload model. The all-transfers and download tables are not
	 * touched here.
	 */
	public void addUpload(UpDownloadEntity upDownloadEntity) {
		uploadTableModel.addRow(upDownloadEntity);
	}

	public void removeSelectedRow() {
		if (uploadTable.getSelectedRow() != -1) {
			// The view index is converted to a model index so the right entity is removed even if
			// the table is sorted or filtered.
			removeRow(uploadTable.convertRowIndexToModel(uploadTable.getSelectedRow()));
		}
	}

	/**
	 * Takes a model row index. When the last row is removed, every records-dependent button is
	 * disabled.
	 */
	private void removeRow(int selectedRow) {
		UpDownloadEntity entityByRow = uploadTableModel.getEntityByRow(selectedRow);
		entityByRow.setFileDeletedFromTable(true);
		uploadTableModel.removeRow(selectedRow);

		if (uploadTableModel.getRowCount() == 0) {
			for (JButton btn : enablableWhenRecordsExistButtons) {
				btn.setEnabled(false);
			}
		}
	}

	public void removeRow(String fileName, String folderId) {
		// Backwards, so a removal does not shift the rows still to be checked.
		for (int i = uploadTableModel.getFileEntities().size() - 1; i > -1; i--) {
			// The index into getFileEntities is passed to removeRow as a model row, so that list
			// must follow row order. Every entry matching both the name and the folder is removed,
			// not just the first.
			UpDownloadEntity upDownloadEntity = uploadTableModel.getFileEntities().get(i);
			if (upDownloadEntity.getName().equals(fileName) && upDownloadEntity.getFolderId().equals(folderId)) {
				removeRow(i);
			}
		}
	}

	public void addEnablableButton(JButton button) {
		enablableButtons.add(button);
	}

	public void removeAllRows() {
		// Counts down from the last row so each removal leaves the lower indices unchanged. On an
		// empty model the loop does not run.
		for (int i = uploadTableModel.getRowCount() - 1; i > -1; i--) {
			removeRow(i);
		}
	}

	public void addEnablableWhenRecordsExistBtn(JButton button) {
		enablableWhenRecordsExistButtons.add(button);
	}
}
