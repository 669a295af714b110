/*
 * Builds the file list view: a scrollable table of file entries above a bottom strip holding a
 * search field, a search button and a logged-in user label. Construction runs in a fixed order:
 * the model and table are created first, then the scroll area, then the search strip, which
 * attaches a row sorter and a selection listener to the table. A search asks the file service for
 * files in the folder selected in the folders panel that match the typed text, and
 * populateFilesList pushes the results and a count into the model and fires a refresh. The getters
 * hand out popup-menu listeners bound to the same table and refresh helper.
 */
package org.velnelix.filemanager.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.entities.FileEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.FileManagerTableModel;
import org.velnelix.filemanager.filetable.popupmenu.listeners.DeleteFileActionListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.DownloadFilesActionListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.GetFileLinkMenuItemListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.MoveFileActionListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.RenameFileActionListener;
import org.velnelix.filemanager.filetable.popupmenu.listeners.SetUnsetPasswordActionListener;
import org.velnelix.filemanager.filetable.progressbar.FileProgress;
import org.velnelix.filemanager.helpers.RefreshFilesListHelper;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.ui.UiHelper;
import org.velnelix.ui.localization.LocalizedLabel;
import org.velnelix.usercontext.UserContext;

/**
 * Files list panel
 */
public class FilesListPanel extends JPanel {

    private FileManagerTable fileManagerTable;
    private FileManagerTableModel fileManagerTableModel;
    /**
     * Created and attached to the table in getFilesSearchPanel, so it stays null until the
     * constructor has finished.
     */
    private TableRowSorter<FileManagerTableModel> sorter;

    private JTextField textField;

    private DownloadMainPanel downloadMainPanel;

    private RefreshFilesListHelper refreshFilesListHelper;

    /**
     * Supplied by the caller; every button in it is enabled only while at least one table row is
     * selected.
     */
    private List<JButton> enablableButtons;

    /**
     * Create the panel.
     */
    public FilesListPanel(DownloadMainPanel downloadMainPanel,
            RefreshFilesListHelper refreshFilesListHelper,
            List<JButton> enablableButtons) {
        super(new MigLayout("insets 0, nocache"));
        this.downloadMainPanel = downloadMainPanel;
        this.refreshFilesListHelper = refreshFilesListHelper;
        this.enablableButtons = enablableButtons;
        // All components are built here, so the table, model and search field fields are null
        // before this call returns.
        init();
    }

    /**
     * Initialize required components
     */
    private void init() {
        initComponents();
    }

    /**
     * Each call builds a new listener bound to the current table and refresh helper.
     */
    public RenameFileActionListener getRenameFileActionListener() {
        return new RenameFileActionListener(fileManagerTable, refreshFilesListHelper);
    }

    /**
     * Initialize components
     */
    private void initComponents() {
        // initialize files table
        initFilesTable();
        
        // Table area height: 384 px for gold users and 277 px otherwise. The same value sets the
        // scroll pane's preferred height and the MigLayout height constraint below, so both must
        // stay in step.
        int COMP_HEIGHT = 384;
        if(!UserContext.getInstance().isGold()) {
            COMP_HEIGHT = 277;
        }
        
        // initialize table additional panel 
        JScrollPane tableScrollPane = new JScrollPane(fileManagerTable);
        // A preferred width of 0 leaves the width to the 100% width constraint applied when the
        // wrapper panel is added.
        tableScrollPane.setPreferredSize(new Dimension(0, COMP_HEIGHT));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        JPanel p = new JPanel(new BorderLayout());
        p.setLayout(new BorderLayout());
        // PAGE_START gives the scroll pane its preferred height, so the table keeps exactly
        // COMP_HEIGHT pixels.
        p.add(tableScrollPane, BorderLayout.PAGE_START);

        add(p, "grow, w :100%:, h :" + COMP_HEIGHT + ":");
        // Docking south with a fixed 40 px height pins the search strip under the table whatever
        // space remains.
        add(getFilesSearchPanel(), "dock south, h :" + 40 + "px:");
    }

    /**
     * Files search Panel
     */
    private JPanel getFilesSearchPanel() {
        JPanel filesSearchPanel = new JPanel(new MigLayout("insets 0"));
        filesSearchPanel.setBackground(new Color(242, 242, 242));

        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setBackground(new Color(204, 204, 204));
        separator.setForeground(Color.WHITE);
        // wrap and span 3 put the separator on its own row above the three components added below
        // it.
        filesSearchPanel.add(separator, "wrap, growx, w :100%:, span 3, gapbottom 5px");

        // The sorter wraps the model built in initFilesTable, which must already have run.
        sorter = new TableRowSorter<FileManagerTableModel>(fileManagerTableModel);
        fileManagerTable.setRowSorter(sorter);
        // Enables every listed button when any row is selected and disables them all when the
        // selection becomes empty.
        fileManagerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int[] selectedRows = fileManagerTable.getSelectedRows();
                for (JButton btn : enablableButtons) {
                    btn.setEnabled(selectedRows.length > 0);
                }
            }
        });

        textField = new JTextField();
        // The model keeps a reference to this field, so the field has to exist before any search
        // result is loaded.
        fileManagerTableModel.setSearchTextField(textField);
        // Pressing Enter in the field and clicking the search button both run the same newFilter
        // search.
        textField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                newFilter();
            }
        });

        JButton searchButton = new JButton(UiHelper.getImgIcon("images/commons/searchIcon.png"));
        searchButton.setBorder(BorderFactory.createEmptyBorder());

        searchButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                newFilter();
            }
        });

        // Each size is given as min:pref:max with equal values, so the field and the button never
        // stretch.
        filesSearchPanel.add(textField, "w 150:150:150, h 23:23:23, gapleft 6px, gaptop 1px");
        filesSearchPanel.add(searchButton, "gapleft 2px, w 23:23:23, h 22:22:22");

        JLabel youAreLoggedAsLabel = new LocalizedLabel("YOU_ARE_LOGGED_AS", " "
                + UserContext.getInstance().getUserPreferences().getUserName());
        youAreLoggedAsLabel.setFont(youAreLoggedAsLabel.getFont().deriveFont(Font.PLAIN, 17));
        youAreLoggedAsLabel.setForeground(new Color(153, 153, 153));
        youAreLoggedAsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        youAreLoggedAsLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel youAreLoggedAsPanel = new JPanel(new MigLayout("insets 0"));
        youAreLoggedAsPanel.add(youAreLoggedAsLabel, "growx, w :max:");

        filesSearchPanel.add(youAreLoggedAsPanel, "gaptop 1px, gapright 10px");

        return filesSearchPanel;
    }

    /**
     * Searches the selected folder with the typed text and a fixed 0 as the last argument. It
     * passes the result size as the count, so the displayed count always equals the number of
     * entries returned.
     */
    private void newFilter() {
        List<FileEntity> fileEntityList = FileProxyService.getInstance().searchFiles(
                refreshFilesListHelper.getFoldersPanel().getSelectedFolderId(), textField.getText(), 0);
        populateFilesList(fileEntityList, fileEntityList.size());
    }

    /**
     * Initialize files table
     */
    private void initFilesTable() {
        fileManagerTableModel = new FileManagerTableModel(refreshFilesListHelper);
        fileManagerTable = new FileManagerTable(fileManagerTableModel, downloadMainPanel,
                refreshFilesListHelper);
    }

    private void initStyles() {

    }

    /**
     * Populate table
     */
    public void populateFilesList(List<FileEntity> filesList, Integer filesCnt) {
        // The caller's total is shown only when it exceeds 50 and the list holds at least 50
        // entries; otherwise the list size is used. For example, a count of 120 with 50 entries
        // gives 120, a count of 120 with 10 entries gives 10, and a count of 40 with 40 entries
        // gives 40. filesCnt must not be null, because it is unboxed here.
        fileManagerTableModel.setFilesInFolder(filesCnt > 50 && filesList.size() > 49 ? filesCnt
                : filesList.size());
        fileManagerTableModel.setFileEntities(filesList);
        // Without this refresh the table keeps drawing the previous rows.
        fireTableDataChanged();
    }

    /**
     * Add row in list
     */
    public FileProgress addRow(File file, String folderId) {
        // Returns the progress handle for the newly added row, so the caller can report upload
        // progress on it.
        return fileManagerTable.addRow(file, folderId);
    }

    public void fireTableDataChanged() {
        fileManagerTableModel.fireTableDataChanged();
    }

    public DeleteFileActionListener getDeleteFileActionListener() {
        return new DeleteFileActionListener(fileManagerTable, refreshFilesListHelper);
    }

    public DownloadFilesActionListener getDownloadFileActionListener() {
        // Unlike the other getters, this one goes through getInstance instead of building a new
        // listener.
        return DownloadFilesActionListener.getInstance(fileManagerTable, downloadMainPanel);
    }

    public GetFileLinkMenuItemListener getFileLinkActionListener() {
        return new GetFileLinkMenuItemListener(fileManagerTable);
    }

    public SetUnsetPasswordActionListener getSetFilePasswordActionListener() {
        return new SetUnsetPasswordActionListener(fileManagerTable, refreshFilesListHelper);
    }

    public MoveFileActionListener getMoveFileActionListener() {
        return new MoveFileActionListener(fileManagerTable, refreshFilesListHelper);
    }

    public JTextField getSearchTextField() {
        return textField;
    }

    /**
     * True while the model counts any file as still in progress.
     */
    public boolean isInProgressFilesExists() {
        return fileManagerTableModel.getInProgressFilesCnt() != 0;
    }

    public void selectRow(Integer index) {
        // Selects exactly one row. The index is a view index, an out-of-range value makes JTable
        // throw IllegalArgumentException, and a null index fails on unboxing.
        fileManagerTable.setRowSelectionInterval(index, index);
    }
}
