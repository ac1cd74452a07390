/*
 * Declares an empty class with no fields or methods.
 */
package com.alvavia.sfip.module.util.serviceapitest;

public class ServiceApiTest {

}
