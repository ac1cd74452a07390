/*
 * Runs a standalone management process. main starts one Spring context per argument, registers
 * each under its app name, and builds a management SfipApiContext on the first one. execute()
 * reads sfipManagerConf.properties, creates each listed manager by reflection with its own context
 * named after its key, and starts it. main then waits on a stop-flag thread. Afterwards stop()
 * tells every manager to exit and waits for them, and the contexts are unregistered and stopped in
 * reverse order.
 */
package com.alvavia.sfip.monitor;

import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.api.DefaultSfipApiContext;
import com.alvavia.sfip.api.SfipApiContext;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;
import com.alvavia.sfip.monitor.conf.NodeConf;

import com.alvavia.sfip.module.launcher.app.DefaultSfipSpringContext;

import java.lang.reflect.Method;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SfipMagagerStandalone {
	protected Logger log = LoggerFactory.getLogger(this.getClass().getName());
	
	private SfipApiContext sfipApiContext;
	/**
	 * Set only when building a manager throws an Error; it is static, so every instance shares it.
	 */
	public static boolean readyStopForError=false;
	/**
	 * Filled by execute() with one slot per configured key; a slot stays null when class loading
	 * or instantiation fails, and stop() skips it.
	 */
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
		// Every manager is told to exit first, so that they all wind down together before the
		// polling below.
		if(managers!=null)for(int i=0;managers!=null&&i<managers.length;i++){
			if(managers[i]!=null)managers[i].toBeginExit();
		}
		boolean isEnd=false;
		while(!isEnd){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Assume done, then reset on the first manager not yet ended; there is no timeout, so
			// stop() returns only once every non-null manager reports isEnd().
			isEnd=true;
			if(managers!=null)for(int i=0;managers!=null&&i<managers.length;i++){
				if(managers[i]!=null&&!managers[i].isEnd()){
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
		// Keys are not trimmed: "monitor, collector" looks up "sfipManager.managers.
		// collector.classname", space included.
		String[] managerContexts=managerContext.split(",");
		managers=new AbstractSfipMagagerStandaloneBaseSubThread[managerContexts.length];
		int ret=0;
		for(int i=0;managers!=null&&i<managers.length;i++){
			String classname=pro.getProperty("sfipManager.managers."+managerContexts[i]+".classname");
			log.info("SfipMagagerStandalone execute() managerContexts["+i+"].classname = "+classname);
			try {
				// A missing classname property throws here, leaving the slot null and the result
				// -1; the loop goes on with the next key.
				Class managerClass = Class.forName(classname);
				managers[i]=(AbstractSfipMagagerStandaloneBaseSubThread)managerClass.newInstance();
				// getMethod finds only public methods, so each manager class must expose a public
				// setSfipApiContext(SfipApiContext).
				Method method = managerClass.getMethod("setSfipApiContext",
						new Class[] { SfipApiContext.class });
				SfipApiContext tempSfipApiContext=new DefaultSfipApiContext();
				tempSfipApiContext.setContext(sfipApiContext.getContext());
				tempSfipApiContext.setContextName(managerContexts[i]);
				method.invoke(managers[i], new Object[] { tempSfipApiContext});
				
				log.info("SfipMagagerStandalone execute() managers["+i+"].start()...");
				// A negative start result marks the run as failed, but the remaining managers are
				// still started.
				if(managers[i].start()<0)ret=-1;
				
			} catch (Exception e) {
				e.printStackTrace();
				log.error("SfipMagagerStandalone Exception:"+e);
				ret=-1;
			} catch (Error e) {
				e.printStackTrace();
				SfipMagagerStandalone.readyStopForError=true;
				log.error("SfipMagagerStandalone Error:"+e);
				ret=-1;
			}
		}
		log.info("SfipMagagerStandalone execute() return "+ret+".");
		return ret;
	}



	/**
	 * The standalone start, run from the bin folder: args are the application contexts, each named
	 * "<app>-spring-context.xml", the first one the management context. Each is started and registered
	 * under its app name; the managers of sfipManagerConf.properties then run until
	 * ../config/sfipManagerCanEnd.properties says can.stop.flag=true or the JVM is asked to stop.
	 */
	public static void main(String[] args) {
		// Argument order matters: the first context becomes the management context.
		DefaultSfipSpringContext[] contexts = new DefaultSfipSpringContext[args.length];
		for (int i = 0; i < args.length; i++) {
			contexts[i] = new DefaultSfipSpringContext(args[i]);
			try {
				contexts[i].start();
			} catch (RuntimeException e) {
				// the contexts already started stop, so that the error ends the program
				stopContexts(contexts, i);
				throw e;
			}
			DefaultSfipRegistry.register(contexts[i].getAppName(), contexts[i]);
		}
		SfipApiContext managementContext = new DefaultSfipApiContext();
		if (contexts.length > 0) {
			managementContext.setContext(contexts[0]);
			managementContext.setContextName(contexts[0].getAppName());
		}
		SfipMagagerStandalone manager = new SfipMagagerStandalone(managementContext);
		manager.execute();
		// waits on the stop flag (and the JVM's shutdown) the way every manager thread does
		AbstractSfipMagagerStandaloneBaseSubThread stopFlag = new AbstractSfipMagagerStandaloneBaseSubThread() {
			public int init() {
				return 0;
			}

			public void run() {
				while (!isCanEnd()) {
					sleep(1000);
				}
				onExit();
			}
		};
		stopFlag.start();
		// An interrupt ends the wait early and goes straight to shutdown.
		while (!stopFlag.isEnd()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Managers stop before the contexts, so they finish while their contexts are still
		// running.
		manager.stop();
		stopContexts(contexts, contexts.length);
		manager.log.info("SfipMagagerStandalone main() return.");
	}

	private static void stopContexts(DefaultSfipSpringContext[] contexts, int started) {
		// Counts down from started-1, so contexts stop in reverse start order; after a failed
		// start at index i, only 0 to i-1 are stopped.
		for (int i = started - 1; i >= 0; i--) {
			DefaultSfipRegistry.unregister(contexts[i].getAppName());
			contexts[i].stop();
		}
	}
}
