/*
 * Watches configured log files for new lines and sends the filtered text out as alarm
 * notifications. execute reloads the properties and the spreadsheet table through loadConfig on
 * every call. It then walks the table from index 1 and calls collector for each row. collector
 * decides whether the row is due, counts lines with wc -l through a helper shell script, copies
 * the new line range with sed into a per-item scratch file via collectorFile, filters that file
 * with the row's smsCmd, and passes any non-empty output to dealAlarm. Both collector and
 * collectorFile change configAndRecords in place; rows with a result above 1 then have their time
 * and line-count cells written back by updateConfigAndRecords.
 */
package com.alvavia.sfip.monitor.melog;

import com.regaltec.nma.collector.common.ExcelUtil;
import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.api.SfipApiContext;
import com.alvavia.sfip.module.util.DateUtil;
import com.alvavia.sfip.module.util.SystemUtil;
import com.alvavia.sfip.monitor.MonitorCollectorJob;
import com.alvavia.sfip.monitor.MonitorNotification;
import com.alvavia.sfip.monitor.MonitorNotificationObject;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsExceptionCollectorJob implements MonitorCollectorJob
{
	private static final Logger		logger				= LoggerFactory.getLogger(LogsExceptionCollectorJob.class);
	protected boolean	readyStop		= false;
	/**
	 * Static, so once an Error is caught in any instance, isCanEnd returns true for every instance
	 * in this JVM; nothing here resets it.
	 */
	protected static boolean	readyStopForError		= false;
	/**
	 * 通知bean名称
	 */
	protected String notificationBeanName = "";
	/**
	 * 通知bean应用名称
	 */
	protected String notificationAppName= "";
	/**
	 * 通知bean名称备份,若有备份的,则也发送通知给备份的bean;
	 * 若保重没有切实设置,则不通知它;
	 */
	protected String notificationBeanNameBak = "";
	/**
	 * 通知bean应用名称备份,若有备份的,则也发送通知给备份的bean;
	 * 若保重没有切实设置,则不通知它 
	 */
	protected String notificationAppNameBak= "";

	//config and record file columns;
	protected static final int colindex_itemId = 0;
	/**
	 * Index positions into each row of configAndRecords. lastTime, nextTime and lastrows are also
	 * the cells that updateConfigAndRecords writes back.
	 */
	protected static final int colindex_itemName = 1;
	/**
	 * Holds the row's own interval in minutes, converted to milliseconds in collector.
	 */
	protected static final int colindex_cycle = 2;
	protected static final int colindex_threshold = 3;
	protected static final int colindex_lastTime = 4;
	protected static final int colindex_nextTime = 5;
	protected static final int colindex_lastrows = 6;
	protected static final int colindex_maxMumRows = 7;//每次最多收集的行数
	protected static final int colindex_phones = 8;
	protected static final int colindex_logFile = 9;
	protected static final int colindex_logFileNamePattern = 10;//日志文件结尾模式
	protected static final int colindex_queryCmd = 11;
	protected static final int colindex_smsCmd = 12;
	protected static final int colindex_to = 13;
	protected static final int colindex_cc = 14;
	protected static final int colindex_bcc = 15;
	protected static final int colindex_title = 16;
	protected static final int colindex_createdate = 17;
	protected static final int colindex_contentstytle = 18;
	protected static final int colindex_content = 19;
	protected static final int colindex_affixFileServerIp = 20;
	protected static final int colindex_affixFileName = 21;
	protected static final int colindex_reader = 22;
	protected static final int colindex_mark = 23;
	
	/**
	 * Every SystemUtil.callcmd in this class runs this script, passing the context name and the
	 * shell text as its arguments.
	 */
	protected static final String SYSTEMUTIL_CALLCMD_SH ="./exec.os.cmd.sh";
	/**
	 * Echoed just before the value being measured. Any output before it, such as the ls listing,
	 * is cut off so only the count or filter result is parsed.
	 */
	protected static final String logsexceptioncollector_result_flag ="LogsExceptionCollector-result";
	
	protected String configAndRecordFile = "";
	/**
	 * Filled by loadConfig. Index 0 is never processed by execute.
	 */
	protected String[][] configAndRecords = null;
	/**
	 * Fallback interval in milliseconds for rows whose cycle cell does not parse; loadConfig
	 * replaces it from the properties.
	 */
	protected long cycle = 60*1000;
	/**
	 * 入口
	 * @param sfipctx
	 */
	public void execute(SfipApiContext sfipctx){
		int result = 0;
		// Reloaded on every pass, so edits to the spreadsheet take effect on the next execute.
		loadConfig(sfipctx);
		// isCanEnd is checked again before each row, so the stop file or an Error ends a pass
		// partway through.
		for(int row = 1;!isCanEnd() && row<configAndRecords.length;row++){
			// When collector throws, result stays 0 and the row's changes are not written back.
			result = 0;// a row that throws writes nothing back
			try{
				result = collector(row, sfipctx);
			}catch(Exception e){
				e.printStackTrace();
			}catch(Error e){
				e.printStackTrace();
				// Sets the static stop flag, so this pass and all later passes end at the next
				// isCanEnd check.
				readyStopForError = true;
			}
			// Results 2 to 6 and -6 are persisted. Result 1 (not yet due) and result 0 leave the
			// sheet untouched, even though collector has already changed lastTime in memory.
			if(result > 1){//记录的是当前行要不要需要检测的标识
				updateConfigAndRecords(row);
			}
		}
	}
	/**
	 * 对一个项目进行日志错误数据收集, 返回<br/>
	 * 	 1 表示 并没有到达应检测的时间; <br/>
	 *   2 表示 日志文件没有新增日志行数;<br/>
	 *   3 将要收集的内容保存到临时文件中,但读取临时文件为空;<br/>
	 *   4 收集信息到目标文件失败;<br/>
	 *   5 进入监控过滤条件的日志文本为空;<br/>
	 *   6 已处理告警;<br/>
	 *   -6 处理告警没有成功;<br/>
	 * @param row
	 * @param sfipctx
	 * @return
	 */
	protected int collector(int row, SfipApiContext sfipctx) {
		// Edits this array row directly, so any changes stay in configAndRecords whether or not
		// they are saved later.
		String[] record = configAndRecords[row];
		String lastTime = record[colindex_lastTime];
			
		// The stored lastTime is replaced before the due check. The old value now lives only in
		// the local lastTime, which feeds the interval check and dealAlarm's time range.
		record[colindex_lastTime] = DateUtil.now();

		long cc = cycle;
		try{
			// A value of "5" gives 300000 ms. If parsing fails, the field cycle is used instead.
			cc = (Long.parseLong(record[colindex_cycle])*60*1000);
		}catch(Exception e){
			e.printStackTrace();
		}
		// An empty nextTime means the row is due immediately.
		if(record[colindex_nextTime]!=null && !record[colindex_nextTime].equals("")){
			// Example: nextTime is 10:05 and the time is now 10:03, so the method returns 1.
			if(DateUtil.toDateFromStr(record[colindex_nextTime]).getTime() >= (new Date()).getTime()){
				if(logger.isDebugEnabled()){
					logger.debug(record[colindex_nextTime] + " > " + DateUtil.now());
				}
				return 1;
			}else if(lastTime!=null && ! lastTime.equals("") && DateUtil.toDateFromStr(lastTime).getTime() + cc > (new Date()).getTime()){
				if(logger.isDebugEnabled()){
					logger.debug(lastTime + "+" + cc + "> " + DateUtil.now());
				}
				return 1;
			}
		}
		record[colindex_lastTime] = DateUtil.now();

		// The next due time is now + cc, so it is saved even when the run ends early with 2 to 5.
		record[colindex_nextTime] = DateUtil.toStrFromLongDate(System.currentTimeMillis()+cc);
		int lastrows = 0;
		int result = 0;
		int thisrows = 0;
		int maxMumRows = Integer.MAX_VALUE;
		String cmdOutput = "";
		
		// Per-item scratch file. It is deleted at the start of each run, and collectorFile appends
		// to it with >>, so it holds only this run's lines.
		String nodfile = "../logs/LogsExceptionCollector."+sfipctx.getContextName()+"."+record[colindex_itemId].trim()+".txt";
		
		boolean localIsRight= true;
		// localIsRight is false when the lastrows cell is not an integer, such as an empty cell.
		// In that case lastrows stays 0, and dealAlarm only logs instead of notifying.
		try{
			lastrows = Integer.parseInt(record[colindex_lastrows]);
			localIsRight = true;
		}catch(NumberFormatException e){
			localIsRight = false;
		}
		// A cell that does not parse leaves Integer.MAX_VALUE in place; zero or negative values
		// are replaced by 100.
		try{
			maxMumRows = Integer.parseInt(record[colindex_maxMumRows]);
		}catch(NumberFormatException e){
			e.printStackTrace();

		}
		if(maxMumRows <= 0){
			logger.warn("maxMumRows=" + maxMumRows + "不合理配置,不能直接用了,改成maxMumRows = 100");

			maxMumRows = 100;
		}
		
		StringBuffer sb  = new StringBuffer();
		
		sb.delete(0, sb.length());
		sb.append("rm -f "+nodfile+"\n");
		sb.append("ls -l ../logs/*.txt>../logs/lsltxt.txt;cat ../logs/lsltxt.txt\n");
		sb.append("echo " + logsexceptioncollector_result_flag + ";");
		sb.append("cat ");
		sb.append(record[colindex_logFile]);
		sb.append("|wc -l");
		
		cmdOutput = SystemUtil.callcmd(new String[]{SYSTEMUTIL_CALLCMD_SH,sfipctx.getContextName(),sb.toString()}, null);
		if(cmdOutput.indexOf(logsexceptioncollector_result_flag)>0){
			cmdOutput = cmdOutput.substring(cmdOutput.indexOf(logsexceptioncollector_result_flag)+logsexceptioncollector_result_flag.length());
		}
		// Line breaks are removed so parseInt sees only the digits. If any other text remains,
		// parseInt throws, and execute treats the row as result 0.
		String result1 = cmdOutput.trim().replaceAll("\n", "").replaceAll("\r", "");
		
		// An unchanged count or an empty file returns 2. The new times are saved, but the lastrows
		// cell keeps its old value.
		if(lastrows == (thisrows = Integer.parseInt(result1)) || thisrows==0){
			return 2;
		}else{
			// Turns the count of lines already seen into the 1-based first new line for sed. For
			// example, 100 seen lines means copying starts at 101.
			lastrows++;
			
			//滚动日志;
			if(lastrows > thisrows){//如果已收集的比新日志还多了,肯定是说这是一个滚动前的新日志,先收集滚动前的新日志,然后从头开始收集
				// Reads today's newest rotated file from the old position onward; its return value
				// is ignored.
				collectorFile(sfipctx, record, lastrows, maxMumRows, nodfile, true);
				lastrows = 1;//从新文件的第一行开始收集;
			}
			if(thisrows - lastrows > maxMumRows ){//日志太多时,只收集最最的日志,要放弃前面的;
				lastrows = thisrows - maxMumRows ;
			}

			// This must come after the rolled-file call above, because that call overwrites
			// this column with the rolled file's line count.
			record[colindex_lastrows] = thisrows + ""; 

			// sed line numbers start at 1. A 0 here can come only from a negative value stored in
			// the cell.
			if(lastrows == 0){lastrows = 1;}
			// collectorFile counts the live file again itself and appends the range, after the
			// queryCmd filter, to nodfile.
			collectorFile(sfipctx, record, lastrows, maxMumRows, nodfile, false);

			// Counts the scratch file. Empty output returns 3; a count of zero or output that does
			// not parse (result stays 0) returns 4.
			sb.delete(0, sb.length());
			sb.append("echo " + logsexceptioncollector_result_flag + ";");
			sb.append("cat ");
			sb.append(nodfile);
			sb.append("|wc -l");
			cmdOutput = SystemUtil.callcmd(new String[]{SYSTEMUTIL_CALLCMD_SH,sfipctx.getContextName(),sb.toString()}, null);
			if(cmdOutput.indexOf(logsexceptioncollector_result_flag)>0){
				cmdOutput = cmdOutput.substring(cmdOutput.indexOf(logsexceptioncollector_result_flag)+logsexceptioncollector_result_flag.length());
			}
			result1 = cmdOutput.trim().replaceAll("\n", "").replaceAll("\r", "");

			if(result1!=null && !result1.equals("")){
				try{
					result = Integer.parseInt(result1);
				}catch(NumberFormatException e){
					e.printStackTrace();
					logger.error("retsult=["+result1+"],Exception=["+e.toString()+"]");
				}
				if(result <=0){
					return 4;//收集信息到目标文件失败
				}
			}else{
				logger.warn("return 3:将要收集的内容保存到临时文件中,但读取临时文件为空");
				return 3;
			}

			sb.delete(0, sb.length());
			sb.append("echo " + logsexceptioncollector_result_flag + ";");
			sb.append("cat ");
			sb.append(nodfile);
			// The filter command is appended with no separator, so it must bring its own leading
			// pipe or space. The same holds for queryCmd in collectorFile.
			sb.append(record[colindex_smsCmd]);
			// The output after the marker is the alarm text. Trimming and removing line breaks
			// joins several matched lines into one string.
			cmdOutput = SystemUtil.callcmd(new String[]{SYSTEMUTIL_CALLCMD_SH,sfipctx.getContextName(),sb.toString()}, null);
			if(cmdOutput.indexOf(logsexceptioncollector_result_flag)>0){
				cmdOutput = cmdOutput.substring(cmdOutput.indexOf(logsexceptioncollector_result_flag)+logsexceptioncollector_result_flag.length());
			}
			result1 = cmdOutput.trim().replaceAll("\n", "").replaceAll("\r", "");

			if(result1!=null && !result1.equals("")){
				// The dealAlarm shown here returns 0 on every path. A negative value would map to
				// -6.
				if(dealAlarm(lastTime, result1, record, localIsRight) >= 0){
					return 6;
				}else{
					return -6;
				}
			}else{
				return 5;//进入监控过滤条件的日志文本为空
			}
		}
	}
	
	/**
	 * 实施日志收集,返回<br/>
	 * 	 2 表示 日志文件没有新增日志行数;<br/>
	 *   3 日志文本行数还不到增加收集的界线;<br/>
	 *   0 正常执行并成功;<br/>
	 * @param record
	 * @param tmplastrows 统计都是从0开始,写到程序显示都是+1的,所以这个值进午时都要加一的
	 * @param maxMumRows
	 * @return
	 */
	protected int collectorFile(SfipApiContext sfipctx, String[] record, int tmplastrows, int maxMumRows
			, String nodfile, boolean oldflag){
		// result is never changed in this method, so the copy path returns 0. The sed call's own
		// output is ignored.
		int thisRows = 0;
		int result = 0;
		String cmdOutput = "";
		
		String logFilePath = record[colindex_logFile];
		
		if(oldflag){
			// When oldflag is set, counts and copies from the rotated file instead of the live
			// one.
			logFilePath = getOldFilePath(record);
			if(logger.isDebugEnabled()){
				logger.debug("getOldFilePath() return " + logFilePath);
			}
		}
		
		StringBuffer sb  = new StringBuffer();

		sb.delete(0, sb.length());
		sb.append("echo " + logsexceptioncollector_result_flag + ";");
		sb.append("cat ");
		sb.append(logFilePath);
		sb.append("|wc -l");
		
		cmdOutput = SystemUtil.callcmd(new String[]{SYSTEMUTIL_CALLCMD_SH,sfipctx.getContextName(),sb.toString()}, null);
		if(cmdOutput.indexOf(logsexceptioncollector_result_flag)>0){
			cmdOutput = cmdOutput.substring(cmdOutput.indexOf(logsexceptioncollector_result_flag)+logsexceptioncollector_result_flag.length());
		}
		
		String result2 = cmdOutput.trim().replaceAll("\n", "").replaceAll("\r", "");
		
		// If the count does not parse, NumberFormatException passes through collector up to
		// execute.
		if((thisRows = Integer.parseInt(result2))==0){
			return 2;
		}else if(tmplastrows > thisRows){
			
			// The start line is past the end of the file, so nothing is copied and the lastrows
			// cell is left as it was.
			return 3;
		}else{
			if(thisRows - tmplastrows > maxMumRows ){//日志太多时,只收集最最的日志,要放弃前面的
				tmplastrows = thisRows - maxMumRows ;
			}

			record[colindex_lastrows] = thisRows + ""; 

			if(tmplastrows == 0){tmplastrows = 1;}
			sb.delete(0, sb.length());
			sb.append("echo " + logsexceptioncollector_result_flag + ";");
			// sed -n 'a,bp' prints lines a through b inclusive, so 101,150 gives 50 lines.
			// queryCmd follows the file name with no separator, and >> adds to the existing
			// content of nodfile.
			sb.append("sed -n '");sb.append((tmplastrows));sb.append(",");sb.append((thisRows));sb.append("p' ");
			sb.append(logFilePath);
			sb.append(record[colindex_queryCmd]);
			sb.append(" >>");sb.append(nodfile);
			
			SystemUtil.callcmd(new String[]{SYSTEMUTIL_CALLCMD_SH,sfipctx.getContextName(),sb.toString()}, null);
		}
		return result;
	}

	/**
	 * Builds the rotated file's path. For a log file at /app/logs/server.log, it lists files in
	 * /app/logs starting with "server.<today as yyyy-MM-dd>.", takes the highest number before
	 * ".log", and returns that path. If none matches, the number is 0. The path must contain a
	 * slash, with a dot after it, or substring throws.
	 */
	protected String getOldFilePath(String[] record) {
		String physicalLogFileName = record[colindex_logFile];
		
		int slashIndex = physicalLogFileName.lastIndexOf("/");
		int dotIndex = physicalLogFileName.lastIndexOf(".");
		String dir = physicalLogFileName.substring(0, slashIndex);
		String afterLogFileName = physicalLogFileName.substring(slashIndex+1, dotIndex);
		
		File file = new File(dir);
		
		String prefixfiles = afterLogFileName + "." + DateUtil.toStrFromDate(new Date(), "yyyy-MM-dd") + ".";
		// File.list returns null when dir is not a readable directory; the loop condition allows
		// for that.
		String[] rollingFiles = file.list(new PrefixFileFilter(prefixfiles));
		if(logger.isDebugEnabled()){
			logger.debug("dirPath="+dir+",prefixFileName="+prefixfiles+",oldFileNames="+rollingFiles);
		}
		int maxIndex = 0;
		for(int i=0;rollingFiles!=null && i<rollingFiles.length;i++){
			try{
				if(( ! rollingFiles[i].endsWith(".log")) ){
					continue;
				}
				int endIndex = rollingFiles[i].lastIndexOf("."); 
				int beginIndex = prefixfiles.length(); 
				
				if(logger.isDebugEnabled()){
					logger.debug(rollingFiles[i] + "(lastIndexOf(.))="+endIndex 
					+",prefixFileName.length()="+beginIndex + ")");
				}
				
				// The text between the prefix and the last dot must be an integer. Otherwise the
				// exception is caught and that file is skipped.
				String indexstr = rollingFiles[i].substring(beginIndex, endIndex);
				if(maxIndex < (beginIndex = Integer.parseInt(indexstr))){
					maxIndex = beginIndex;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		String newFileName = prefixfiles + maxIndex + ".log";
		return dir+"/"+newFileName;
	}
	
	/**
	 * 告警入口方法
	 * @param lastTime 上次收集的时间
	 * @param alarmmsg 具体告警信息
	 * @param record 本次监控配置
	 * @param localIsRight 记录的上次已收集过的日志行数没有破坏性改变,即对对监控是否合理不需要告警(再)提醒
	 * @return
	 */
	protected int dealAlarm(String lastTime, String alarmmsg, String[] record, boolean localIsRight){
		// Builds "CODE:<host>-<itemName>(<old HHmmss>-<new HHmmss>)#CONTENT:<text>".
		StringBuffer msg = new StringBuffer();
		msg.delete(0, msg.length());
		
		msg.append("CODE:");msg.append(SystemUtil.getLocalHostAddress());msg.append("-");msg.append(record[colindex_itemName]);
		msg.append("(");
		if(lastTime==null || lastTime.trim().equals("")){
			// A fixed default timestamp in the same layout, so the substring below still works
			// when no earlier time exists.
			lastTime = "2014-01-01 00:00:00";
		}
		// Both times are assumed to use the 19-character layout of the default. Removing colons
		// first and then cutting at 11, or cutting first, both leave HHmmss; for example, 10:05:30
		// becomes 100530.
		msg.append(lastTime.replaceAll(":","").substring(11));msg.append("-");
		msg.append(record[colindex_lastTime].substring(11).replaceAll(":",""));
		msg.append(")");
	
		msg.append("#CONTENT:");
		msg.append(alarmmsg);
		
		// When lastrows could not be trusted, the message is only logged and no notification is
		// sent.
		if(!localIsRight ){
			logger.error(msg.toString());
			return 0;
		}

		MonitorNotificationObject monobj = new MonitorNotificationObject();

		monobj.setMonitorId(record[colindex_itemId].trim());
		monobj.setMessageType(record[colindex_itemName]);
		monobj.setMonitorTime(System.currentTimeMillis());
		monobj.setRequestData(msg.toString());
		monobj.setReceiver(record[colindex_phones]);
		
		
		//通知主机;
		MonitorNotification notificationHistoryBean = null;
		// Each lookup and each send has its own try, so a failure with the primary bean still lets
		// the backup be notified.
		try{
			notificationHistoryBean = (MonitorNotification) DefaultSfipRegistry.getLocacBean(notificationAppName, notificationBeanName);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(notificationHistoryBean!=null){
				notificationHistoryBean.notification(monobj);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		//通知备份主机(若有的话),通知部分日志记录;
		MonitorNotification notificationHistoryBeanBak = null;
		try{
			// The backup is contacted only when both its app name and bean name are non-blank.
			if(notificationAppNameBak!=null && !notificationAppNameBak.trim().equals("") 
					&& notificationBeanNameBak!=null && !notificationBeanNameBak.trim().equals("")
					){
				notificationHistoryBeanBak = (MonitorNotification) DefaultSfipRegistry.getLocacBean(notificationAppNameBak, notificationBeanNameBak);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(notificationHistoryBeanBak!=null){
				notificationHistoryBeanBak.notification(monobj);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * 将一些更新后的信息上文件中
	 * @param row
	 * @return 最后一次ExcelUtil.edit的返回值
	 */
	protected int updateConfigAndRecords(int row){
		// Writes the lastTime, nextTime and lastrows cells of the same row index back to the
		// sheet. result is used only in the debug log. For example, edits returning 1, 1 and 1
		// give 1, then 2001, then 6003001.
		int result=0;
		int tmp=0;
		StringBuffer sbaff = new StringBuffer();
		sbaff.delete(0, sbaff.length());
		sbaff.append("ExcelUtil.edit:\r\n\t");
		
		try{
			tmp = ExcelUtil.edit(configAndRecordFile, "LogsExceptionCollector", configAndRecords[row][colindex_lastTime], row, colindex_lastTime, -1, -1, null, null);
			sbaff.append("\r\n\t"+configAndRecords[row][colindex_lastTime]+","+row+","+"colindex_lastTime"+"--------"+tmp);
			result += tmp;
			
			tmp = ExcelUtil.edit(configAndRecordFile, "LogsExceptionCollector", configAndRecords[row][colindex_nextTime], row, colindex_nextTime, -1, -1, null, null);
			sbaff.append("\r\n\t"+configAndRecords[row][colindex_nextTime]+","+row+","+"colindex_nextTime"+"--------"+tmp);
			result = (result * 1000 << 1) + tmp ;

			tmp = ExcelUtil.edit(configAndRecordFile, "LogsExceptionCollector", configAndRecords[row][colindex_lastrows], row, colindex_lastrows, -1, -1, null, null);
			sbaff.append("\r\n\t"+configAndRecords[row][colindex_lastrows]+","+row+","+"colindex_lastrows"+"--------"+tmp);
			result = (result * 1000 * 3) + tmp ;
		}catch(Exception e){
			e.printStackTrace();
		}
		sbaff.append("\r\nresult=" + result);
		
		if(logger.isDebugEnabled()){
			logger.debug(sbaff.toString());
		}

		// After an exception, tmp holds the value of the last edit that completed.
		return tmp;
	}

	protected int loadConfig(SfipApiContext sfipctx){
		Properties sfipProperties = NodeConf.loadPropertiesFile("sfipManagerConf.properties");
		configAndRecordFile = sfipProperties.getProperty(
				"sfipManager.managers."+sfipctx.getContextName()+".conffile");
		// A missing cycle.minute key makes Long.parseLong throw. loadConfig runs outside execute's
		// try, so the whole pass fails.
		cycle = 60*1000 * Long.parseLong((sfipProperties.getProperty(
				"sfipManager.managers."+sfipctx.getContextName()+".cycle.minute")));
		configAndRecords = ExcelUtil.readExcelToTable(configAndRecordFile
				, "LogsExceptionCollector");
		
		notificationBeanName = sfipProperties.getProperty(
				"sfipManager.managers."+sfipctx.getContextName()+".notification.beanname");
		notificationAppName = sfipProperties.getProperty(
				"sfipManager.managers."+sfipctx.getContextName()+".notification.appname");

		// The backup keys may be absent and leave null here; dealAlarm checks for that.
		notificationBeanNameBak = sfipProperties.getProperty(
				"sfipManager.managers."+sfipctx.getContextName()+".notification.bak" + ".beanname");
		notificationAppNameBak = sfipProperties.getProperty(
				"sfipManager.managers."+sfipctx.getContextName()+".notification.bak" + ".appname");
		
		return 0;
	}
	
	protected boolean isCanEnd(){
		if(readyStop){
			return true;
		}
		if(readyStopForError){
			logger.info("isCanEnd() return true!because readyStopForError is true");
			return true;
		}
		// System properties serve as defaults, so once the file loads, a can.stop.flag system
		// property also counts.
		Properties props = new Properties(System.getProperties());
		FileInputStream fis = null;
		// A missing or unreadable stop file means the job keeps running.
		if((fis = loadFileForLoadProperties("config/sfipManagerCanEnd.properties") )==null){
			return false;
		}
		try{
			props.load(fis);
		}catch(IOException e2){
			return false;
		}finally{
			try{
				fis.close();
			}catch(IOException e3){
			}
		}
		
		String canStopFlag = null;
		try{
			canStopFlag = props.getProperty("can.stop.flag", "false");
		}catch(Exception e){
		}
		if(canStopFlag!=null && canStopFlag.equalsIgnoreCase("true")){
			return true;
		}else{
			return false;
		}
	}
	protected FileInputStream loadFileForLoadProperties(String fileName){
		// The path resolves against the working directory, giving
		// ../config/sfipManagerCanEnd.properties. The method returns null when the file is not
		// found, and the caller closes the stream.
		String rootDir = "../";
		FileInputStream fis = null;
		File file = new File(rootDir,fileName);
		try{
			//read config file:
			fis = new FileInputStream(file);
		}catch(FileNotFoundException e){
		}
		return fis;
	}
	
}
