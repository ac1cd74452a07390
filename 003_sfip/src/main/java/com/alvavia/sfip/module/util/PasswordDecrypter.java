/*
 * Decrypts Jasypt-encrypted text, either one string or an array, using a password set in the
 * constructor or later through setKey. Each decrypt call builds a new StandardPBEStringEncryptor
 * with the current password, so a changed key takes effect on the next call. Any failure is
 * rethrown as DefaultSfipException with only the original message.
 */
package com.alvavia.sfip.module.util;

import com.alvavia.sfip.api.DefaultSfipException;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统的密码解密者
 */
public class PasswordDecrypter {
	
	private static final Logger logger = LoggerFactory.getLogger(PasswordDecrypter.class);
	
	private StandardPBEStringEncryptor encrypter;
	private String password;
	
	
    public PasswordDecrypter(String password) {
    	
    	this.password = password;
    }
    
    /**
     * 基于JASYPT的密封密码解密
     * @param encryptedText
     * @return
     * @throws DefaultSfipException 
     */
    public String decrypt (String encryptedText) throws DefaultSfipException {

    	try {
    		
			this.encrypter = new StandardPBEStringEncryptor();
			this.encrypter.setPassword(this.password);
    		      		
			String plainText = this.encrypter.decrypt(encryptedText);			
			return plainText;			
		} catch (Exception e) {
			throw new DefaultSfipException(e.getMessage());
		}
    }
    
    /**
     * 基于JASYPT的密封密码解密
     * @param encryptedTexts
     * @return
     * @throws DefaultSfipException 
     */
    public String[] decrypt (String[] encryptedTexts) throws DefaultSfipException {

    	String[] plainTexts = new String[encryptedTexts.length];
    	int i = 0;
    	try {
    		
			this.encrypter = new StandardPBEStringEncryptor();
			this.encrypter.setPassword(this.password);
    		      		
			for (i = 0; i < encryptedTexts.length; i++) {
				
				// Every "AAAAAA" in an entry becomes a comma before decryption, and the caller's
				// array is overwritten with that result.
				encryptedTexts[i] = encryptedTexts[i].replace("AAAAAA", ",") ;
				plainTexts[i] = this.encrypter.decrypt(encryptedTexts[i]);
			}
				
			return plainTexts;			
		} catch (Exception e) {
			e.printStackTrace();
			// i still points at the entry that failed, so the log names that ciphertext.
			logger.error("encrypter.decrypt("+encryptedTexts[i]+") failed ...");
			throw new DefaultSfipException(e.getMessage());
		}
    }

	public String getKey() {
		return password;
	}

	public void setKey(String key) {
		this.password = key;
	}
}
