/*
 * Wraps a JSch SFTP connection: openSession logs in with a password, opens an "sftp" channel and
 * keeps it in the sftp field, and closeSession tears both down again. The file operations (upload,
 * download, delete, list, mkdir, cd, rename, existence check) first check isConnected and then
 * work through that one channel. Uploads, downloads and deleteFile first call cd, which also
 * creates the directory, so later relative names resolve against that shared working directory.
 * Failures become a false or null result, with the message logged and added to the error buffer,
 * instead of an exception. openSession must succeed before any operation, and closeSession ends
 * the use.
 */
package com.alvavia.sfip.management.clioam.adapter.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.alvavia.sfip.management.clioam.adapter.AbstractBaseAdapter;
import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpAdapter extends AbstractBaseAdapter
{
	/**
	 * Per-instance logger; getClass() makes a subclass log under its own name.
	 */
	protected Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Set only when openSession gets a connected channel and stays null until then; every file
	 * operation goes through it, including the channel's current directory.
	 */
	protected ChannelSftp sftp = null;
	/**
	 * Kept so closeSession and the error paths of openSession can disconnect it.
	 */
	private Session session = null;

	/**
	 * Does not set timeOut, so the base class value applies.
	 */
	public SftpAdapter(String serverIp, int port, String username, String password)
	{
		this.host = serverIp;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public SftpAdapter(String serverIp, int port, String username, String password, int timeout)
	{
		this.host = serverIp;
		this.port = port;
		this.username = username;
		this.password = password;
		// A zero or negative timeout is ignored, e.g. 0 keeps the inherited value.
		if (timeout > 0) {
			this.timeOut = timeout;
		}
	}

	@Override
	public boolean openSession()
	{
		try {
			this.log.debug("begin open sftp session to " + getHost() + "...");
			JSch jsch = new JSch();
			// getSession only prepares the session; nothing goes over the network until connect().
			this.session = jsch.getSession(this.username, this.host, this.port);
			this.session.setPassword(this.password);

			Properties sessionConfig = new Properties();
			sessionConfig.put("StrictHostKeyChecking", "no");
			this.session.setConfig(sessionConfig);

			// JSch uses this as its socket timeout in milliseconds, for the connect and for later
			// reads.
			this.session.setTimeout(this.timeOut);
			// A separate catch around connect() so a login or network failure returns false here
			// rather than in the outer catch.
			try
			{
				this.session.connect();
			} catch (Exception e) {
				String errorMsg = "create sftp session to " + this.host + " failed!!!Possible cause:" + e.getMessage();
				addErrorBuffer(errorMsg);
				this.log.error(errorMsg);

				this.session.disconnect();

				setConnected(false);
				return false;
			}
			this.log.debug("open sftp session  to " + getHost() + " successfully!!!");
			this.log.debug("begin open Sftp Channel  to " + getHost() + "......");

			// openChannel and channel.connect throw JSchException, which the outer catch handles.
			Channel channel = this.session.openChannel("sftp");
			channel.connect();
			boolean isChannelConnected = channel.isConnected();
			// The connected flag follows the channel, not the session, so a session without an
			// sftp channel counts as not connected.
			setConnected(isChannelConnected);

			// When the channel is not connected, sftp keeps its earlier value (null on a first
			// call) and false is returned.
			if (isChannelConnected) {
				this.log.debug("open  Sftp Channel  to " + getHost() + " successfully!!!");
				this.sftp = ((ChannelSftp)channel);
			}

			return isChannelConnected;
		} catch (JSchException e) {
			String errorMsg = "open Sftp session to " + this.host + "  failed!!!Possible cause:" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);
			if (this.sftp != null) {
				this.sftp.disconnect();
				this.sftp.exit();
			}

			this.session.disconnect();

			setConnected(false);
			return false; }
	}

	/**
	 * Acts only when connected and a channel exists. Each step has its own try, so one failure
	 * does not skip the later steps, and the session is disconnected last.
	 */
	@Override
	public void closeSession() {
		try {
			if (isConnected() && this.sftp != null) {
				try {
					this.sftp.disconnect();
				} catch (Exception e) {
					this.log.error("close Sftp session to " + this.host + " failed!!!possible cause:" + e.getMessage());
				}
				try
				{
					this.sftp.exit();
				} catch (Exception e) {
					this.log.error("close Sftp session to " + this.host + " failed!!!possible cause:" + e.getMessage());
				}
				try
				{
					this.sftp.disconnect();
				} catch (Exception e) {
					this.log.error("close Sftp session to " + this.host + " failed!!!possible cause:" + e.getMessage());
				}
				try
				{
					this.session.disconnect();
					this.log.debug("close sftp session to " + getHost() + " successfully!!!");
				} catch (Exception e) {
					this.log.error("close Sftp session to " + this.host + " failed!!!possible cause:" + e.getMessage());
				}
			}
		} catch (Exception e) {
			this.log.error("close Sftp session to " + this.host + " failed!!!possible cause:" + e.getMessage());
		}
	}

	/**
	 * An empty remote name makes the three-argument upload use the local file's name.
	 */
	public boolean upload(String remoteDir, String absoluteFileName)
	{
		return upload(remoteDir, "", absoluteFileName);
	}

	/**
	 * Changes to remoteDir through cd, creating it if needed, then streams the local file into it
	 * under remoteName. Returns false without a message when not connected.
	 */
	public boolean upload(String remoteDir, String fileName, String absoluteFileName)
	{
		FileInputStream fid = null;
		try {
			if (!isConnected()) {
				return false;
			}

			if (!cd(remoteDir)) {
				return false;
			}

			File file = new File(absoluteFileName);
			String remoteName = fileName;
			// Without a remote name the local file name is used
			if (StringUtils.isEmpty(fileName) || StringUtils.isBlank(remoteName)) {
				remoteName = file.getName();
			}

			fid = new FileInputStream(file);
			// The relative remoteName resolves against the directory just set by cd, and an
			// existing remote file of that name is replaced.
			this.sftp.put(fid, remoteName);
			return true;
		}
		catch (Error e) {
			String errorMsg = "上传文件"+absoluteFileName+"至"+this.host+"目录"+remoteDir+"失败!!!可能原因："+e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
		catch (Exception e) {
			String errorMsg = "上传文件"+absoluteFileName+"至"+this.host+"目录"+remoteDir+"失败!!!可能原因："+e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			// The local stream is closed whether put succeeded or failed.
			return false; } finally {
			if (fid != null)
				try {
					fid.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
		}
	}

	/**
	 * Same flow as the three-argument upload, always keeping the local file's name on the server.
	 */
	public boolean upload(String remoteDir, File localFile) {
		FileInputStream fid = null;
		try {
			if (!isConnected()) {
				return false;
			}

			if (!cd(remoteDir)) {
				return false;
			}

			fid = new FileInputStream(localFile);
			this.sftp.put(fid, localFile.getName());
			return true;
		}
		catch (Error e) {
			String errorMsg = "upload("+localFile+") to ("+this.host+","+remoteDir+") Failed!"+"because:"+e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
		catch (Exception e) {
			String errorMsg = "upload("+localFile+") to ("+this.host+","+remoteDir+") Failed!"+"because:"+e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false; } finally {
			if (fid != null)
				try {
					fid.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
		}
	}

	/**
	 * A null or empty array returns false before any cd. Null or missing files are skipped
	 * silently. The first failing put stops the loop, files sent before it stay on the server, and
	 * the result is false.
	 */
	public boolean upload(String remoteDir, File[] localFiles)
	{
		try
		{
			if (!isConnected()) {
				return false;
			}

			if ((localFiles == null) || (localFiles.length == 0)) {
				return false;
			}

			if (!cd(remoteDir)) {
				return false;
			}

			for (File file : localFiles)
				if ((file != null) && (file.exists())) {
					FileInputStream fid = null;
					try {
						fid = new FileInputStream(file);
						this.sftp.put(fid, file.getName());
					} catch (Exception e) {
						e.printStackTrace();
						// Rethrown so the outer catch records the failure and returns false.
						throw e;
					}
					finally {
						try {
							if (fid != null)
								fid.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
		}
		catch (Exception e) {
			String errorMsg = "上传文件"+localFiles+"至"+this.host+"远程目录"+remoteDir+"失败!!!可能原因："+e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
		catch (Error e) {
			String errorMsg = "上传文件"+localFiles+"至"+this.host+"远程目录"+remoteDir+"失败!!!可能原因："+e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false; }
		// Also true when every entry was skipped, e.g. an array holding only nulls.
		return true;
	}

	/**
	 * Returns true once the file is fetched; false when nothing matched or the file was too large
	 * and removed instead.
	 */
	private boolean getFile(String remoteFile, String localFile) throws Exception, Error
	{
		// Expects a connected channel and the working directory set by the caller. remoteFile is
		// relative to that directory.
		this.log.debug("begin getfile(" + remoteFile + "," + localFile + ")...");

		FileOutputStream fid = null;
		try {
			Vector vv = null;
			try {
				vv = this.sftp.ls(remoteFile);
			}
			catch (SftpException e)
			{
				// An SftpException, such as a missing file, goes to the caller. Other exceptions
				// are only printed, leaving vv null and the result false.
				throw e;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if ((vv == null) || (!vv.iterator().hasNext()))
				return false;
			File localF = new File(localFile);

			// Remote files larger than 1 GB are removed instead of downloaded
			for (Iterator iter = vv.iterator(); iter.hasNext(); ) {
				Object obj = iter.next();

				ChannelSftp.LsEntry sftpF = (ChannelSftp.LsEntry)obj;
				String fileName = sftpF.getFilename();
				// The boundary is inclusive: a size of 1073741824 bytes is kept and 1073741825
				// leads to removal.
				if (sftpF.getAttrs().getSize() <= 1073741824L) {
					continue;
				}

				String errorMsg = "rmfile(" + fileName + ")! because sftpf.getAttrs().getSize() = " + sftpF.getAttrs().getSize();
				addErrorBuffer(errorMsg);
				this.log.error(errorMsg);
				// The name from the listing is removed relative to the current directory, and one
				// oversized entry ends the method without any download.
				removeFile(fileName);
				return false;
			}

			// The local file is created or truncated only after every listed entry passed the size
			// check.
			fid = new FileOutputStream(localF);
			// If get fails, the local file may be left partly written; the stream is still closed
			// in finally.
			this.sftp.get(remoteFile, fid);
			return true;
		}
		catch (Error e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try
			{
				if (fid != null)
					fid.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Rethrows so that download's catch turns the failure into false with a message.
	 */
	private void removeFile(String remoteFile) throws Exception, Error
	{
		this.log.debug("begin rmfile(" + remoteFile + ")...");
		try {
			this.sftp.rm(remoteFile);
		} catch (Error e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public boolean download(String remoteDir, String remoteFileName, String absoluteFileName) {
		try {
			if (!isConnected())
				return false;
			if (!cd(remoteDir))
				return false;
			this.log.debug("downloadFile=" + remoteFileName);
			if (remoteFileName.indexOf("*") >= 0) {
				Vector vv = this.sftp.ls(remoteFileName);
				for (Iterator iter = vv.iterator(); iter.hasNext(); ) {
					Object obj = iter.next();

					String sfile = ((ChannelSftp.LsEntry)obj).getFilename();
					String dfile = absoluteFileName.replace("*", sfile);
					// only a fetched file is removed; a too large one is already gone
					if (getFile(sfile, dfile))
						removeFile(sfile);
				}
			} else {
				// A single named file is fetched but, unlike pattern matches, not removed from the
				// server.
				return getFile(remoteFileName, absoluteFileName);
			}
			// The pattern branch returns true once the loop ends, even when entries were skipped
			// as oversized. An exception on any entry stops the loop and gives false.
			return true;
		} catch (Error e) {
			String errorMsg = "从" + this.host + "目录" + remoteDir + "下载" + remoteFileName + "文件至" + absoluteFileName + "失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			String errorMsg = "从" + this.host + "目录" + remoteDir + "下载" + remoteFileName + "文件至" + absoluteFileName + "失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
	}

	/**
	 * cd may create remoteDir before the removal is tried.
	 */
	public boolean deleteFile(String remoteDir, String remoteFileName) {
		try {
			if (!isConnected())
				return false;
			if (!cd(remoteDir))
				return false;
			this.sftp.rm(remoteFileName);
			return true;
		} catch (Exception e) {
			String errorMsg = "从" + this.host + "目录" + remoteDir + "删除" + remoteFileName + "文件失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		} catch (Error e) {
			String errorMsg = "从" + this.host + "目录" + remoteDir + "删除" + remoteFileName + "文件失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
	}

	/**
	 * No cd here, so a relative remoteDir resolves against the channel's current directory. Only
	 * SftpException and Error are turned into false.
	 */
	public boolean deleteDirectory(String remoteDir) {
		try {
			if (!isConnected())
				return false;
			this.sftp.rmdir(remoteDir);
			return true;
		} catch (SftpException e) {
			String errorMsg = "从" + this.host + "远程目录" + remoteDir + "失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		} catch (Error e) {
			String errorMsg = "从" + this.host + "远程目录" + remoteDir + "失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
	}

	/**
	 * Returns null both when not connected and when the listing fails, so callers cannot tell the
	 * two apart.
	 */
	public Vector<ChannelSftp.LsEntry> listFiles(String remoteDir) {
		try {
			if (!isConnected()) {
				return null;
			}
			return this.sftp.ls(remoteDir);
		} catch (SftpException e) {
			String errorMsg = "列举" + this.host + "目录" + remoteDir + "下文件失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return null;
		}
	}

	/**
	 * Fails, and records a message, if the directory already exists; unlike cd, it does not change
	 * directory.
	 */
	public boolean mkdir(String remoteDir) {
		if (!isConnected())
			return false;
		try {
			this.sftp.mkdir(remoteDir);
			return true;
		} catch (SftpException e) {
			String errorMsg = "在" + this.host + "创建远程目录" + remoteDir + "失败!!!可能原因：" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
	}

	/**
	 * Changes the shared working directory, so relative paths in later calls resolve against it.
	 */
	public boolean cd(String remoteDir) {
		try {
			if (!isConnected()) {
				return false;
			}
			// Create the directory first; a failure (e.g. it already exists) is ignored
			try
			{
				// A mkdir failure is ignored; only a failing cd is reported, e.g. when the path
				// names a regular file.
				this.sftp.mkdir(remoteDir);
			}
			catch (Exception ignored)
			{
			}
			this.sftp.cd(remoteDir);
			return true;
		}
		catch (Exception e) {
			String errorMsg = this.host + " mkdir/cd(" + remoteDir + ") Failed!beacause:" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
		catch (Error e) {
			String errorMsg = this.host + " mkdir/cd(" + remoteDir + ") Failed!beacause:" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false; }
	}

	/**
	 * isBlank already covers empty strings, so the isEmpty checks add nothing. Lists remoteDir
	 * without changing the working directory.
	 */
	public boolean isFileExist(String remoteDir, String fileName) {
		if ((StringUtils.isBlank(remoteDir)) || (StringUtils.isEmpty(remoteDir))) {
			this.log.error("directory cannot be null!!!!");
			return false;
		}
		if ((StringUtils.isBlank(fileName)) || (StringUtils.isEmpty(fileName))) {
			this.log.error("compare fileName cannot be null!!!!");
			return false;
		}

		if (!isConnected()) {
			return false;
		}

		Vector fileVector = listFiles(remoteDir);
		if ((fileVector == null) || (fileVector.isEmpty()) || (fileVector.size() == 0)) {
			return false;
		}

		Iterator it = fileVector.iterator();
		while (it.hasNext()) {
			ChannelSftp.LsEntry lFile = (ChannelSftp.LsEntry)it.next();
			// An exact, case-sensitive match on any listed entry, so a subdirectory with that name
			// also returns true.
			if (lFile.getFilename().equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both names resolve against the working directory left by the last cd. Blank names are
	 * rejected before the connection check.
	 */
	public boolean renameFile(String oldFileName, String newFileName)
	{
		if ((StringUtils.isBlank(oldFileName)) || (StringUtils.isEmpty(oldFileName))) {
			this.log.error("directory cannot be null!!!!");
			return false;
		}
		if ((StringUtils.isBlank(newFileName)) || (StringUtils.isEmpty(newFileName))) {
			this.log.error("compare fileName cannot be null!!!!");
			return false;
		}

		if (!isConnected()) {
			return false;
		}
		try
		{
			this.sftp.rename(oldFileName, newFileName);
			return true;
		} catch (Exception e) {
			String errorMsg = "sftp.rename(" + oldFileName + "," + newFileName + ") Failed!beacause:" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false;
		}
		catch (Error e) {
			String errorMsg = "sftp.rename(" + oldFileName + "," + newFileName + ") Failed!beacause:" + e.getMessage();
			addErrorBuffer(errorMsg);
			this.log.error(errorMsg);

			return false; }
	}

	/**
	 * Manual run: open a session, upload a local file under another remote name, then close.
	 */
	public static void main(String[] args) {
		String ip = "172.16.29.78";
		String user = "root";
		String pwd = "<password>";

		String remoteDir = "/opt";
		String fileName = "ssss_rename.xt";
		String localAbsoluteFileName = "c:\\ssss.xt";
		try {
			SftpAdapter adapter = new SftpAdapter(ip, 22, user, pwd);
			// The result is not checked; if the session fails, upload returns false at its
			// isConnected check.
			adapter.openSession();
			adapter.upload(remoteDir, fileName, localAbsoluteFileName);
			adapter.closeSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
