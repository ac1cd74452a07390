/*
 * Runs one SFTP upload as a sub-thread: run creates an adapter from the stored host, port and
 * credentials, opens a session and uploads localFile into remoteDirectory under remoteFileName.
 * Closing is done only in the finally block, so it follows both success and failure, once per run.
 * The result goes into the base class's error log: the exception text if anything threw, otherwise
 * the adapter's error buffer.
 */
package com.alvavia.sfip.management.clioam.thread.sftp;

import com.alvavia.sfip.api.thread.BaseSubThread;
import com.alvavia.sfip.management.clioam.adapter.sftp.SftpAdapter;

public class SftpUploadThread extends BaseSubThread {

    private String host;
    private int port;
    private String username;
    private String password;
    private String remoteDirectory;

    private String remoteFileName;
    private String localFile;

    public SftpUploadThread(String host, int port, String username, String password, String remoteDir, String localFile) {
        // The remote name is left empty, so the local file keeps its own name.
        this(host, port, username, password, remoteDir, "", localFile);
    }

    /**
     * Only stores the arguments; the session is opened later, in run.
     */
    public SftpUploadThread(String host, int port, String username, String password, String remoteDir,
                            String remoteFileName, String localFile) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.remoteDirectory = remoteDir;

        this.remoteFileName = remoteFileName;
        this.localFile = localFile;
    }

    @Override
    public void run() {
        SftpAdapter sftp = null;
        try {
            sftp = new SftpAdapter(host, port, username, password);
            sftp.openSession();
            sftp.upload(remoteDirectory, remoteFileName, localFile) ;
        } catch (Exception x) {
            // Records the exception text first. The finally block's null check then keeps it,
            // though an exception thrown while closing still overwrites it.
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
