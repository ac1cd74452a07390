/*
 * Holds one module's parameter-type properties and merges them into the shared SfipServiceParamDef
 * table. appendSystemServiceParamDef replaces any missing piece with a new empty one: the injected
 * bean, its table, or this object's own table. It then copies every entry across, so module keys
 * overwrite shared keys with the same name.
 */
package com.alvavia.sfip.module.util.serviceapitest;

import java.util.Properties;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfipModuleServiceParamDef {
	private static final Logger logger = LoggerFactory.getLogger(SfipModuleServiceParamDef.class);
	private Properties paramTypeList ;
	
	/**
	 * @return the paramTypeList
	 */
	public synchronized Properties getParamTypeList() {
		return paramTypeList;
	}
	
	/**
	 * @param paramTypeList the paramTypeList to set
	 */
	public synchronized void setParamTypeList(Properties paramTypeList) {
		this.paramTypeList = paramTypeList;
	}
	public SfipModuleServiceParamDef(){
		
	}

	@Resource
	private SfipServiceParamDef sfipServiceParamDef ;
	public synchronized void  appendSystemServiceParamDef(){
		try {
			// The size log is inside a try because paramTypeList may still be null here; the null
			// check comes later.
			logger.info("appendSystemServiceParamDef begin...,paramTypeList.size()="+paramTypeList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sfipServiceParamDef==null){
			logger.warn("sfipServiceParamDef == null");
			sfipServiceParamDef = new SfipServiceParamDef();
		}			
		if(sfipServiceParamDef.getParamTypeList()==null){
			logger.warn("sfipServiceParamDef.getParamTypeList() == null");
			sfipServiceParamDef.setParamTypeList(new Properties());
		}
		if(paramTypeList==null)	{
			logger.warn("paramTypeList == null");
			paramTypeList = new Properties();
		}
		// SfipServiceParamDef keeps its table in a static field, so this merge is seen by every
		// instance and by its static lookups.
		sfipServiceParamDef.getParamTypeList().putAll(paramTypeList);
		try {
			logger.info("appendSystemServiceParamDef return,now sfipServiceParamDef.getParamTypeList().size()="+sfipServiceParamDef.getParamTypeList().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
