/*
 * Adds nothing to the SFTP download thread: its constructor passes all seven connection and file
 * arguments straight to the parent.
 */
package com.alvavia.sfip.management.clioam.thread.sftp;

public class SftpDownloadSubThread extends SftpDownloadThread {

    public SftpDownloadSubThread(String host, int port, String username, String password, String remoteDirectory, String downloadFile, String localFile) {
        super(host, port, username, password, remoteDirectory, downloadFile, localFile);
    }

}
