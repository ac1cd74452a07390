/*
 * Checks a request signature by sorting the token, timestamp and nonce in lexicographic order and
 * joining them into one string. That string is hashed with SHA-1, and its uppercase hex form from
 * bytesToHex is compared with the given signature after uppercasing it. The result is false when
 * SHA-1 is unavailable.
 */
package com.alvavia.sfip.module.launcher.web.weixin.yhj;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUtil
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SignUtil.class);
	
	// 与接口配置信息中的token要一致  
    private static String token = "YOUR_WECHAT_TOKEN";

    /** 
     * @Title: checkSignature 
     * @Description: 验证签名
     *   将token、timestamp、nonce三个参数进行字典序排序，
     *   将三个参数字符串拼接成一个字符串进行sha1加密，
     *   然后与signature进行比较
     * @return boolean 返回类型 
     */
    public static boolean checkSignature(String signature, String timestamp, String nonce)
    {
        // 1）将token、timestamp、nonce三个参数进行字典序排序  
    	if ( LOGGER.isTraceEnabled() )
    	{
    		LOGGER.trace("timestamp=" + timestamp + ",nonce=" + nonce);
    	}
    	
        String[] arr = new String[] { token, timestamp, nonce };
        // Strings sort by UTF-16 code units, so "b", "a1", "c" becomes "a1", "b", "c". A null
        // timestamp or nonce makes the sort throw NullPointerException.
        Arrays.sort(arr);

        // 2）将三个参数字符串拼接成一个字符串进行sha1加密  
        StringBuilder content = new StringBuilder();

        for (int i = 0; i < arr.length; i++)
        {
            content.append(arr[i]);
        }

        // The string tmpStr stays null if SHA-1 is unavailable, and the final comparison turns
        // that into false.
        MessageDigest md = null;
        String tmpStr = null;
        
        try
        {
            md = MessageDigest.getInstance("SHA-1");
            // 将三个参数字符串拼接成一个字符串进行sha1加密  
            byte[] digest = md.digest(content.toString().getBytes());
            // A SHA-1 digest is 20 bytes, so tmpStr is always 40 uppercase hex characters.
            tmpStr = bytesToHex(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        
        if ( LOGGER.isTraceEnabled() )
    	{
    		// The signature is uppercased both here and in the return, so a lowercase hex
    		// signature still matches the uppercase digest.
    		LOGGER.trace("tmpStr=" + tmpStr + ",signature.toUpperCase()=" + signature.toUpperCase());
    	}

        // 3）将sha1加密后的字符串与signature进行比较  
        return tmpStr != null ? tmpStr.equals(signature.toUpperCase()) : false;
    }


    /**
     * 将字节数组转换为十六进制字符串
     * @param byteArray
     * @return 
     */
    private static String bytesToHex(byte[] byteArray)
    {
        // 首先初始化一个字符数组，用来存放每个16进制字符  
        char[] hexDigits =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        
        // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））  
        char[] resultCharArray = new char[byteArray.length * 2];

        // 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
        int index = 0;
        
        for (byte b : byteArray)
        {
            // The byte is widened to int with sign extension before the shift, so the mask keeps
            // only the high nibble. For example, b = 0xAB (-85) shifts to 0x0FFFFFFA and masks to
            // 0xA ('A'), and b & 0xf gives 0xB ('B'), producing "AB".
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }

        // 字符数组组合成字符串返回
        return new String(resultCharArray);

    }
        
}
