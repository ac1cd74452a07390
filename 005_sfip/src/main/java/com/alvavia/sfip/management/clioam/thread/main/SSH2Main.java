/*
 * Runs one shell command over SSH on every node in a node configuration file, with one worker
 * thread per node, and logs a summary report. init loads the nodes and sets threadNum to their
 * count. execute then installs a signal handler and runs this object's run on a new thread,
 * polling every 100 ms until it ends. run starts one SSH2Thread per node and polls the workers
 * until none is alive or toBeginExit sets exitRequested. It then calls onExit, which reads each
 * worker's error log, counts failures into failCount and logs the report that execute's return
 * value reflects.
 */
package com.alvavia.sfip.management.clioam.thread.main;

import com.alvavia.sfip.api.thread.AbstractBaseThread;
import com.alvavia.sfip.management.clioam.adapter.ssh2.SSH2Adapter;
import com.alvavia.sfip.management.clioam.thread.ssh2.SSH2Thread;
import com.alvavia.sfip.module.util.DateUtil;
import com.alvavia.sfip.module.util.StringUtil;
import com.alvavia.sfip.module.util.SystemUtil;
import com.alvavia.sfip.monitor.conf.NodeConf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 描述:远程执行命令的主线程
 */
public class SSH2Main extends AbstractBaseThread
{

    /**
     * Logger for this class
     */
    protected static Logger log = LoggerFactory.getLogger(SSH2Main.class);

    /**
     * 执行该命令的并发总数
     */
    protected int threadNum = 0;

    /**
     * 如果需要中断执行,则设置该变量为true
     */
    private volatile boolean exitRequested = false;

    /**
     * 并发线程,每个线程执行一台机器上一条命令
     */
    private SSH2Thread[] threads = null;

    /**
     * 需要执行的命令
     */
    private String command;

    /**
     * 运做失败的机器台数
     */
    private int failCount = 0;

    /**
     * 节点配置
     */
    private NodeConf nodeConf = new NodeConf();

    /**
     * 设置执行该命令的并发总数
     */
    public void setThreadNum(int num)
    {
        // Overrides the count init sets. run sizes the worker array with this value while filling
        // one slot per configured node, and onExit reads the node list up to this value, so it has
        // to match the node count.
        this.threadNum = num;
    }

    /**
     * 初始化
     */
    public void init(String fullNodeConfName, String command)
    {
        // Loads the node list before anything reads it; threadNum is taken from its length, so
        // init must be called before execute.
        nodeConf.load(fullNodeConfName);
        this.command = command;
        threadNum = nodeConf.getAsipNodeSet().length;
    }

    /**
     * 在某台服务器上执行某个命令
     * 
     * @param host
     *            远程服务器IP
     * @param username
     *            远程用户名
     * @param password
     *            远程用户密码
     * @return 运行结果
     */
    public String call(String host, int port, String username, String password, String passphrase, String keyFileName, String command)
    {
        // Declared outside the try so the catch block can close a session that was opened before
        // the failure.
        SSH2Adapter ssh2Adapter = null;
        try
        {
            ssh2Adapter = new SSH2Adapter(host, port, username, password, passphrase, keyFileName);

            // The session is opened, used for exactly one command and closed before the output is
            // returned.
            ssh2Adapter.openSession();
            String retStr = ssh2Adapter.executeCommand(command);
            ssh2Adapter.closeSession();
            return retStr;
        }
        catch (Exception e)
        {
            // A throw from the constructor leaves the adapter null, so only a created adapter is
            // closed. The exception text is then returned in place of command output, so errors
            // and output reach the caller through the same string.
            if (ssh2Adapter != null) ssh2Adapter.closeSession();
            return e.toString();
        }
    }

    /**
     * 执行该方法将启动线程进行并行批量操作
     * 
     * @return 失败台数,负值表示执行时出错
     */
    public int execute()
    {
        // Reset so a repeated execute on the same object counts from zero; onExit adds one per
        // failed host.
        failCount = 0;

        // Setup signal handler
        Thread signalHandler = SystemUtil.captureSignalHandler(this);

        // Start main loop
        Thread mainLoopThread = new Thread(this);
        // run executes on this separate thread while the caller waits here, so execute blocks
        // until run, including onExit, has finished.
        mainLoopThread.start();

        // Monitor main loop
        while (mainLoopThread.isAlive())
        {
            try
            {
                // Polls every 100 ms. An interrupt is only printed and the loop keeps waiting, so
                // execute never returns before the main loop ends.
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {

                e.printStackTrace();
            }
        }

        // Remove signal handler
        SystemUtil.removeSignalHandler(signalHandler);

        // Holds what onExit counted as failed hosts, starting from whatever run left in failCount.
        return this.failCount;
    }

    /**
     * 当人为设置中断执行的时候触发该方法
     */
    public int toBeginExit()
    {
        // Only raises the flag. run sees it at its next poll, about 100 ms later at most, then
        // stops waiting and reports; workers still running are not stopped.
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

        // 成功率
        double rate = 0.0;
        // 存储日志
        StringBuffer errorLog = null;
        // Collects one numbered line per node, logged after the summary line.
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < threadNum; i++)
        {
            // a worker that was not started when dispatching failed
            if (threads[i] == null)
            {
                // A null slot means dispatch threw before reaching this node, so the IP comes from
                // the configuration because there is no worker to ask.
                strBuffer.append(" " + (i + 1) + "、 " + nodeConf.getAsipNodeSet()[i].getIp() + " 未启动!!!").append("\r\n");
                continue;
            }
            // A non-empty error log is the only failure signal. For example, three workers with
            // one non-empty log give failCount 1.
            errorLog = threads[i].getErrorLog();
            if (errorLog != null && errorLog.length() > 0)
            {
                strBuffer.append(" " + (i + 1) + "、" + "在" + threads[i].getHost() + "执行命令： " + command + " 失败!!!" + errorLog.toString()).append("\r\n");
                this.failCount++;
            }
            else
            {
                strBuffer.append(" " + (i + 1) + "、" + "在" + threads[i].getHost() + "执行命令： " + command + " 成功!!!").append("\r\n");
            }
        }
        // 计算运行的成功机器百分比
        if (threadNum != 0)
        {
            // For example, 4 hosts with 1 failure give (4 - 1) / 4 = 0.75, logged as 75%; with no
            // hosts, rate stays 0.0.
            rate = ((double) (threadNum - this.failCount) / (double) threadNum);
        }
        // 如果没有执行成功。则总的执行结果标识为fail
        if (rate <= 0)
        {
            // Only a run with no successful host, including one with zero hosts, clears the
            // inherited done flag; partial failure leaves the flag as it was.
            this.setAllDoneOk(false);
        }

        // The report is logged only after failCount is final, as separate info entries for title,
        // summary and details.
        log.info("\r\n                    批量机器【执行命令】报告                                        \r\n");
        log.info("  本批次执行机器：" + threadNum + "台; 总执行时长：" + totalTime + "s; 执行成功：" + (threadNum - this.failCount) + "台; 执行异常：" + this.failCount + "台; 成功率："
            + StringUtil.toStringFromDouble(rate * 100) + "%");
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
        // 程序初始化开始时间
        try
        {
            // startTime and endTime are inherited. onExit divides their difference by 1000 using
            // integer division, so 2500 ms reports as 2 s.
            startTime = System.currentTimeMillis();
            // 获取机器台数创建的线程数组
            threads = new SSH2Thread[threadNum];
            // Next free slot in threads. It advances in step with i, so worker k lands at index k
            // and onExit can pair it with node k.
            int machineNum = 0;
            // 通过派发线程来去实现并行操作
            for (int i = 0; i < nodeConf.getAsipNodeSet().length; i++)
            {
                // Each node supplies its own address, port and credentials to a worker that runs
                // the shared command.
                String host = nodeConf.getAsipNodeSet()[i].getIp();
                int port = nodeConf.getAsipNodeSet()[i].getPort();
                String username = nodeConf.getAsipNodeSet()[i].getUserName();
                String password = nodeConf.getAsipNodeSet()[i].getPassword();
                String passphrase = nodeConf.getAsipNodeSet()[i].getPassphrase();
                String keyFileName = nodeConf.getAsipNodeSet()[i].getKeyFileName();

                SSH2Thread thread = new SSH2Thread(host, port, username, password, passphrase, keyFileName, command);
                // 将派发线程放到线程数组中
                threads[machineNum] = thread;
                // 启动线程
                threads[machineNum].start();
                // Incremented only after the worker has started, so a throw leaves the later slots
                // null for onExit to report.
                machineNum++;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A dispatch exception sets failCount to -1 and skips the remaining nodes; workers
            // already started keep running and are still waited for below.
            this.failCount = -1;
            log.error(e.toString());
        }
        catch (Error e)
        {
            // Errors are logged but leave failCount unchanged.
            e.printStackTrace();
            log.error(e.toString());
        }

        try
        {
            // A single 100 ms pause before polling begins; an exception here is treated like a
            // dispatch exception and sets failCount to -1.
            Thread.sleep(100);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.failCount = -1;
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
            // The loop ends once no slot holds a live thread; null slots count as finished.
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
                // An interrupt of this thread ends the waiting early, and the report below is
                // still produced.
                break;
            }
        }

        // Runs on the main-loop thread on every path out of the loop, so the report is written
        // before execute returns.
        this.onExit();
    }
}
