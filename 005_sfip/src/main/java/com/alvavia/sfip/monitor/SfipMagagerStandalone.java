package com.alvavia.sfip.monitor;

import com.alvavia.sfip.api.DefaultSfipApiContext;
import com.alvavia.sfip.api.SfipApiContext;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.lang.reflect.Method;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfipMagagerStandalone {
	protected Logger log = LoggerFactory.getLogger(this.getClass().getName());
	
	private SfipApiContext sfipApiContext;
	public static boolean readyStopForError=false;
	public AbstractSfipMagagerStandaloneBaseSubThread[] managers=null;

	public SfipMagagerStandalone() {
	}

	public SfipApiContext getSfipApiContext() {
		return sfipApiContext;
	}

	public void setSfipApiContext(SfipApiContext sfipApiContext) {
		this.sfipApiContext = sfipApiContext;
	}

	public SfipMagagerStandalone(SfipApiContext sfipApiContext)
	{
		this.sfipApiContext=sfipApiContext;
	}
	public int stop() {
		log.info("SfipMagagerStandalone stop() begin...");
		if(managers!=null)for(int i=0;managers!=null&&i<managers.length;i++){
			managers[i].toBeginExit();
		}
		boolean isEnd=false;
		while(!isEnd){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isEnd=true;
			if(managers!=null)for(int i=0;managers!=null&&i<managers.length;i++){
				if(!managers[i].isEnd()){
					isEnd=false;
					if(managers[i].isCanEnd())log.debug("isCanEnd is true,but !"+managers[i].getName()+" isEnd()");
					break;
				}
			}
		}
		log.info("SfipMagagerStandalone stop() return.");
		return 0;
	}
	/**
	 * 0：成功；
	 * -1：失败；
	 * -2：managerContext为空；
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int execute(){
		log.info("SfipMagagerStandalone execute() begin...");
		Properties pro=NodeConf.loadPropertiesFile("sfipManagerConf.properties");
		if(pro==null){
			log.info("SfipMagagerStandalone execute() return -1.");
			return -1;
		}
		String managerContext=pro.getProperty("sfipManager.managers.contexts");
		log.info("SfipMagagerStandalone execute() managerContext = "+managerContext);
		if(managerContext==null||managerContext.trim().equals("")){
			log.info("SfipMagagerStandalone execute() return -2.");
			return -2;
		}
		String[] managerContexts=managerContext.split(",");
		managers=new AbstractSfipMagagerStandaloneBaseSubThread[managerContexts.length];
		for(int i=0;managers!=null&&i<managers.length;i++){
			String classname=pro.getProperty("sfipManager.managers."+managerContexts[i]+".classname");
			log.info("SfipMagagerStandalone execute() managerContexts["+i+"].classname = "+classname);
			try {
				Class paramChanger = Class.forName(classname);
				managers[i]=(AbstractSfipMagagerStandaloneBaseSubThread)paramChanger.newInstance();
				Method method = paramChanger.getMethod("setSfipApiContext",
						new Class[] { SfipApiContext.class });
				SfipApiContext tempSfipApiContext=new DefaultSfipApiContext();
				tempSfipApiContext.setContext(sfipApiContext.getContext());
				tempSfipApiContext.setContextName(managerContexts[i]);
				method.invoke(managers[i], new Object[] { tempSfipApiContext});
				
				log.info("SfipMagagerStandalone execute() managers["+i+"].start()...");
				managers[i].start();
				
			} catch (Exception e) {
				e.printStackTrace();
				log.error("SfipMagagerStandalone Exception:"+e);
			} catch (Error e) {
				e.printStackTrace();
				SfipMagagerStandalone.readyStopForError=true;
				log.error("SfipMagagerStandalone Error:"+e);
			}
		}
		log.info("SfipMagagerStandalone execute() return 0.");
		return 0;
	}


}
