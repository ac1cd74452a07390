package com.alvavia.sfip.api.message.transformer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import sun.misc.Unsafe;

public class ObjectTransformerUtil {

    /**
     * 将request对象转换成Hashtable
     *
     * @param paramObject 入参
     * @param objectType  参数名前缀
     * @return 参数表
     */
    public static Hashtable object2Hashtable(Object paramObject, String objectType) {

        Hashtable temp = new Hashtable();

        if (paramObject == null) return temp;

        /**
         * 将map对象转换成参数表
         */
        if (paramObject instanceof Map) {

            Map tem = (Map) paramObject;

            Iterator it = tem.keySet().iterator();

            while (it.hasNext()) {
                Object keyObject = it.next();
                // A non-string key is turned into its string form, so a null key becomes "null".
                String key = keyObject + "";

                Object value = tem.get(keyObject);
                if (value != null) temp.put(objectType + "_" + key, value);
            }

            return temp;

        }

        // Nested arrays are flattened one level only. With objectType "req", [[a,b],c] gives
        // req_0_0, req_0_1 and req_1.
        if (paramObject instanceof Object[]) {

            Object[] objectss = (Object[]) paramObject;

            for (int ix = 0; ix < objectss.length; ix++) {

                if (objectss[ix] instanceof Object[]) {

                    Object[] objects = (Object[]) objectss[ix];

                    for (int i = 0; i < objects.length; i++) {
                        if (objects[i] != null) temp.put(objectType + "_" + ix + "_" + i, objects[i]);
                    }

                } else if (objectss[ix] != null) {
                    temp.put(objectType + "_" + ix, objectss[ix]);
                }
            }

            return temp;
        }

        /**
         * 字段信息
         */
        Class clazz = paramObject.getClass();

        try {

            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);

            Unsafe unsafe = (Unsafe) theUnsafe.get(null);

            unsafe.allocateInstance(clazz);

            //获取本类声明的所有属性（不含父类属性），跳过静态和final属性
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {

                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }

                field.setAccessible(true);

                Object value = field.get(paramObject);

                if (value == null) continue;

                temp.put(objectType + "_" + field.getName(), value);

            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return temp;

    }

}
