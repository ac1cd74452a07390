/*
 * Thin subclass of the SFTP upload thread whose two constructors forward unchanged, one with an
 * explicit remote file name and one without.
 */
package com.alvavia.sfip.management.clioam.thread.sftp;

public class SftpUploadSubThread extends SftpUploadThread{

    public SftpUploadSubThread(String host, int port, String username, String password, String remoteDir,
                               String remoteFileName, String localFile) {
        super(host, port, username, password, remoteDir, remoteFileName, localFile);
    }

    /**
     * The parent leaves the remote name empty.
     */
    public SftpUploadSubThread(String host, int port, String username, String password, String remoteDir, String localFile) {
        super(host, port, username, password, remoteDir, localFile);
    }
}
