/*
 * Interactive command-line tool that shows a menu in a loop and encrypts or decrypts one input
 * line at a time with Jasypt's password-based string encryptor. Input is read through SystemUtil,
 * and a new key is asked for on each operation.
 */
package com.alvavia.sfip.module.util;

import java.io.IOException;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JasyptDecryptEncrypt {
	
	private static Logger logger = LoggerFactory.getLogger(JasyptDecryptEncrypt.class.getName());

	/**
	 * 加解密命令行
	 * @throws IOException
	 */
	public static void execute() throws IOException {
		
		int typ = -1;
		while(typ != 0) {
			
			logger.info("请选择:");
			logger.info("       1 加密");
			logger.info("       2 解密");
			logger.info("       0 退出");
			
			// Entering 0 ends the loop, and any number other than 1 or 2 shows the menu again.
			// Non-numeric input throws NumberFormatException out of the loop.
			typ = Integer.parseInt(SystemUtil.readCMDInput());
			if(typ == 1) {
				decryptEncrypt(typ);
			} else if (typ == 2) {
				decryptEncrypt(typ);
			}
		}	
	}
	
	public static void decryptEncrypt(int typ) {
		logger.info("请输入密钥(如d073c52a75a56dfe37402c3cedd7b9f4):");
		String key = SystemUtil.readCMDInput();
		
		StandardPBEStringEncryptor encrypt = new StandardPBEStringEncryptor();
		// The entered key is the PBE password, so decrypting needs the same key that was used to
		// encrypt.
		encrypt.setPassword(key);
		
		if(typ == 1) {
			logger.info("请输入要加密码的报文:");
		} else if(typ == 2) {
			logger.info("请输入要解密码的密文:");
		} else {
			return;
		}
		
		String lines = SystemUtil.readCMDInput();
		
		if(typ == 1) {
			String in = encrypt.encrypt(lines);
			logger.info("你的密文是[" + in + "]");
		} else if(typ == 2) {
			String out = encrypt.decrypt(lines);
			logger.info("你的报文是[" + out + "]");
		} else {
			return;
		}
	}
}
