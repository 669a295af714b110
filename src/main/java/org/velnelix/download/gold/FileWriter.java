/*
 * Writes downloaded byte ranges into one file at given offsets, through a RandomAccessFile opened
 * in read-write mode when constructed, and adds each written length to the DownloadStatusEntity.
 */
package org.velnelix.download.gold;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileWriter {

    private DownloadStatusEntity downloadStatusEntity;
    private String filePathForSaving;
    private RandomAccessFile output;

    public FileWriter(DownloadStatusEntity downloadStatusEntity, String filePathForSaving) throws FileNotFoundException {
        this.downloadStatusEntity = downloadStatusEntity;
        this.filePathForSaving = filePathForSaving;
        // Mode rw creates the file if it does not exist; a failure surfaces as
        // FileNotFoundException from the constructor.
        output = new RandomAccessFile(filePathForSaving, "rw");
    }
  
    /**
     * Synchronized so one caller's seek and write are not interleaved with another thread's.
     */
    public synchronized void write(byte[] bytes, int len, long start) throws IOException {
        try {
            output.seek(start);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Exception while write bytes. array with length: " + bytes.length + " where start: " + start);
        }
        output.write(bytes, 0, len);
        downloadStatusEntity.incrementNumberOfLoadedBytes(len);
    }

    public DownloadStatusEntity getDownloadStatusEntity() {
        return downloadStatusEntity;
    }

    /**
     * An IOException on close is printed and not rethrown.
     */
    public void close() {
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public String getDestinationPath() {
        return filePathForSaving;
    }
  
  }
