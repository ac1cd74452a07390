/*
 * Subclass of the SSH command thread that forwards its host, credential, key and command arguments
 * unchanged.
 */
package com.alvavia.sfip.management.clioam.thread.ssh2;

public class SSH2SubThread extends SSH2Thread{

    public SSH2SubThread(String host, int port, String username, String password,String passphrase, String keyFile, String command) {
        super(host, port, username, password, passphrase, keyFile, command);
    }
}
