/*
 * Shows the user's folders as two stacked trees in a scrolling container. The upper tree holds the
 * Unsorted folder and a MY_FILES group of the other folders; the lower tree is a single All Files
 * node, with a separator line between them. Building the panel registers it and starts a
 * LoadFoldersListWorker, but neither tree exists until refreshFoldersList runs, directly or
 * through setFoldersList, and each run discards and rebuilds every component. The selection
 * queries read both trees: in getSelectedFolderId, getSelectedFolderFilesCnt and
 * getSelectedFolderEntity, a selection in the All Files tree takes precedence over the folder
 * tree.
 */
package org.velnelix.filemanager.folder.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.velnelix.commons.ui.UiElementsHolder;
import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.folder.listener.AllFilesTreeSelectionListener;
import org.velnelix.filemanager.folder.listener.MyFilesTreeSelectionListener;
import org.velnelix.filemanager.folder.popupmenu.FolderPopupMenu;
import org.velnelix.filemanager.folder.popupmenu.PopupListener;
import org.velnelix.filemanager.folder.renderers.AllFilesTreeRenderer;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.filemanager.panels.FilesListPanel;
import org.velnelix.filemanager.tree.FileManagerTree;
import org.velnelix.filemanager.tree.FileManagerTreeModel;
import org.velnelix.filemanager.tree.FileManagerTreeSelectionModel;
import org.velnelix.filemanager.workers.LoadFoldersListWorker;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.ui.localization.LocalizedLabel;
import org.velnelix.ui.localization.LocalizedTreeNode;
import org.velnelix.usercontext.UserContext;

public class FoldersPanel extends JPanel {
	private JTree foldersTree;
	private DefaultTreeModel treeModel;
	private FilesListPanel filesListPanel;
	private LoadFoldersListWorker foldersListWorker;
	private MyFilesTreeSelectionListener myFilesTreeSelectionListener;
	private JTree allFilesTree;
	/**
	 * Supplied by the caller and only handed back through getEnablableButtons; this class never
	 * changes their state.
	 */
	private List<JButton> enablableButtons;

	public FoldersPanel(FilesListPanel filesListPanel, List<JButton> enablableButtons) {
		super(new MigLayout());
		this.filesListPanel = filesListPanel;
		this.enablableButtons = enablableButtons;
		init();
	}

	private void init() {
		UiElementsHolder.getInstance().registerFoldersPanel(this);
		initStyles();
		initComponents();
	}

	private void initStyles() {
		// This changes a global look-and-feel default, so every tree built afterwards, in any
		// window, draws childless nodes with the open-folder icon instead of the leaf icon.
		UIManager.put("Tree.leafIcon", UIManager.get("Tree.openIcon"));
		setBackground(Color.WHITE);
	}

	private void initComponents() {
		foldersListWorker = new LoadFoldersListWorker(this);
		foldersListWorker.execute();
	}

	public LoadFoldersListWorker getFoldersListWorker() {
		return foldersListWorker;
	}

	/**
	 * Puts each "_root" entity directly under the root and every other folder under the MY_FILES
	 * group node, which is appended as the root's last child.
	 */
	private DefaultMutableTreeNode getTreeModelRoot(List<FolderEntity> entityList ) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		DefaultMutableTreeNode myFilesSet = new LocalizedTreeNode("MY_FILES");
		// Sorts the caller's list in place, so the caller sees the new order and FolderEntity must
		// be Comparable.
		Collections.sort(entityList);
		for (FolderEntity entity : entityList) {
			if ("_root".equals(entity.getId())) {
				// Mutates the caller's entity, replacing its stored name with the localized
				// "UNSORTED" text.
				entity.setName(I18NMessages.get("UNSORTED"));
				root.add(new LocalizedTreeNode(entity));
				continue;
			}
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(entity);
			myFilesSet.add(newChild);
		}
		root.add(myFilesSet);
		return root;
	}

	private JLabel getFoldersLabel() {
		JLabel myFoldersLabel = new LocalizedLabel("MY_FILES_AND_FOLDERS");
		myFoldersLabel.setFont(myFoldersLabel.getFont().deriveFont(Font.BOLD, 14.0F));
		return myFoldersLabel;
	}

	private void buildFoldersTree(List<FolderEntity> entityList) {
		treeModel = new FileManagerTreeModel(getTreeModelRoot(entityList));
		foldersTree = new FileManagerTree(treeModel);
		foldersTree.setSelectionModel(new FileManagerTreeSelectionModel());
		// Single selection makes getSelectionPath and getSelectionRows()[0] describe the one
		// selected folder.
		foldersTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		foldersTree.putClientProperty("JTree.lineStyle", "Angled");
		foldersTree.setVisible(true);
		RefreshFilesListHelper refreshFilesListHelper = new RefreshFilesListHelper(filesListPanel,
				this);
		foldersTree.addMouseListener(new PopupListener(new FolderPopupMenu(this,
				refreshFilesListHelper), foldersTree));
	}

	public FolderEntity getFolderById(String selectedFolderId) {
		treeModel.getRoot();
		// Searches only the last child of the root, the MY_FILES group, so asking for "_root"
		// returns null even though that folder is in the tree.
		Enumeration children = ((DefaultMutableTreeNode)treeModel.getRoot()).getLastChild().children();
		while (children.hasMoreElements()) {
			FolderEntity folderEntity = (FolderEntity) ((DefaultMutableTreeNode)children.nextElement()).getUserObject();
			String folderId = folderEntity.getId();
			if (folderId.equals(selectedFolderId)) {
				return folderEntity;
			}
		}
		return null;
	}

	class MyTreeSelectionModel extends DefaultTreeSelectionModel {
	}

	private void buildAllFilesTree() {
		FolderEntity allFilseEntity = new FolderEntity();
		allFilseEntity.setName(I18NMessages.get("ALL_FILES"));
		allFilseEntity.setId("_allfiles");
		DefaultMutableTreeNode allFilesNode = new LocalizedTreeNode(allFilseEntity);
		allFilesTree = new JTree(allFilesNode);
		UserContext.getInstance().addTreeForLocalizedRevalidation(allFilesTree);
		allFilesTree.setCellRenderer(new AllFilesTreeRenderer());
		// The All Files tree gets its own selection listener, separate from the one that
		// addListeners attaches to the folder tree.
		allFilesTree.getSelectionModel().addTreeSelectionListener(new AllFilesTreeSelectionListener(filesListPanel, this));
	}

	public void refreshFoldersList(List<FolderEntity> entityList, int folderNum){
		// On the first call nothing has been added yet; on later calls this clears the old scroll
		// pane before new trees replace the old ones.
		if (foldersTree != null) {
			removeAll();
		}

		// folder tree scroll container height
		int treeContainerHeight = 387;

		JPanel treeContainer = new JPanel(new MigLayout("insets 0"));

		buildFoldersTree(entityList);
		
		treeContainer.add(getFoldersLabel(), "wrap, gaptop 5px");
		treeContainer.add(foldersTree, "pad 0 -20px 0 0");
		treeContainer.add(new AllFilesLineSeparator(), "newline, w :150px:");
		
		buildAllFilesTree();
		// The listener must be attached before setFolderSelected below, so that the restored
		// selection reaches MyFilesTreeSelectionListener.
		addListeners();
		
		treeContainer.add(allFilesTree, "newline");
		treeContainer.setBackground(Color.WHITE);
		
		if (!UserContext.getInstance().isGold()) {
			// Non-gold users get a shorter list area: 387 - 109 = 278 pixels.
			treeContainerHeight -= 109;
		}
		
		JScrollPane scrollPane = new JScrollPane(treeContainer);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setHorizontalScrollBar(null);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// MigLayout "h :278:" or "h :387:" sets only the preferred height, leaving the minimum and
		// maximum free.
		add(scrollPane, "h :" + treeContainerHeight + ":, gapleft 5px");

		// folderNum is a row index in the new folder tree: 0 selects the first row, and -2 also
		// selects the All Files node.
		setFolderSelected(folderNum);
		revalidate();
		repaint();
	}

	private void addListeners() {
		myFilesTreeSelectionListener = new MyFilesTreeSelectionListener(filesListPanel, this);
		foldersTree.getSelectionModel().addTreeSelectionListener(myFilesTreeSelectionListener);
	}

	public void setFoldersList(List<FolderEntity> entityList) {
		refreshFoldersList(entityList, 0);
	}

	public JTree getFoldersTree() {
		return foldersTree;
	}

	public void setUnsortedFolderSelected() {
		// Row 0 is the Unsorted node, because getTreeModelRoot adds it to the root before the
		// MY_FILES group.
		foldersTree.getSelectionModel().addSelectionPath(foldersTree.getPathForRow(0));
	}

	public void setFolderSelected(int folderNum) {
		if (folderNum == -2) {
			setAllFilesTreeSelected();
		}
		foldersTree.getSelectionModel().addSelectionPath(foldersTree.getPathForRow(folderNum));
	}

	public void setAllFilesTreeSelected() {
		allFilesTree.getSelectionModel().addSelectionPath(allFilesTree.getPathForRow(0));
	}
	
	public void refreshFilesForUnsortedFolder() {
		// Unsorted's own count (row 0), whatever is selected now.
		FolderEntity unsorted = (FolderEntity) ((DefaultMutableTreeNode) foldersTree.getPathForRow(0).getLastPathComponent()).getUserObject();
		myFilesTreeSelectionListener.refreshFilesListForFolder("_root", Integer.valueOf(unsorted.getFilesCnt()));
		filesListPanel.repaint();
	}

	public String getSelectedFolderIdForMyFiles() {
		// The worker has not delivered the folders yet, so "_root" is returned as the default
		// folder.
		if (foldersTree == null) {
			return "_root";			
		}
		
		if (foldersTree.getSelectionPath() == null) {
			return null;			
		}
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)foldersTree.getSelectionPath().getLastPathComponent();
		// A node holding a String rather than a FolderEntity, such as the MY_FILES group node,
		// counts as no folder selected.
		if (node == null || node.getUserObject() instanceof String) {
			return null;
		}
		FolderEntity selectedFolder = (FolderEntity) node.getUserObject();
		// An entity with a null or blank id is also treated as no folder selected.
		if (selectedFolder == null || selectedFolder.getId() == null || selectedFolder.getId().trim().isEmpty()) {
			return null;
		}
		return selectedFolder.getId();
	}
	public String getSelectedFolderId() {
		if (isAllFilesSelected()) {
			return "_allfiles";
		}
		return getSelectedFolderIdForMyFiles();
	}

	public int getSelectedFolderFilesCnt() {
		if (isAllFilesSelected()) {
			int filesCnt = 0;
			// Sums over visible rows only, so folders inside a collapsed group are skipped. For
			// example, expanded rows Unsorted(3), MY_FILES, A(2), B(5) give 10.
			for (int i = 0; i < foldersTree.getRowCount(); i++) {
				if (((DefaultMutableTreeNode)foldersTree.getPathForRow(i).getLastPathComponent()).getUserObject() instanceof FolderEntity)
					filesCnt += Integer.valueOf(((FolderEntity)((DefaultMutableTreeNode)foldersTree.getPathForRow(i).getLastPathComponent()).getUserObject()).getFilesCnt()); 
			}
			
			return filesCnt;
		}
		
		// Otherwise this is the selected folder's own count, or 0 when the group node is selected.
		if (((DefaultMutableTreeNode)foldersTree.getSelectionPath().getLastPathComponent()).getUserObject() instanceof FolderEntity)
			return Integer.valueOf(((FolderEntity)((DefaultMutableTreeNode)foldersTree.getSelectionPath().getLastPathComponent()).getUserObject()).getFilesCnt());
		
		return 0;
	}

	public String getSelectedFolderNameForMyFiles() {
		if (foldersTree.getSelectionPath() == null) {
			return null;			
		}
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)foldersTree.getSelectionPath().getLastPathComponent();
		if (node == null || node.getUserObject() instanceof String) {
			return null;
		}
		FolderEntity selectedFolder = (FolderEntity) node.getUserObject();
		if (selectedFolder == null || selectedFolder.getId() == null || selectedFolder.getId().trim().isEmpty()) {
			return null;
		}
		// Returns the name, but only after the same id checks as getSelectedFolderIdForMyFiles.
		return selectedFolder.getName();
	}

	public boolean isAllFilesSelected() {
		if (allFilesTree == null) {
			return false;
		}
		// All Files counts as selected whenever its tree holds any selection path; this method
		// does not look at the folder tree.
		return allFilesTree.getSelectionPath() != null;
	}

	public JTree getAllFilesTree() {
		return allFilesTree;
	}

	public int getSelectedFolderNum() {
		// Returns -1 when no row is selected; otherwise the row index of the single selection.
		if (foldersTree.getSelectionRows().length == 0) {
			return -1;
		}
		
		return foldersTree.getSelectionRows()[0];
	}

	public FolderEntity getSelectedFolderEntity() {
		if (isAllFilesSelected()) {
			return null;
		}
		// Returns null for no selection, for the MY_FILES group node, and for an All Files
		// selection.
		if (foldersTree.getSelectionPath() == null || ((DefaultMutableTreeNode)foldersTree.getSelectionPath().getLastPathComponent()).getUserObject() instanceof String) {
			return null;
		}
		
		return (FolderEntity)((DefaultMutableTreeNode)foldersTree.getSelectionPath().getLastPathComponent()).getUserObject();
	}

	public boolean isActionButtonsEnabled() {
		// The action buttons apply only to a real folder: not to Unsorted ("_root"), not to All
		// Files, and not when nothing is selected.
		if (getSelectedFolderEntity() == null || ("_root".equals(getSelectedFolderEntity().getId()) || "_allfiles".equals(getSelectedFolderEntity().getId()))) {
			return false;
		}
		return true;
	}

	public List<JButton> getEnablableButtons() {
		return enablableButtons;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
    }
}
