/*
 * Runs a background loop that polls the mail accounts listed in a spreadsheet configuration and
 * files each received message into per-rule queue spreadsheets. It then sends the messages queued
 * by agents through configured servers. init must run before the loop: it calls loadConf, which
 * fills the server, receive-rule and send-rule tables. run alternates receiveEmails and sendEmails
 * until the thread is told to end. Both sides share the server and agent base folders, and each
 * send is logged in a record spreadsheet so that a row already sent successfully is skipped on
 * later passes.
 */
package com.alvavia.sfip.management.clioam.thread.main;

import com.regaltec.emacd.agent.EMACDAgent;
import com.regaltec.nma.collector.adapter.common.NmaCollectorExpressionInterpretor;
import com.regaltec.nma.collector.common.EmailUtil;
import com.regaltec.nma.collector.common.ExcelUtil;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;
import com.alvavia.sfip.management.clioam.SfipManagerOamClient;
import com.alvavia.sfip.module.util.SfipFileUtils;
import com.alvavia.sfip.module.util.SystemUtil;
import com.alvavia.sfip.module.util.email.AsipEmailRecord;
import com.alvavia.sfip.monitor.SfipMagagerStandalone;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * 收发邮件主线程
 *
 */
public class EMailReceiveSendMain extends AbstractSfipMagagerStandaloneBaseSubThread
{
	/**
	 * Relative defaults; loadConf replaces both with folders under the configured base folder.
	 */
	private String emailACDServerFolder = "EMailACD/EMailACDServer/";
	private String emailACDAgentFolder = "EMailACD/EMailACDAgent/";
	/**
	 * Server rows keyed by column 0. Column 2 is the receive host, 3 the receive port, 4 and 5 the
	 * send host and port, 6 and 7 the credentials, 8 an optional sender and 9 an optional backup
	 * address. A later row with the same key replaces an earlier one.
	 */
	private Hashtable<String, String[]> serverConfMap = new Hashtable<String, String[]>();
	/**
	 * Receive rules in sheet order, duplicates kept. Column 2 names a server key, 3 holds a match
	 * expression, 4 and 6 give the app and item ids, 8 the reader and 9 an optional upload server.
	 */
	private ArrayList<String[]> receiveConfList = new ArrayList<String[]>();
	/**
	 * Send rules keyed by column 0, which is matched against column 0 of a queued row; column 2
	 * names the server key to send through.
	 */
	private Hashtable<String, String[]> sendConfMap = new Hashtable<String, String[]>();
	
	/**
	 * 装载配置
	 * @return
	 */
	public int loadConf() 
	{
		// Returns 0 on success, -1 when the configuration spreadsheet is missing, and -2 when its
		// server sheet has fewer than two rows (a title row plus at least one data row).
		String emailConfFileName = null;
	 	Properties props = NodeConf.loadPropertiesFile("sfipManagerConf.properties");
	 	// A missing property makes this null, and the endsWith call below then throws; init
	 	// catches that and returns -1.
	 	emailConfFileName = props.getProperty("sfipManager.managers."+this.getSfipApiContext().getContextName()+".emailacdfolder");
	 	if (!emailConfFileName.endsWith("/")) {
	 		emailConfFileName += "/";
	 	}
	 	
	 	this.emailACDServerFolder = emailConfFileName + "EMailACDServer/";
	 	this.emailACDAgentFolder =  emailConfFileName + "EMailACDAgent/";
	 	
	 	emailConfFileName = this.emailACDServerFolder + "emailConfFile.xls";
	 	
		log.info("emailConfFileName="+emailConfFileName);
				
		File emailConfFile = new File(emailConfFileName);
		if (!emailConfFile.exists())
		{
			log.error("emailConfFileName not exists!");
			return -1;
		}
		
		// Row 0 of every sheet is a title row, so each loop below starts at index 1.
		String[][] emailConf = ExcelUtil.readExcelToTable(emailConfFileName,"server-conf");
		if (emailConf == null || emailConf.length < 2) { 
			log.error("emailConf == null || emailConf.length < 2");
			return -2;
		}
							
		for (int i=1; emailConf!=null && i<emailConf.length; i++)
		{
			// A server row needs at least 8 non-null cells, and every cell except column 1 must
			// hold non-blank text; other rows are dropped silently.
			if (emailConf[i].length>=8 && emailConf[i][0]!=null && emailConf[i][1]!=null && emailConf[i][2]!=null
					&& emailConf[i][3]!=null && emailConf[i][4]!=null && emailConf[i][5]!=null
					&& emailConf[i][6]!=null && emailConf[i][7]!=null
					&& !emailConf[i][0].trim().equals("") && !emailConf[i][2].trim().equals("") && !emailConf[i][3].trim().equals("") 
					&& !emailConf[i][4].trim().equals("") 
					&& !emailConf[i][5].trim().equals("") && !emailConf[i][6].trim().equals("")
					&& !emailConf[i][7].trim().equals(""))
			{
				serverConfMap.put(emailConf[i][0], emailConf[i]);
			}
		}
		
		String[][] emailReceiveConf = ExcelUtil.readExcelToTable(emailConfFileName, "receive-conf");
		
		// mkdir creates only the last path level, so these queue folders appear only when their
		// parent folder already exists.
		String folderQueueDirectory = this.emailACDServerFolder+"queue.receive/";
		File directoryFile = new File(folderQueueDirectory);
		if (!directoryFile.exists()) {
			directoryFile.mkdir();
		}
		String folderAgentQueueDirectory = this.emailACDAgentFolder+"queue.receive/";
		File agentDirectoryFile = new File(folderAgentQueueDirectory);
		if (!agentDirectoryFile.exists()) {
			agentDirectoryFile.mkdir();
		}
		
		// Receive rules are checked after the server sheet because each one must name a server key
		// already in serverConfMap.
		for (int i=1; emailReceiveConf!=null && i<emailReceiveConf.length; i++)
		{
			if (emailReceiveConf[i].length>=9 && emailReceiveConf[i][0]!=null && emailReceiveConf[i][1]!=null 
					&& emailReceiveConf[i][2]!=null && emailReceiveConf[i][3]!=null && emailReceiveConf[i][4]!=null 
					&& emailReceiveConf[i][5]!=null && emailReceiveConf[i][6]!=null && emailReceiveConf[i][7]!=null 
					&& emailReceiveConf[i][8]!=null && !emailReceiveConf[i][0].trim().equals("") 
					&& !emailReceiveConf[i][2].trim().equals("") && !emailReceiveConf[i][3].trim().equals("")
					&& !emailReceiveConf[i][4].trim().equals("") 
					&& !emailReceiveConf[i][6].trim().equals("")
					&& !emailReceiveConf[i][8].trim().equals(""))
			{	
				if(null == serverConfMap.get(emailReceiveConf[i][2])){
					continue;//如果服务器配置不存在，不增加该收件配置
				}
				receiveConfList.add(emailReceiveConf[i]);
			}
		}	
		
		String[][] emailSendConf = ExcelUtil.readExcelToTable(emailConfFileName, "send-conf");
		
		String folderSendQueueDir = this.emailACDServerFolder+"queue.send/";
		File sendDirectoryFile = new File(folderSendQueueDir);
		if (!sendDirectoryFile.exists()) {
			sendDirectoryFile.mkdir();
		}
		String folderSendAgentQueueDir = this.emailACDAgentFolder+"queue.send/";
		File sendAgentDirectoryFile = new File(folderSendAgentQueueDir);
		if (!sendAgentDirectoryFile.exists()) {
			sendAgentDirectoryFile.mkdir();
		}
		
		// A send rule is kept only when column 0 and its server key are non-blank and the key is a
		// loaded server.
		for (int i=1; emailSendConf!=null && i<emailSendConf.length; i++){
			if (emailSendConf[i].length>=3 && emailSendConf[i][0]!=null && emailSendConf[i][1]!=null
					&& emailSendConf[i][2]!=null && !emailSendConf[i][0].trim().equals("") 
					&& !emailSendConf[i][2].trim().equals("")){
				if(null != serverConfMap.get(emailSendConf[i][2])){
					sendConfMap.put(emailSendConf[i][0], emailSendConf[i]);
				}
			}
		}	
		
		return 0;
	}
	
	/**
	 * Each pass receives, waits 11 seconds, sends, then waits 12 seconds. An Exception is logged
	 * and the loop goes on. An Error also raises the shared readyStopForError flag, but this loop
	 * still continues until isCanEnd reports true.
	 */
	public void run()
	{
		log.info("receiveEmail and sendEmail begin....");
		
		for(;!isCanEnd();){
			try
			{
				log.debug("receiveEmail begin....");
				receiveEmails();
				sleep(1000*11);
				log.debug("sendEmail begin....");
				sendEmails();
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

			sleep(1000*12);
		}
		log.info("receiveEmail and sendEmail end.");
		onExit();
	}

    /**
     * 接收邮件，并保存到队列目录
     * @return
     */
	private int receiveEmails()
	{
		int port = 0;
		AsipEmailRecord[] emailReceiveList;
		AsipEmailRecord emailReceiveTmp;

		String emailAttachmentFileFolderTmp;
		// Every received message is appended to one all-messages queue whose name carries the week
		// description, so a new file starts each week.
		String folderQueueFileName =emailACDServerFolder+"queue.receive/"+"all.queue.receive."+ExcelUtil.getWeekDescription()+".xls";

		// Visits each server entry in the table's own iteration order and stops early once the
		// thread is asked to end.
		for (Iterator iter=serverConfMap.keySet().iterator(); !isCanEnd()&&iter.hasNext(); )
		{
			String[] conf = serverConfMap.get(iter.next());
			if (conf[2]==null || conf[2].trim().equals("")) {
				continue;
			}
			
			String host = conf[2];
			// A port that does not parse skips that account for this pass only.
			try {
				port = Integer.parseInt(conf[3]);
			} catch (NumberFormatException e) {
				// no usable port: this account is not read
				e.printStackTrace();
				continue;
			}
			String username = conf[6];
			String password = conf[7];
			
			// Attachments of every account are saved into the same attach.receive folder, and
			// dispatchRecord later uploads them from there.
			emailAttachmentFileFolderTmp = emailACDServerFolder+"attach.receive/";
			File emailAttachmentFileFolderTmpDir = new File(emailAttachmentFileFolderTmp);
			if (!emailAttachmentFileFolderTmpDir.exists()) {
				emailAttachmentFileFolderTmpDir.mkdir();
			}
			
			log.debug("receiveEmail "+host+","+port+","+username+" begin ....");
			
			SfipManagerOamClient agentClient = new SfipManagerOamClient();
			emailReceiveList = agentClient.receiveEmail(host, port, username, password, emailAttachmentFileFolderTmp);
			
			if (emailReceiveList!=null && emailReceiveList.length>0) {
				log.info("Received mail,emailReceiveList.length = "+emailReceiveList.length);
			} else {
				log.debug("Received mail,emailReceiveList.length = 0");
			}
			
			for (int i=0; emailReceiveList!=null && i<emailReceiveList.length; i++) {
				emailReceiveTmp = emailReceiveList[i];
				if (emailReceiveTmp == null)
				{
					log.warn("emailReceiveList["+i+"] == null");
					continue;
				}
				//取from中邮件
				String  from = emailReceiveTmp.getFrom();
				String mailFrom = from;
				int indexFrom = from.indexOf("<");
				if(indexFrom>0){
					int indexLast=from.indexOf(">", indexFrom);
					if(indexLast>0){
						mailFrom = from.substring(indexFrom+1, indexLast);
					}
					emailReceiveTmp.setFrom(mailFrom);
				}
				emailReceiveTmp.setAffixFileServerIp(SystemUtil.getLocalHostAddress());
				// OTHER marks a message that no receive rule has claimed yet; dispatchRecord
				// overwrites both ids when a rule matches.
				emailReceiveTmp.setAppId("OTHER");
				emailReceiveTmp.setItemId("OTHER");
				dispatchRecord(emailReceiveTmp,conf[0]);
	            log.debug("\r\n-----------\r\n"+emailReceiveTmp.toText());
	            ExcelUtil.write(folderQueueFileName, "queue.receive",emailReceiveTmp.toStringArryTitle());
	    		int ret = ExcelUtil.append(folderQueueFileName,"queue.receive", emailReceiveTmp.toStringArry());
	    		log.debug("ExcelUtil.append("+folderQueueFileName+") return "+ret);
	
	    		//重新分派APPID和ITEMID
	    		if (emailReceiveTmp.getSubject().indexOf("流程加载失败!FW:")<0
	    				&& (emailReceiveTmp.getAppId()==null || emailReceiveTmp.getAppId().equals("") 
	    				 || emailReceiveTmp.getAppId().equals("OTHER")
	    				 || emailReceiveTmp.getItemId()==null || emailReceiveTmp.getItemId().equals("") 
	    				 || emailReceiveTmp.getItemId().equals("OTHER"))) {
	    			emailReceiveTmp.setAppId("OTHER");
	    			emailReceiveTmp.setItemId("OTHER");
	    		}
	    		
	    		// When the server row has a non-blank column 9, a backup copy of the message is
	    		// written through the agent with that value as receiver and a prefixed subject.
	    		if (conf.length>=10 && conf[9] != null  && !conf[9].trim().equals("")) {
	    			EMACDAgent.getInstance(this.emailACDAgentFolder).writeEmail(emailReceiveTmp.getAppId(),
	    										emailReceiveTmp.getItemId(), emailReceiveTmp.getMessageId(), 
	    										emailReceiveTmp.getFrom(), 
	    										conf[9], null, null, "[EMACDServer]备份:"+emailReceiveTmp.getSubject(), 
	    										emailReceiveTmp.getBodyContent(), null, SystemUtil.getLocalHostAddress(), 
	    										folderQueueFileName);
	    		}
			}		
		}
		
		return 0;
		
	}
	
	/**
	 * 分发数据记录，将数据记录根据分发规则保存到队列目录、Agent目录、附件队列目录
	 * @param emailReceiveTmp
	 * @param host
	 * @return
	 */
	private int dispatchRecord(AsipEmailRecord emailReceiveTmp,String host)
	{
		String attachFolder;
		for (int i=0; i<receiveConfList.size(); i++)
		{
			if (host.equals(receiveConfList.get(i)[2]))
			{
				// Exposes the record's fields under fixed names so that the rule's expression in
				// column 3 can test them.
				Hashtable emailReceivePropMap = new Hashtable();
				emailReceivePropMap.put("subject", emailReceiveTmp.getSubject());
				emailReceivePropMap.put("title", emailReceiveTmp.getSubject());
				emailReceivePropMap.put("date", emailReceiveTmp.getSentDate());
				emailReceivePropMap.put("from", emailReceiveTmp.getFrom());
				emailReceivePropMap.put("to", emailReceiveTmp.getTo());
				emailReceivePropMap.put("cc", emailReceiveTmp.getCc());
				emailReceivePropMap.put("bcc",emailReceiveTmp.getBcc());
				emailReceivePropMap.put("messageId",emailReceiveTmp.getMessageId());
				emailReceivePropMap.put("content", emailReceiveTmp.getBodyContent());
				emailReceivePropMap.put("attachment",  emailReceiveTmp.getAttachment());
				emailReceivePropMap.put("appId",  emailReceiveTmp.getAppId());
				emailReceivePropMap.put("itemId",  emailReceiveTmp.getItemId());
				emailReceivePropMap.put("affixFileServerIp", emailReceiveTmp.getAffixFileServerIp());
				emailReceivePropMap.put("queueSubPath", emailReceiveTmp.getQueueSubPath());
				emailReceivePropMap.put("reader", emailReceiveTmp.getReader());
				emailReceivePropMap.put("mark", emailReceiveTmp.getMark());
				emailReceivePropMap.put("host", emailReceiveTmp.getHost());
				emailReceivePropMap.put("username", emailReceiveTmp.getUsername());		
				
				// Only a result whose text equals true, ignoring case, counts as a match. A
				// throwing expression leaves the result null, and the interpreter's debug buffer
				// is then logged.
				NmaCollectorExpressionInterpretor ei = new NmaCollectorExpressionInterpretor(emailReceivePropMap, receiveConfList.get(i)[3]/*expression*/);
				Object result = null;
				try
				{
					result = ei.operation();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if ((result==null) && log.isDebugEnabled())
				{
					log.debug(ei.getDebugBuf().toString());
				}
				if ((result!=null) && result.toString().equalsIgnoreCase("true"))
				{
					emailReceiveTmp.setAppId(receiveConfList.get(i)[4]);
					emailReceiveTmp.setItemId(receiveConfList.get(i)[6]);
					emailReceiveTmp.setQueueSubPath(receiveConfList.get(i)[4] + "." + receiveConfList.get(i)[6]);	
					emailReceiveTmp.setReader(receiveConfList.get(i)[8]);
					emailReceiveTmp.setHost((serverConfMap.get(host))[2]);
					try
					{
						emailReceiveTmp.setPort(Integer.parseInt((serverConfMap.get(host))[3]));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					emailReceiveTmp.setUsername((serverConfMap.get(host))[6]);
					// The stored password is masked, so the password does not reach the queue
					// files written from this record.
					emailReceiveTmp.setPassword("******");
					
					String folderQueueDirectory = emailACDServerFolder+"queue.receive/";
					File queueDir = new File(folderQueueDirectory);
					if (!queueDir.exists()) {
						queueDir.mkdir();
					}
					
					folderQueueDirectory = folderQueueDirectory + emailReceiveTmp.getQueueSubPath() + "/";
					queueDir = new File(folderQueueDirectory);
					if (!queueDir.exists()) {
						queueDir.mkdir();
					}
					String folderQueueFileName = folderQueueDirectory + emailReceiveTmp.getQueueSubPath()+".queue.receive."+ExcelUtil.getWeekDescription()+".xls";
					String folderEmailACDAgentFolder = this.emailACDAgentFolder;
					File agentFolderFile = new File(folderEmailACDAgentFolder);
					if (!agentFolderFile.exists()) {
						agentFolderFile.mkdir();
					}
					folderEmailACDAgentFolder = folderEmailACDAgentFolder + "queue.receive/";
					agentFolderFile = new File(folderEmailACDAgentFolder);
					if (!agentFolderFile.exists()) {
						agentFolderFile.mkdir();
					}
					folderEmailACDAgentFolder = folderEmailACDAgentFolder + emailReceiveTmp.getQueueSubPath() + "/";
					agentFolderFile = new File(folderEmailACDAgentFolder);
					if (!agentFolderFile.exists()) {
						agentFolderFile.mkdir();
					}
					String folderEmailACDAgentFileName = folderEmailACDAgentFolder + emailReceiveTmp.getQueueSubPath() + ".queue.receive." + ExcelUtil.getWeekDescription()+".xls";
					
					ExcelUtil.write(folderQueueFileName, "queue.receive", emailReceiveTmp.toStringArryTitle());
		    		int ret = ExcelUtil.append(folderQueueFileName, "queue.receive", emailReceiveTmp.toStringArry());
		    		log.debug("ExcelUtil.append("+folderQueueFileName+") return "+ret);
					
		    		// The server-side queue file is copied whole into the matching agent folder
		    		// after each append, so the agent copy holds every row so far.
		    		SystemUtil.copyFileByOsCmd(folderQueueFileName, folderEmailACDAgentFileName);
					try {
						//向指定上报主机上传队列分割文件
						String agentUploadRemoteFolder = this.emailACDAgentFolder + "queue.receive/" + emailReceiveTmp.getQueueSubPath() + "/";
						SfipManagerOamClient agentClient = new SfipManagerOamClient();
						
						// a nine-column row names no upload server
						String uploadServer = receiveConfList.get(i).length > 9 ? receiveConfList.get(i)[9] : null;
						log.debug("emailReceiveConfTable.get("+i+")[9]="+uploadServer);
						if (uploadServer != null && !uploadServer.equals("") &&
								!uploadServer.equals(SystemUtil
										.getLocalHostAddress())){//附件上传到其它服务器
								attachFolder = emailACDServerFolder+"attach.receive/";
								//处理原始文件
								String[] emailAttachmentFileNames = null;
								// Attachment paths are stored as one semicolon-separated string.
								if (emailReceiveTmp.getAttachment() != null && !emailReceiveTmp.getAttachment().equals("")){
									emailAttachmentFileNames = emailReceiveTmp.getAttachment().split(";");
								}
						        for (int ii=0; emailAttachmentFileNames != null && ii<emailAttachmentFileNames.length; ii++) {		        
						        	String newAffixFileName = "";
						        	log.debug("attachmentNames["+ii+"]="+emailAttachmentFileNames[ii]);
						        	
						        	agentClient.upload(uploadServer, attachFolder, "", emailAttachmentFileNames[ii]);
						        	// Besides the file itself, a shortened name is uploaded: the
						        	// path cut at the second hyphen after the last slash. For
						        	// example, dir/abc-def-ghi.txt also sends dir/abc-def.
						        	int lastIdx = emailAttachmentFileNames[ii].lastIndexOf("/");
									if (lastIdx>0){
										int lastFirstIdx = emailAttachmentFileNames[ii].indexOf("-",lastIdx+1);
										if (lastFirstIdx > 0){
											int lastSecondIdx = emailAttachmentFileNames[ii].indexOf("-",lastFirstIdx+1);
											if (lastSecondIdx>0){
												newAffixFileName = emailAttachmentFileNames[ii].substring(0,lastSecondIdx);
												log.debug("newAffixFileName for attachmentNames["+ii+"]="+newAffixFileName);
												agentClient.upload(uploadServer, attachFolder, "", newAffixFileName);
											}
										}
									}
						        }
						}
						
						
						//处理自采集文件
						agentClient.upload("13", agentUploadRemoteFolder, "", folderQueueFileName);
					} catch (Exception e) {
						e.printStackTrace();
						log.debug("Exception:"+e.toString());
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 将Agent队列目录下前一天和当天的待发送文件复制、下载到服务器队列目录，
	 * 然后调用sendQueueFile()方法，将队列中的邮件发送出去。
	 * @return 0
	 */
	private int sendEmails()
	{
		// Mirrors each agent-side send subfolder into the server's queue.send folder, so that the
		// enumeration below also covers folders that only agents have created.
		String[] folderAgentSendDirNames = SfipFileUtils.enumerationFileNames(this.emailACDAgentFolder+"queue.send/", null, SfipFileUtils.KIND_FOLDER);
		for(int i = 0;folderAgentSendDirNames!=null && i < folderAgentSendDirNames.length;i++){
			String folderQueueDirectory = this.emailACDServerFolder+"queue.send/"+folderAgentSendDirNames[i];
			File folderAgentSendDirFile = new File(folderQueueDirectory);
			if (!folderAgentSendDirFile.exists()) {
				folderAgentSendDirFile.mkdir();
			}
		}
		
		String[] folderSendDirNames = SfipFileUtils.enumerationFileNames(this.emailACDServerFolder+"queue.send/", null, SfipFileUtils.KIND_FOLDER);
		
		String folderEMACDAgentQueueSendSubPathFolder = this.emailACDAgentFolder+"queue.send/";
		// Suffix 1 names the previous day's queue and suffix 2 the current day's; nothing older is
		// collected or sent.
		String fileNameSuffix1 = ".queue.send."+ExcelUtil.getLastDayDescription();
		String fileNameSuffix2 = ".queue.send."+ExcelUtil.getDayDescription();
		for (int i=0; !isCanEnd()&&folderSendDirNames!=null && i<folderSendDirNames.length; i++)
		{
			String folderQueueDirectory = this.emailACDServerFolder+"queue.send/"+folderSendDirNames[i];
			//准备Agents的待发送文件
			String folderEMACDAgentQueueSendSubFolder = folderEMACDAgentQueueSendSubPathFolder + folderSendDirNames[i]+"/";
			String emacdAgentQSfile1 = folderEMACDAgentQueueSendSubFolder +folderSendDirNames[i]+fileNameSuffix1+".xls";
			// Local copies get this machine's address inserted before .xls, so they sit beside the
			// unsuffixed files downloaded below without overwriting them.
			SystemUtil.copyFileByOsCmd(emacdAgentQSfile1, folderQueueDirectory+"/"+folderSendDirNames[i]+fileNameSuffix1+"."+SystemUtil.getLocalHostAddress()+".xls");
			String emacdAgentQSfile2 = folderEMACDAgentQueueSendSubFolder +folderSendDirNames[i]+fileNameSuffix2+".xls";
			SystemUtil.copyFileByOsCmd(emacdAgentQSfile2, folderQueueDirectory+"/"+folderSendDirNames[i]+fileNameSuffix2+"."+SystemUtil.getLocalHostAddress()+".xls");
			//处理待发送文件
			
            try
            {
				String fileName = folderSendDirNames[i]+fileNameSuffix1+".xls";
				
				SfipManagerOamClient agentClient = new SfipManagerOamClient();
				agentClient.download("13", folderEMACDAgentQueueSendSubFolder, fileName, folderQueueDirectory+"/");
				
				fileName = folderSendDirNames[i]+fileNameSuffix2+".xls";
				agentClient.download("13", folderEMACDAgentQueueSendSubFolder, fileName, folderQueueDirectory+"/");
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
			
			// Files are matched by whether their name contains a suffix, so both the
			// address-tagged copy and the downloaded file of a day are sent. The previous day's
			// files are processed before the current day's.
			String[] folderQueueFileNames = SfipFileUtils.enumerationFileNames(this.emailACDServerFolder+"queue.send/"+folderSendDirNames[i]+"/", null, SfipFileUtils.KIND_FILE);
		
			//昨天
			for (int j=0; !isCanEnd()&&folderQueueFileNames!=null && j<folderQueueFileNames.length; j++)
			{
				if (folderQueueFileNames[j].indexOf(fileNameSuffix1)>=0)
				{
					 String emailSendQueueFileName = this.emailACDServerFolder+"queue.send/"+folderSendDirNames[i]+"/"+folderQueueFileNames[j];
					sendQueueFile(emailSendQueueFileName);
				}
			}
			
			//今天
			for (int j=0; !isCanEnd()&&folderQueueFileNames!=null && j<folderQueueFileNames.length; j++)
			{
				if (folderQueueFileNames[j].indexOf(fileNameSuffix2)>=0)
				{
					 String emailSendQueueFileName = this.emailACDServerFolder+"queue.send/"+folderSendDirNames[i]+"/"+folderQueueFileNames[j];
					sendQueueFile(emailSendQueueFileName);
				}
			}
		}
		return 0;
	}
	
	/**
	 * 发送文件队列
	 * @param emailSendQueueFileName 文件路径，含文件名
	 * @return 成功发送的邮件个数
	 */
	private int sendQueueFile(String emailSendQueueFileName)
	{
		log.debug("sendMailFormQueue("+emailSendQueueFileName+") begin...");
		String[][] queueTable=null;
		File queueFile = new File(emailSendQueueFileName);
		if (queueFile.exists() && queueFile.length()>1){
			queueTable = ExcelUtil.readExcelToTable(emailSendQueueFileName, "queue.send");			
		}
		
		// The send record sits beside the queue file. For example, X.queue.send.D.xls records into
		// X.send.record.D.xls.
		String emailSendRecordFileName = emailSendQueueFileName.replaceFirst("\\.queue\\.send\\.", ".send.record.");
		int successCnt = 0;
		for (int ii=1; queueTable!=null &&  ii<queueTable.length; ii++) 
		{
			 //邮件已发送过，跳过发送
	        if (hasSendRecord(queueTable[ii], emailSendRecordFileName))
	        {
	            continue;
	        }
	        if(applySendConf(queueTable[ii])<0){
	            continue;      	
	        }
	        String attach = queueTable[ii][17];
	        String appIP = queueTable[ii][16];
	        // When a row's attachments live on another machine (column 16 is a non-blank,
	        // non-local address), each file is downloaded from there and column 17 is rewritten
	        // with the renamed paths.
	        if (attach != null && !attach.equals("") && !attach.equals("null") && !appIP.equals("") 
	        		&& !appIP.equals(SystemUtil.getLocalHostAddress())){
	        	String[] attachNames = attach.split("(;)|(,)");
	        	String newAttach = "";
	        	for(int j =0; j<attachNames.length;j++){
	        		String attachName = attachNames[j];
	        		//创建目录
	        		int index = 0;
	        		// Creates every parent folder along the path, splitting on / or, when no /
	        		// remains, on a backslash. For example, x/y/z.txt creates x/ and then x/y/.
	        		while (index < (attachName.length())){
						int tmp = attachName.indexOf("/", index);
						if (tmp < 0)
							tmp = attachName.indexOf("\\", index);
						if (tmp < 0)
							break;
						index = tmp;
						index++;
						String folder = attachName.substring(0, index);
						File fo = new File(folder);
						if (!fo.exists())
							fo.mkdir();
	        		}
	        	
	        		SfipManagerOamClient agentClient = new SfipManagerOamClient();
	        		agentClient.download(appIP, "/", attachName, "");
	        		
	        		String newAttachName;
	        		// The source address is put before the extension. For example, x/y/z.txt from
	        		// host h becomes x/y/z.h.txt, and a name without a dot just gets .h appended;
	        		// the entries are joined with a trailing semicolon.
	        		if (attachName.lastIndexOf(".") == -1)
	    				newAttachName = attachName + "."+appIP;
	    			else{
	    				String attachNameSuffix = attachName.substring(
	    						attachName.lastIndexOf("."));
	    				String attachNameHead = attachName.substring(0,
	    						attachName.lastIndexOf("."));
	    				newAttachName = attachNameHead + "." + appIP + attachNameSuffix;
	    			}
	 
	    			newAttach += newAttachName + ";";
	            }
	        	queueTable[ii][17] = newAttach;
	        }
	        String targetAgent = emailSendQueueFileName;
	        int index2 = 0;
	        // Takes the last four dot-separated parts before .xls as the agent tag. For example, a
	        // name ending in .a.b.c.d.xls gives a.b.c.d.
	        for (int j=0; j<=4; j++){
	        	index2 = targetAgent.lastIndexOf(".");
	        	targetAgent = targetAgent.substring(0, index2);
	        }
	        targetAgent = emailSendQueueFileName.substring(index2+1, emailSendQueueFileName.length()-4);
	        int sendRet = sendEmail(queueTable[ii], targetAgent);
	        if (sendRet >= 0)
	        {
	            successCnt ++;
	        }  
	            
	        
	        //记录发送结果
	        queueTable[ii][19] = sendRet+","+ExcelUtil.getTimeDescription();
 
	        
	        updateSendRecord(queueTable[ii], emailSendRecordFileName);
		}
		if (successCnt>0) {
			log.info("sendMailFormQueue("+emailSendQueueFileName+") retrurn "+successCnt);
		} else {
			log.debug("sendMailFormQueue("+emailSendQueueFileName+") retrurn "+successCnt);
		}
		return successCnt;
	}
	  
	
    /**
     * 判断邮件是否已发送过
     * @param mail
     * @param excelFileName
     * @return true 已发送过，false 未发送过
     */
    private static boolean hasSendRecord(String[] mail, String excelFileName)
    {
        String[][] oldMail = ExcelUtil.readExcelToTable(excelFileName, "send.record");
        for (int a=1; oldMail!=null && a<oldMail.length; a++) 
        {
            if (mail[0].equals(oldMail[a][0]) && mail[1].equals(oldMail[a][1]) && mail[2].equals(oldMail[a][2]) && mail[3].equals(oldMail[a][3]) && mail[13].equals(oldMail[a][13]))
            {            	
                String oldret = oldMail[a][19];
                if (oldret!=null && oldret.indexOf(",")>0)
                {
                    int ret = Integer.parseInt(oldret.substring(0, oldret.indexOf(",")));
                    if (ret >= 0)
                    	return true;
                    else
                    	return false;
                }
            }
        }
        return false;
    }
    
    /**
     * 更新邮件发送结果文件
     * @param mail
     * @param excelFileName
     * @return EXCEL操作的结果
     */
    private int updateSendRecord(String[] mail, String excelFileName)
    {
        String[][] oldMail = ExcelUtil.readExcelToTable(excelFileName, "send.record");
        //更新旧记录-------------------------------------------------------------------------------
        for (int a=1; oldMail!=null && a<oldMail.length; a++) 
        {
            if (mail[0].equals(oldMail[a][0]) && mail[1].equals(oldMail[a][1]) && mail[2].equals(oldMail[a][2]) && mail[3].equals(oldMail[a][3]) && mail[13].equals(oldMail[a][13]))
            {
                // The new result is put in front of the old history. For example, 1,t2 before 0,t1
                // gives 1,t2,0,t1, so the leading code is always the latest attempt.
                int ret = ExcelUtil.edit(excelFileName, "send.record", mail[19]+","+oldMail[a][19], a, 19,-1, -1, null, null);
                return ret;
            }
        }
        
        //新增记录-------------------------------------------------------------------------------
        ExcelUtil.write(excelFileName, "send.record", EMACDAgent.excelTitle);
        int ret = ExcelUtil.append(excelFileName, "send.record", mail);
        log.debug("ExcelUtil.append("+excelFileName+":send.record) return "+ret);
        return ret;
    }

	/**
	 * @return Returns the emailACDServerFolder.
	 */
	public String getEmailACDServerFolder()
	{
		return emailACDServerFolder;
	}

	/**
	 * @param emailACDServerFolder The emailACDServerFolder to set.
	 */
	public void setEmailACDServerFolder(String emailACDServerFolder)
	{
		if (!emailACDServerFolder.endsWith("/") && !emailACDServerFolder.endsWith("\\")) {
			emailACDServerFolder += "/";
		}
		this.emailACDServerFolder = emailACDServerFolder;
	}

	/**
	 * @return Returns the emailACDAgentFolder.
	 */
	public String getEmailACDAgentFolder()
	{
		return this.emailACDAgentFolder;
	}

	/**
	 * @param emailACDAgentFolder The emailACDAgentFolder to set.
	 */
	public void setEmailACDAgentFolder(String emailACDAgentFolder)
	{
		if (!emailACDAgentFolder.endsWith("/") && !emailACDAgentFolder.endsWith("\\")) {
			emailACDAgentFolder += "/";
		}
		this.emailACDAgentFolder = emailACDAgentFolder;
	}

	/**
	 * 发送邮件
	 * @param queueTable
	 * @param thisAgent
	 * @return
	 */
	private static int sendEmail(String[] queueTable,String thisAgent)
	{
		String mailHost = queueTable[4];
		int mailPort = 0;
		try{
			// An unparsable port leaves 0, which is passed on unchanged.
			mailPort = Integer.parseInt(queueTable[5]);
		} catch (Exception e) {
		}
		String mailUsername = queueTable[6];
		String mailPassword = queueTable[7];
		String mailSender = queueTable[8];
		String mailReceiver = queueTable[9];
		String mailCc = queueTable[10];
		String mailBcc = queueTable[11];
		String mailSubjectPrefix = queueTable[12];
		// The subject gets this server's local address and the agent tag appended after column
		// 12's prefix.
		String mailSubject = mailSubjectPrefix+"[e-mail ACD:Server:"+SystemUtil.getLocalHostAddress()+",Agent:"+thisAgent+"]";
		String mailBodyHtml = null, mailBodyText=null;
		// Column 14 equal to text (any case) sends column 15 as plain text; any other value sends
		// it as HTML.
		if (queueTable[14].equalsIgnoreCase("text"))
		{
			mailBodyText = queueTable[15];
		}
		else
		{
			mailBodyHtml = queueTable[15];
		}
		String mailAttachfiles = queueTable[17];
		
		return EmailUtil.sendMail(mailHost, mailPort, mailUsername, mailPassword, mailSender, mailReceiver, mailCc, mailBcc, mailSubject, mailBodyHtml, mailBodyText, mailAttachfiles);
	}
	
	/**
	 * 用发送服务器结果设置queueTable
	 * @param queueTable
	 * @return -1	出错
	 * 		   -2	无SendConfName配置
	 */
	private int applySendConf(String[] queueTable)
	{
		String sendConfName = null;
		int mailPort=0;
		for (Iterator iter=sendConfMap.keySet().iterator(); iter.hasNext(); ) {
			String[] sendConf = sendConfMap.get(iter.next());
			if(sendConf[0].equals(queueTable[0])){
				sendConfName = sendConf[2];
				String[] serverConf = serverConfMap.get(sendConfName);
				if (serverConf==null) {
					return -1;
				}
				String host = serverConf[4];
				try
				{
					// An unparsable send port leaves 0 in column 5 rather than skipping the row.
					mailPort = Integer.parseInt(serverConf[5]);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				String username = serverConf[6];
				String password = serverConf[7];
				
				queueTable[5] = ""+mailPort;
				queueTable[4] = host;
				queueTable[6] = username;
				queueTable[7] = password;
				// an eight-column server row keeps the queue's own sender
				if (serverConf.length > 8) queueTable[8] = serverConf[8];
				
				return 0;
			}
		}
		return -2;
	}

	/**
	 * Returns 0 when loadConf succeeds, loadConf's negative code when it reports a problem, and -1
	 * when loading throws.
	 */
	public int init()
	{
		int ret=-1;
		try
		{
			ret = loadConf();
			if (ret >= 0)
			{
				ret = 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(e.toString());	
			ret = -1;
		}
		
		return ret;
	}

}
