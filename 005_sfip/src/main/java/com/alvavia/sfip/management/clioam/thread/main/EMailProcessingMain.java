/*
 * Polls an email agent folder in a background loop. Every 7 seconds it lists subfolders of
 * "queue.receive/" and, for each one named with the "IMON." prefix, calls
 * EMACDAgent.readEmailInBox with "IMON" and the rest of the name. init sets the folder from
 * sfipManagerConf.properties, using a key built from the context name. The loop runs until
 * isCanEnd is true and then calls onExit. Exceptions are logged and polling goes on; an Error also
 * sets SfipMagagerStandalone.readyStopForError.
 */
package com.alvavia.sfip.management.clioam.thread.main;

import com.regaltec.emacd.agent.EMACDAgent;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;
import com.alvavia.sfip.module.util.SfipFileUtils;
import com.alvavia.sfip.monitor.SfipMagagerStandalone;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.util.Properties;

/**
 * <p>Description: 电子邮件采集主线程</p>
 */
public class EMailProcessingMain extends AbstractSfipMagagerStandaloneBaseSubThread
{
	/**
	 * 电子邮件代理的工作目录，以"/"结尾
	 */
	private String emailAgentFolder = "EMailACD/EMailACDAgent/";
	
	public void run()
	{
		while (!isCanEnd())
		{
			try
			{
				String[] names = SfipFileUtils.enumerationFileNames(this.emailAgentFolder + "queue.receive/", null, SfipFileUtils.KIND_FOLDER);
				
				for (int i = 0; names != null && i < names.length; i++)
				{
					if (names[i].startsWith("IMON."))
					{
						// Drops the five-character prefix: "IMON.abc" becomes "abc".
						String key = names[i].substring(5);
						EMACDAgent.getInstance(this.emailAgentFolder).readEmailInBox("IMON", key);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				log.error(e.toString());
			}
			catch (Error e)
			{
				e.printStackTrace();
				log.error(e.toString());
				SfipMagagerStandalone.readyStopForError = true;

			}
			sleep(7000);
		}

		onExit();
	}

	public int init()
	{
		try
		{
			int ret = loadConf();
			
			// A negative result from loadConf is passed on; an exception is only logged, and init
			// still returns 0.
			if (ret < 0) return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(e.toString());
		}
		return 0;
	}

	public int loadConf()
	{
		Properties prop = NodeConf.loadPropertiesFile("sfipManagerConf.properties");
		String emailAgentFolder = prop.getProperty("sfipManager.managers." + this.getSfipApiContext().getContextName() + ".EmailACDFolder");

		if (!emailAgentFolder.endsWith("/"))
		{
			emailAgentFolder = emailAgentFolder + "/";
		}
		// For example, "/data/EMailACD" becomes "/data/EMailACD/EMailACDAgent/".
		this.emailAgentFolder = emailAgentFolder + "EMailACDAgent/";

		return 0;
	}

	public String getEmailACDAgentFolder()
	{
		return this.emailAgentFolder;
	}

	public void setEmailACDAgentFolder(String folder)
	{
		// Unlike loadConf, this also accepts "\" as an ending and stores the folder as given,
		// without adding "EMailACDAgent/".
		if (!folder.endsWith("/") && !folder.endsWith("\\"))
		{
			folder = folder + "/";
		}
		this.emailAgentFolder = folder;
	}
}
