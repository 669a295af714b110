package org.velnelix.filemanager.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.onEdt;

import com.googlecode.vfsjfilechooser2.VFSJFileChooser;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.FileEntity;
import org.velnelix.entities.FolderEntity;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.filetable.FileManagerTableModel;
import org.velnelix.filemanager.folder.panel.FoldersPanel;
import org.velnelix.filemanager.upload.UploadFailedFilesHolder;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.main.buttons.midmenu.StartStopUploadButton;
import org.velnelix.main.panels.MainPanel;
import org.velnelix.progressbar.BusyFiles;
import org.velnelix.services.commons.FileProxyService;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.testsupport.StubServer;
import org.velnelix.testsupport.SwingLookup;
import org.velnelix.upload.panels.UpDownloadTablePanel;
import org.velnelix.upload.table.UpDownloadTable;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.usercontext.executors.CommonPausedThreadExecutor;

/**
 * The upload jobs in the main window as the program builds it, logged in against the stub: the
 * toolbar buttons are clicked and the file chooser is answered as a user answers it.
 */
public class UploadFilesListenerTest {
    private static final long WAIT = 60000;
    private static final String DOCUMENTS = "101", EMPTY = "103", UNSORTED = "_root";
    private static StubServer stub;
    private static JFrame frame;
    private static MainPanel mainPanel;
    private static File dir;
    /** Big enough to be seen while it goes and to be paused or removed on its way. */
    private static File big;

    @BeforeClass
    public static void openMainWindow() throws Exception {
        stub = StubServer.start();
        UserSettings.createOrLoadSetting();
        // The program reaches the stub through a slow line (an HTTP proxy, as set in Settings),
        // so an upload of a few MB is still on its way when it is stopped or removed.
        UserSettings.setProxyHost("127.0.0.1");
        UserSettings.setProxyPort(String.valueOf(slowLine(0)));
        stub.logIn("gold_user", "gold_pass");
        // One upload at a time, as set in Settings, so a second file waits for the first.
        UserSettings.setMaxSameTimeUploadedFiles("1");
        dir = Files.createTempDirectory("to-upload").toFile();
        big = file("big.bin", 8_000_000);
        OptionPanes.answer();
        // The main window as AppFrame sets it up (AppFrame itself also starts the clipboard
        // watcher, which these jobs do not need).
        frame = call(() -> {
            JFrame f = new JFrame();
            UserContext.getInstance().setGlassPane((JPanel) f.getGlassPane());
            UserContext.getInstance().setMainFrame(f);
            mainPanel = new MainPanel();
            BusyFiles.glassPanel = (JPanel) f.getGlassPane();
            f.setContentPane(mainPanel);
            f.setSize(800, 600);
            f.setVisible(true);
            return f;
        });
        await("the folders tree", WAIT, () -> folders().getFoldersTree() != null);
    }

    @AfterClass
    public static void close() throws Exception {
        onEdt(() -> frame.setVisible(false));
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
        stub.stop();
    }

    @Test
    public void uploadGoesToTheSelectedFolderWithProgressAndShowsInItsListing() throws Exception {
        File letter = file("letter.txt", 5_000_000);
        selectFolder(DOCUMENTS);
        onEdt(() -> mainPanel.showFileManagerScreen());
        choose(button("UPLOAD"), letter, big);
        assertEquals(dir.getAbsolutePath(), UserSettings.getLastUploadDir());
        onEdt(() -> {
            assertNotNull(record("letter.txt"));
            assertNotNull(tableRow("big.bin", false));
        });
        await("progress, speed and time of big.bin", WAIT, () -> onEdtQuietly(() -> {
            UpDownloadEntity e = record("big.bin");
            return "IN_PROGRESS".equals(e.getStatusName()) && e.getProgressBar().getValue() > 0
                    && e.getSpeed() != null && e.getTime() != null;
        }));
        awaitStatus("letter.txt", "SUCCESS_CAPTION");
        awaitStatus("big.bin", "SUCCESS_CAPTION");
        await("big.bin listed with its size", WAIT, () -> onEdtQuietly(() -> {
            FileEntity row = tableRow("big.bin", true);
            return row != null && row.getSize() == big.length();
        }));
        assertStored(DOCUMENTS, letter);
        assertStored(DOCUMENTS, big);

        // The uploads toolbar's Upload opens the chooser in the folder of the last upload.
        onEdt(() -> mainPanel.showUpDownloadScreen());
        assertEquals(dir.getAbsoluteFile(), choose(button("UPLOAD")).getAbsoluteFile());
    }

    @Test
    public void stopPausesTheRunningUploadAndHoldsTheWaitingOneUntilStart() throws Exception {
        File note = file("note.txt", 3_000_000);
        selectFolder(UNSORTED);
        onEdt(() -> mainPanel.showUpDownloadScreen());
        choose(button("UPLOAD"), big, note);
        awaitProgress("big.bin");
        AbstractButton startStop = button(null);
        onEdt(() -> startStop.doClick());
        awaitStatus("big.bin", "PAUSE_CAPTION");
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            assertEquals("IN_PROGRESS", call(() -> record("note.txt").getStatusName()));
            Thread.sleep(100);
        }
        assertNull(stored(UNSORTED, "note.txt"));

        onEdt(() -> startStop.doClick());
        awaitStatus("note.txt", "SUCCESS_CAPTION");
        awaitStatus("big.bin", "SUCCESS_CAPTION");
        assertStored(UNSORTED, big);
        assertStored(UNSORTED, note);
    }

    @Test
    public void uploadFailedWhileTheServerWasDownIsSentAgainByStopStart() throws Exception {
        File retry = file("retry.txt", 2_000_000);
        selectFolder(UNSORTED);
        onEdt(() -> mainPanel.showUpDownloadScreen());
        stub.stop();
        choose(button("UPLOAD"), retry);
        awaitStatus("retry.txt", "FAIL_CAPTION");
        stub.restart();
        AbstractButton startStop = button(null);
        onEdt(() -> startStop.doClick());
        onEdt(() -> startStop.doClick());
        awaitStatus("retry.txt", "SUCCESS_CAPTION");
        assertStored(UNSORTED, retry);
    }

    @Test
    public void emptyFileOnALaggingLineShowsItsSpeedWhileItGoesAndIsStored() throws Exception {
        File empty = file("empty.txt", 0);
        selectFolder(UNSORTED);
        onEdt(() -> mainPanel.showUpDownloadScreen());
        Integer slow = UserSettings.getProxyPort();
        // each request now waits a second on its way, so the progress task runs while the post goes
        UserSettings.setProxyPort(String.valueOf(slowLine(1000)));
        try {
            choose(button("UPLOAD"), empty);
            awaitStatus("empty.txt", "SUCCESS_CAPTION");
        } finally {
            UserSettings.setProxyPort(String.valueOf(slow));
        }
        assertEquals(Long.valueOf(0), call(() -> record("empty.txt").getSpeed()));
        assertStored(UNSORTED, empty);
    }

    @Test
    public void removingRecordsStopsARunningUploadAndEmptiesTheTable() throws Exception {
        // large enough that it cannot all wait in the socket buffers by the time it is removed
        File huge = file("huge.bin", 24_000_000);
        selectFolder(EMPTY);
        onEdt(() -> mainPanel.showUpDownloadScreen());
        choose(button("UPLOAD"), huge);
        awaitProgress("huge.bin");
        selectFolder(DOCUMENTS);
        await("the listing of Documents", WAIT, () -> onEdtQuietly(() -> tableRow("notes.txt", true) != null));
        // The table's popup on the running upload's row.
        UpDownloadTable table = uploadTable();
        onEdt(() -> {
            Rectangle cell = table.getCellRect(table.convertRowIndexToView(0), 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        JMenuItem deleteRecord = call(() -> find(JMenuItem.class, I18NMessages.get("DELETE_RECORD")));
        onEdt(() -> deleteRecord.doClick());
        assertNull(call(() -> record("huge.bin")));
        assertRunningUploadEnded("huge.bin", EMPTY, "notes.txt");

        File a = file("a.txt", 1000), b = file("b.txt", 2000);
        choose(button("UPLOAD"), a, b);
        awaitStatus("a.txt", "SUCCESS_CAPTION");
        awaitStatus("b.txt", "SUCCESS_CAPTION");
        int records = call(() -> panel().getUploadTableModel().getRowCount());
        AbstractButton deleteAll = button("DELETE_ALL_FILES");
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            String selected = (String) table.getValueAt(0, 0);
            button("DELETE_FILE").doClick();
            assertEquals(records - 1, panel().getUploadTableModel().getRowCount());
            assertNull(record(selected));
            deleteAll.doClick();
            assertEquals(0, panel().getUploadTableModel().getRowCount());
            assertFalse(deleteAll.isEnabled());
        });
    }

    @Test
    public void deletingAFileStillUploadingInTheFileTableStopsIt() throws Exception {
        // large enough that it cannot all wait in the socket buffers by the time it is removed
        File huge = file("huge.bin", 24_000_000);
        selectFolder(EMPTY);
        onEdt(() -> mainPanel.showFileManagerScreen());
        choose(button("UPLOAD"), huge);
        awaitProgress("huge.bin");
        OptionPanes.answer(JOptionPane.YES_OPTION);
        onEdt(() -> {
            FileManagerTable table = find(FileManagerTable.class, null);
            int row = table.convertRowIndexToView(table.getFileModel().getFileEntities().indexOf(tableRow("huge.bin", false)));
            table.setRowSelectionInterval(row, row);
            button("DELETE_FILE").doClick();
        });
        OptionPanes.awaitMessage("huge.bin", WAIT);
        assertNull(call(() -> record("huge.bin")));
        assertRunningUploadEnded("huge.bin", EMPTY, "readme.txt");
    }

    /**
     * The post ends, the file table still shows the folder selected now (one of its files named),
     * the upload's folder has no row for it, and nothing is stored or queued.
     */
    private static void assertRunningUploadEnded(String name, String folderId, String shownFile) throws Exception {
        CommonPausedThreadExecutor executor = UserContext.getInstance().getUploadThreadExecutor();
        await("the upload's end", WAIT, () -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        onEdt(() -> {
            FileManagerTableModel model = SwingLookup.find(mainPanel, FileManagerTable.class).getFileModel();
            assertEquals(model.getFileEntities().size(), model.getRowCount());
            assertNotNull(tableRow(shownFile, true));
        });
        selectFolder(folderId);
        await("no row for the removed upload", WAIT, () -> onEdtQuietly(() -> tableRow(name, true) == null && tableRow(name, false) == null));
        assertTrue(UploadFailedFilesHolder.isEmpty());
        assertNull(stored(folderId, name));
    }

    // ------------------------------------------------------------------ the user's side

    private static File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Clicks the button, waits for the chooser, picks the files (none: Cancel); returns the folder it opened in. */
    private static File choose(AbstractButton button, File... files) throws Exception {
        SwingUtilities.invokeLater(button::doClick);
        AtomicReference<VFSJFileChooser> chooser = new AtomicReference<VFSJFileChooser>();
        await("the file chooser", WAIT, () -> onEdtQuietly(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && chooser.get() == null) {
                    chooser.set(SwingLookup.find(w, VFSJFileChooser.class));
                }
            }
            return chooser.get() != null;
        }));
        File opened = call(() -> {
            if (files.length == 0) {
                chooser.get().cancelSelection();
            } else {
                chooser.get().setSelectedFiles(files);
                chooser.get().approveSelection();
            }
            return chooser.get().getCurrentDirectory();
        });
        onEdt(() -> { }); // the listener goes on once the chooser has closed
        return opened;
    }

    private static void selectFolder(String id) throws Exception {
        onEdt(() -> {
            JTree tree = folders().getFoldersTree();
            for (int row = 0; row < tree.getRowCount(); row++) {
                Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
                if (node instanceof FolderEntity && id.equals(((FolderEntity) node).getId())) {
                    tree.setSelectionRow(row);
                }
            }
        });
        await("folder " + id + " selected", WAIT, () -> onEdtQuietly(() -> id.equals(folders().getSelectedFolderId())));
    }

    /** The toolbar button showing now with that caption; null: the upload Start/Stop button. */
    private static AbstractButton button(String key) {
        return key == null ? find(StartStopUploadButton.class, null) : find(AbstractButton.class, I18NMessages.get(key));
    }

    // ------------------------------------------------------------------ what the program shows

    private static FoldersPanel folders() {
        return mainPanel.getFileManagerMainPanel().getFoldersPanel();
    }

    private static UpDownloadTablePanel panel() {
        return SwingLookup.find(mainPanel, UpDownloadTablePanel.class);
    }

    private static UpDownloadTable uploadTable() {
        return SwingLookup.find(panel(), UpDownloadTable.class, table -> table.getModel() == panel().getUploadTableModel());
    }

    /** The newest record of that name in the uploads table. */
    private static UpDownloadEntity record(String name) {
        for (UpDownloadEntity e : panel().getUploadTableModel().getFileEntities()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** A row of the file table by name: a file listed by the server, or one still uploading. */
    private static FileEntity tableRow(String name, boolean listed) {
        FileManagerTableModel model = SwingLookup.find(mainPanel, FileManagerTable.class).getFileModel();
        for (FileEntity e : new ArrayList<FileEntity>(model.getFileEntities())) {
            if (e != null && name.equals(e.getName()) && listed == (e.getId() != null)) {
                return e;
            }
        }
        return null;
    }

    private static void awaitStatus(String name, String status) throws Exception {
        await(name + " " + status, WAIT, () -> onEdtQuietly(() -> status.equals(record(name).getStatusName())));
    }

    private static void awaitProgress(String name) throws Exception {
        await(name + " on its way", WAIT, () -> onEdtQuietly(() -> record(name) != null && record(name).getProgressBar().getValue() > 0));
    }

    /** The bytes the stub keeps for the file of that name in the folder, or null. */
    private static byte[] stored(String folderId, String name) throws Exception {
        for (FileEntity e : FileProxyService.getInstance().getFilesList(folderId)) {
            if (e.getName().equals(name)) {
                return Files.readAllBytes(new File(stub.dataDir(), "files/" + e.getId() + ".bin").toPath());
            }
        }
        return null;
    }

    /** Done shows at 100 % sent, a moment before the stub has stored the file. */
    private static void assertStored(String folderId, File f) throws Exception {
        await(f.getName() + " stored", WAIT, () -> {
            try {
                return stored(folderId, f.getName()) != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), stored(folderId, f.getName()));
    }

    // ------------------------------------------------------------------ the line to the stub

    /**
     * A relay to the stub's port that carries what the program sends at 4 MB a second, each
     * connection once it has waited the given lag.
     */
    private static int slowLine(long lagMillis) throws Exception {
        ServerSocket line = new ServerSocket();
        // a small window, so the program's bytes wait in its own send buffer, not in this relay
        line.setReceiveBufferSize(64 * 1024);
        line.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket program = line.accept();
                    Thread.sleep(lagMillis);
                    try {
                        Socket server = new Socket("127.0.0.1", Integer.parseInt(stub.url().replaceAll(".*:(\\d+)/$", "$1")));
                        pump(program, server, 4000);
                        pump(server, program, 0);
                    } catch (IOException e) {
                        program.close(); // the stub is down: the line drops
                    }
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        });
        accept.setDaemon(true);
        accept.start();
        return line.getLocalPort();
    }

    /** Copies one way until either side closes, then closes both. */
    private static void pump(Socket from, Socket to, int bytesPerMilli) {
        Thread pump = new Thread(() -> {
            byte[] buffer = new byte[16384];
            long start = System.currentTimeMillis(), sent = 0;
            try {
                for (int n; (n = from.getInputStream().read(buffer)) > 0; ) {
                    to.getOutputStream().write(buffer, 0, n);
                    sent += n;
                    long ahead = bytesPerMilli == 0 ? 0 : sent / bytesPerMilli - (System.currentTimeMillis() - start);
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
            } catch (Exception e) {
                // either side closed
            }
            for (Socket s : new Socket[] {from, to}) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    // ------------------------------------------------------------------ Swing plumbing

    /** In the windows showing; a component with a text must be showing itself. */
    private static <T extends Component> T find(Class<T> type, String text) {
        for (Window w : Window.getWindows()) {
            T found = w.isShowing() ? SwingLookup.find(w, type, c -> text == null || c.isShowing()
                    && text.equals(c instanceof JMenuItem ? ((JMenuItem) c).getText() : ((JComponent) c).getToolTipText())) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean onEdtQuietly(Callable<Boolean> call) {
        try {
            return call(call);
        } catch (Exception e) {
            return false;
        }
    }
}
