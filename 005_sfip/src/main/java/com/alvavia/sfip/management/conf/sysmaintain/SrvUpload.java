/*
 * Interactive console step that uploads one local file to the target hosts. doUpload prompts for
 * the remote directory and then the full local path of the file, re-prompting on blank input and
 * cancelling on q in any case. It then calls the OAM client's upload and reads the result as a
 * count of failed machines, where zero means success and returns true.
 */
package com.alvavia.sfip.management.conf.sysmaintain;

import com.alvavia.sfip.management.clioam.SfipManagerOamClient;
import com.alvavia.sfip.module.util.SystemUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SrvUpload {

    private static Logger logger = LoggerFactory.getLogger(SrvUpload.class.getName());

    private SfipManagerOamClient  oamClient  = new SfipManagerOamClient();

    private String targetHost;

    public SrvUpload(String targetHost){
        this.targetHost = targetHost;
    }

    public boolean doUpload()
    {
        logger.info("请输入远端文件路径：(q:退出)");
        String remoteDir = SystemUtil.readCMDInput() ;
        while(StringUtils.isBlank(remoteDir) || StringUtils.isEmpty(remoteDir) || StringUtils.isEmpty(remoteDir.trim()))
        {
            logger.info("请输入远端文件路径：(q:退出)");
            remoteDir = SystemUtil.readCMDInput() ;
        }

        if("q".equalsIgnoreCase(remoteDir))
            return false;

        logger.info("请输入上传文件(全路径)：(q:退出)");
        String upfileName = SystemUtil.readCMDInput() ;
        // Same blank check as the directory prompt; the path is not checked for existence here, so
        // a wrong path only shows up in the client's failure count.
        while(StringUtils.isBlank(upfileName) || StringUtils.isEmpty(upfileName) || StringUtils.isEmpty(upfileName.trim()))
        {
            logger.info("请输入上传文件(全路径)：(q:退出)");
            upfileName = SystemUtil.readCMDInput() ;
        }

        if("q".equalsIgnoreCase(upfileName))
            return false;

        // The remote file name argument is always empty here, so only the directory and the local
        // path come from the user.
        int ret = oamClient.upload(targetHost, remoteDir, "", upfileName);
        if(ret!=0)
        {
            logger.error( "上传程序有" + ret+"台机失败.");
            return false;
        }
        logger.info( "上传程序全部成功完成.");

        return true;
    }
}
