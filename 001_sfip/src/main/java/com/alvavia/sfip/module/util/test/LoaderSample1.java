/*
 * Prints the three class search paths, then walks and prints the class loader parent chain. It
 * ends by showing which loaders defined java.lang.Object and this class.
 */
package com.alvavia.sfip.module.util.test;

public class LoaderSample1 {
    public static void main(String[] args){
       //显示搜索路径
       System.out.println("sun.boot.class.path=" + System.getProperty("sun.boot.class.path"));
       System.out.println("java.ext.dirs=" + System.getProperty("java.ext.dirs"));
       System.out.println("java.class.path=" + System.getProperty("java.class.path"));
    
       ClassLoader loader = ClassLoader.getSystemClassLoader();
       System.out.println(loader);
       // The loop prints each parent after moving to it, so the last line printed is always
       // "null", standing for the bootstrap loader.
       while (loader != null){
           loader = loader.getParent();
           System.out.println(loader);    
       }
    
       //load java.lang.Object
       try{
           Class cl1 = Class.forName("java.lang.Object");
           ClassLoader loader1 = cl1.getClassLoader();
           // Classes defined by the bootstrap loader report a null loader, so this line prints
           // null.
           System.out.println("java.lang.Object's loader is " + loader1);    
           //load LoaderSample1
           Class cl2 = Class.forName("com.alvavia.sfip.module.util.test.LoaderSample1");
           ClassLoader loader2 = cl2.getClassLoader();
           System.out.println("LoaderSample1's loader is " + loader2);
       }catch (Exception e){
    	   e.printStackTrace();
    	  
       }
    
    }

}
