/*
 * Downloads a jar over HTTP into the directory of the running jar, then starts it with java -jar
 * and exits. doInBackground asks DownloadProxyService for the file size, builds a
 * DownloadNewVersionTracker, schedules progress updates and runs doDownload. The download loop
 * adds each chunk to the tracker, while the scheduled task copies the tracker's percentage to the
 * bar on the Swing event thread. done runs on the event thread once the background work ends, and
 * either reports an error or launches the new jar.
 */
package org.velnelix.downloadnewversion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.velnelix.applauncher.AppLauncher;
import org.velnelix.download.services.DownloadProxyService;
import org.velnelix.download.util.DfUrlParser;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.commons.AppClient;
import org.velnelix.ui.table.FileProgressBar;
import org.velnelix.usermessages.UserMsg;

public class DownloadNewVersionWorker extends SwingWorker<Boolean, Void>{
	private String url;
	private DownloadNewVersionTracker progressTracker;
	private final FileProgressBar fileProgressBar;
	/**
	 * Target file, opened in doDownload and closed in that method's finally block.
	 */
	private RandomAccessFile randomAccessFile;
	
	public DownloadNewVersionWorker(final String url, FileProgressBar fileProgressBar) {
		this.url = url;
		this.fileProgressBar = fileProgressBar;
	}
	
	@Override
	protected void done() {
		super.done();
		// get rethrows any exception from doInBackground wrapped in an ExecutionException; that
		// path shows an error and skips the launch.
		try {
			get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
			// a jar that was not saved whole is not started
			UserMsg.showInternalError(I18NMessages.get("ERROR_DURING_DOWNLOADING"));
			return;
		}
		
		// Runs the downloaded file by its bare name, which works because the next line sets the
		// working directory to the folder it was saved into.
		ProcessBuilder pb = new ProcessBuilder("java", "-jar", DfUrlParser.getFileNameFromUrl(url));
		pb.directory(new File(AppLauncher.getCurrentJarPath()));
		try {
			pb.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.exit(0);
	}
	
	@Override
	protected Boolean doInBackground() throws Exception {
		long fileSize = DownloadProxyService.getFileSize(url);
		progressTracker = new DownloadNewVersionTracker(fileSize);

		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
		Runnable progressUpdateTask = new Runnable() {
			
			@Override
			public void run() {
				
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("Should be loaded: " + progressTracker.getProgress());
						fileProgressBar.setValue(progressTracker.getProgress());
					}
				});
			}
		};
		// The first update comes after 200 ms and the rest every 500 ms; each one posts the bar
		// change to the event thread instead of touching Swing from the scheduler thread.
		final ScheduledFuture<?> progressHandle = 
					scheduler.scheduleAtFixedRate(progressUpdateTask, 200, 500, TimeUnit.MILLISECONDS);
		
		try {
		    doDownload(progressHandle);
		} finally {
			// stops the progress updates and their thread however the download ends
			scheduler.shutdown();
		}
		return null;
	}

	private void doDownload(final ScheduledFuture<?> progressHandle) throws IOException {
		InputStream instream = null;
		HttpClient apacheClientInstance = null;
		
		try {
			// opened here, so a file that can't be written fails the download
			randomAccessFile = new RandomAccessFile(AppLauncher.getCurrentJarPath() + System.getProperty("file.separator") + 
														DfUrlParser.getFileNameFromUrl(url), "rw");
			HttpGet getUrl = new HttpGet(url);
		    apacheClientInstance = AppClient.getApacheClientInstance();
	  		HttpResponse response  = apacheClientInstance.execute(getUrl);
	  		instream = response.getEntity().getContent();
			byte[] buffer = new byte[1024];
			
			int numRead;
			while ((numRead = instream.read(buffer)) != -1) {
				System.out.println("Additionaly loaded: " + numRead);
				
				//write into file
				randomAccessFile.seek(progressTracker.getAlreadyLoadedBytes());
				randomAccessFile.write(buffer, 0, numRead);
				
				progressTracker.addLoadedBytes(numRead);
			}
		
			// Posted to the event thread, so it runs after any bar updates already queued, leaves
			// the bar at 100 and stops further updates.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
	                //set loaded finished status
					fileProgressBar.setValue(100);
	                //stop progress updates
	                progressHandle.cancel(true);	                
				}
			});
			
		} catch (SocketException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if(instream != null) {
					instream.close();
				}
				if(randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}	
}
