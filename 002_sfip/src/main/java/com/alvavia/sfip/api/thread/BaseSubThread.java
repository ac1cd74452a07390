/*
 * Thread base for asynchronous tasks. It holds an error log buffer plus protected start, end and
 * total time fields for subclasses to set. Only the total time and the error log have accessors.
 */
package com.alvavia.sfip.api.thread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseSubThread extends Thread{
    protected Logger log = LoggerFactory.getLogger(this.getClass());
    
    protected StringBuffer errorLog;

    /**
     * 异步任务开始时间
     */
    protected long startTime;
    /**
     * 异步任务结束时间
     */
    protected long endTime;
    /**
     * 异步任务总时间
     */
    protected long sumTime;
    
    
    public StringBuffer getErrorLog() {
        return errorLog;
    }

    public void setErrorLog(StringBuffer errorLog) {
        this.errorLog = errorLog;
    }
    
    /**
     * Appends rather than replaces, creating the buffer on first use, so repeated calls
     * accumulate. The StringBuffer overload replaces it instead.
     */
    public void setErrorLog(String errorLog) {
    	if(this.errorLog == null){
    		this.errorLog = new StringBuffer();
    	}
    	this.errorLog.append(errorLog);
    }
    
    public long getSumTime() {
        return sumTime;
    }

    public void setSumTime(long sumTime) {
        this.sumTime = sumTime;
    }
}
