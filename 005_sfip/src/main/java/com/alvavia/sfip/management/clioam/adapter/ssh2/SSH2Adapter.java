/*
 * Runs remote shell commands over SSH with a JSch session. The constructors fill the connection
 * fields inherited from AbstractBaseAdapter. openSession must succeed first: it connects and sets
 * the connected flag. After that, each executeCommand call opens its own exec channel and returns
 * the command's standard output, and closeSession disconnects. Failures are never thrown; they are
 * appended with addErrorBuffer, logged, and reported as false or "".
 */
package com.alvavia.sfip.management.clioam.adapter.ssh2;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.alvavia.sfip.management.clioam.adapter.AbstractBaseAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.taskdefs.optional.ssh.SSHUserInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSH2Adapter extends AbstractBaseAdapter
{
	

	//定义日志对象
	protected  Logger log = LoggerFactory.getLogger(SSH2Adapter.class);
	
	/**
	 * 定义ssh2 session会话
	 */
	private Session session = null;
	
	/**
	 * 私钥验证
	 */
	private String passphrase="";
	
	/**
	 * Path to a private key file; left empty, no key identity is added and only the password is
	 * offered.
	 */
	private String keyfile="";


	/**
	 * Password-only form: passphrase and keyfile stay "", so openSession skips key setup, and
	 * timeOut keeps its inherited value.
	 */
	public SSH2Adapter(String host,int port,String username,String password)
	{
		this.host=host;
		this.port=port;
		this.username=username;
		this.password=password;
	}
	
	public SSH2Adapter(String host,int port,String username,String password,String passphrase,String keyfile)
	{
		this.host=host;
		this.port=port;
		this.username=username;
		this.password=password;
		this.passphrase=passphrase;
		this.keyfile=keyfile;
	}
	
	/**
	 * A timeOut of zero or less is ignored, so the inherited default stays in force.
	 */
	public SSH2Adapter(String host,int port,String username,String password,int timeOut)
	{
		this.host=host;
		this.port=port;
		this.username=username;
		this.password=password;
		if(timeOut>0)this.timeOut=timeOut;
		
	}

	@Override
	public boolean openSession()
	{
		try
		{
			
			log.debug("begin open ssh2 session to "+host+"...");

			// 创建JSch对象
			JSch jsch = new JSch();			

			// 根据用户名、主机ip、端口号创建session
			session = jsch.getSession(username, host,port);

			// JSch asks this object for the password and, when set, the key passphrase while
			// connecting.
			SSHUserInfo userInfo = new SSHUserInfo();

			userInfo.setPassword(password);
			
			// 设置信任主机
			userInfo.setTrust(true);
			
			//设置密钥
			if(passphrase!=null&&!passphrase.equals(""))userInfo.setPassphrase(passphrase);
			
			if(keyfile!=null&&!keyfile.equals("")) 
			{
				// Loads the private key from the file path; an unreadable key throws
				// JSchException, which the outer catch reports.
				jsch.addIdentity(this.keyfile);
				userInfo.setKeyfile(keyfile);
			}
			
			//设置提示语
			userInfo.prompt("");
			
			// 为session对象设置UserInfo
			session.setUserInfo(userInfo);
			
			//设置ssh2连接超时时限
			session.setTimeout(this.timeOut);

			// 通过Session建立链接
			try
			{
				// A connect failure is caught here so the message can include the timeout, and the
				// half-built session is disconnected.
				session.connect();
			}
			catch(Exception e)
			{
				String errMsg="create ssh2 session to "+host+" failed(timeOut="+timeOut+")!!!Possible cause:"+e.getMessage();
				addErrorBuffer(errMsg);
				log.error(errMsg);
				session.disconnect();
				setConnected(false);
				return false;
			}

			log.debug("open ssh2 session to "+host+" successfully!!!");
			
			// The connected flag comes from the session's own state rather than being assumed
			// after connect returns.
			boolean ret=session.isConnected();
			
			setConnected(ret);
			
			return ret;
		}
		catch (JSchException e)
		{
			// Reached by JSchException from getSession or addIdentity, which are thrown before any
			// connect attempt.
			addErrorBuffer("open ssh2 session to "+host+" failed!!!Possible cause:"+e.getMessage());
			session.disconnect();
			setConnected(false);
			return false;
		}
	}

	@Override
	public void closeSession()
	{
		if (isConnected() && session != null)
		{
			session.disconnect();
			log.debug("close ssh2 session "+host+" successfully!!!");
		}
	}

	public String executeCommand(String command)
	{
		// isBlank also covers empty text, so null, "" or whitespace-only commands return ""
		// without using the session.
		if (StringUtils.isEmpty(command) || StringUtils.isBlank(command))
		{
			return "";
		}

		BufferedReader reader = null;
		Channel channel = null;

		try
		{
			
			if (isConnected() && session != null)
			{
				log.debug("on "+host+" execute command: "+command);
				
				channel = session.openChannel("exec");

				((ChannelExec) channel).setCommand(command.trim());

				// With no input stream the remote command gets no stdin, and its stderr goes to
				// this process's System.err, so only stdout reaches the result.
				channel.setInputStream(null);

				((ChannelExec) channel).setErrStream(System.err);

				// Obtained before connect, so the stream is in place when remote output starts to
				// arrive.
				InputStream input = channel.getInputStream();

				try
				{
					channel.connect();
				}
				catch(Exception e)
				{
					String errMsg="open ssh2 channel to "+host+" failed!!!Possible cause:"+e.getMessage();
					addErrorBuffer(errMsg);
					log.error(errMsg);
					// Returning here still runs the finally block, which disconnects the channel.
					return "";
				}

				StringBuffer buffer = new StringBuffer();

				reader = new BufferedReader(new InputStreamReader(input));
				
				long executeTime=System.currentTimeMillis();
				// 无数据时, reader.readLine会阻塞, 没有诸如 setParameter(HTTP.SO_TIMEOUT, timeout)以设置超时的设定, 
				// 故这里无法监测是否超出timeOut时间, 只能靠套件自己控制返回
				for(;;)
				{
					long beginReadLineTime = System.currentTimeMillis();
					// readLine returns null once the remote side closes stdout, which ends the
					// loop.
					String line = reader.readLine();
					long endReadLineTime =  System.currentTimeMillis() - beginReadLineTime;
					// A read that waits longer than 60000 ms is only logged; reading continues.
					if(endReadLineTime > 60000)// 执行时间超过60s
					{
						log.warn("The ReadLine time is too long:" + endReadLineTime +  ",line = " + line);
					}
					
					if(line != null)
					{
						// Each line is rejoined with "\r\n", whatever line ending the remote side
						// sent.
						buffer.append(line).append("\r\n");
					}
					else
					{
						break;
					}
				}
				
				long endExecuteTime = System.currentTimeMillis() - executeTime;
				if(endExecuteTime > 60000)// 执行时间超过60s
				{
					log.warn("The execution time is too long:" + endExecuteTime);
				}

				
				String cmdRet=buffer.toString();
				
				if(StringUtils.isNotEmpty(cmdRet))
				{
					// Only the final separator is removed: output "a\nb\n" builds "a\r\nb\r\n" and
					// returns "a\r\nb".
					if(StringUtils.endsWith(cmdRet, "\r\n"))
					{
						cmdRet=StringUtils.substring(cmdRet, 0, cmdRet.length()-2);
					}
				}

				return cmdRet;
			}
			else
			{
				// Without a connected session, no channel is opened and the failure is recorded.
				String errMsg="have not created session to "+host+"!!!";
				addErrorBuffer(errMsg);
				log.error(errMsg);
				return "";
			}
		}
		catch (IOException e)
		{
			String errMsg="open exec channel failed to "+host+"!!!IOException occur:"+e.getMessage();
			addErrorBuffer(errMsg);
			log.error(errMsg);
			return "";
		}
		catch (Exception e)
		{
			String errMsg="open exec channel failed to "+host+"!!!IOException occur:"+e.getMessage();
			addErrorBuffer(errMsg);
			log.error(errMsg);
			return "";
		}
		finally
		{
			// Runs on every path: the channel is disconnected first, then the reader is closed,
			// and any error from closing is ignored.
			if (channel != null)
			{
				channel.disconnect();
			}
			if (reader != null)
			{
				try
				{
					reader.close();

				}
				catch (Exception ee)
				{}
			}
		}
	}

	/**
	 * Manual check: opens a password session on port 22, then runs two commands over the same
	 * session, each on its own channel, and prints their output.
	 */
	public static void main(String[] argv)
	{
		String host = "172.16.29.104";
		String username = "root";
		String password = "<password>";

		try
		{
			SSH2Adapter adapter = new SSH2Adapter(host, 22, username, password);
			
			boolean ret=adapter.openSession();
			
			String command = "ls";

			String ret1 = adapter.executeCommand(command);

			System.out.println("\u8fd4\u56de\u7ed3\u679c\u4e3a: \r\n" + ret1);
			
			command = "pwd";
			
			String ret2 = adapter.executeCommand(command);
			
			System.out.println("command ret2: \r\n" + ret2);
			
			adapter.closeSession();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
