/*
 * Only $ references are evaluated here; directives such as #set or #if pass through as plain text
 * in this stub, unlike WebMacro's StringTemplate, which parses them.
 */
package org.webmacro.engine;

import java.util.ArrayList;
import java.util.List;

import org.webmacro.Broker;
import org.webmacro.Context;
import org.webmacro.Template;

/**
 * Stand-in for WebMacro's StringTemplate. It evaluates references: $NAME gives the context value,
 * $name(args) calls the function registered under that name, and .method(args) calls chain on the
 * result. Arguments are "strings", 'strings', numbers and references. Any other text is copied.
 */
public class StringTemplate implements Template {

	private final String text;

	private List<Object> nodes;

	private int pos;

	/**
	 * The broker is ignored in this stub, while WebMacro's StringTemplate keeps it to reach its
	 * parser and settings.
	 */
	public StringTemplate(Broker broker, String text) {
		this.text = text;
	}

	public void parse() {
		nodes = new ArrayList<>();
		pos = 0;
		StringBuilder literal = new StringBuilder();
		while (pos < text.length()) {
			if (text.charAt(pos) == '$' && identifierAt(pos + 1)) {
				nodes.add(literal.toString());
				literal.setLength(0);
				nodes.add(reference());
			} else {
				literal.append(text.charAt(pos++));
			}
		}
		nodes.add(literal.toString());
	}

	public String evaluateAsString(Context context) throws Exception {
		StringBuilder out = new StringBuilder();
		for (Object node : nodes) {
			if (node instanceof Reference) {
				Reference reference = (Reference) node;
				Object value = reference.value(context);
				out.append(value == null ? context.warning("Value is null: $" + reference.name) : value);
			} else {
				out.append(node);
			}
		}
		return out.toString();
	}

	private boolean identifierAt(int index) {
		return index < text.length() && Character.isJavaIdentifierStart(text.charAt(index));
	}

	private boolean at(char c) {
		return pos < text.length() && text.charAt(pos) == c;
	}

	private String identifier() {
		int start = pos;
		while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
			pos++;
		}
		return text.substring(start, pos);
	}

	/**
	 * $name, $name(args), each followed by any .method(args) calls.
	 */
	private Reference reference() {
		pos++;
		Reference reference = new Reference(identifier());
		reference.args = at('(') ? arguments() : null;
		while (at('.') && identifierAt(pos + 1)) {
			int mark = pos++;
			String method = identifier();
			if (!at('(')) {
				pos = mark;
				break;
			}
			reference.calls.add(method);
			reference.callArgs.add(arguments());
		}
		return reference;
	}

	private List<Object> arguments() {
		List<Object> args = new ArrayList<>();
		pos++;
		skipSpaces();
		while (!at(')')) {
			if (pos >= text.length()) {
				throw new IllegalStateException("Unclosed argument list in: " + text);
			}
			args.add(argument());
			skipSpaces();
			if (at(',')) {
				pos++;
				skipSpaces();
			}
		}
		pos++;
		return args;
	}

	private Object argument() {
		char c = text.charAt(pos);
		if (c == '"' || c == '\'') {
			int end = text.indexOf(c, pos + 1);
			if (end < 0) {
				throw new IllegalStateException("Unclosed string in: " + text);
			}
			String value = text.substring(pos + 1, end);
			pos = end + 1;
			return value;
		} else if (c == '$') {
			return reference();
		}
		int start = pos;
		while (pos < text.length() && ",) \t\r\n".indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		String word = text.substring(start, pos);
		try {
			return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
		} catch (NumberFormatException exception) {
			throw new IllegalStateException("Unexpected argument '" + word + "' in: " + text);
		}
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private static class Reference {

		final String name;

		List<Object> args;

		final List<String> calls = new ArrayList<>();

		final List<List<Object>> callArgs = new ArrayList<>();

		Reference(String name) {
			this.name = name;
		}

		/**
		 * The reference's value, or the warning of an undefined reference.
		 */
		Object value(Context context) throws Exception {
			boolean defined = args == null ? context.containsVariable(name) : context.containsFunction(name);
			return defined ? evaluate(context) : context.warning("undefined variable: $" + name);
		}

		Object evaluate(Context context) throws Exception {
			Object value = args == null ? context.getMap().get(name) : context.callFunction(name, values(args, context));
			for (int i = 0; i < calls.size() && value != null; i++) {
				value = Context.invoke(value.getClass().getMethods(), value, calls.get(i), values(callArgs.get(i), context));
			}
			return value;
		}

		private static Object[] values(List<Object> args, Context context) throws Exception {
			Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++) {
				Object arg = args.get(i);
				values[i] = arg instanceof Reference ? ((Reference) arg).value(context) : arg;
			}
			return values;
		}
	}
}
