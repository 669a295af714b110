package org.velnelix.testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.velnelix.entities.FileEntity;
import org.velnelix.entities.FolderEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.panels.FilesListPanel;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.main.panels.MainPanel;
import org.velnelix.progressbar.BusyFiles;
import org.velnelix.usercontext.UserSettings;

/**
 * The main panel as AppFrame builds it, logged in against a new stub, without a window: the
 * folders panel, the files panel and the toolbar buttons it joins, and small helpers to act on
 * them on the event thread and wait for the results.
 */
public class FileManagerScreen {
    public final StubServer stub;
    public MainPanel mainPanel;
    public final JPanel glassPane = new JPanel();

    private FileManagerScreen(String login, String password) throws Exception {
        stub = StubServer.start();
        stub.logIn(login, password);
        UserSettings.createOrLoadSetting();
        BusyFiles.glassPanel = glassPane;
        onEdt(() -> mainPanel = new MainPanel());
        waitFor("the folder tree", () -> folders().getFoldersTree() != null && !BusyFiles.isFilesBusy()
                && "_root".equals(folders().getSelectedFolderId()));
    }

    public static FileManagerScreen open(String login, String password) throws Exception {
        return new FileManagerScreen(login, password);
    }

    public FoldersPanel folders() {
        return mainPanel.getFileManagerMainPanel().getFoldersPanel();
    }

    public FilesListPanel files() {
        return mainPanel.getFileManagerMainPanel().getFilesListPanel();
    }

    public FileManagerTable table() {
        return find(files(), FileManagerTable.class).get(0);
    }

    /** The toolbar or menu button whose caption (tooltip or text) is the message of the key. */
    public AbstractButton button(Container in, String key) {
        for (AbstractButton b : find(in, AbstractButton.class)) {
            String text = I18NMessages.get(key);
            if (text.equals(b.getToolTipText()) || text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + key);
    }

    public AbstractButton button(String key) {
        return button(mainPanel, key);
    }

    /** Selects the folder row of the tree with this name afresh, as a click does, and waits for its files. */
    public void select(String folderName) throws Exception {
        onEdt(() -> {
            JTree tree = folders().getFoldersTree();
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (folderName.equals(String.valueOf(node(tree.getPathForRow(i)).getUserObject()))) {
                    tree.clearSelection();
                    tree.setSelectionRow(i);
                    return;
                }
            }
            throw new AssertionError("no folder " + folderName);
        });
        waitForFiles();
    }

    /** The middle of the folder row with this name, where a click lands. */
    public Point folderRow(String name) throws Exception {
        return call(() -> {
            JTree tree = folders().getFoldersTree();
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (name.equals(String.valueOf(node(tree.getPathForRow(i)).getUserObject()))) {
                    Rectangle r = tree.getRowBounds(i);
                    return new Point((int) r.getCenterX(), (int) r.getCenterY());
                }
            }
            throw new AssertionError("no folder " + name);
        });
    }

    public FolderEntity folder(String name) throws Exception {
        return call(() -> {
            JTree tree = folders().getFoldersTree();
            for (int i = 0; i < tree.getRowCount(); i++) {
                Object o = node(tree.getPathForRow(i)).getUserObject();
                if (o instanceof FolderEntity && name.equals(((FolderEntity) o).getName())) {
                    return (FolderEntity) o;
                }
            }
            return null;
        });
    }

    /** Waits until the busy indicator is off and the events queued so far have run. */
    public void waitForFiles() throws Exception {
        waitFor("the files", () -> !BusyFiles.isFilesBusy());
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
        onEdt(() -> {
            List<FileEntity> rows = table().getFileModel().getFileEntities();
            for (int i = 0; i < rows.size(); i++) {
                if (name.equals(rows.get(i).getName())) {
                    int view = table().convertRowIndexToView(i);
                    table().setRowSelectionInterval(view, view);
                    return;
                }
            }
            throw new AssertionError("no file " + name);
        });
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

    /** Right-clicks the component at the point and returns the popup menu of the type it shows. */
    public static <T extends JPopupMenu> T popup(Component on, Point at, Class<T> type) throws Exception {
        return call(() -> {
            on.dispatchEvent(new MouseEvent(on, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true, MouseEvent.BUTTON3));
            for (Window window : Window.getWindows()) {
                for (T menu : find(window, type)) {
                    if (menu.isShowing()) {
                        return menu;
                    }
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        });
    }

    public static DefaultMutableTreeNode node(TreePath path) {
        return (DefaultMutableTreeNode) path.getLastPathComponent();
    }

    public static <T> List<T> find(Component in, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(in)) {
            found.add(type.cast(in));
        }
        if (in instanceof Container) {
            for (Component child : ((Container) in).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    public interface EdtAction {
        void run() throws Exception;
    }

    public static void onEdt(EdtAction action) throws Exception {
        call(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T call(Callable<T> action) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return action.call();
        }
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
