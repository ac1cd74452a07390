/*
 * Builds a unique message ID from the local host address, process id, thread id, a time
 * description, the millisecond within the second and a rolling counter, then sends the email as
 * HTML with that ID added to the subject. The short writeEmail overload makes the ID and calls the
 * long overload. The long overload splits the content into HTML or plain text and hands everything
 * to an EMACDAgent instance got for a fixed setup directory. Any exception is printed and reported
 * as 0. The static counter is shared by all instances of this class.
 */
package com.alvavia.sfip.module.util.email;

import com.regaltec.emacd.agent.EMACDAgent;
import com.regaltec.nma.collector.common.ExcelUtil;

import java.lang.management.ManagementFactory;

/**
 * 电子邮件消息写代理
 */
public class EmailWriteAgent
{
    
    /**
     * Setup directory passed to EMACDAgent.getInstance on every send.
     */
    private String agentPath = "/opt/java/mule-standalone-link/setup/EMailACDAgent/";
    
    /**
     * Rolling counter shared by all instances; it runs 1 to 9999 and then wraps to 0.
     */
    private static int sequence = 0;
    
    /**
     * 电子邮件消息写(以HTML内容发送, 自动生成消息ID号并附加到主题后)
     * 
     * @param senderAddress 发件人地址(或称发件人帐号)
     * @param toAddresses 收件人地址列表
     * @param bccAddresses 密送地址列表
     * @param replyTo 回复地址
     * @param attachmentDirectory 附件目录
     * @param subject 主题
     * @param msgContent 消息内容
     * @param attachmentFileNames 附件文件名
     * @return 写入结果, 异常时返回0
     */
    public int writeEmail(String senderAddress,
                          String toAddresses, 
                          String bccAddresses, 
                          String replyTo, 
                          String attachmentDirectory,
                          String subject, 
                          String msgContent, 
                          String attachmentFileNames)
    {
        StringBuffer buf = new StringBuffer();
        buf.delete(0, buf.length());

        String localHostAddress = EMACDAgent.getLocalHostAddress();
        buf.append(localHostAddress);
        
        String nameOfRuntimeMXBean = ManagementFactory.getRuntimeMXBean().getName();
        // The runtime bean name usually has the form "pid@hostname", so the text before the first
        // '@' is used as the process id, for example "12345@host" gives "12345".
        String processId = nameOfRuntimeMXBean.substring(0, nameOfRuntimeMXBean.indexOf('@'));
        buf.append("-" + processId);

        long threadId = Thread.currentThread().getId();
        buf.append("-" + threadId);

        String beginTimeStr = ExcelUtil.getTimeDescription();
        buf.append("-");
        buf.append(beginTimeStr);
 
        long millisecond = System.currentTimeMillis();
        // Milliseconds within the current second, 0 to 999, for example 5123 ms gives 123.
        long secondRemainder = millisecond % 1000;
        buf.append("-" + secondRemainder);
        
        sequence++;
        // At 9999 the increment gives 10000, which is reset to 0, so the appended value never has
        // more than four digits.
        if (sequence >= 10000)
        {
            sequence = 0;
        }
        buf.append("-" + sequence);
        
        // The ID has the form host-pid-thread-time-ms-seq, with "-" between each part.
        String messageID = buf.toString();
        
        // This overload never sets a carbon-copy list.
        String ccAddresses = null;

        // The subject becomes the given subject followed by the ID in brackets, and the content
        // type is fixed to html.
        int result = writeEmail(senderAddress, toAddresses, messageID, ccAddresses, bccAddresses, replyTo,
                                attachmentDirectory, subject + "(" + messageID + ")", "html", msgContent,
                                EMACDAgent.getLocalHostAddress(), attachmentFileNames);

        return result; 
    }
    
    /**
     * 电子邮件消息写
     * 
     * @param senderAddress 发件人地址(或称发件人帐号)
     * @param toAddresses 收件人地址列表
     * @param messageID 电子邮件消息ID号
     * @param ccAddresses 抄送地址列表
     * @param bccAddresses 密送地址列表
     * @param replyTo 回复地址
     * @param attachmentDirectory 附件目录
     * @param subject 主题
     * @param contentType 消息内容类型(html为HTML内容, 其他为文本内容)
     * @param msgContent 消息内容
     * @param senderServerAddress 发件人服务器地址(未使用, 总是取本机地址)
     * @param attachmentFileNames 附件文件名
     * @return 写入结果, 异常时返回0
     */
    public int writeEmail(String senderAddress,
                          String toAddresses, 
                          String messageID, 
                          String ccAddresses, 
                          String bccAddresses, 
                          String replyTo, 
                          String attachmentDirectory,
                          String subject, 
                          String contentType, 
                          String msgContent, 
                          String senderServerAddress, 
                          String attachmentFileNames)
    {
        String htmlContent = null;
        String textContent = null;
        // Any contentType other than "html" in any letter case, including null, is sent as text,
        // so only one of the two content values is non-null.
        if ( (contentType != null) && contentType.equalsIgnoreCase("html"))
        {
            htmlContent = msgContent;
        }
        else
        {
            textContent = msgContent;
        }
        
        // Stays 0 when getInstance or the agent's writeEmail throws.
        int ret = 0;
        EMACDAgent emacdAgent;
        try
        {
            emacdAgent = EMACDAgent.getInstance(agentPath);
            
            // The senderServerAddress parameter is not forwarded; the local host address is passed
            // in its place.
            ret = emacdAgent.writeEmail(senderAddress, toAddresses, messageID, ccAddresses, bccAddresses, replyTo,
                                        attachmentDirectory, subject, htmlContent, textContent,
                                        EMACDAgent.getLocalHostAddress(), attachmentFileNames);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
}
