/*
 * Serializes any object to an XML string with XStream. transformMessage reads an XStream from an
 * atomic reference and, when none is held, builds one. The XPP driver class is located through
 * loadClass's chain of class loaders, and a map converter for the two concurrent hash map types is
 * added at low priority. aliasAll and registerAll then apply whatever aliases and converter
 * classes they are handed. A failure anywhere in that setup returns a fixed empty root element,
 * and the sfipAppName argument is never read.
 */
package com.alvavia.sfip.esb.transformer;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.mapper.Mapper;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicReference;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @类名: ObjectToXml
 * 功能描述：对象xml的转换
 */
public class ObjectToXml {
    private final AtomicReference xstreamRef;

    public ObjectToXml() {
        xstreamRef = new AtomicReference();
    }

    /**
     * 描述: 将javabean转换成xml.
     *
     * @param objectValue
     *            javabean
     * @param sfipAppName
     *            the sfip app name
     * @return String
     */
    public String transformMessage(Object objectValue, String sfipAppName) {
        // Setup below runs only when the reference holds null.
        XStream xstream = (XStream) xstreamRef.get();
        if (xstream == null) {
            try {
                // With Object.class as the required type, loadClass's assignability check passes
                // for any class, so only a class missing from every loader fails here.
                Class xStreamClass = loadClass("com.thoughtworks.xstream.io.xml.XppDriver", getClass(), Object.class);
                xstream = new XStream((HierarchicalStreamDriver) xStreamClass.newInstance());
                // Priority -1 is below the 0 that XStream gives converters registered without a
                // priority, so normal-priority converters are consulted first.
                xstream.registerConverter(new ConcurrentHashMapConverter(xstream.getMapper()), -1);
                aliasAll(new HashMap(), xstream);
                registerAll(new HashSet(), xstream);
            } catch (Exception e) {
                // Covers exceptions from the setup only, such as a missing driver or a failed
                // newInstance; an exception thrown by toXML below still reaches the caller.
                return "<root/>";
            }
        }

        return xstream.toXML(objectValue);
    }

    /**
     * Keeps MapConverter's entry handling but claims just two types, matched by exact class name
     * so the backport class need not be loadable; subclasses and other maps fall to other
     * converters.
     */
    private final class ConcurrentHashMapConverter extends MapConverter {

        @SuppressWarnings("unchecked")
        public ConcurrentHashMapConverter(Mapper mapper) throws ClassNotFoundException {
            super(mapper);
        }

        public final boolean canConvert(Class type) {
            String typeName = type.getName();
            return typeName.equals("java.util.concurrent.ConcurrentHashMap")
                    || typeName.equals("edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap");
        }
    }

    /**
     * Tries four sources in turn, each inside AccessController.doPrivileged: the thread context
     * loader, Class.forName, the loader of the anonymous action class, then callingClass's loader.
     * Each source turns ClassNotFoundException into null so the next one runs, and the first
     * non-null class is checked against type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Class> T loadClass(String className, Class<?> callingClass, T type)
            throws ClassNotFoundException {
        Class clazz = (Class) AccessController.doPrivileged(new PrivilegedAction() {
            private Class<?> loadFromContext() {
                try {
                    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                    if (contextClassLoader != null) {
                        return contextClassLoader.loadClass(className);
                    }
                    return null;
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }

            public final Object run() {
                return loadFromContext();
            }
        });

        if (clazz == null) {
            clazz = (Class) AccessController.doPrivileged(new PrivilegedAction() {
                private Class<?> loadFromForName() {
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        return null;
                    }
                }

                public final Object run() {
                    return loadFromForName();
                }
            });
        }

        if (clazz == null) {
            clazz = (Class) AccessController.doPrivileged(new PrivilegedAction() {
                private Class<?> loadFromOwnLoader() {
                    try {
                        // Inside the anonymous class, getClass() is the action class, so this asks
                        // the loader that defined it.
                        return getClass().getClassLoader().loadClass(className);
                    } catch (ClassNotFoundException e) {
                        return null;
                    }
                }

                public final Object run() {
                    return loadFromOwnLoader();
                }
            });
        }
        if (clazz == null) {
            clazz = (Class) AccessController.doPrivileged(new PrivilegedAction() {
                private Class<?> loadFromCaller() {
                    try {
                        return callingClass.getClassLoader().loadClass(className);
                    } catch (ClassNotFoundException e) {
                        return null;
                    }
                }

                public final Object run() {
                    return loadFromCaller();
                }
            });
        }
        if (clazz == null)
            throw new ClassNotFoundException(className);
        // Throws IllegalArgumentException when clazz is neither type nor a subtype of it.
        if (!type.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(
                    String.format("Loaded class '%s' is not assignable from type '%s'", clazz.getName(), type.getName()));
        }
        return (T) clazz;
    }

    private static void aliasAll(Map<String, Class<?>> aliased, XStream xstream) {
        for (Map.Entry entry : aliased.entrySet()) {
            xstream.alias((String) entry.getKey(), (Class) entry.getValue());
        }

    }

    /**
     * Each class is built through its no-argument constructor; Converter is tested first, so a
     * class implementing both interfaces registers as a Converter, and one implementing neither is
     * dropped without notice.
     */
    private static void registerAll(Set<Class<? extends Converter>> converters, XStream xstream)
            throws InstantiationException, IllegalAccessException {
        for (Iterator iterator = converters.iterator(); iterator.hasNext();) {
            Object converter = ((Class) iterator.next()).newInstance();
            if (converter instanceof Converter) {
                xstream.registerConverter((Converter) converter);
            } else if (converter instanceof SingleValueConverter) {
                xstream.registerConverter((SingleValueConverter) converter);
            }
        }

    }
}
