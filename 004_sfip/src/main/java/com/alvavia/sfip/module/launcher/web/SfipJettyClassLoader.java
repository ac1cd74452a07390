/*
 * Builds a flat class loader whose search path copies the URLs of two other loaders. The first is
 * the ancestor of the given loader whose class is exactly SfipContainerSystemClassLoader. The
 * second is the current thread's context class loader, when it is a URLClassLoader. All copying
 * happens in the constructor, and addOtherURL can append more entries afterwards. The given loader
 * is used only as the start of the ancestor search and is not made the parent. Trace logging
 * describes its parent chain and every URL copied.
 */
package com.alvavia.sfip.module.launcher.web;

import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sfip-module-launcher
 * 增强ContainerSystemClassLoader的功能，以加载相关类库
 */
public class SfipJettyClassLoader extends URLClassLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(SfipJettyClassLoader.class);

    public SfipJettyClassLoader(ClassLoader cl) {
        // No URLs and the default parent, the system class loader. Entries are searched in the
        // order they are added: ancestor URLs first, then context loader URLs.
        super(new URL[0]);

        // 沿cl的父链查找SfipContainerSystemClassLoader，加载其下的jar信息
        ClassLoader scscl = findAncestor(cl, "com.alvavia.sfip.module.reboot.SfipContainerSystemClassLoader");
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(buildTreeDescription(cl));
            LOGGER.trace("scscl=" + scscl);
        }
        // Collects the trace text from both copy loops and is written once at the end. Lines are
        // appended only when trace is enabled, so otherwise nothing accumulates.
        StringBuffer sb = new StringBuffer();
        sb.delete(0, sb.length());
        // If no matching ancestor exists (null), or it is not a URLClassLoader, its URLs are
        // skipped and only the context loader contributes.
        if (null != scscl && scscl instanceof URLClassLoader) {
            URL[] urls = ((URLClassLoader) scscl).getURLs();
            if (LOGGER.isTraceEnabled()) {
                sb.append("===================scscl=").append(scscl).append(">===================\r\n");
            }
            for (int i = 0; null != urls && i < urls.length; i++) {
                addURL(urls[i]);
                if (LOGGER.isTraceEnabled()) {
                    sb.append(urls[i] + "\r\n");
                }
            }
        }

        // 加载线程上下文classLoader下的jar信息
        if (null != Thread.currentThread().getContextClassLoader()
                && Thread.currentThread().getContextClassLoader() instanceof URLClassLoader) {
            URL[] urls = ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs();
            if (LOGGER.isTraceEnabled()) {
                sb.append("===================Thread.currentThread().getContextClassLoader()=").append(Thread.currentThread().getContextClassLoader()).append(">===================\r\n");
            }
            for (int i = 0; null != urls && i < urls.length; i++) {
                addURL(urls[i]);
                if (LOGGER.isTraceEnabled()) {
                    sb.append(urls[i] + "\r\n");
                }
            }
            if (LOGGER.isTraceEnabled()) {sb.append("<===================\r\n");}
        }
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(sb.toString());
        }
    }

    /**
     * 添加额外的URL
     * @param url 要加入的URL
     */
    public void addOtherURL(URL url) {
        // Exposes the protected addURL so callers can extend the search path after construction.
        // The new URL is searched after all those copied in the constructor.
        addURL(url);
    }

    /**
     * 输出查找的classLoader父子关系图
     * @param targetCL 起始classLoader
     * @return 父子关系描述
     */
    private static String buildTreeDescription(ClassLoader targetCL) {
        StringBuffer sb = new StringBuffer();
        sb.delete(0, sb.length());

        sb.append("============TreeClassLoader(").append(targetCL).append("):\r\n============");

        // Walks from the loader itself up to the top of the chain, where getParent returns null. A
        // loader A whose parent B has a null parent yields "A<==B<==".
        for (ClassLoader current = targetCL; null != current; current = current.getParent()) {
            sb.append(current + "<==");
        }
        sb.append("\r\n============<TreeClassLoader(").append(targetCL).append(")============");

        return sb.toString();
    }

    /**
     * 查找指定的classLoader，<br>
     * 不断沿着父链查找，找到类名为parentClassloaderClassName的父classLoader时返回该父classLoader，
     * 找不到时返回null
     *
     * @param childClassloader 起始classLoader
     * @param parentClassloaderClassName 要查找的classLoader类名
     * @return 找到的classLoader或null
     */
    private ClassLoader findAncestor(ClassLoader childClassloader, String parentClassloaderClassName) {

        ClassLoader cl = childClassloader;

        // The starting loader itself is never tested, only its ancestors, and the match is on the
        // exact class name, so a subclass with another name is not found. For cl with parent P,
        // whose parent Q has the named class, the loop checks P, then returns Q.
        while (null != cl.getParent()) {
            if (cl.getParent().getClass().getName().equals(parentClassloaderClassName)) {
                return cl.getParent();
            }
            cl = cl.getParent();

        }

        return null;
    }
}
