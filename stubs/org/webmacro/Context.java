package org.webmacro;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.webmacro.engine.CrankyEvaluationExceptionHandler;

/**
 * Stand-in for WebMacro's Context: the variables and the static functions that a template reads.
 */
public class Context {

	private final Map<Object, Object> variables = new HashMap<>();

	private final Map<String, Class<?>> functions = new HashMap<>();

	private final Map<String, String> functionNames = new HashMap<>();

	private CrankyEvaluationExceptionHandler exceptionHandler;

	public Object put(Object name, Object value) {
		return variables.put(name, value);
	}

	/**
	 * Makes $name(args) call the public static method methodName of the class.
	 */
	public void putFunction(String name, Class<?> type, String methodName) {
		functions.put(name, type);
		functionNames.put(name, methodName);
	}

	public void setEvaluationExceptionHandler(CrankyEvaluationExceptionHandler handler) {
		exceptionHandler = handler;
	}

	public Map<Object, Object> getMap() {
		return variables;
	}

	public boolean containsVariable(String name) {
		return variables.containsKey(name);
	}

	public boolean containsFunction(String name) {
		return functions.containsKey(name);
	}

	public Object callFunction(String name, Object[] args) throws Exception {
		return invoke(functions.get(name).getMethods(), null, functionNames.get(name), args);
	}

	/**
	 * What a reference that cannot be rendered gives: a comment holding the warning, or under the
	 * cranky handler an exception.
	 */
	public String warning(String message) {
		if (exceptionHandler != null) {
			exceptionHandler.evaluate(message);
		}
		return "<!-- " + message + " -->";
	}

	/**
	 * Calls the method of that name whose parameters take the arguments: numbers convert to the
	 * numeric parameter types and anything to String.
	 */
	public static Object invoke(Method[] methods, Object target, String name, Object[] args) throws Exception {
		for (Method method : methods) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.length) {
				continue;
			}
			Object[] values = new Object[args.length];
			boolean fits = true;
			for (int i = 0; i < args.length && fits; i++) {
				values[i] = convert(args[i], types[i]);
				fits = values[i] != null || args[i] == null;
			}
			if (fits) {
				try {
					return method.invoke(target, values);
				} catch (java.lang.reflect.InvocationTargetException exception) {
					throw exception.getCause() instanceof Exception ? (Exception) exception.getCause() : exception;
				}
			}
		}
		throw new NoSuchMethodException(name + " with " + args.length + " arguments");
	}

	private static Object convert(Object value, Class<?> type) {
		if (value instanceof Number && (type == int.class || type == Integer.class)) {
			return ((Number) value).intValue();
		} else if (value instanceof Number && (type == long.class || type == Long.class)) {
			return ((Number) value).longValue();
		} else if (value instanceof Number && (type == double.class || type == Double.class)) {
			return ((Number) value).doubleValue();
		} else if (type == String.class && value != null) {
			return value.toString();
		}
		return type.isInstance(value) ? value : null;
	}
}
