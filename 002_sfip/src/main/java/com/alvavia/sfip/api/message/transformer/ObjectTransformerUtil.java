/*
 * Flattens a map, an array or a plain object into a Hashtable whose keys are the prefix, an
 * underscore and the map key, array index or field name. Null entries are left out, and a null
 * object gives an empty table. Maps and arrays return early. Any other object is read by
 * reflection over the fields its own class declares.
 */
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
     * @param object 入参
     * @param prefix  参数名前缀
     * @return 参数表
     */
    public static Hashtable object2Hashtable(Object object, String prefix) {

        Hashtable table = new Hashtable();

        // The null checks below are required because Hashtable.put throws NullPointerException on
        // a null value.
        if (object == null) return table;

        /**
         * 将map对象转换成参数表
         */
        if (object instanceof Map) {

            Map map = (Map) object;

            Iterator it = map.keySet().iterator();

            while (it.hasNext()) {
                Object keyObject = it.next();
                // Keys are compared after turning them into strings. With prefix "req", the map
                // keys Integer 1 and String "1" both become "req_1", and the one iterated last
                // wins.
                String key = keyObject + "";

                Object value = map.get(keyObject);
                // Values are stored as they are, not flattened. A prefix of null yields keys such
                // as "null_name".
                if (value != null) table.put(prefix + "_" + key, value);
            }

            return table;

        }

        // Nested arrays are flattened one level only. With prefix "req", [[a,b],c] gives
        // req_0_0, req_0_1 and req_1.
        if (object instanceof Object[]) {

            Object[] elements = (Object[]) object;

            for (int ix = 0; ix < elements.length; ix++) {

                if (elements[ix] instanceof Object[]) {

                    Object[] objects = (Object[]) elements[ix];

                    for (int i = 0; i < objects.length; i++) {
                        if (objects[i] != null) table.put(prefix + "_" + ix + "_" + i, objects[i]);
                    }

                } else if (elements[ix] != null) {
                    table.put(prefix + "_" + ix, elements[ix]);
                }
            }

            return table;
        }

        /**
         * 字段信息
         */
        Class clazz = object.getClass();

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

                // This is needed to read private fields. Superclass fields are never reached
                // because only getDeclaredFields is used.
                field.setAccessible(true);

                Object value = field.get(object);

                if (value == null) continue;

                // With prefix "req", a field amount holding 5 becomes the entry req_amount=5.
                table.put(prefix + "_" + field.getName(), value);

            }

        } catch (NoSuchFieldException e) {
            // Each caught exception is only printed. The method then returns whatever entries were
            // added before the failure.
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

        return table;

    }

}
