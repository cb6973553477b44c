/*
 * Stand-in for com.googlecode.openbeans.PropertyDescriptor (openbeans, the java.beans port for Android), which no
 * registry serves. Used only by commons/bundle/bean. Like java.beans.PropertyDescriptor(String, Class): the read
 * method is is<Name> (boolean) or get<Name>, the write method set<Name> taking the read method's type; both must
 * exist and be public.
 */
package com.googlecode.openbeans;

import java.lang.reflect.Method;

public class PropertyDescriptor {

    private final String name;
    private final Method readMethod;
    private final Method writeMethod;

    public PropertyDescriptor(String propertyName, Class<?> beanClass) throws IntrospectionException {
        if (propertyName == null || propertyName.isEmpty()) {
            throw new IntrospectionException("No property name");
        }
        this.name = propertyName;
        String capitalized = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        Method read = find(beanClass, "is" + capitalized);
        if (read == null || (read.getReturnType() != boolean.class)) {
            read = find(beanClass, "get" + capitalized);
        }
        if (read == null) {
            throw new IntrospectionException("No read method for " + propertyName + " in " + beanClass.getName());
        }
        Method write = null;
        try {
            write = beanClass.getMethod("set" + capitalized, read.getReturnType());
        } catch (NoSuchMethodException e) {
            throw new IntrospectionException("No write method for " + propertyName + " in " + beanClass.getName());
        }
        this.readMethod = read;
        this.writeMethod = write;
    }

    private static Method find(Class<?> beanClass, String name) {
        try {
            Method method = beanClass.getMethod(name);
            return method.getReturnType() != void.class ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public Method getReadMethod() {
        return readMethod;
    }

    public Method getWriteMethod() {
        return writeMethod;
    }

    public Class<?> getPropertyType() {
        return readMethod.getReturnType();
    }
}
