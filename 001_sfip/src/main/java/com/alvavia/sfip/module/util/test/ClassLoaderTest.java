/*
 * Prints the JVM's application class path, then loads TestBean by its fully qualified name and
 * prints the class loader that defined it.
 */
package com.alvavia.sfip.module.util.test;

import org.slf4j.LoggerFactory;

/**
 * java默认的类加载器有3个,他们构成类加载器的结构,又称类加载器树:<br>
 * Bootstrap(原生的类加载器,用于加载JVM自身需要的类).加载JRE/lib.<br>
 * Extension.加载java平台模块,由sun.misc.Launcher$ExtClassLoader实现,加载JRE/lib/ext,
 * java.ext.dirs这个系统参数指定路径的内容.<br>
 * Application(也叫System类加载器,用于加载类路径).由sun.misc.Launcher$AppClassLoader实现.<br>
 * 类加载器间是代理模式,如Application先把自己上一层代理给Extension加载器,加载器再代理给Bootstrap加载.若Bootstrap
 * 加载不到,则交给Extension加载,Extension若加载不到,则交给Application.
 */
public class ClassLoaderTest {
	static {
		LoggerFactory.getLogger(ClassLoaderTest.class);
	}

	public static void main(String[] args)
	{
		try
		{
			String syspath=System.getProperty("java.class.path");
			System.out.println(syspath);
			// The one-argument forName uses this class's own loader and delegates up the parent
			// chain, so a class found only on the class path ends up defined by the application
			// loader.
			Class clazz=Class.forName("com.alvavia.sfip.module.util.test.TestBean");
			ClassLoader loader= clazz.getClassLoader();
			System.out.println(loader);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
