/*
 * Parses the JSON text and converts it to a bean of the class named by className, loaded via
 * Class.forName; the name "Ljava.lang.String;" selects String[] instead, and a load failure is
 * rethrown inside a RuntimeException.
 */
package com.alvavia.sfip.esb.transformer;

import net.sf.json.JSONObject;

public class JsonStringToObject {

      public Object transformMessage(String className,String message) {
          JSONObject json = JSONObject.fromObject(message);
          Class beanClass;
          if(className.equals("Ljava.lang.String;")){
              beanClass = new String[]{""}.getClass();
          }else{
              try{
                  beanClass = Class.forName(className);
              }catch(Throwable t){
                  throw new RuntimeException(t);
              }
          }
          return JSONObject.toBean(json, beanClass);
      }

}
