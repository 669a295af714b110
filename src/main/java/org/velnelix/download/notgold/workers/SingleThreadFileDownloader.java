package org.velnelix.download.notgold.workers;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.client.impl.ClientRequestImpl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.velnelix.bandwidth.BandwidthParams;
import org.velnelix.download.gold.DownloadStatusEntity;
import org.velnelix.download.gold.entities.InProgressDownloadsHolder;
import org.velnelix.download.notgold.DownloadStatusNotGoldEntity;
import org.velnelix.download.processing.DownloadFileProgress;
import org.velnelix.download.services.DownloadProxyService;
import org.velnelix.download.util.DownloadFailedFilesHolder;
import org.velnelix.download.util.DownloadRegistry;
import org.velnelix.exceptions.ThreadPauseException;
import org.velnelix.services.commons.AppClient;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

/**
 * Downloads one file over HTTP into the file at the registry path, or at the given path when
 * resuming. Each chunk is written at alreadyLoadedBytes, so a nonzero start offset resumes a
 * partial file.
 */
public class SingleThreadFileDownloader implements Runnable {

	private DownloadFileProgress downloadFileProgress;
	private String fileUrl;
	private String fileName;

	private DownloadStatusEntity downloadStatusEntity;

	private volatile boolean pause;

	/**
	 * Offset in the target file where the next chunk goes. When nonzero at start, it is also the
	 * first byte asked for in the Range header.
	 */
	private Long alreadyLoadedBytes = 0L;

	private RandomAccessFile randomAccessFile;

	private String filePathForSavingByUrl;

	public SingleThreadFileDownloader(String fileUrl,
			DownloadStatusEntity downloadStatusEntity) {
		super();
		this.fileUrl = fileUrl;
		this.downloadStatusEntity = downloadStatusEntity;

		try {
			filePathForSavingByUrl = DownloadRegistry
					.getFilePathForSavingByUrl(fileUrl);
			randomAccessFile = new RandomAccessFile(filePathForSavingByUrl, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The file name is the last URL path segment, URL-decoded. For example ".../my%20file.zip"
		// gives "my file.zip".
		String[] fileParts = fileUrl.split("/");
		try {
			fileName = URLDecoder.decode(
					fileParts[fileParts.length - 1], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public SingleThreadFileDownloader(String downloadUrl,
			DownloadStatusEntity downloadStatusEntity,
			long alreadyDownloadedBytes, String filePathForSaving) {
		// Runs the two-argument setup first, then replaces the saved path and the resume offset
		// with the given values. The file the setup opened at the registry path is closed, so that
		// run() opens the given path.
		this(downloadUrl, downloadStatusEntity);

		this.filePathForSavingByUrl = filePathForSaving;
		this.alreadyLoadedBytes = alreadyDownloadedBytes;
		try {
			if (randomAccessFile != null)
				randomAccessFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		randomAccessFile = null;
	}

	public SingleThreadFileDownloader(String fileUrl,
			DownloadStatusEntity downloadStatusEntity,
			DownloadFileProgress downloadFileProgress) {
		super();
		this.fileUrl = fileUrl;
		this.downloadStatusEntity = downloadStatusEntity;

		try {
			filePathForSavingByUrl = DownloadRegistry
					.getFilePathForSavingByUrl(fileUrl);
			randomAccessFile = new RandomAccessFile(filePathForSavingByUrl, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String[] fileParts = fileUrl.split("/");
		try {
			fileName = URLDecoder.decode(
					fileParts[fileParts.length - 1], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.downloadFileProgress = downloadFileProgress;
	}

	public String getFilePathForSavingByUrl() {
		return filePathForSavingByUrl;
	}

	public void run() {
		// Registers a snapshot of this download's progress. It is removed when this run ends,
		// however it ends; a resumed or retried run registers a new one.
		DownloadStatusNotGoldEntity downloadStatusForDumpEntity = new DownloadStatusNotGoldEntity(
				fileUrl, filePathForSavingByUrl, alreadyLoadedBytes);
		InProgressDownloadsHolder
				.addNotGoldEntity(downloadStatusForDumpEntity);
		// Reports the start, so a resumed or retried run shows as in progress again.
		downloadStatusEntity.startDownload();

		InputStream instream = null;
		Client clientInstance = null;
		ClientResponse clientResponse = null;
		try {
			ClientRequestImpl clientRequest = new ClientRequestImpl(
					new URI(fileUrl), "GET");
			
			// Resume: request only the bytes from the offset onward. With offset 1000 and size
			// 5000 the header is "bytes=1000-5000". The status counter is reset and then seeded
			// with the offset, so progress includes bytes already on disk.
			if (alreadyLoadedBytes != 0) {
				long fileSize = DownloadProxyService.getFileSize(fileUrl);
				String acceptRangeParameter = "bytes=" + alreadyLoadedBytes + "-"
						+ fileSize + "";
				clientRequest.getHeaders().add("Accept-Ranges", "bytes");
				clientRequest.getHeaders().add("Range", acceptRangeParameter);
				downloadStatusEntity.clearNumberOfLoadedBytes();
				downloadStatusEntity.incrementNumberOfLoadedBytes(alreadyLoadedBytes);
			}

			clientInstance = AppClient.getClientInstance();
			clientResponse = clientInstance.resource(fileUrl).getHeadHandler()
					.handle(clientRequest);

			instream = clientResponse.getEntityInputStream();

			// An error status ends this attempt: the status is marked failed, this runnable goes to
			// the failed-files holder, and the finally block drops the snapshot. A 416 only answers
			// a resume of a file already whole, so its empty body finishes the download.
			int statusCode = clientResponse.getStatus();
			if (statusCode >= 400 && statusCode != 416) {
				downloadStatusEntity.doDownloadFail();
				DownloadFailedFilesHolder.add(this);
				return;
			}

			System.out.println("Instream is null1::: " + (instream == null));
			// initialize progress
			if (downloadFileProgress != null) {
				String contentLength = clientResponse.getHeaders().getFirst(
						"Content-Length");
				if (contentLength == null) {
					System.out.println("!!! Client response status toString: "
							+ clientResponse.getClientResponseStatus()
									.toString());
					System.out.println("!!! Client response code: "
							+ clientResponse.getClientResponseStatus()
									.getStatusCode());
					// the headers only: the body is the file still to be read
					System.out.println("!!! Client response: "
							+ clientResponse.getHeaders());
				}
				// The progress total is the bytes already on disk plus the response Content-Length,
				// which for a ranged request is only the remaining bytes. A chunked reply has no
				// Content-Length; then the total is the file size a HEAD request gives.
				downloadFileProgress.setFileSize(contentLength == null ? DownloadProxyService.getFileSize(fileUrl)
						: alreadyLoadedBytes + Long.valueOf(contentLength));
			}

			// buffer for read data from the stream
			byte[] buffer = new byte[1024];
			int n = 0, loadedBytesDuringCicle = 0;
			// If no entity stream came back, the same request is sent once more after one second.
			if (instream == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				clientResponse = clientInstance.resource(fileUrl)
						.getHeadHandler().handle(clientRequest);

				instream = clientResponse.getEntityInputStream();
			}
			System.out.println("Instream is null::: " + (instream == null));
			// The file is opened here when the constructor could not open it or an earlier run of
			// this download, paused or failed, closed it; if it can't be opened, the download fails.
			if (randomAccessFile == null)
				randomAccessFile = new RandomAccessFile(filePathForSavingByUrl, "rw");
			while ((n = instream.read(buffer)) != -1) {
				// Removal is checked before each chunk is written. This RuntimeException matches
				// none of the catches below, so only the finally block runs.
				if (downloadStatusEntity.isDownloadRemoved()) {
					throw new RuntimeException("Download removed from table");
				}
				// Seeking before every write keeps each chunk at the running offset.
				randomAccessFile.seek(alreadyLoadedBytes);
				randomAccessFile.write(buffer, 0, n);
				loadedBytesDuringCicle += n;
				alreadyLoadedBytes += n;
				// Keeps the snapshot equal to the bytes actually written.
				downloadStatusForDumpEntity
						.setAlreadyLoadedBytes(alreadyLoadedBytes);
				System.out.println("During cicle " + loadedBytesDuringCicle);
				System.out.println("During all file " + alreadyLoadedBytes);
				downloadStatusEntity.incrementNumberOfLoadedBytes(n);

				// A bandwidth setting of 0 means bytes are not reported to the limiter.
				if (UserSettings.getBandwidth() != 0)
					BandwidthParams.addLoadedBytes(n);

				// Pause: the status is set to paused and the stream closed. alreadyLoadedBytes
				// keeps the offset a later resume starts from.
				if (UserContext.getInstance().isDownloadThreadStopped()) {
					downloadStatusEntity.pauseTask();
				    if(instream != null) instream.close();
					throw new ThreadPauseException();
				}
			}
			downloadStatusEntity.doDownloadFinished();
			randomAccessFile.close();
		} catch (SocketException e) {
			downloadStatusEntity.doDownloadFail();
			DownloadFailedFilesHolder.add(this);
		} catch (IOException e) {
			e.printStackTrace();
			downloadStatusEntity.doDownloadFail();
			DownloadFailedFilesHolder.add(this);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} finally {
			InProgressDownloadsHolder.removeNotGoldEntity(downloadStatusForDumpEntity);
			// Releases the file, the stream, the client's executor and the client on every exit
			// path, including pause and removal.
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
					randomAccessFile = null;
				}
				if (instream != null)
					instream.close();
				if (clientInstance != null && clientInstance.getExecutorService() != null) {
					clientInstance.getExecutorService().shutdown();
				}
				if (clientInstance != null)
					clientInstance.destroy();
				if (clientResponse != null)
					clientResponse.close();
				if (instream != null)
					instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
