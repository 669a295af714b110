/*
 * Main application window and its background work. Construction first builds a fixed-size,
 * centered frame around a MainPanel and a glass pane that shows a busy timer. For gold users it
 * then offers to resume downloads saved in a properties file in the settings directory. Finally it
 * starts a clipboard-watching thread and a bandwidth thread; both threads, and the restore
 * workers, rely on contentPane existing already. Closing goes through dispose, which saves
 * download status and exits the JVM only when nothing is transferring or the user confirms.
 */
package org.velnelix.main;

import com.google.common.base.Objects;
import com.google.common.io.Closeables;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.velnelix.bandwidth.BandwidthRegulatorRunnable;
import org.velnelix.download.dialogs.ProcessDownloadsHelper;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.gold.workers.DownloadAfterRestoreFileIdsWorker;
import org.velnelix.download.gold.workers.DownloadAfterRestoreWorker;
import org.velnelix.download.gold.workers.DumpDownloadStatusRunnable;
import org.velnelix.download.util.DfUrlParser;
import org.velnelix.download.util.DownloadRegistry;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.logger.AppLogger;
import org.velnelix.main.panels.MainPanel;
import org.velnelix.progressbar.BusyFiles;
import org.velnelix.services.commons.RestRequestExecutor;
import org.velnelix.services.commons.ServiceAgregator;
import org.velnelix.services.commons.ServiceLocator;
import org.velnelix.ui.UiHelper;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;
import org.velnelix.utils.ClipboardHelper;
import org.velnelix.utils.DfConstants;

@SuppressWarnings("serial")
public class AppFrame extends HideToSystemTray {
	/**
	 * Fixed window size in pixels, also used by initStyles to center the frame on screen.
	 */
	private static final int APP_FRAME_WIDTH = 800;
	private static final int APP_FRAME_HEIGHT = 600;
	/**
	 * Single shared instance, created lazily by display.
	 */
	public static AppFrame appFrame;
	/**
	 * Set only by initWorkerThreads and stays null until then, which is why dispose checks it
	 * before use.
	 */
	private DumpDownloadStatusRunnable dumpDownloadStatusRunnable;
	private MainPanel contentPane;
	/**
	 * Clipboard text last seen by the clipboard thread; only a change against it triggers a new
	 * URL scan, so the same text is prompted for at most once.
	 */
	private String lastCheckedClipboardContent;

	public AppFrame() {
		init();
	}

	/**
	 * The first call creates the frame and later calls re-show the same instance; Wsdf calls this
	 * on the Swing event thread.
	 */
	public static void display() {
		if (appFrame == null) {
			appFrame = new AppFrame();
		}
		appFrame.setVisible(true);
	}

	@Override
	public void dispose() {
		// The dump worker is interrupted and its state written to file before the exit decision,
		// so the save happens even if the user then declines to close.
		if (dumpDownloadStatusRunnable != null) {
			dumpDownloadStatusRunnable.interrupt();
			dumpDownloadStatusRunnable.storeDownloadsToFile();
		}
		verifyAndClose();
	}

	/**
	 * Uploads are checked through the file list panel and downloads through
	 * InProgressDownloadsHolder; with neither active the JVM exits with status 0, otherwise the
	 * user is asked.
	 */
	private void verifyAndClose() {
		boolean inProgressUploadsExists = contentPane.getFileManagerMainPanel().getFilesListPanel().isInProgressFilesExists();
		if (!InProgressDownloadsHolder.inProgressDownloadsExist()
				&& !inProgressUploadsExists) {
			super.dispose();
			System.exit(0);
		} else {
			showDialogAndCloseIfYes();
		}
	}

	private void showDialogAndCloseIfYes() {
		int optionResponse = JOptionPane.showConfirmDialog(
				UserContext.getInstance().getMainFrame(),
				I18NMessages.get("IT_IS_ACTIVE_DOWNLOADS_UPLOADS"),
				I18NMessages.get("SELECT_OPTION"), JOptionPane.YES_NO_OPTION);
		// Only YES closes and exits; any other answer leaves the window open.
		if (optionResponse == JOptionPane.YES_OPTION) {
			super.dispose();
			System.exit(0);
		}
	}

	/**
	 * initStyles must run first because it creates contentPane, which the restore workers and the
	 * clipboard thread dereference.
	 */
	private void init() {
		initStyles();
		if (UserContext.getInstance().isGold()) {
			checkPreviouslyLaunchedDownloads();
		}
		launchCheckClipboardThread();
		launchCheckBandwidthThread();
	}

	private void launchCheckBandwidthThread() {
		new Thread(new BandwidthRegulatorRunnable()).start();
	}

	/**
	 * Fetches the downloadable-URL regex from the service once and installs it into DfUrlParser,
	 * then polls the clipboard every 10 seconds. A RuntimeException during the fetch is printed
	 * and polling still starts with whatever pattern DfUrlParser already holds.
	 */
	private void launchCheckClipboardThread() {
		new Thread() {
			@Override
			public void run() {
				try {
					RestRequestExecutor restRequestExecutor = new RestRequestExecutor();
					String result = restRequestExecutor.executeGetRequest(ServiceLocator.getDownloadFilesRegexpUrl(), ServiceAgregator.getDefaultMap());
					String data = ServiceAgregator.getDataString(result);
					// Wrapping the response in parentheses turns it into one group, e.g. "a|b"
					// becomes "(a|b)".
					DfUrlParser.MATCH_URL_FOR_DOWNLOAD_PATTERN = Pattern.compile("(" + data + ")");
				} catch (RuntimeException e){
					e.printStackTrace();
				}
				// The outer loop resumes polling after an interrupt, so the thread keeps running
				// until System.exit.
				while (true) {
					try {
						while (true) {
							String clipboardContents = ClipboardHelper.getClipboardContents();
							// Text copied from the application's own UI is recorded as checked
							// without a prompt, and `continue` re-reads the clipboard at once,
							// skipping the sleep.
							if (Objects.equal(clipboardContents, ClipboardHelper.getAndFlushCopiedFromUI())) {
								lastCheckedClipboardContent = clipboardContents;
								continue;
							}
							// The content is recorded before scanning, so a declined prompt is not
							// repeated for unchanged text.
							if (UserSettings.getTrackClipboardForLinks() && !Objects.equal(lastCheckedClipboardContent, clipboardContents)) {
								lastCheckedClipboardContent = clipboardContents;
								Set<String> matchedUrlsInClipboard = DfUrlParser.getMatchedUrls(lastCheckedClipboardContent);
								if (!matchedUrlsInClipboard.isEmpty()) {
									int optionResponse = JOptionPane.showConfirmDialog(AppFrame.this, I18NMessages.get("FOUND_URLS_IN_CLIPBOARD_MSG") + buildLinksForDownload(matchedUrlsInClipboard) + " ?", "", JOptionPane.YES_NO_OPTION);
									if (optionResponse == JOptionPane.YES_OPTION) {
										// File IDs are derived from the same clipboard text and
										// handed to the download panel.
										ProcessDownloadsHelper.processFiles(contentPane.getDownloadMainPanel(), DfUrlParser.getFileIds(lastCheckedClipboardContent));
									}
								}							
							}
							sleep(10000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Each URL gets a leading newline, so {u1, u2} becomes "\nu1\nu2" and the list starts on its
	 * own line after the message.
	 */
	private String buildLinksForDownload(Set<String> matchedUrlsInClipboard) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String url : matchedUrlsInClipboard) {
			stringBuilder.append("\n").append(url);
		}
		return stringBuilder.toString();
	}

	/**
	 * Reads inProgressDownloads<postfix>.properties from the settings directory; keys are download
	 * paths and values are "parts|url". A non-empty file leads to a prompt and then the dump
	 * worker; an empty or missing file starts the dump worker directly.
	 */
	private void checkPreviouslyLaunchedDownloads() {
		File dir = getDfManagerSettingsDir();
		String postfix = UserContext.getInstance().isGold() ? "gold" : "";
		String propertyFilePath = dir.getAbsolutePath()
				+ System.getProperty("file.separator") + "inProgressDownloads"
				+ postfix + ".properties";
		File propertiesFile = new File(propertyFilePath);
		FileReader fileReader = null;
		final Properties properties = new Properties();
		if (propertiesFile.exists()) {
			try {
				fileReader = new FileReader(propertiesFile.getAbsolutePath());
				properties.load(fileReader);
				fileReader.close();
				if (!properties.isEmpty()) {
					// The prompt is deferred to the event thread; properties is final so this
					// Runnable can read it.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							int optionResponse = JOptionPane.showConfirmDialog(
									AppFrame.this,
									I18NMessages.get("ADD_PREVIOUS_DOWNLOADS_MSG")
											+ getPreviouslyDownloadedUrls(properties), "",
									JOptionPane.YES_NO_OPTION);
							if (optionResponse == JOptionPane.YES_OPTION) {
								for (String downloadPath : properties.stringPropertyNames()) {
									String value = properties.getProperty(downloadPath);
									// The value is split on a literal '|'; e.g. "101|x" gives
									// parts "101" and URL "x".
									String[] splits = value.split("\\|");
									String loadedPartsStr = splits[0];
									String downloadUrl = splits[1];
									launchDownloadAutomatically(downloadPath,
											loadedPartsStr, downloadUrl);
								}
							}
							// The dump worker starts after the user answers, whichever answer it
							// is.
							initWorkerThreads();
						}
					});
				} else {
					initWorkerThreads();
				}

			} catch (IOException e) {
				AppLogger.getInstance().error(
						"error during loading property file", e);
				Closeables.closeQuietly(fileReader);
			}
		} else {
			initWorkerThreads();
		}
	}

	/**
	 * A key of "-" marks an entry restored by file IDs; any other key is the target path, and each
	 * character of loadedPartsStr flags one part: "101" gives {true, false, true}, and any
	 * character other than '1' stays false.
	 */
	private void launchDownloadAutomatically(String downloadPath,
			String loadedPartsStr, String downloadUrl) {
		if (UserContext.getInstance().isGold()) {
			if ("-".equals(downloadPath)) {
				new DownloadAfterRestoreFileIdsWorker(downloadUrl,
						contentPane.getDownloadMainPanel()).start();
			} else {
				boolean[] loadedPartsArray = new boolean[loadedPartsStr.length()];
				for (int i = 0; i < loadedPartsStr.length(); i++) {
					if (loadedPartsStr.charAt(i) == '1') {
						loadedPartsArray[i] = true;
					}
				}
				new DownloadAfterRestoreWorker(downloadUrl, downloadPath,
						contentPane.getDownloadMainPanel(), loadedPartsArray)
						.start();
			}
		}
	}

	/**
	 * Builds the list shown in the restore prompt. When a value's first field is "-", the second
	 * field is a '?'-separated list of file IDs, each resolved through DownloadRegistry, e.g.
	 * "-|a?b" gives "\npathA\npathB"; otherwise the URL is appended.
	 */
	private String getPreviouslyDownloadedUrls(Properties properties) {
		StringBuffer sb = new StringBuffer();
		for (Object value : properties.values()) {
			sb.append("\n");
			String[] firstValueSplit = value.toString().split("\\|");
			if (firstValueSplit[0].equals("-")) {
				String[] fileIdsSplit = firstValueSplit[1].split("\\?");
				for (int i = 0; i < fileIdsSplit.length; i++) {
					sb.append(DownloadRegistry.getPathByFileId(fileIdsSplit[i]));
					if (i != fileIdsSplit.length - 1) {
						sb.append("\n");
					}
				}
			} else {
				sb.append(firstValueSplit[1]);
			}
		}
		return sb.toString();
	}

	/**
	 * Resolves user.home/dfmanager and creates that single directory level if it is absent.
	 */
	public static File getDfManagerSettingsDir() {
		String userHome = System.getProperty("user.home");
		String dfManagerDirPath = userHome + System.getProperty("file.separator") + "dfmanager";
		File dfManagerSettingsDir = new File(dfManagerDirPath);
		if (!dfManagerSettingsDir.exists()) {
			dfManagerSettingsDir.mkdir();
		}
		return dfManagerSettingsDir;
	}

	/**
	 * Keeps the started worker in a field so dispose can interrupt it and store its state.
	 */
	private void initWorkerThreads() {
		dumpDownloadStatusRunnable = new DumpDownloadStatusRunnable();
		dumpDownloadStatusRunnable.start();
	}

	private void initStyles() {
		// The title carries the build version; the icon is read from the system classpath and
		// skipped if missing.
		setTitle("VelneLix FileManager 1.0 Build " + DfConstants.appVersion);
		URL icon = ClassLoader.getSystemResource("images/favicon.png");
		if (icon != null) {
			Toolkit kit = Toolkit.getDefaultToolkit();
			Image img = kit.createImage(icon);
			setIconImage(img);
		}
		setSize(APP_FRAME_WIDTH, APP_FRAME_HEIGHT);
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		int WIDTH = screenSize.width;
		int HEIGHT = screenSize.height;
		// Centers the frame, e.g. on a 1920x1080 screen the location is (560, 240).
		setLocation(WIDTH / 2 - (APP_FRAME_WIDTH / 2), HEIGHT / 2 - (APP_FRAME_HEIGHT / 2));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setResizable(false);
		// UserContext's main frame serves as the parent of the close-confirmation dialog.
		UserContext.getInstance().setGlassPane((JPanel) getGlassPane());
		UserContext.getInstance().setMainFrame(this);
		contentPane = new MainPanel();
		BusyFiles.glassPanel = (JPanel) getGlassPane();
		// GridBagLayout centers the single timer label in the glass pane that BusyFiles shows
		// while busy.
		BusyFiles.glassPanel.setLayout(new GridBagLayout());
		JLabel label = new JLabel(UiHelper.getImgIcon("images/timer/timer.gif"));
		BusyFiles.glassPanel.add(label);
		setContentPane(contentPane);
	}

}
