/*
 * Runs one SFTP download as a sub-thread: run builds an adapter from the stored host, port and
 * credentials, opens a session, fetches downloadFile from remoteDirectory into localFile, then
 * closes. The outcome is not returned or thrown but left in the base class's error log, as either
 * the adapter's error buffer or the text of a caught exception. The getters expose the host,
 * remote directory and file name to whoever holds the thread.
 */
package com.alvavia.sfip.management.clioam.thread.sftp;

import com.alvavia.sfip.api.thread.BaseSubThread;
import com.alvavia.sfip.management.clioam.adapter.sftp.SftpAdapter;

public class SftpDownloadThread extends BaseSubThread {
    private String host;
    private int port;
    private String username;
    private String password;
    private String remoteDirectory;
    private String downloadFile;
    private String localFile;

    public String getHost() {
        return host;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public String getDownloadFile() {
        return downloadFile;
    }

    /**
     * Only stores the arguments; no connection is made until run is called.
     */
    public SftpDownloadThread(String host, int port, String username, String password, String remoteDirectory, String downloadFile, String localFile) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.remoteDirectory = remoteDirectory;
        this.downloadFile = downloadFile;
        this.localFile = localFile;
    }

    @Override
    public void run() {
        SftpAdapter sftp = null;
        try {
            sftp = new SftpAdapter(host, port, username, password);
            sftp.openSession();
            sftp.download(remoteDirectory, downloadFile, localFile) ;
            sftp.closeSession() ;
            // The finally block closes the session a second time.
            super.setErrorLog(sftp.getErrorBuffer()) ;
        } catch (Exception x) {
            // Failures from construction, open, download or close all land here. The exception
            // text becomes the log, and because the log is then set, the finally block's null
            // check leaves it alone.
            super.setErrorLog(x.toString()) ;
        } finally {
            // Runs on every path; the adapter's buffer is taken only when nothing was recorded yet.
            // An exception while closing is added to the log.
            try {
                sftp.closeSession() ;
                if (getErrorLog() == null) super.setErrorLog(sftp.getErrorBuffer()) ;
            } catch (Exception e) {
                super.setErrorLog(e.toString()) ;
            }
        }
    }

}
