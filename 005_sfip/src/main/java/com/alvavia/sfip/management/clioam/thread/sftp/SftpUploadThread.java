package com.alvavia.sfip.management.clioam.thread.sftp;

import com.alvavia.sfip.api.thread.BaseSubThread;
import com.alvavia.sfip.management.clioam.adapter.sftp.SftpAdapter;

/**
 * Uploads one file over SFTP. Failures are recorded through setErrorLog and are not thrown.
 */
public class SftpUploadThread extends BaseSubThread {

    private String host;
    private int port;
    private String username;
    private String password;
    private String remoteDirectory;

    private String localFile;
    private String remoteFileName;

    public SftpUploadThread(String host, int port, String username, String password, String remoteDir, String remoteFile) {
        // localFile is set to an empty string.
        this(host, port, username, password, remoteDir, "", remoteFile);
    }

    public SftpUploadThread(String host, int port, String username, String password, String remoteDir,
                            String localFile, String remoteFile) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.remoteDirectory = remoteDir;

        this.localFile = localFile;
        this.remoteFileName = remoteFile;
    }

    @Override
    public void run() {
        SftpAdapter sftp = null;
        try {
            sftp = new SftpAdapter(host, port, username, password);
            sftp.openSession();
            sftp.upload(remoteDirectory, localFile, remoteFileName) ;
        } catch (Exception x) {
            super.setErrorLog(x.toString()) ;
        } finally {
            try {
                sftp.closeSession() ;
                // the adapter's buffer only when the upload threw nothing
                if (getErrorLog() == null) super.setErrorLog(sftp.getErrorBuffer()) ;
            } catch (Exception e) {
                super.setErrorLog(e.toString()) ;
            }
        }
    }

    public String getHost(){
        return host;
    }
}
