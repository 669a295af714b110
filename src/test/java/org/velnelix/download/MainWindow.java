/*
 * Static helpers that drive the app's main window the way a user does and read its state back for
 * the download tests. open() must run first: it shows the window and stores the frame, and every
 * other helper reaches the panels, tables and dialogs through that frame. Reads and changes of
 * Swing state go through the SwingLookup helpers call and onEdt, and waits go through await, which
 * gives up after a time limit. Finished downloads are checked by comparing the bytes on disk with
 * the stub's files/<id>.bin, and upload() posts straight to the upload URL with the session token.
 */
package org.velnelix.download;

import static org.velnelix.testsupport.SwingLookup.await;
import static org.velnelix.testsupport.SwingLookup.button;
import static org.velnelix.testsupport.SwingLookup.call;
import static org.velnelix.testsupport.SwingLookup.find;
import static org.velnelix.testsupport.SwingLookup.first;
import static org.velnelix.testsupport.SwingLookup.onEdt;
import static org.velnelix.testsupport.SwingLookup.window;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.velnelix.commons.ui.captcha.CaptchaPanel;
import org.velnelix.download.dialogs.DownloadByUrlDialog;
import org.velnelix.download.notgold.DownloadDialog;
import org.velnelix.download.panels.DownloadMainPanel;
import org.velnelix.entities.FileEntity;
import org.velnelix.entities.UpDownloadEntity;
import org.velnelix.filemanager.filetable.FileManagerTable;
import org.velnelix.filemanager.service.UploadProxyService;
import org.velnelix.main.AppFrame;
import org.velnelix.main.panels.MainPanel;
import org.velnelix.testsupport.StubServer;
import org.velnelix.upload.table.UpDownloadTable;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

/** Drives the main window as a user does; the stub must run and the account be logged in. */
public class MainWindow {
    /**
     * Set by open() and read by every helper after it.
     */
    public static AppFrame frame;

    public static void open() throws Exception {
        onEdt(() -> AppFrame.display());
        // AppFrame.display() runs on the event dispatch thread first, so appFrame is read only
        // after the window has been built.
        frame = AppFrame.appFrame;
    }

    public static MainPanel main() {
        return (MainPanel) frame.getContentPane();
    }

    public static DownloadMainPanel downloads() {
        return main().getDownloadMainPanel();
    }

    public static List<UpDownloadEntity> rows() throws Exception {
        // The table model's list is copied on the event dispatch thread, so callers get a snapshot
        // that later table changes do not alter.
        return call(() -> new ArrayList<UpDownloadEntity>(downloads().getDownloadTablePanel().getTableModel().getFileEntities()));
    }

    /** Waits for a row of the file id that is not among the rows given. */
    public static UpDownloadEntity awaitNewRow(List<UpDownloadEntity> before, String fileId) throws Exception {
        // The lambda only collects and checks; await keeps calling it until a match appears or 15
        // s pass. Rows are compared with the snapshot through contains, so a row counts as new
        // only if it is not in the snapshot.
        List<UpDownloadEntity> found = new ArrayList<UpDownloadEntity>();
        await("a row for " + fileId, 15000, () -> {
            rows().stream().filter(row -> fileId.equals(row.getId()) && !before.contains(row)).forEach(found::add);
            return !found.isEmpty();
        });
        // When several new rows share the id, the first one found is returned.
        return found.get(0);
    }

    public static void awaitStatus(UpDownloadEntity row, String statusKey) throws Exception {
        // The entity is polled directly, not through the table, so the status set by download
        // threads is seen as soon as it changes.
        await(row.getName() + " " + statusKey, 20000, () -> statusKey.equals(row.getStatusName()));
    }

    /** Waits until the row's file holds the stub's bytes of its file id. */
    public static File awaitFile(StubServer stub, UpDownloadEntity row, long millis) throws Exception {
        // The stub keeps each file under its id, whatever name it is downloaded as, so the
        // expected bytes always come from files/<id>.bin.
        byte[] expected = Files.readAllBytes(new File(stub.dataDir(), "files/" + row.getId() + ".bin").toPath());
        // The wait covers a destination that is not set yet and a file that is still growing; it
        // ends only when the bytes match exactly.
        await(row.getName() + " on disk", millis, () -> row.getDestination() != null && new File(row.getDestination()).isFile()
                && Arrays.equals(expected, Files.readAllBytes(new File(row.getDestination()).toPath())));
        return new File(row.getDestination());
    }

    public static FileManagerTable fileTable() {
        return first(main(), FileManagerTable.class);
    }

    /** Shows the file manager and selects the file once the folder's listing has arrived. */
    public static void selectFile(String name) throws Exception {
        // Switching to the file manager can start a new folder listing, so the search below is
        // retried until the name appears.
        onEdt(() -> main().showFileManagerScreen());
        FileManagerTable table = fileTable();
        await("file " + name, 15000, () -> call(() -> {
            List<FileEntity> files = table.getFileModel().getFileEntities();
            for (int i = 0; i < files.size(); i++) {
                // Null entries in the file list are skipped.
                if (files.get(i) != null && name.equals(files.get(i).getName())) {
                    // Model and view indices can differ when the table is sorted, so the model
                    // index is converted before selecting.
                    table.setRowSelectionInterval(table.convertRowIndexToView(i), table.convertRowIndexToView(i));
                    return true;
                }
            }
            return false;
        }));
    }

    /** Right-clicks the table's selected row and returns the menu the program shows. */
    public static JPopupMenu popupOnSelectedRow(JTable table) throws Exception {
        return call(() -> {
            // The press lands 5 pixels inside the selected row's first cell.
            Rectangle cell = table.getCellRect(table.getSelectedRow(), 0, true);
            // A right-button press with the popup-trigger flag set, the event that makes the table
            // show its context menu.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
            for (Window window : Window.getWindows()) {
                // The menu can sit in any window, so every window is searched for a visible popup
                // whose invoker is this table.
                JPopupMenu menu = find(window, JPopupMenu.class, m -> m.isVisible() && m.getInvoker() == table);
                if (menu != null) {
                    return menu;
                }
            }
            throw new AssertionError("no popup menu");
        });
    }

    public static UpDownloadTable downloadTable() {
        return first(downloads(), UpDownloadTable.class);
    }

    /** Shows the downloads and selects the row. */
    public static void selectRow(UpDownloadEntity row) throws Exception {
        onEdt(() -> {
            main().showDownloadScreen();
            // The row has to be in the model: its model index is found through indexOf and then
            // converted to the view's order.
            int index = downloadTable().convertRowIndexToView(downloads().getDownloadTablePanel().getTableModel().getFileEntities().indexOf(row));
            downloadTable().setRowSelectionInterval(index, index);
        });
    }

    /**
     * Opens the dialog on the event dispatch thread; byUrl itself is for callers that are already
     * on that thread.
     */
    public static void downloadByUrl(String text) throws Exception {
        onEdt(() -> byUrl(text));
    }

    /** Types the text into the download-by-URL dialog and presses its Start button. */
    public static void byUrl(String text) {
        // The dialog is built but its first text component is filled directly, without waiting for
        // the dialog to be shown.
        DownloadByUrlDialog dialog = new DownloadByUrlDialog(downloads());
        first(dialog, JTextComponent.class).setText(text);
        button(dialog, "START_DOWNLOAD").doClick(0);
    }

    public static DownloadDialog awaitDownloadDialog() throws Exception {
        return window(DownloadDialog.class, 20000);
    }

    /** Waits for the captcha after the countdown and answers it; returns the challenge. */
    public static String answerCaptcha(DownloadDialog dialog, StubServer stub, boolean right) throws Exception {
        // Polls for the captcha panel inside the dialog until it is showing, with a limit of 20 s.
        CaptchaPanel captcha = first(dialog, CaptchaPanel.class);
        await("the captcha", 20000, () -> call(() -> captcha.isShowing()));
        String challenge = captcha.getChallenge();
        // The right answer comes from the stub for this challenge; "wrong" is used to test a
        // rejected captcha.
        String text = right ? stub.captchaText(challenge) : "wrong";
        onEdt(() -> first(captcha, JTextField.class).setText(text));
        // The click is queued with invokeLater, not onEdt, so this method returns without waiting
        // for whatever the click starts.
        SwingUtilities.invokeLater(() -> button(captcha, "DOWNLOAD_CAPTION").doClick(0));
        return challenge;
    }

    public static void downloadFree(StubServer stub) throws Exception {
        answerCaptcha(awaitDownloadDialog(), stub, true);
    }

    /** Uploads to the account's root folder as the upload form does; returns the file id. */
    public static String upload(String name, byte[] bytes) throws Exception {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(UploadProxyService.getUploadDetails().getUploadUrl());
            post.setEntity(MultipartEntityBuilder.create().addBinaryBody("files", bytes, ContentType.DEFAULT_BINARY, name)
                    .addTextBody("autologin", UserContext.getInstance().getToken()).addTextBody("fm", "_root").build());
            // The response body is reduced to the digits of its "file_id" field. If the pattern
            // does not match, replaceAll returns the body unchanged.
            return EntityUtils.toString(client.execute(post).getEntity()).replaceAll(".*\"file_id\":\"(\\d+)\".*", "$1");
        }
    }

    public static File downloadDir() {
        return new File(UserSettings.getDownloadDir());
    }
}
