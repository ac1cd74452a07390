/*
 * Reflection target for LoaderSample2; the static block announces initialization.
 */
package com.alvavia.sfip.module.util.test;

public class LoaderSample3 {
    public int age = 30;
    static{
        System.out.println("LoaderSample3 loaded");
    }
}
