package com.alvavia.sfip.management.clioam.thread.sftp;

/**
 * Adds no behaviour; both constructors pass straight to SftpUploadThread.
 */
public class SftpUploadSubThread extends SftpUploadThread{

    public SftpUploadSubThread(String host, int port, String username, String password, String remoteDir,
                               String localFile, String remoteFile) {
        super(host, port, username, password, remoteDir, localFile, remoteFile);
    }

    /**
     * The parent fills in the local file as an empty string.
     */
    public SftpUploadSubThread(String host, int port, String username, String password, String remoteDir, String remoteFile) {
        super(host, port, username, password, remoteDir, remoteFile);
    }
}
