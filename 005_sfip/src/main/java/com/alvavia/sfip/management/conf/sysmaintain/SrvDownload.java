/*
 * Interactive console step that downloads a file from the target hosts. doDownload prompts in turn
 * for the remote directory, the remote file name and the local save directory, then hands all
 * three to the OAM client. Each prompt repeats until a non-blank line is read, and q in any case
 * at any prompt cancels with false. The client's return value is the number of machines that
 * failed, so only zero yields true.
 */
package com.alvavia.sfip.management.conf.sysmaintain;

import com.alvavia.sfip.management.clioam.SfipManagerOamClient;
import com.alvavia.sfip.module.util.SystemUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SrvDownload {

    private static Logger logger = LoggerFactory.getLogger(SrvDownload.class.getName()) ;

    private SfipManagerOamClient oamClient = new SfipManagerOamClient();

    private String targetHost;

    public SrvDownload(String targetHost)
    {
        this.targetHost = targetHost;
    }
    public boolean doDownload()
    {
        logger.info("请输入远端文件路径：(q:退出)");
        String remoteDir = SystemUtil.readCMDInput() ;
        // Loops while the input is null, empty or whitespace only; isBlank is true in all three
        // cases, so a line of spaces re-prompts.
        while(StringUtils.isBlank(remoteDir) || StringUtils.isEmpty(remoteDir) || StringUtils.isEmpty(remoteDir.trim()))
        {
            logger.info("请输入远端文件路径：(q:退出)");
            remoteDir = SystemUtil.readCMDInput() ;
        }

        // The match is exact apart from case, so input such as " q" with spaces is taken as a
        // directory name, not as a cancel.
        if("q".equalsIgnoreCase(remoteDir))
            return false;

        logger.info("请输入远端下载文件名称：(q:退出)");
        String remoteFile = SystemUtil.readCMDInput() ;
        while(StringUtils.isBlank(remoteFile) || StringUtils.isEmpty(remoteFile) || StringUtils.isEmpty(remoteFile.trim()))
        {
            logger.info("请输入远端下载文件名称：(q:退出)");
            remoteFile = SystemUtil.readCMDInput() ;
        }

        if("q".equalsIgnoreCase(remoteFile))
            return false;

        logger.info("请输入本地保存目录：(q:退出)");
        String localDir = SystemUtil.readCMDInput() ;
        while(StringUtils.isBlank(localDir) || StringUtils.isEmpty(localDir) || StringUtils.isEmpty(localDir.trim()))
        {
            logger.info("请输入本地保存目录：(q:退出)");
            localDir = SystemUtil.readCMDInput() ;
        }

        if("q".equalsIgnoreCase(localDir))
            return false;

        int ret = oamClient.download(targetHost, remoteDir, remoteFile, localDir);
        // Any non-zero count, for example 2 failed hosts, logs that number and returns false even
        // if other hosts succeeded.
        if(ret!=0)
        {
            logger.error( "下载文件有" + ret+"台机失败.");
            return false;
        }
        logger.info( "下载文件全部成功完成.");

        return true;
    }
}
