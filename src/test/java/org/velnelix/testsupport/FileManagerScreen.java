package org.velnelix.testsupport;

import static org.velnelix.testsupport.SwingLookup.all;
import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.find;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.panels.FilesListPanel;
import org.velnelix.main.panels.MainPanel;
import org.velnelix.progressbar.BusyFiles;
import org.velnelix.ui.CopyPastePopupMenu;
import org.velnelix.usercontext.UserSettings;

/**
 * The main panel as AppFrame builds it, logged in against a new stub, without a window: the
 * folders panel, the files panel and the toolbar buttons it joins, and small helpers to act on
 * them on the event thread and wait for the results.
 */
public class FileManagerScreen {
    public MainPanel mainPanel;
    public final JPanel glassPane = new JPanel();

    public FileManagerScreen(String login, String password) throws Exception {
        StubServer.start().logIn(login, password);
        UserSettings.createOrLoadSetting();
        BusyFiles.glassPanel = glassPane;
        onEdt(() -> mainPanel = new MainPanel());
        await("the folder tree", 30000, () -> call(() -> folders().getFoldersTree() != null && !BusyFiles.isFilesBusy()
                && "_root".equals(folders().getSelectedFolderId())));
    }

    public FoldersPanel folders() {
        return mainPanel.getFileManagerMainPanel().getFoldersPanel();
    }

    public FilesListPanel files() {
        return mainPanel.getFileManagerMainPanel().getFilesListPanel();
    }

    public FileManagerTable table() {
        return all(files(), FileManagerTable.class).get(0);
    }

    /** The toolbar button whose caption (tooltip or text) is the message of the key. */
    public AbstractButton button(String key) {
        return SwingLookup.button(mainPanel, key);
    }

    /** The row of the tree whose node shows this name, or -1. */
    public static int row(JTree tree, String name) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (name.equals(String.valueOf(node(tree.getPathForRow(i)).getUserObject()))) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the folder with this name afresh, as a click does, and waits for its files. */
    public void select(String name) throws Exception {
        onEdt(() -> {
            folders().getFoldersTree().clearSelection();
            folders().getFoldersTree().setSelectionRow(row(folders().getFoldersTree(), name));
        });
        waitForFiles();
    }

    /** The middle of the folder's row, where a click lands. */
    public Point folderRow(String name) throws Exception {
        return call(() -> middle(folders().getFoldersTree().getRowBounds(row(folders().getFoldersTree(), name))));
    }

    public static Point middle(Rectangle r) {
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    /** The folder of the tree with this name, null if none. */
    public FolderEntity folder(String name) throws Exception {
        return call(() -> {
            int row = row(folders().getFoldersTree(), name);
            return row < 0 ? null : (FolderEntity) node(folders().getFoldersTree().getPathForRow(row)).getUserObject();
        });
    }

    /** Waits until the busy indicator is off and the events queued so far have run. */
    public void waitForFiles() throws Exception {
        await("the files", 30000, () -> call(() -> !BusyFiles.isFilesBusy()));
        onEdt(() -> { });
    }

    /** The names of the rows the table shows, read as its renderer reads them. */
    public List<String> rowNames() throws Exception {
        return call(() -> {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < table().getRowCount(); i++) {
                names.add((String) table().getValueAt(i, 0));
            }
            return names;
        });
    }

    public void selectRow(String name) throws Exception {
        int row = rowNames().indexOf(name);
        onEdt(() -> table().setRowSelectionInterval(row, row));
    }

    /** Puts the panel in a shown window, as AppFrame does, for the popup menus. */
    public void show() throws Exception {
        onEdt(() -> {
            JFrame frame = new JFrame();
            frame.setContentPane(mainPanel);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
    }

    /** Clicks the toolbar button and waits for the files. */
    public void click(String key) throws Exception {
        SwingLookup.click(mainPanel, key);
        waitForFiles();
    }

    /** Right-clicks the component at the point, chooses the item of its popup menu, waits for the files. */
    public void clickInPopup(Component on, Point at, String key) throws Exception {
        JPopupMenu menu = popup(on, at, JPopupMenu.class);
        onEdt(() -> {
            menu.setVisible(false);
            SwingLookup.button(menu, key).doClick();
        });
        waitForFiles();
    }

    /** Right-clicks the component at the point and returns the popup menu of the type it shows. */
    public static <T extends JPopupMenu> T popup(Component on, Point at, Class<T> type) throws Exception {
        return call(() -> {
            on.dispatchEvent(new MouseEvent(on, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true, MouseEvent.BUTTON3));
            for (Window window : Window.getWindows()) {
                T menu = find(window, type, Component::isShowing);
                if (menu != null) {
                    return menu;
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        });
    }

    /** An answer for a link pane: keeps the field's text and chooses Copy in the field's popup menu. */
    public static Consumer<JOptionPane> copyLink(AtomicReference<String> shown) {
        return pane -> {
            try {
                JTextField field = all(pane, JTextField.class).get(0);
                shown.set(field.getText());
                CopyPastePopupMenu menu = popup(field, new Point(5, 5), CopyPastePopupMenu.class);
                menu.setVisible(false);
                SwingLookup.button(menu, "COPY").doClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static DefaultMutableTreeNode node(TreePath path) {
        return (DefaultMutableTreeNode) path.getLastPathComponent();
    }
}
