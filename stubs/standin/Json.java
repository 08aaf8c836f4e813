/*
 * Part of the stand-in for the app's server (see MicroTripServer): a small JSON reader and
 * writer, so the server runs on the JDK alone. Objects are Maps, arrays Lists, numbers Long or
 * Double. The writer never writes null: it becomes "".
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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
			Iterator<?> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
				if (it.hasNext()) sb.append(',');
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			Iterator<?> it = ((Collection<?>) value).iterator();
			while (it.hasNext()) {
				write(it.next(), sb);
				if (it.hasNext()) sb.append(',');
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			quote(value == null ? "" : value.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		sb.append('"');
	}

	private Object value() {
		skipSpace();
		char c = mText.charAt(mPos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			mPos++;
			if (!next('}')) {
				do {
					skipSpace();
					String key = (String) value();
					expect(':');
					map.put(key, value());
				} while (next(','));
				expect('}');
			}
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			mPos++;
			if (!next(']')) {
				do {
					list.add(value());
				} while (next(','));
				expect(']');
			}
			return list;
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (mPos++; (c = mText.charAt(mPos++)) != '"';) {
				if (c == '\\') {
					c = mText.charAt(mPos++);
					if (c == 'u') {
						c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
						mPos += 4;
					} else if (c == 'n') c = '\n';
					else if (c == 't') c = '\t';
					else if (c == 'r') c = '\r';
					else if (c == 'b') c = '\b';
					else if (c == 'f') c = '\f';
				}
				sb.append(c);
			}
			return sb.toString();
		}
		int start = mPos;
		while (mPos < mText.length() && ",]} \t\r\n".indexOf(mText.charAt(mPos)) < 0) mPos++;
		String word = mText.substring(start, mPos);
		if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
		if (word.equals("null")) return null;
		if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) return Double.valueOf(word);
		return Long.valueOf(word);
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
	}

	private boolean next(char c) {
		skipSpace();
		if (mPos < mText.length() && mText.charAt(mPos) == c) {
			mPos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!next(c)) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + mPos);
	}
}
