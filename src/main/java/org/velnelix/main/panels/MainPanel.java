/*
 * Builds the application's main window body: a fixed-height top menu row, a two-level card area
 * for switching screens, and, for users whose mode is not "gold", a bottom ad panel. The outer
 * card panel picks either the action body (top toolbar above the change area) or the settings
 * panel. The inner ChangeAreaPanel picks the file manager, up/download table or download screen.
 * populateTopActionsPanel creates every toolbar button and wires it to the panels made in
 * ChangeAreaPanel. Construction order matters: global UI defaults are set first, and the toolbar
 * must exist before the change area is built, because building the change area fills the toolbar.
 */
package org.velnelix.main.panels;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.IconUIResource;

import net.miginfocom.swing.MigLayout;

import org.velnelix.download.listeners.DownloadByUrlListener;
import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.entities.AdResponseEntity;
import org.velnelix.filemanager.folder.listener.CreateFolderActionListener;
import org.velnelix.filemanager.folder.listener.DeleteFolderActionListener;
import org.velnelix.filemanager.folder.listener.GetFolderLinkActionListener;
import org.velnelix.filemanager.folder.listener.RenameFolderActionListener;
import org.velnelix.filemanager.folder.listener.SynchronizeAllListener;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.folder.utils.NodeIcon;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.filemanager.listeners.UploadFilesListener;
import org.velnelix.filemanager.panels.FileManagerMainPanel;
import org.velnelix.filemanager.panels.FilesListPanel;
import org.velnelix.filemanager.ui.FileManagerElemHolder;
import org.velnelix.main.ad.AdMainPageUpdate;
import org.velnelix.main.buttons.midmenu.MiddleMenuButton;
import org.velnelix.main.buttons.midmenu.StartStopDownloadButton;
import org.velnelix.main.buttons.midmenu.StartStopUploadButton;
import org.velnelix.services.commons.AdProxyService;
import org.velnelix.settings.panel.SettingsMainPanel;
import org.velnelix.ui.UiHelper;
import org.velnelix.ui.localization.LocalizedLabel;
import org.velnelix.ui.panel.TopActionsPanel;
import org.velnelix.upload.panels.UpDownloadTablePanel;
import org.velnelix.usercontext.UserContext;

public class MainPanel extends JPanel {
	
	/**
	 * MigLayout constraint string: grow in both directions, prefer maximum height and width, and
	 * leave no top or wrap gap.
	 */
	public static final String MAIN_PANEL_CONSTRAINTS = "newline, grow, h :max:, w :max:, wrap 0px, gaptop 0px";
	
	/**
	 * Card names for the outer CardLayout in switchActionAndNonActionPanel; showActionPanel and
	 * showNonActionPanel switch between these two cards by name.
	 */
	public static final String ACTION_PANELS_BODY_LABEL = "actionPanelsBodyLabel";
	public static final String NON_ACTION_PANEL_BODY = "nonActionPanelBody";
	
	private FileManagerMainPanel fileManagerMainPanel;
	private TopActionsPanel topActionsPanel;
	private ChangeAreaPanel changeAreaPanel;
	
	private JPanel fileManagerPanel;
	private JPanel switchActionAndNonActionPanel;
	
	/**
	 * Folder buttons (rename, delete, get link) and file buttons (move, rename, delete, download,
	 * link, password). Both lists are handed to FoldersPanel and FilesListPanel while still empty;
	 * populateTopActionsPanel fills them afterwards with buttons that start disabled.
	 */
	private List<JButton> enablableButtons = new ArrayList<JButton>();
	private List<JButton> enablableFileButtons = new ArrayList<JButton>();
	
	private SettingsMainPanel settingsMainPanel;
	
	/**
	 * Both this and downloadMainPanel are assigned inside ChangeAreaPanel.initDefaultArea and are
	 * later read by populateTopActionsPanel, getAddFileBtn and the button listeners, so they are
	 * null until the change area is built.
	 */
	private UpDownloadTablePanel upDownloadTablePanel;
	
	private DownloadMainPanel downloadMainPanel;

	public MainPanel() {
		// MigLayout with zero insets so the child rows run to the panel edges and the background
		// image drawn in paintComponent stays aligned with them.
		super(new MigLayout("insets 0", "", ""));
		
		init();
	}

	private void init() {
		initStyles();
		initComponents();
	}

	/**
	 * UIManager.put changes global look-and-feel defaults, which components read when their UI
	 * delegate is installed. That is why init runs this before initComponents creates any trees or
	 * progress bars.
	 */
	private void initStyles() {
		// Trees get NodeIcon instances drawn with '+' for a collapsed node and '-' for an expanded
		// one.
		UIManager.put("Tree.collapsedIcon", new IconUIResource(new NodeIcon('+')));
		UIManager.put("Tree.expandedIcon", new IconUIResource(new NodeIcon('-')));
		
		// Zero padding and insets let the indeterminate progress bar fill its whole track. The bar
		// is grey on a black selection background, with a default size of 146 by 13 in either
		// orientation.
		UIManager.put("ProgressBar[Enabled+Indeterminate].progressPadding", 0); 
		UIManager.put("ProgressBar[Disabled+Indeterminate].progressPadding", 0);
		UIManager.put("ProgressBar.foreground", new ColorUIResource(130,130,130));
		UIManager.put("ProgressBar.selectionBackground", new ColorUIResource(0,0,0));
		
		UIManager.put("ProgressBar.indeterminateInsets", new Insets(0, 0, 0, 0));
		UIManager.put("ProgressBar.cellSpacing", 0);
		UIManager.put("ProgressBar.verticalSize", new DimensionUIResource(146,13));
		UIManager.put("ProgressBar.horizontalSize", new DimensionUIResource(146,13));
		
	}

	private void initComponents() {
		// The top menu row is fixed at 100 px, since min, preferred and max are all 100. It gets a
		// reference to this panel so it can call the show*Screen methods.
		add(new TopMenuButtonsPanel(this), "h 100:100:100, wrap 0px");
		
		// topActionsPanel has to be created before ChangeAreaPanel, because the ChangeAreaPanel
		// constructor calls populateTopActionsPanel with this field; in the other order, that call
		// would receive null.
		switchActionAndNonActionPanel = new JPanel(new CardLayout());
		topActionsPanel = new TopActionsPanel();
		changeAreaPanel = new ChangeAreaPanel();
		
		JPanel actionPanelBody = new JPanel(new MigLayout("insets 0"));
		actionPanelBody.add(topActionsPanel, "growx, w :max:, h 45:45:45, gaptop 0px,wrap 0px, gapbottom 0px, gapafter 0px");
		actionPanelBody.add(changeAreaPanel, "grow, h :max:, w :max:, gaptop 0px, gapbefore 0px, pad 0px 0 0 0, wrap 0px");
		
		// The action body is the first card added, so CardLayout shows it at startup.
		switchActionAndNonActionPanel.add(actionPanelBody, ACTION_PANELS_BODY_LABEL);
		
		settingsMainPanel = new SettingsMainPanel();
		switchActionAndNonActionPanel.add(settingsMainPanel, NON_ACTION_PANEL_BODY);
		
		// The ad row added below has a 100 px minimum and preferred height, with no maximum.
		add(switchActionAndNonActionPanel, "newline, growx, w :max:");
		
		// The ad content is fetched before the mode check. The bottom panel, its HTML and the
		// periodic updater are only created when the user's mode is not "gold", compared without
		// regard to case.
		AdResponseEntity ad = AdProxyService.getMainContent();
		if(!"gold".equalsIgnoreCase(UserContext.getInstance().getUserPreferences().getMode())) {
			BottomMainPanel bottomMainPanel = new BottomMainPanel();
			add(bottomMainPanel, "newline, grow, w :max:, h 100px:100px:");
			
			bottomMainPanel.setHtmlContent(ad.getAdUrl());
			// The updater gets the ad's delay and the bottom panel, and is started right after the
			// first content is set.
			AdMainPageUpdate adMainPageUpdate = new AdMainPageUpdate(ad.getDelay(), bottomMainPanel);
			adMainPageUpdate.start();
		}
	}
	
	public void showUpDownloadScreen() {
		changeAreaPanel.showUpDownloadScreen();
	}
	
	public void showFileManagerScreen() {
		changeAreaPanel.showFileManagerScreen();
	}
	
	public void showDownloadScreen() {
		changeAreaPanel.showDownloadScreen();
	}
	
	/**
	 * Settings fields are refreshed before the settings card is shown, so they reflect current
	 * preferences each time the screen opens.
	 */
	public void showSettingsScreen() {
		settingsMainPanel.refreshFields();
		changeAreaPanel.showSettingsScreen();
	}

	/**
	 * Inner card panel holding the three action screens. Each show method also makes sure the
	 * outer card is on the action body and switches the toolbar to the matching button group.
	 */
	private class ChangeAreaPanel extends JPanel {

		public static final String UP_DOWNLOAD_PANEL_LABEL = "upDownloadPanel";
		public static final String FILE_MANAGER_PANEL_LABEL = "fileManagerPanel";
		public static final String DOWNLOAD_PANEL_LABEL = "downloadPanelLabel";
		public static final String SETTINGS_PANEL_LABEL = "settingsPanelLabel";
		
		/**
		 * CardLayout gaps are set to zero so the child screens touch the panel edges.
		 */
		private ChangeAreaPanel() {
			super(new CardLayout());
			
			((CardLayout)getLayout()).setHgap(0);
			((CardLayout)getLayout()).setVgap(0);
			
			initDefaultArea();
		}

		/**
		 * Builds the shared screen objects in dependency order. The files list needs the download
		 * panel, the refresh helper and the file-button list. The folders panel needs the files
		 * list and the folder-button list. The helper then gets both panels back, since it is
		 * created before either of them exists.
		 */
		private void initDefaultArea() {
			upDownloadTablePanel = new UpDownloadTablePanel();
			// The table panel is registered in the FileManagerElemHolder singleton, so other code
			// can reach it there rather than through this panel.
			FileManagerElemHolder.getInstance().setUpDownloadTablePanel(upDownloadTablePanel);
			downloadMainPanel = new DownloadMainPanel();
			
			RefreshFilesListHelper refreshFilesListHelper = new RefreshFilesListHelper();
			FilesListPanel filesListPanel = new FilesListPanel(downloadMainPanel, refreshFilesListHelper, enablableFileButtons);
			FoldersPanel foldersPanel = new FoldersPanel(filesListPanel, enablableButtons);
			
			refreshFilesListHelper.setFilesPanel(filesListPanel);
			refreshFilesListHelper.setFoldersPanel(foldersPanel);
			
			// fileManagerMainPanel must be assigned before populateTopActionsPanel runs: the
			// synchronize, create-folder and upload listeners built there take it as an argument.
			fileManagerMainPanel = new FileManagerMainPanel(foldersPanel, filesListPanel);
			populateTopActionsPanel(topActionsPanel, foldersPanel, filesListPanel);
			
			// The file manager card is added first, so it is the screen shown initially; this
			// matches the showFileManagerMenu call at the end of populateTopActionsPanel.
			add(fileManagerMainPanel.getComponent(), FILE_MANAGER_PANEL_LABEL);
			add(upDownloadTablePanel, UP_DOWNLOAD_PANEL_LABEL);
			add(downloadMainPanel, DOWNLOAD_PANEL_LABEL);
		}
		
		private void showActionPanel() {
			((CardLayout)switchActionAndNonActionPanel.getLayout()).
					show(switchActionAndNonActionPanel, ACTION_PANELS_BODY_LABEL);
		}

		private void showNonActionPanel() {
			((CardLayout)switchActionAndNonActionPanel.getLayout()).
					show(switchActionAndNonActionPanel, NON_ACTION_PANEL_BODY);
		}

		/**
		 * Each inner show method first brings back the action body, because showSettingsScreen
		 * only flipped the outer card and left the inner card unchanged. For example, going from
		 * settings to uploads flips the outer card back and then selects the up/download card.
		 */
		public void showUpDownloadScreen() {
			showActionPanel();
			getCardLayout().show(this, UP_DOWNLOAD_PANEL_LABEL);
			topActionsPanel.showUploadsMenu();
		}
		
		public void showFileManagerScreen() {
			showActionPanel();
			getCardLayout().show(this, FILE_MANAGER_PANEL_LABEL);
			topActionsPanel.showFileManagerMenu();
		}
		
		public void showDownloadScreen() {
			showActionPanel();
			getCardLayout().show(this, DOWNLOAD_PANEL_LABEL);
			topActionsPanel.showDownloadsMenu();
		}
		
		/**
		 * Only the outer card changes here; the inner card and the toolbar group stay as they
		 * were, ready for the next return.
		 */
		public void showSettingsScreen() {
			showNonActionPanel();
		}

		public CardLayout getCardLayout() {
			return ((CardLayout)getLayout());
		}
	}
	
	private JLabel getAddFileLabel() {
		return new LocalizedLabel("ADD_FILE_LABEL");
	}

	/**
	 * Creates the toolbar buttons for all three screens and registers them with topActionsPanel
	 * under the file manager, uploads or downloads group. The order of the add calls sets their
	 * left-to-right order. Buttons that need a selection start disabled and are handed to the
	 * panels that own the selection; those panels then enable and disable them.
	 */
	private void populateTopActionsPanel(final TopActionsPanel topActionsPanel, final FoldersPanel foldersPanel, final FilesListPanel filesListPanel) {
		JButton newFolderBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/newFolderIcon.png"), "ADD_FOLDER_LABEL");
		
		MiddleMenuButton renameFolderBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/renameFolderActiveIcon.png"), "RENAME_FOLDER");
		renameFolderBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/renameFolderInactiveIcon.png"));
		renameFolderBtn.addActionListener(new RenameFolderActionListener(foldersPanel));
		renameFolderBtn.setEnabled(false);
		
		MiddleMenuButton deleteFolderBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/deleteFolderIconActive.png"), "DELETE_FOLDER");
		deleteFolderBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/deleteFolderIconInactive.png"));
		deleteFolderBtn.addActionListener(new DeleteFolderActionListener(foldersPanel));
		deleteFolderBtn.setEnabled(false);
		
		MiddleMenuButton getFolderLinkBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/getFolderLinkIconActive.png"), "GET_FOLDER_LINK");
		getFolderLinkBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/getFolderLinkIconInactive.png"));
		getFolderLinkBtn.addActionListener(new GetFolderLinkActionListener(foldersPanel));
		getFolderLinkBtn.setEnabled(false);
		
		// The folder buttons go into the list that FoldersPanel was given, and the six file
		// buttons below go into the list FilesListPanel was given.
		enablableButtons.add(renameFolderBtn);
		enablableButtons.add(deleteFolderBtn);
		enablableButtons.add(getFolderLinkBtn);
		
		// Declared early because the "add file" buttons built by getAddFileBtn enable it once they
		// are clicked.
		final MiddleMenuButton startStopUploadBtn = new StartStopUploadButton();
		
		MiddleMenuButton moveFileBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/moveFileIconActive.png"), "MOVE_FILE");
		moveFileBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/moveFileIconInactive.png"));
		moveFileBtn.addActionListener(filesListPanel.getMoveFileActionListener());
		moveFileBtn.setEnabled(false);
		
		MiddleMenuButton renameFileBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/renameFileIconActive.png"), "RENAME_FILE");
		renameFileBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/renameFileIconInactive.png"));
		renameFileBtn.addActionListener(filesListPanel.getRenameFileActionListener());
		renameFileBtn.setEnabled(false);
		
		MiddleMenuButton deleteFileBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/deleteFileIconActive.png"), "DELETE_FILE");
		deleteFileBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/deleteFileIconInactive.png"));
		deleteFileBtn.addActionListener(filesListPanel.getDeleteFileActionListener());
		deleteFileBtn.setEnabled(false);
		
		MiddleMenuButton downloadFileBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/downloadFileIconActive.png"), "DOWNLOAD_FILE");
		downloadFileBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/downloadFileIconInactive.png"));
		downloadFileBtn.addActionListener(filesListPanel.getDownloadFileActionListener());
		downloadFileBtn.setEnabled(false);
		
		MiddleMenuButton getFileLinkBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/getFileLinkIconActive.png"), "GET_FILE_LINK");
		getFileLinkBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/getFileLinkIconInactive.png"));
		getFileLinkBtn.addActionListener(filesListPanel.getFileLinkActionListener());
		getFileLinkBtn.setEnabled(false);
		
		MiddleMenuButton setFilePassword = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/setFilePasswordIconActive.png"), "SET_UNSET_FILE_PASSWORD");
		setFilePassword.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/setFilePasswordIconInactive.png"));
		setFilePassword.addActionListener(filesListPanel.getSetFilePasswordActionListener());
		setFilePassword.setEnabled(false);
		
		enablableFileButtons.add(moveFileBtn);
		enablableFileButtons.add(renameFileBtn);
		enablableFileButtons.add(deleteFileBtn);
		enablableFileButtons.add(downloadFileBtn);
		enablableFileButtons.add(getFileLinkBtn);
		enablableFileButtons.add(setFilePassword);
		
		// Synchronize and new folder have no disabled icon and are never disabled here, since they
		// act without a selection.
		MiddleMenuButton synchronizeFolderBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/synchIcon.png"), "SYNCHRONIZE");
		synchronizeFolderBtn.addActionListener(new SynchronizeAllListener(fileManagerMainPanel));
		
		//add actionlisteners to buttons
		newFolderBtn.addActionListener(new CreateFolderActionListener(fileManagerMainPanel.getFoldersPanel()));
		
		// Gaps: the first button in each group sits 20 px from the left edge, later ones 12 px
		// apart, and the file buttons start 45 px after the folder buttons.
		topActionsPanel.addFileManagerComponent(newFolderBtn, "gapleft 20px");
		topActionsPanel.addFileManagerComponent(renameFolderBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(deleteFolderBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(getFolderLinkBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(synchronizeFolderBtn, "gapleft 12px");
		
		// getAddFileBtn is called once per group. A Swing component can have only one parent, so
		// the file manager toolbar and the uploads toolbar each need their own button instance.
		topActionsPanel.addFileManagerComponent(getAddFileBtn(startStopUploadBtn), "gapleft 45px");
		topActionsPanel.addFileManagerComponent(moveFileBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(renameFileBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(deleteFileBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(downloadFileBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(getFileLinkBtn, "gapleft 12px");
		topActionsPanel.addFileManagerComponent(setFilePassword, "gapleft 12px");
		
		startStopUploadBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/stopFileIconInactive.png"));
		startStopUploadBtn.setEnabled(false);
		
		final MiddleMenuButton deleteUploadRecordBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/deleteFileIconActive.png"), "DELETE_FILE");
		deleteUploadRecordBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/deleteFileIconInactive.png"));
		deleteUploadRecordBtn.setEnabled(false);
		// The table panel controls this button's enabled state from its row selection. The
		// remove-all button is registered separately, under the rule for when records exist.
		upDownloadTablePanel.addEnablableButton(deleteUploadRecordBtn);
		deleteUploadRecordBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				upDownloadTablePanel.removeSelectedRow();		
			}
		});
		
		final MiddleMenuButton removeAllUploadedRecords = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/deleteAllFileIconActive.jpg"), "DELETE_ALL_FILES");
		removeAllUploadedRecords.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/deleteAllFileIconInactive.jpg"));
		removeAllUploadedRecords.setEnabled(false);
		removeAllUploadedRecords.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				upDownloadTablePanel.removeAllRows();
			}
		});
		upDownloadTablePanel.addEnablableWhenRecordsExistBtn(removeAllUploadedRecords);
		
		
		topActionsPanel.addUploadsComponent(startStopUploadBtn, "gapleft 20px");
		topActionsPanel.addUploadsComponent(getAddFileBtn(startStopUploadBtn), "gapleft 12px");
		topActionsPanel.addUploadsComponent(deleteUploadRecordBtn, "gapleft 12px");
		topActionsPanel.addUploadsComponent(removeAllUploadedRecords, "gapleft 12px");
		
		// Clicking flips the button between its start and stop states through the button's own
		// switchButtonState.
		startStopUploadBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StartStopUploadButton)e.getSource()).switchButtonState();
			}
		});
		
		MiddleMenuButton downloadByUrlBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/newFileIcon.png"), "DOWNLOAD_FILES_BY_URL");
		downloadByUrlBtn.addActionListener(new DownloadByUrlListener(downloadMainPanel));
		
		// The download start/stop button stays disabled until a download by URL is requested; the
		// second listener on downloadByUrlBtn enables it.
		final MiddleMenuButton startStopDownloadBtn = new StartStopDownloadButton();
		startStopDownloadBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((StartStopDownloadButton)e.getSource()).switchButtonState();
			}
		});
		startStopDownloadBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/stopFileIconInactive.png"));
		startStopDownloadBtn.setEnabled(false);
		
		downloadByUrlBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				startStopDownloadBtn.setEnabled(true);
			}
		});
		// The button is also stored in the UserContext singleton, so code outside this panel can
		// reach the same instance.
		UserContext.getInstance().setStartStopDownloadBtn(startStopDownloadBtn);
		
		final MiddleMenuButton deleteDownloadRecordBtn = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/deleteFileIconActive.png"), "DELETE_RECORD");
		deleteDownloadRecordBtn.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/deleteFileIconInactive.png"));
		deleteDownloadRecordBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				downloadMainPanel.getDownloadTablePanel().removeSelectedRow();
			}
		});
		
		final MiddleMenuButton removeAllRecords = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/deleteAllFileIconActive.jpg"), "DELETE_ALL_FILES");
		removeAllRecords.setDisabledIcon(UiHelper.getImgIcon("images/midmenu/deleteAllFileIconInactive.jpg"));
		removeAllRecords.setEnabled(false);
		removeAllRecords.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				downloadMainPanel.getDownloadTablePanel().removeAllRows();
			}
		});
		// The download table panel gets the same two registrations as the upload table: one button
		// tied to selection, one to whether any records exist.
		downloadMainPanel.getDownloadTablePanel().addEnablableButton(deleteDownloadRecordBtn);
		downloadMainPanel.getDownloadTablePanel().addEnablableWhenRecordsExistBtn(removeAllRecords);
		deleteDownloadRecordBtn.setEnabled(false);
		
		topActionsPanel.addDownloadsComponent(startStopDownloadBtn, "gapleft 20px");
		topActionsPanel.addDownloadsComponent(downloadByUrlBtn, "gapleft 12px");
		topActionsPanel.addDownloadsComponent(deleteDownloadRecordBtn, "gapleft 12px");
		topActionsPanel.addDownloadsComponent(removeAllRecords, "gapleft 12px");
		
		// Shows the file manager group first, matching the file manager card that ChangeAreaPanel
		// shows at startup.
		topActionsPanel.showFileManagerMenu();
	}

	/**
	 * Each call returns a new upload button with two listeners: UploadFilesListener, which works
	 * with the toolbar, file manager and transfer table, and one that enables the shared
	 * start/stop upload button.
	 */
	private MiddleMenuButton getAddFileBtn(final MiddleMenuButton startStopUploadBtn) {
		MiddleMenuButton button = new MiddleMenuButton(UiHelper.getImgIcon("images/midmenu/newFileIcon.png"), "UPLOAD");
		button.addActionListener(new UploadFilesListener(topActionsPanel, fileManagerMainPanel, upDownloadTablePanel));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				startStopUploadBtn.setEnabled(true);
			}
		});
		return button;
	}

	/**
	 * Flat styling for a button: empty border, light grey background, 5 px margin, and a hand
	 * cursor while the pointer is over it.
	 */
	private void initNewBtnStyles(final JButton newFolderBtn) {
		newFolderBtn.setBorder(BorderFactory.createEmptyBorder());
		newFolderBtn.setBackground(new Color(238, 238, 238));
		newFolderBtn.setMargin(new Insets(5, 5, 5, 5));
		
		// Only the press, enter and exit events do anything. The press handler sets the background
		// to the same grey set above, so pressing does not leave another color behind.
		newFolderBtn.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				if(e.getSource() == newFolderBtn) {
					newFolderBtn.setBackground(new Color(238, 238, 238));
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				if(e.getSource() == newFolderBtn) {
					newFolderBtn.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				if(e.getSource() == newFolderBtn) {
					newFolderBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
	}

	/**
	 * super.paintComponent clears the background first; the logo image is then drawn at the
	 * top-left corner, under the child components, which paint after this method.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The image is requested from UiHelper on every repaint, and the null observer means no
		// repaint is asked for if the image is still loading.
		g.drawImage(UiHelper.getImg("images/top_logo_and_bg.jpg"), 0, 0, null);
	}

	public DownloadMainPanel getDownloadMainPanel() {
		return downloadMainPanel;
	}

	public FileManagerMainPanel getFileManagerMainPanel() {
		return fileManagerMainPanel;
	}

}
