/*
 * Runs one shell command on a remote host over SSH as a sub-thread: run builds an adapter from
 * host, port, user, password, passphrase and key file, then opens a session. If the session opens,
 * it executes command and logs the output at debug level. A failed open is logged as an error with
 * the password and passphrase masked, and the command is skipped. The base class's error log
 * receives the adapter's error buffer after closing, or the exception text if anything threw.
 */
package com.alvavia.sfip.management.clioam.thread.ssh2;

import com.alvavia.sfip.api.thread.BaseSubThread;
import com.alvavia.sfip.management.clioam.adapter.ssh2.SSH2Adapter;

public class SSH2Thread extends BaseSubThread{

    private String host;
    private int port;
    private String username;
    private String password;
    private String command;

    private String passphrase;
    private String keyFile;

    public SSH2Thread(String host, int port, String username, String password, String passphrase, String keyFile, String command) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.command = command;

        this.passphrase = passphrase;
        this.keyFile = keyFile;
    }

    @Override
    public void run() {
        SSH2Adapter ssh2 = null;
        try {
            ssh2 = new SSH2Adapter(host, port, username, password,passphrase, keyFile);
            // A false return is handled without any exception; the catch below covers only
            // failures that throw.
            boolean ret = ssh2.openSession() ;
            if(ret)
            {
                String cmdret = ssh2.executeCommand(command);
                log.debug("在" + host + "执行：" + command + " 返回结果为：" + cmdret);
            }
            else
            {
                log.error("ssh.openSession(" + host +":"+port + "(" + username +"/" + "******" +"/" + keyFile +"/" + "******" +
                        ") failed!");
            }
            // Reached after both branches; an exception thrown above closes in the catch.
            ssh2.closeSession();
            super.setErrorLog(ssh2.getErrorBuffer());
        } catch (Exception x) {
            // The null check covers a failure inside the adapter's constructor, where no adapter
            // exists to close.
            if (ssh2 != null) ssh2.closeSession();
            super.setErrorLog(x.toString());
        }
    }

    public String getHost(){
        return host;
    }
}
