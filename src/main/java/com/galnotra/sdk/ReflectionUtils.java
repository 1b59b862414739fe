/*
 * Reads or writes a field by name through reflection, making it accessible first so private fields
 * work too. The field must be declared on klass itself, not inherited. instance may be null for
 * static fields. Lookup and access errors are thrown to the caller.
 */
package com.galnotra.sdk;

import java.lang.reflect.Field;

public class ReflectionUtils {

	public static Object getFieldValue(final Object instance, final Class<?> klass, final String fieldName) throws IllegalAccessException, NoSuchFieldException {
		Field field = klass.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(instance);
	}
	
	public static void setFieldValue(final Object instance, final Class<?> klass, final String fieldName, final Object value) throws IllegalAccessException, NoSuchFieldException {
		Field field = klass.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(instance, value);
	}
}
