/*
 * Loads LoaderSample3 through a new URLClassLoader, creates an instance and reads its public age
 * field by reflection.
 */
package com.alvavia.sfip.module.util.test;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

public class LoaderSample2
{
    public static void main(String[] args)
    {
    	try
    	{
    		String userdir=System.getProperty("user.dir");
    		// The path is relative to the working directory, so this only finds classes when run
    		// from the project root after a build.
    		URL[] urls = {new URL("file://" + userdir + "/target/classes/")};
    		// The single-argument constructor uses the system loader as parent, so delegation may
    		// define LoaderSample3 there instead.
    		URLClassLoader loader=new URLClassLoader(urls);
    		Class<?> cl = loader.loadClass("com.alvavia.sfip.module.util.test.LoaderSample3");
    		Object sample=cl.newInstance();
    		Field field=cl.getField("age");
    		int age=field.getInt(sample);
    		System.out.println("age is  "+age);
    	}
    	catch (Exception ex) 
    	{
			ex.printStackTrace();
		}
    }
}
