/*
 * Interactive console step that runs an OS command on the target hosts. doExecuteCMD prompts until
 * a non-blank line is read, treats q in any case as cancel, and otherwise passes the line
 * unchanged to the OAM client's executeLinuxCommand. The returned count of failed machines decides
 * the result: zero logs completion and returns true, anything else logs the count and returns
 * false.
 */
package com.alvavia.sfip.management.conf.sysmaintain;

import com.alvavia.sfip.management.clioam.SfipManagerOamClient;
import com.alvavia.sfip.module.util.SystemUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SrvExecuteLinuxCMD {

    private static Logger logger = LoggerFactory.getLogger(SrvExecuteLinuxCMD.class.getName());

    private SfipManagerOamClient oamClient= new SfipManagerOamClient();

    private String targetHost;

    public SrvExecuteLinuxCMD(String targetHost)
    {
        this.targetHost = targetHost;
    }


    public boolean doExecuteCMD()
    {
        //读取命令行
        logger.info("请输入OS命令：(q:退出)");
        String cmdLine = SystemUtil.readCMDInput() ;
        while(StringUtils.isBlank(cmdLine) || StringUtils.isEmpty(cmdLine) || StringUtils.isEmpty(cmdLine.trim()))
        {
            logger.info("请输入OS命令：(q:退出)");
            cmdLine = SystemUtil.readCMDInput() ;
        }

        // A command that is literally q can never be sent, because it always cancels.
        if("q".equalsIgnoreCase(cmdLine))
            return false;

        int ret = oamClient.executeLinuxCommand(targetHost,cmdLine);
        if(ret!=0)
        {
            logger.error( "执行命令失败！执行命令有" + ret+"台机失败.");
            return false;
        }
        logger.info( "执行命令全部完成.");

        return true;
    }
}
