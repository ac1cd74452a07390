/*
 * Runs a Spring context built from classpath XML files, takes the application name from the first
 * file name and puts it in the logging MDC. Bean definitions load in start(), which refreshes and
 * then starts the context, closing it again when starting fails. stop() walks through Spring's
 * teardown: lifecycle stop, close, event publication, bean destruction, bean factory close,
 * onClose, destroy and a conditional shutdown hook. It logs rather than rethrows failures of those
 * steps, then destroys Dubbo's protocols.
 */
package com.alvavia.sfip.module.launcher.app;

import com.alibaba.dubbo.config.ProtocolConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.BeansException;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Class DefaultSfipSpringContext.
 */
public class DefaultSfipSpringContext extends ClassPathXmlApplicationContext {
    private static final Logger log = LoggerFactory.getLogger(DefaultSfipSpringContext.class);
    /**
     * Stays empty when no config location is given; start() copies it into the MDC.
     */
    private String appName = "";

    /**
     * The Constructor.
     * 
     * @param configLocations
     *            the config locations
     * @throws BeansException
     *             the beans exception
     */
    public DefaultSfipSpringContext(String... configLocations) throws BeansException {
        // refresh=false defers loading bean definitions, so the context holds no beans until
        // start() runs.
        super(configLocations, false);
        if (configLocations == null || configLocations.length <= 0) {
            return;
        }
        // Keeps the text between the last '/' and the last '-spring-context.xml' of the first
        // location: 'classpath:conf/order-spring-context.xml' gives 'order', and a location
        // without '/' starts at index 0. Without that suffix the end index is -1, and substring
        // throws StringIndexOutOfBoundsException from the constructor.
        appName = configLocations[0].substring(configLocations[0].lastIndexOf("/") + 1, configLocations[0].lastIndexOf("-spring-context.xml"));
        log.info("sfipAppName=" + appName);
    }

    /**
     * The app name: the first config file's name before "-spring-context.xml".
     */
    public String getAppName() {
        return appName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.context.support.ClassPathXmlApplicationContext#start()
     */
    @Override
    public void start() {
        // MDC中不存在appName时,使用spring配置文件名来设置appName
        if (MDC.get("appName") == null || MDC.get("appName").equals("")) {
            log.debug("Now MDC.put(appName," + appName + ")");
            MDC.put("appName", appName);
        }

        try {
            // This has to finish before super.start() below can start lifecycle beans.
            refresh();
        } catch (Throwable e) {
            log.error("refresh() Throwable(sfipAppName=" + appName + ")", e);
            // BeansException is unchecked and passes through unchanged; any other Throwable,
            // Errors included, is wrapped in RuntimeException, so start() only throws unchecked
            // exceptions.
            if (e instanceof BeansException) {
                throw (BeansException) e;
            }
            throw new RuntimeException("refresh() Throwable.", e);
        }

        try {
            super.start();
        } catch (Throwable e) {
            log.error("sfipAppName = " + appName + ",ClassPathXmlApplicationContext start Throwable.", e);
            // Closing releases what refresh() created; a failure while closing is only logged, so
            // the start failure is what propagates, wrapped in RuntimeException.
            try {
                super.close();// 启动失败后处理
            } catch (Exception e1) {
                log.error("sfipAppName = " + appName + ",ClassPathXmlApplicationContext close Throwable.", e1);
            }
            throw new RuntimeException(e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.context.support.ClassPathXmlApplicationContext#stop()
     */
    @Override
    public void stop() {
        // 关闭一些应用容器中的非守护线程的资源
        try {
            if (log.isDebugEnabled()) {
                log.debug("stop() begin...(isActive() =" + isActive() + ",sfipAppName=" + appName + ")");
            }
            // Only this step logs its failure at error level; the remaining steps report failures
            // at debug level.
            super.stop();
        } catch (Throwable e) {
            if (log.isErrorEnabled()) {
                log.error("stop() Throwable(sfipAppName=" + appName + ")", e);
            }
        }

        // Each step below has its own try block, so an exception from one does not keep the later
        // ones from running.
        try {
            if (log.isDebugEnabled()) {
                log.debug("super.close() begin...(sfipAppName=" + appName + ")");

            }
            super.close();
        } catch (Throwable t) {
            if (log.isDebugEnabled()) {
                log.debug("close() Throwable(sfipAppName=" + appName + ")", t);
            }
        }

        try {
            if (log.isDebugEnabled()) {
                log.debug("super.publishEvent() begin...(sfipAppName=" + appName + ")");
            }
            // close() has already published the event unless it failed.
            if (isActive()) super.publishEvent(new ContextClosedEvent(this));
        } catch (Throwable ex) {
            // logger is the field inherited from Spring's context base class, separate from this
            // class's log.
            logger.warn("Exception thrown from ApplicationListener handling ContextClosedEvent", ex);
        }

        try {
            if (log.isDebugEnabled()) {
                log.debug("super.destroyBeans() begin...(sfipAppName=" + appName + ")");
            }
            // destroyBeans, closeBeanFactory, onClose and destroy are invoked directly after
            // close(), so they still run if close() threw before reaching them.
            super.destroyBeans();
        } catch (Throwable t) {
            if (log.isDebugEnabled()) {
                log.debug("destroyBeans() Throwable(sfipAppName=" + appName + ")", t);
            }
        }

        try {
            if (log.isDebugEnabled()) {
                log.debug("super.closeBeanFactory() begin...(sfipAppName=" + appName + ")");
            }
            super.closeBeanFactory();
        } catch (Throwable t) {
            if (log.isDebugEnabled()) {
                log.debug("closeBeanFactory() Throwable(sfipAppName=" + appName + ")", t);
            }
        }

        try {
            if (log.isDebugEnabled()) {
                log.debug("super.onClose() begin...(sfipAppName=" + appName + ")");
            }
            super.onClose();
        } catch (Throwable t) {
            if (log.isDebugEnabled()) {
                log.debug("onClose() Throwable(sfipAppName=" + appName + ")", t);
            }
        }

        try {
            if (log.isDebugEnabled()) {
                log.debug("super.destroy() begin...(sfipAppName=" + appName + ")");

            }
            super.destroy();
        } catch (Throwable t) {
            if (log.isDebugEnabled()) {
                log.debug("destroy() Throwable(sfipAppName=" + appName + ")", t);
            }
        }
        try {
            if (log.isDebugEnabled()) {
                log.debug("super.registerShutdownHook() begin...(sfipAppName=" + appName + ")");
            }
            // Only a context that close() left active is closed again at exit.
            if (isActive()) super.registerShutdownHook();
        } catch (Throwable t) {
            if (log.isDebugEnabled()) {
                log.debug("super.registerShutdownHook() Throwable(sfipAppName=" + appName + ")", t);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("ProtocolConfig.destroyAll() begin...");
        }
        // Outside any try block, so an exception here reaches stop()'s caller; being static, it
        // acts on Dubbo's process-wide protocol state rather than on this context.
        ProtocolConfig.destroyAll();
        if (log.isDebugEnabled()) {
            log.debug("ProtocolConfig.destroyAll() end.");
        }

    }
}
