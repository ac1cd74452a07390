/*
 * Handles an HTTP signature handshake. A GET reads the signature, timestamp, nonce and echostr
 * parameters and writes echostr back only when SignUtil.checkSignature accepts the first three;
 * otherwise the body is left empty. A POST only sets the response content type and writes nothing.
 */
package com.alvavia.sfip.module.launcher.web.weixin.yhj;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatCoreServlet extends HttpServlet {
	private static final Logger LOGGER = LoggerFactory.getLogger(WechatCoreServlet.class);
	
    private static final long serialVersionUID = 4323197796926899691L;
    
    /** 
     * @Title: doGet 
     * @Description: 确认请求来自微信服务器 
     */  
    public void doGet(HttpServletRequest request, HttpServletResponse response)  
            throws ServletException, IOException {
    	
    	if ( LOGGER.isTraceEnabled() )
    	{
    		LOGGER.trace(request.toString());
    	}
        // 微信加密签名  
        String signature = request.getParameter("signature");
        // 时间戳  
        String timestamp = request.getParameter("timestamp");
        // 随机数  
        String nonce = request.getParameter("nonce");
        // 随机字符串  
        String echostr = request.getParameter("echostr");
        // The writer is taken before the check and closed in both outcomes, so a rejected request
        // still gets a completed response, with the default 200 status and an empty body.
        PrintWriter pout = response.getWriter();
        
        if ( LOGGER.isTraceEnabled() )
    	{
    		LOGGER.trace("signature=" + signature + ",timestamp=" + timestamp + ",nonce=" + nonce + ",echostr=" + echostr);
    	}

        // 通过检验signature对请求进行校验，若校验成功则原样返回echostr，表示接入成功，否则接入失败  
        if (SignUtil.checkSignature(signature, timestamp, nonce)) {  
            pout.print(echostr);  
        }
        pout.close();
  
    }

	/**
	 * Only the content type is set to text/html in UTF-8, and no body is written, so the client
	 * receives an empty response.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		if ( LOGGER.isTraceEnabled() )
		{
			LOGGER.trace(request.toString());
		}

		// 处理请求  
		response.setContentType("text/html;charset=utf-8");
		
	}

}
