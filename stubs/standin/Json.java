/*
 * Part of the stand-in for the app's server (see MicroTripServer): a small JSON reader and
 * writer, so the server runs on the JDK alone. Objects are Maps, arrays Lists, numbers Long or
 * Double. The writer never writes null: it becomes "".
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	static Object parse(String text) {
		return new Json(text).value();
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(value, sb);
		return sb.toString();
	}

	private static void write(Object value, StringBuilder sb) {
		if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				write(String.valueOf(e.getKey()), sb);
				write(e.getValue(), sb.append(':'));
				sb.append(',');
			}
			close(sb, '}');
		} else if (value instanceof Collection) {
			sb.append('[');
			for (Object item : (Collection<?>) value) {
				write(item, sb);
				sb.append(',');
			}
			close(sb, ']');
		} else if (value instanceof Number || value instanceof Boolean) {
			// Numbers are written by toString, so a Double NaN or Infinity comes out bare, which
			// standard JSON forbids.
			sb.append(value);
		} else {
			String s = value == null ? "" : value.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	/** Replaces a trailing comma with the closing bracket. */
	private static void close(StringBuilder sb, char bracket) {
		if (sb.charAt(sb.length() - 1) == ',') sb.setLength(sb.length() - 1);
		sb.append(bracket);
	}

	private Object value() {
		if (next('{')) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			while (!next('}')) {
				// Separators are skipped when present but never required, so unlike standard JSON,
				// "[1 2]" reads as [1, 2] and {"a" 1} as {a=1}.
				next(',');
				String key = (String) value();
				next(':');
				map.put(key, value());
			}
			return map;
		}
		if (next('[')) {
			List<Object> list = new ArrayList<Object>();
			while (!next(']')) {
				next(',');
				list.add(value());
			}
			return list;
		}
		if (next('"')) {
			StringBuilder sb = new StringBuilder();
			for (char c; (c = mText.charAt(mPos++)) != '"';) {
				if (c == '\\') {
					c = mText.charAt(mPos++);
					int escape = "bfnrtu".indexOf(c);
					if (escape == 5) {
						c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
						mPos += 4;
					} else if (escape >= 0) {
						c = "\b\f\n\r\t".charAt(escape);
					}
				}
				sb.append(c);
			}
			return sb.toString();
		}
		int start = mPos;
		while (mPos < mText.length() && ",:]} \t\r\n".indexOf(mText.charAt(mPos)) < 0) mPos++;
		String word = mText.substring(start, mPos);
		if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
		if (word.equals("null")) return null;
		if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) return Double.valueOf(word);
		return Long.valueOf(word);
	}

	/** Skips white space, then takes c if it comes next. */
	private boolean next(char c) {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
		if (mPos < mText.length() && mText.charAt(mPos) == c) {
			mPos++;
			return true;
		}
		return false;
	}
}
