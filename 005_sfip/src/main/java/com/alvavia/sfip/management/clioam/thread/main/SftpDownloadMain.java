/*
 * Downloads one remote file from every node in a node configuration file in parallel over SFTP,
 * stores each copy locally under a name that carries the host, and logs a summary. init loads the
 * nodes, records the remote directory, file name and local directory, and sets threadNum to the
 * node count. execute installs a signal handler and runs this object's run on a new thread,
 * waiting until it ends. run builds each local file name, starts one SftpDownloadThread per node
 * and polls until all are done or toBeginExit is called. onExit then counts workers with a
 * non-empty error log and reports, and execute returns that count.
 */
package com.alvavia.sfip.management.clioam.thread.main;

import com.alvavia.sfip.api.thread.AbstractBaseThread;
import com.alvavia.sfip.management.clioam.thread.sftp.SftpDownloadThread;
import com.alvavia.sfip.module.util.DateUtil;
import com.alvavia.sfip.module.util.StringUtil;
import com.alvavia.sfip.module.util.SystemUtil;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多线程进行sftp连接并下载文件Main
 */
public class SftpDownloadMain extends AbstractBaseThread
{
    /**
     * Logger for this class
     */
    protected static Logger log = LoggerFactory.getLogger(SftpDownloadMain.class);

    /**
     * 执行该命令的并发总数
     */
    protected int threadNum = 0;

    /**
     * 如果需要中断执行,则设置该变量为true
     */
    private volatile boolean exitRequested = false;

    /**
     * 并发线程,每个线程处理一台机器
     */
    private SftpDownloadThread[] threads = null;
    
    /**
     * 服务器上存放文件的目录名称
     */
    private String remoteDirectory;

    /**
     * 服务器上存放文件的文件名称
     */
    private String remoteFileName;
    
    /**
     * 下载文件存放的本地目录名
     */
    private String localDirectory;

    /**
     * 下载失败数量
     */
    private int failCount = 0;

    /**
     * 节点配置
     */
    private NodeConf nodeConf = new NodeConf();

    /**
     * 初始化
     * 
     * @return 0表示成功,其他值表示失败
     */
    public int init(String fullNodeConfName, String remoteFileName, String localDirectory)
    {
        // Uses "/" as the remote directory and returns whatever the four-argument init returns.
        return this.init(fullNodeConfName, "/", remoteFileName, localDirectory);
    }
    
    /**
     * 初始化
     * 
     * @return 0表示成功,其他值表示失败
     */
    public int init(String fullNodeConfName, String remoteDirectory, String remoteFileName, String localDirectory)
    {
        //加载ASip配置文件
        try
        {
            // A load failure is logged and init returns -1.
            nodeConf.load(fullNodeConfName);
        }
        catch(Exception e)
        {
            // A failed load leaves the paths unset and threadNum unchanged, so callers must check
            // for -1 before calling execute.
            e.printStackTrace();
            log.error("nodeconf.load Exception:" + e.toString()); 
            return -1;
        }
        
        this.remoteDirectory = remoteDirectory;
        this.remoteFileName = remoteFileName;
        this.localDirectory = localDirectory;
        // threadNum comes from the loaded node list, replacing any earlier setThreadNum value.
        threadNum = nodeConf.getAsipNodeSet().length;
        return 0;
    }

    /**
     * 执行
     * 
     * @return 失败台数
     */
    public int execute()
    {
        // Reset per execute; onExit adds one per failing host and may raise it further after a
        // dispatch failure.
        failCount = 0;

        // Setup signal handler
        Thread signalHandler = SystemUtil.captureSignalHandler(this);

        // Start main loop
        Thread mainLoopThread = new Thread(this);
        mainLoopThread.start();

        // Monitor main loop
        while (mainLoopThread.isAlive())
        {
            try
            {
                // Interrupts are printed and ignored, so execute always waits for run, including
                // its report, to finish.
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {

                e.printStackTrace();
            }
        }

        // Remove signal handler
        SystemUtil.removeSignalHandler(signalHandler);

        // onExit caps this count at the number of nodes before it is returned.
        return this.failCount;

    }

    /**
     * 当人为设置中断执行的时候触发该方法
     */
    public int toBeginExit()
    {
        // Sets the flag that run's polling loop checks. Workers already started are not stopped,
        // and onExit reports them by their error logs at that moment.
        exitRequested = true;
        return 0;
    }

    /**
     * 汇总结果并输出
     */
    public int onExit()
    {
        // 初始化结束时间
        endTime = System.currentTimeMillis();

        // 计算执行时间
        int totalTime = (int) ((endTime - startTime) / 1000L);

        // 成功的机器百分比
        double rate = 0.0;
        // 存储日志
        StringBuffer errorLog = null;
        StringBuffer strBuffer = new StringBuffer();
        // Walks the worker slots in node order, writing one report line per node.
        for (int i = 0; i < threadNum; i++)
        {
            // a worker that was not started when dispatching failed
            if (threads[i] == null)
            {
                // This slot stayed null because dispatch threw before reaching this node. It is
                // reported as not started, and failCount is not incremented here.
                strBuffer.append(" " + (i + 1) + "、 " + nodeConf.getAsipNodeSet()[i].getIp() + " 未启动!!!").append("\r\n");
                continue;
            }
            // A non-empty error log is the only failure signal.
            errorLog = threads[i].getErrorLog();
            if (errorLog != null && errorLog.length() > 0)
            {
                // The printed remote path joins the worker's directory and file name with nothing
                // between them.
                strBuffer.append(" " + (i + 1) + "、 从 " + threads[i].getHost() + "下载文件" + threads[i].getRemoteDirectory() + threads[i].getDownloadFile() + "至本地" + this.localDirectory 
                        + "失败!!!可能原因：" + errorLog.toString()).append("\r\n");
                this.failCount++;
            }
            else
            {
                strBuffer.append(" " + (i + 1) + "、 从 " + threads[i].getHost() + "下载文件" + threads[i].getRemoteDirectory() + threads[i].getDownloadFile() + "至本地" + this.localDirectory 
                        + "成功!!!").append("\r\n");
            }
        }
        // after a dispatch error every host already counts as failed
        if (this.failCount > threadNum)
        {
            // After a dispatch failure, run already set failCount to the node count, and the loop
            // above may add more. For example, 3 nodes with one logged failure would give 4, which
            // is capped to 3.
            this.failCount = threadNum;
        }
        // 计算运行的成功机器百分比
        if (threadNum != 0)
        {
            // For example, 5 nodes with 2 failures give 3 / 5 = 0.6, logged as 60%.
            rate = ((double) (threadNum - this.failCount) / (double) threadNum);
        }
        // 如果没有执行成功。则总的执行结果标识为fail
        if (rate <= 0)
        {
            // Only a run with no successful host, or with no hosts at all, clears the inherited
            // done flag.
            this.setAllDoneOk(false);
        }

        log.info("\r\n                    批量机器执行【文件下载】报告                                        \r\n");
        log.info("  本批次下载文件机器：" + threadNum + "台; 总执行时长：" + totalTime + "s; 执行成功：" + (threadNum - this.failCount) + "台; 执行异常：" + this.failCount
            + "台; 成功率：" + StringUtil.toStringFromDouble(rate * 100) + "%");
        log.info("\r\n  详情如下:");
        log.info(strBuffer.toString());

        log.info("\r\n  报告完毕,报告时间：" + DateUtil.now());
        log.info("----------------------------------------------------------------------------------------------------------------------\r\n");
        return 0;
    }

    /**
     * 执行代码块
     */
    @Override
    public void run()
    {
        // 初始化开始时间
        try
        {
            // The start time is inherited. onExit subtracts it and truncates to whole seconds, so
            // 1999 ms reports as 1 s.
            startTime = System.currentTimeMillis();

            // 获取机器台数创建的线程数组
            threads = new SftpDownloadThread[threadNum];
            // Advances in step with i, so slot k always belongs to node k, which is the pairing
            // onExit relies on.
            int machineNum = 0;
            // 通过派发线程来去实现并行操作
            for (int i = 0; i < nodeConf.getAsipNodeSet().length; i++)
            {
                // Only address, port and user credentials are read per node; every worker shares
                // the same remote directory and file name.
                String host = nodeConf.getAsipNodeSet()[i].getIp();
                int port = nodeConf.getAsipNodeSet()[i].getPort();
                String username = nodeConf.getAsipNodeSet()[i].getUserName();
                String password = nodeConf.getAsipNodeSet()[i].getPassword();
                // Copied per node so trimming and appending the separator never change the field.
                String localDirectory = this.localDirectory;
                String downloadFileAbsolute;
                // A blank directory is used as it is. Otherwise it is trimmed inside the
                // condition, and a separator is appended only if missing. With "/" as separator,
                // "/tmp " becomes "/tmp/", while "/tmp/ " is only trimmed.
                if (StringUtils.isNotBlank(localDirectory)
                        &&StringUtils.isNotEmpty(localDirectory)
                        && !(localDirectory = localDirectory.trim()).endsWith(File.separator))
                {
                    localDirectory = localDirectory + File.separator;
                }
                String downloadFileName = this.remoteFileName;
                // The host is inserted before the last extension so each node's copy gets its own
                // file. With host h1, "app.log" becomes "app.h1.log" and "a.tar.gz" becomes
                // "a.tar.h1.gz".
                if(downloadFileName.lastIndexOf(".")!= -1)
                {
                    String downloadFileNameSuffix = downloadFileName.substring(downloadFileName.lastIndexOf("."));
                    String downloadFileNameHead = downloadFileName.substring(0, downloadFileName.lastIndexOf("."));
                    //根据IP地址拼接文件的名称
                    downloadFileAbsolute = localDirectory + downloadFileNameHead+ "." + host + downloadFileNameSuffix;
                }
                else
                {
                    // A name without a dot gets the host appended, so "data" becomes "data.h1".
                    downloadFileAbsolute = localDirectory + downloadFileName+ "." + host;
                }
                // 创建下载线程
                SftpDownloadThread thread = new SftpDownloadThread(host, port, username, password, remoteDirectory, remoteFileName, downloadFileAbsolute);

                // 将派发线程放到线程数组中
                threads[machineNum] = thread;
                // 启动线程
                threads[machineNum].start();
                // Incremented only after the worker has started, so a throw leaves this and later
                // slots null.
                machineNum++;
            }

        }
        catch (Exception e)
        {
            // Any dispatch exception counts every node as failed. Workers started before it keep
            // running and are still waited for, and onExit caps the total at the node count.
            e.printStackTrace();
            //只要有异常。则认为全部执行失败
            failCount = nodeConf.getAsipNodeSet().length;
            log.error(e.toString());
        }
        catch (Error e)
        {
            // Errors are only logged and leave failCount as it is.
            e.printStackTrace();
            log.error(e.toString());
        }

        try
        {
            // A single pause before polling; an exception here also counts every node as failed.
            Thread.sleep(100);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            //只要有异常。则认为全部执行失败
            failCount = nodeConf.getAsipNodeSet().length;
            log.error(e.toString());
        }
        catch (Error e)
        {
            e.printStackTrace();
            log.error(e.toString());
        }

        // 最后一个线程结束或有中断请求时,程序执行结束
        while (!exitRequested)
        {
            // 一台接一台机器监控
            boolean isExistThreads = false;
            // Null slots count as finished, so the loop ends once no started worker is alive.
            for (int i = 0; i < threadNum; i++)
            {
                if (threads[i] != null && threads[i].isAlive())
                {
                    isExistThreads = true;
                    break;
                }
            }

            if (!isExistThreads)
            {
                break;
            }

            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the waiting early, and the report below is still written.
                break;
            }
        }

        // The report runs on the main-loop thread before execute returns its count.
        this.onExit();
    }

    /**
     * init overwrites this with the node count. run and onExit rely on this value being equal to
     * the number of configured nodes.
     */
    public void setThreadNum(int threadNum)
    {
        this.threadNum = threadNum;
    }

}
