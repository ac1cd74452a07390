/*
 * Counts calls to printTestBaseClass across all instances and prints the count, the instance name
 * and the class load time.
 */
package com.alvavia.sfip.module.util.test;

public class TestBaseClass
{
	/**
	 * Shared by every instance, so successive calls print 1, 2, 3 regardless of which object is
	 * used.
	 */
	private static int a=1;
	public static long l=System.currentTimeMillis();
	public String name;
	public TestBaseClass(String personName) 
	{
		name=personName;
	}
	public void printTestBaseClass()
	{
		System.out.print("i="+a+"("+name+")"+",l="+l+"--->");
		a++;
		if(this instanceof TestBaseClass)
		{
			System.out.printf("TestBaseClass:this("+(this.getClass().getName())+")instanceof TestBaseClass\r\n");
		}else
		{
			System.out.printf("TestBaseClass:this("+(this.getClass().getName())+") not instanceof TestBaseClass\r\n");
		}
	}
}
