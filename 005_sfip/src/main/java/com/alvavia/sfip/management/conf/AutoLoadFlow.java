/*
 * Background manager thread that reloads flow configuration on a fixed cycle. init reads three
 * per-context values from sfipManagerConf.properties: the cycle length in seconds, the bean name
 * and the application name. run then loops until isCanEnd reports true. On each pass it looks up
 * the LoadFlowCfg bean in the registry, calls loadFlow on it and sleeps for the cycle. init has to
 * run first, or the lookup uses the empty default names and the one-minute default cycle.
 */
package com.alvavia.sfip.management.conf;

import com.alvavia.sfip.DefaultSfipRegistry;
import com.alvavia.sfip.api.thread.AbstractSfipMagagerStandaloneBaseSubThread;
import com.alvavia.sfip.esb.cfg.LoadFlowCfg;
import com.alvavia.sfip.monitor.conf.NodeConf;

import java.util.Properties;

public class AutoLoadFlow extends AbstractSfipMagagerStandaloneBaseSubThread {
    //自动加载flow配置缓存文件
    private long cycleMillis = 1 * 60000;

    private String loadFlowBeanName = "";

    private String loadFlowAppName = "";

    public void run() {
        LoadFlowCfg loadFlowCfg = null;
        for (; !isCanEnd();) {
            // Reset on every pass, so a failed lookup skips the reload instead of reusing the bean
            // from the previous pass.
            loadFlowCfg = null;
            try {
                loadFlowCfg = (LoadFlowCfg) DefaultSfipRegistry
                        .getLocacBean(loadFlowAppName, loadFlowBeanName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //加载配置文件
            if (loadFlowCfg != null) {
                // Reload flow configuration
                try {
                    loadFlowCfg.loadFlow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Sleeps even after a failure, so a failing lookup or reload is retried once per cycle
            // rather than in a tight loop.
            sleep(cycleMillis);
        }
        onExit();
    }

    public int init() {
        String cfgFileName = "sfipManagerConf.properties";
        log.info("loadConfig() begin...(contextName()=" +
                this.getSfipApiContext().getContextName() + ")");
        Properties properties = NodeConf.loadPropertiesFile(cfgFileName);
        // The key embeds the context name; for a context named ctx it is
        // sfipManager.managers.ctx.cycle.second, and a value of 30 gives 30000 ms. A missing or
        // non-numeric value makes parseLong throw, and init does not catch it.
        cycleMillis =
                Long.parseLong(properties.getProperty(
                        "sfipManager.managers." +
                                this.getSfipApiContext().getContextName() +
                                ".cycle.second")) * 1000L;
        // Clamps the cycle to at least one second, so a configured 0 or negative value becomes
        // 1000 ms.
        if (cycleMillis < 1000L) {
            cycleMillis = 1000L;
        }
        // getProperty returns null when the key is absent, and that null replaces the empty-string
        // default.
        loadFlowBeanName = properties.getProperty(
                "sfipManager.managers." +
                        this.getSfipApiContext().getContextName() +
                        ".loadflowcfg.beanname");
        loadFlowAppName = properties.getProperty(
                "sfipManager.managers." +
                        this.getSfipApiContext().getContextName() +
                        ".loadflowcfg.appname");


        log.info("cycle=" + cycleMillis);
        return 0;
    }


}
