/*
 * Finds a field or method by walking from the target's runtime class up through its superclasses,
 * makes it accessible, then reads, writes or calls it. The first match found is used, so a
 * subclass member hides one of the same name above it.
 */
package com.lanmelio.devs.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes fields and invokes methods that a class or one of its superclasses declares,
 * private ones included. Reflection failures are rethrown unchecked.
 */
public class ReflectUtil {

	public static <T> T get(Object target, String fieldName, Class<T> type) {
		try {
			// The target must not be null; a value that is not of the given type throws
			// ClassCastException.
			return type.cast(findField(target.getClass(), fieldName).get(target));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object target, String fieldName, Object value) {
		try {
			findField(target.getClass(), fieldName).set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T invoke(Object target, String methodName, Object[] args, Class<?>[] paramTypes, Class<T> returnType) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				// Parameter types must match exactly, as getDeclaredMethod compares them.
				Method method = c.getDeclaredMethod(methodName, paramTypes);
				method.setAccessible(true);
				return returnType.cast(method.invoke(target, args));
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				// Unwraps the method's own exception so it becomes the cause directly.
				throw new RuntimeException(e.getCause());
			}
		}
		throw new RuntimeException("No method " + methodName + " in " + target.getClass().getName());
	}

	private static Field findField(Class<?> type, String fieldName) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new RuntimeException("No field " + fieldName + " in " + type.getName());
	}
}
