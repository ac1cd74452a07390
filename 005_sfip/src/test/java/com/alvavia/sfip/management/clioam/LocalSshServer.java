package com.alvavia.sfip.management.clioam;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/** An SSH/SFTP server on 127.0.0.1 for the tests (user sfip, password sfip); SFTP sees root as "/". */
public class LocalSshServer {
	public final SshServer sshd;
	public final Path root;

	public LocalSshServer() throws Exception {
		root = Files.createTempDirectory("sftp-root");
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		// The host key file sits next to the root directory, not inside it, so SFTP clients do not
		// see it.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".hostkey")));
		sshd.setPasswordAuthenticator((user, password, session) -> "sfip".equals(user) && "sfip".equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		sshd.start();
	}

	public int port() {
		return sshd.getPort();
	}

	public File file(String path) {
		return root.resolve(path).toFile();
	}

	public void stop() throws Exception {
		sshd.stop(true);
	}
}
