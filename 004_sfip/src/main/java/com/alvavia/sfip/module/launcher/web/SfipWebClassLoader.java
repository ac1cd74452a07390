/*
 * Creates a web application's class loader whose search path is the WEB-INF/classes directory
 * followed by every .jar or .zip file anywhere beneath WEB-INF. The given loader is the parent.
 * The constructor resolves the paths, collectJars walks the tree recursively, and each entry is
 * added in turn. The resulting list is logged at info level.
 */
package com.alvavia.sfip.module.launcher.web;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sfip-module-launcher<br>
 * webApp的classLoader
 */
public class SfipWebClassLoader extends URLClassLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(SfipWebClassLoader.class);

    /**
     * 正常classes目录
     */
    public static final String PATH_CLASSES = "classes";

    /**
     * @param webAppPath webApp根目录
     * @param cl 父classLoader
     */
    public SfipWebClassLoader(String webAppPath, ClassLoader cl) {
        // The given loader becomes the parent and, under standard delegation, is asked before this
        // loader's own entries.
        super(new URL[0], cl);

        String webInfPath = webAppPath + File.separator + "WEB-INF";

        File webInf = new File(webInfPath);
        File classes = new File(webInf, PATH_CLASSES);

        StringBuilder sb = new StringBuilder();
        sb.delete(0, sb.length());
        sb.append("=============================SfipWebClassLoader:").append(SystemUtils.LINE_SEPARATOR);

        try {
            // The classes directory is added first, so it wins over same-named classes in the
            // jars. If this step fails, the error is printed and the jars are still added.
            addURL(classes.toURI().toURL());
            if (LOGGER.isInfoEnabled()) {
                sb.append(classes.toURI().toURL()).append(SystemUtils.LINE_SEPARATOR);
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        List<File> jars = new ArrayList<File>();
        // The whole WEB-INF tree is scanned, so jars under classes are included too. Their order
        // follows File.listFiles, which is unspecified.
        collectJars(webInf, jars);
        for (File jar : jars) {
            try {
                addURL(jar.toURI().toURL());
                if (LOGGER.isInfoEnabled()) {
                    sb.append(jar.toURI().toURL()).append(SystemUtils.LINE_SEPARATOR);
                }
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
        sb.append("=============================").append(SystemUtils.LINE_SEPARATOR);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(sb.toString());
        }
    }

    /**
     * 递归获取指定文件夹内所有的jar和zip文件
     *
     * @param webInf 要查找的文件或文件夹
     * @param result 收集结果
     */
    private final static void collectJars(File webInf, List<File> result) {
        if (webInf.isDirectory()) {
            for (final File dir : webInf.listFiles()) {
                collectJars(dir, result);
            }
        } else if ((webInf.getAbsolutePath().endsWith(".jar")) || (webInf.getAbsolutePath().endsWith(".zip"))) {
            result.add(webInf);
        }
    }

}
