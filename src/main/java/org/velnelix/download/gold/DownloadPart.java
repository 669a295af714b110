/*
 * Downloads one fixed-size byte range of a remote file and writes it into a shared FileWriter at
 * its own offset. Each instance is a Callable that sends a GET with a Range header, copies the
 * response body in chunks to the writer, feeds the bandwidth counter and marks its part as done in
 * the DownloadStatusTracker. It returns true on success and false on socket, I/O or interrupt
 * errors. Several parts of one file can share one writer because FileWriter.write is synchronized.
 */
package org.velnelix.download.gold;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.client.impl.ClientRequestImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URI;
import java.util.concurrent.Callable;

import org.velnelix.bandwidth.BandwidthParams;
import org.velnelix.download.gold.entities.DownloadStatusTracker;
import org.velnelix.download.util.DownloadRegistry;
import org.velnelix.services.commons.AppClient;
import org.velnelix.usercontext.UserSettings;

public class DownloadPart implements Callable<Boolean> {

    private String url;
    private FileWriter fileWriter;
    private Long start;
    private Long end;
    
    public static final Long DOWNLOAD_FILE_PART_SIZE = DownloadRegistry.DOWNLOAD_FILE_PART_SIZE;
    private int partNum;
    private DownloadStatusTracker downloadStatusTracker;
    
    public DownloadPart(String url, FileWriter fileWriter, int partNum, DownloadStatusTracker downloadStatusTracker) {
        this.url = url;
        this.fileWriter = fileWriter;
        // Part n covers n*S to (n+1)*S, where S is DOWNLOAD_FILE_PART_SIZE; part 2 asks for 2S to
        // 3S. The int is promoted to long in the multiplication.
        this.start = partNum * DOWNLOAD_FILE_PART_SIZE;
        this.end = (partNum + 1) * DOWNLOAD_FILE_PART_SIZE;
        this.partNum = partNum;
        this.downloadStatusTracker = downloadStatusTracker;
    }
    
    @Override
    public String toString() {
        return "DownloadPart{" +
                "url='" + url + '\'' +
                ", fileWriter=" + fileWriter +
                ", start=" + start +
                ", end=" + end +
                '}';
    }

    @Override
    public Boolean call() throws Exception {
        InputStream instream = null;
        Client clientInstance = null;
        ClientResponse clientResponse = null;
        ClientRequest request = new ClientRequestImpl(new URI(url), "GET");
        request.getHeaders().add("Accept-Ranges" , "bytes");
        request.getHeaders().add("Range" , "bytes=" + start + "-" + end + "");
        try {
            clientInstance = AppClient.getClientInstance();
            // Sends the request built above, with its method and Range header, through the
            // resource's handler.
            clientResponse = clientInstance.resource(url).getHeadHandler().handle(request);
            instream = clientResponse.getEntityInputStream();
            int bytesRead = 0;
            byte buffer[] = new byte[1024 * 512];
            // Each chunk is written at start plus the bytes already read, so it lands at its
            // absolute position in the file.
            long seekOffset = start;
            // retry once after a short pause if no body came back
            if (instream == null) {
                Thread.sleep(1000);
                clientResponse = clientInstance.resource(url).getHeadHandler().handle(request);
                instream = clientResponse.getEntityInputStream();
            }
            while ((bytesRead = instream.read(buffer)) != -1) {
                if (fileWriter.getDownloadStatusEntity().isDownloadRemoved()) {
                    // This exception is not caught below, so call() ends with it instead of
                    // returning false.
                    throw new RuntimeException("Download removed from table");
                }
                fileWriter.write(buffer, bytesRead, seekOffset);
                // Bytes count towards BandwidthParams only when the bandwidth setting is non-zero.
                if (UserSettings.getBandwidth() != 0) {
                    BandwidthParams.addLoadedBytes(bytesRead);
                }
                seekOffset += bytesRead;
            }
            downloadStatusTracker.setPartDownloaded(partNum);
            System.out.println("Successfully downloaded part: " + partNum);
            System.out.println("Bytes read: " + (seekOffset - start));
            return true;
        } catch (SocketException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (clientInstance != null && clientInstance.getExecutorService() != null) {
                    clientInstance.getExecutorService().shutdown();
                }
                if (clientInstance != null) {
                    clientInstance.destroy();
                }

                if (clientResponse != null) {
                    clientResponse.close();
                }
                if (instream != null) {
                    instream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
