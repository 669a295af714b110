/*
 * Fills the download dialog with two cards: a countdown of delay seconds above an ad page, then a
 * captcha card with a download button. The constructor builds both cards and starts the timer. One
 * scheduler thread refreshes the countdown label every second. After delay seconds it resizes the
 * dialog and switches to the captcha card on the event thread. Captcha submits and the download
 * button both go to one DownloadCaptchaListener, which holds the token, progress entry and dialog.
 */
package org.velnelix.download.notgold;

import java.awt.CardLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import net.miginfocom.swing.MigLayout;

import org.velnelix.commons.ui.captcha.CaptchaPanel;
import org.velnelix.download.notgold.listeners.DownloadCaptchaListener;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.entities.AdResponseEntity;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.AdProxyService;

public class DownloadDialogPanel extends JPanel {
	private JLabel downloadStartIn;
	private JLabel currentBeforeDownloadingTime;
	private JLabel secondsCapture;
	private Long delay;
	/**
	 * A single thread runs both the per-second countdown and the one-shot switch to the captcha
	 * card, so the two tasks never overlap.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Start time in whole seconds since the epoch. It is set before either task is scheduled and
	 * read by every countdown tick.
	 */
	private Long startTime;

	private JDialog downloadDialog;
	private String downloadToken;
	private CaptchaPanel captchaPanel;
	private DownloadCaptchaListener downloadCaptchaListener;
	private DownloadFileProgress downloadFileProgress;

	public DownloadDialogPanel(Long delay, String downloadToken, DownloadFileProgress downloadFileProgress, JDialog downloadDialog) {
		// Cards are named "timerPanel" and "captchaPanel"; the first card added is shown first, so
		// the countdown appears before the captcha.
		super(new CardLayout());
		this.delay = delay;
		this.downloadToken = downloadToken;
		this.downloadDialog = downloadDialog;
		this.downloadFileProgress = downloadFileProgress;
		init();
	}

	private void init() {
		downloadStartIn = new JLabel(I18NMessages.get("DOWNLOAD_STARTS_IN"));
		downloadStartIn.setFont(downloadStartIn.getFont().deriveFont(Font.PLAIN, 17f));
		// Shows the full delay until the first tick, which runs as soon as it is scheduled.
		currentBeforeDownloadingTime = new JLabel(delay.toString());
		currentBeforeDownloadingTime.setFont(new Font(Font.DIALOG, Font.BOLD, 17));
		secondsCapture = new JLabel(I18NMessages.get("SEC_CAPTURE"));
		secondsCapture.setFont(secondsCapture.getFont().deriveFont(Font.PLAIN, 17f));

		JPanel timerPanel = new JPanel(new MigLayout("insets 0"));
		timerPanel.add(downloadStartIn);
		timerPanel.add(currentBeforeDownloadingTime);
		timerPanel.add(secondsCapture);
		timerPanel.add(getEditorPane(), "newline, span 3");

		JPanel card1Panel = new JPanel(new MigLayout("insets 0"));
		card1Panel.add(timerPanel, "align center, push");

		// The forwarding listener reads downloadCaptchaListener only when an event fires, so it
		// can be assigned on the next statement.
		captchaPanel = new CaptchaPanel(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				downloadCaptchaListener.actionPerformed(e);
			}
		});

		downloadCaptchaListener = new DownloadCaptchaListener(downloadToken, captchaPanel, downloadFileProgress, downloadDialog);

		JButton downloadButton = new JButton(I18NMessages.get("DOWNLOAD_CAPTION"));
		downloadButton.addActionListener(downloadCaptchaListener);

		captchaPanel.add(downloadButton, "newline, align center, span 2, gaptop 5px");

		add(card1Panel, "timerPanel");
		add(captchaPanel, "captchaPanel");

		doTimerStart();
	}

	private JEditorPane getEditorPane() {
		JEditorPane ep = null;
		// A new ad is requested every time a panel is built.
		final AdResponseEntity ad = AdProxyService.getSmallContent();
		try {
			ep = new JEditorPane(ad.getAdUrl());
			ep.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// Only clicks open the link in the system browser; hover enter and exit events
					// are ignored.
					if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
						try {
							URI url = e.getURL().toURI();
							Desktop.getDesktop().browse(url);
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
			HTMLEditorKit kit = (HTMLEditorKit) ep.getEditorKit();
		} catch (IOException e) {
			e.printStackTrace();
			// ad page could not be loaded, show an empty pane instead
			ep = new JEditorPane();
		}
		// Hyperlink events in a JEditorPane fire only while it is not editable.
		ep.setEditable(false);

		return (ep);
	}

	private void doTimerStart() {
		final Runnable timeChanger = new Runnable() {
			public void run() {
				// Seconds left = delay minus seconds elapsed, e.g. delay 30, start 1000, now 1012
				// gives 30 - 12 = 18. A late tick would go negative and is clamped to 0.
				Long timeBeforeDownload = delay - (new Date().getTime() / 1000 - startTime);  //in sec
				if(timeBeforeDownload < 0){
					timeBeforeDownload = 0L;
				}
				currentBeforeDownloadingTime.setText(timeBeforeDownload.toString());
			}
		};

		// Set before scheduling because the first tick runs with zero initial delay.
		startTime = (new Date().getTime()) / 1000;

		final ScheduledFuture<?> countdownHandle = scheduler.scheduleAtFixedRate(timeChanger, 0, 1, TimeUnit.SECONDS);
		// The same single-thread scheduler fires once after delay seconds, stops the countdown,
		// switches to the captcha card and shuts itself down, so its thread ends then, also for a
		// dialog closed earlier.
		scheduler.schedule(new Runnable() {
			public void run() {
				// Stops further countdown ticks before the card is switched.
				countdownHandle.cancel(true);
				showCaptcha();
				scheduler.shutdown();
			}
		}, this.delay, TimeUnit.SECONDS);
	}

	private void showCaptcha(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Shrinks the dialog to fit the captcha card: width 320 - 2 = 318, height 165.
				downloadDialog.setSize(DownloadDialog.WIDTH - 2, 165);
				// The cast holds because the constructor passed a CardLayout to super.
				CardLayout cl = (CardLayout)(DownloadDialogPanel.this.getLayout());
				cl.show(DownloadDialogPanel.this, "captchaPanel");
			}
		});
	}
}
