/*
 * Wraps a script string value and implements the string operations a script can call, chosen by
 * numeric method id. invokeStatic handles ids that take no receiver (compare, isEmpty, format,
 * join), and invoke applies the other ids to the held value. Each result is wrapped in a new value
 * of the matching type, except split, which returns a list. Most helpers read positional arguments
 * from the list and fall back to defaults when an argument has the wrong type. The search and
 * compare methods ignore case unless a null-valued last argument is passed. add and equalTo
 * provide concatenation and case-insensitive equality for expressions.
 */
package app.form.value;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.StringHelper;

public class StringValue extends TypedValue2<String>
{
	public StringValue(String value)
	{
		this.value = value;
	}

	/**
	 * The first argument is the template, and argument i becomes the replacement for the tag
	 * "{i-1}". A null argument or null content becomes "". For example, ("{0}-{1}", "a", 5) maps
	 * {0} to a and {1} to 5 and yields "a-5". A non-string first argument gives "".
	 */
	private static String format(List<Value> args)
	{
		if (args.get(0) instanceof StringValue)
		{
			TypedValue2 formatValue = (StringValue)args.get(0);
			HashMap replacements = new HashMap();
			String strValue;
			for(int i=1;i<args.size();i++) {
				Value val = (Value)args.get(i);
				strValue = (val != null && val.getValue() != null) ? val.getValue().toString() : "";
				replacements.put("{"+(i-1)+"}", strValue);
			}

			// A match must end with exactly one closing brace, so the whole matched text is the
			// map key.
			Pattern pattern = Pattern.compile("\\{([^{}]+)\\}");

			return replacePlaceholders((String) formatValue.value, pattern, replacements);
		}
		return "";
	}

	/**
	 * Copies the text between matches unchanged and replaces each match by looking up its whole
	 * text in the map. strTo marks the end of the previous match, so the tail after the last match
	 * is still appended. A tag with no map entry is dropped, so "a{0}b{9}" with only {0}->X gives
	 * "aXb".
	 */
	private static String replacePlaceholders(String str, Pattern pattern, HashMap<String, String> replacements)
	{
		StringBuilder result = new StringBuilder();
		Matcher matcher = pattern.matcher(str);
		String tag;
		String replacement;
		int strTo = 0;

		while(matcher.find())
		{
			tag = matcher.group(0);
			replacement = replacements.get(tag);

			result.append(str, strTo, matcher.start());
			if(replacement != null) {
				result.append(replacement);
			}
			strTo = matcher.end();
		}
		if (strTo < str.length()) {
			result.append(str, strTo, str.length());
		}

		return result.toString();
	}

	/**
	 * from defaults to 0 and till to -1 when the arguments are not IntValue. A negative till, or
	 * one at or past the length, takes the rest of the string. For example, "hello" with (1,3)
	 * gives "el" and with (1,99) gives "ello". A null held value yields null.
	 */
	private String substring(List<Value> args) {
		if (value != null)
		{
			int from = 0;
			if (args.get(0) instanceof IntValue) {
				from = ((IntValue) args.get(0)).value;
			}
			int till = -1;
			if (args.size() == 2 && args.get(1) instanceof IntValue) {
				till = ((IntValue) args.get(1)).value;
			}
			if (till < 0) {
				return value.substring(from);
			} else
			if (till < value.length()) {
				return value.substring(from, till);
			} else {
				return value.substring(from);
			}
		}
		return null;
	}

	/**
	 * String.split treats the separator as a regular expression. The limit defaults to the string
	 * length, or 0 for a null value. For example, "a,b,c" split on "," with limit 2 gives
	 * ["a","b,c"]. An empty or null separator gives a one-item list holding the whole string. The
	 * list is created through ListValue.build with the part count, then filled by index.
	 */
	private Value split(List<Value> args)
	{
		String separator = ((StringValue)args.get(0)).value;
		int limit = args.size() > 1 ? ((IntValue)args.get(1)).value : (value != null ? value.length() : 0);

		String[] items = {};
		ListValue result = ListValue.getInstance();

		if (value != null) {
			if (TextUtils.isEmpty(separator)) {
				items = new String[] {value};
			} else {
				items = value.split(separator, limit);
			}

			result = ListValue.build(-1, new ArrayList<>(Collections.singleton(new IntValue(items.length))));

			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				result.setItem(i, new StringValue(item));
			}
		}
		return result;
	}

	private String repeat(char chr, int len) {
		StringBuilder stringBuilder = new StringBuilder(len);

		for (int i = 0; i < len; i++) {
			stringBuilder.append(chr);
		}

		return stringBuilder.toString();
	}

	/**
	 * Fills on the right when isRightFill is true, otherwise on the left, using a space unless a
	 * fill argument is given. A length below 1, or a string already that long, is returned
	 * unchanged. An empty string becomes length fill characters. For example, "7" padded left to 3
	 * with '0' gives "007".
	 */
	private String pad(boolean isRightFill, List<Value> args) {
		int length = ((IntValue) args.get(0)).value;
		if (length < 1) {
			return value;
		}
		char fillChar = ' ';
		if (args.size() > 1) {
			// A script passes the fill character as a string; its first character is used.
			fillChar = args.get(1) instanceof CharValue ? ((CharValue) args.get(1)).value : ((StringValue) args.get(1)).value.charAt(0);
		}
		if (value.isEmpty()) {
			return repeat(fillChar, length);
		}
		int diff = length - value.length();
		if (diff > 0) {
			String filler = repeat(fillChar, diff);
			return isRightFill ? value.concat(filler) : filler.concat(value);
		}
		return value;
	}

	/**
	 * With exactly one char or string argument, the call goes to StringHelper.trimChars. A single
	 * argument of any other type leaves the value as is. Any other argument count applies
	 * String.trim.
	 */
	private String remove(List<Value> args)
	{
		String result = null;
		if (value != null)
		{
			result = value;
			if (args.size() == 1)
			{
				String removeThisStr = "";
				if (args.get(0) instanceof CharValue) {
					removeThisStr = String.valueOf(((CharValue)args.get(0)).value);
					result = StringHelper.trimChars(value, removeThisStr);
				} else if (args.get(0) instanceof StringValue) {
					removeThisStr = ((StringValue)args.get(0)).value;
					result = StringHelper.trimChars(value, removeThisStr);
				}
			} else {
				result = value.trim();
			}
		}
		return result;
	}

	/**
	 * String.replace swaps every literal occurrence, with no regex. A non-string argument falls
	 * back to "".
	 */
	private String replace(List<Value> args)
	{
		String result = null;
		if (value != null)
		{
			result = value;
			String replaceThis = "";
			String withThis = "";
			if (args.get(0) instanceof StringValue) replaceThis = ((StringValue)args.get(0)).value;
			if (args.get(1) instanceof StringValue) withThis = ((StringValue)args.get(1)).value;
			if (args.size() == 3) {
				args.get(2).isNull();
			}
			result = value.replace(replaceThis, withThis);
		}
		return result;
	}

	/**
	 * Both sides go through normalize, so null search content becomes "" and always matches. For
	 * example, "Hello" contains "ELL" by default, but not when a null-valued second argument is
	 * passed.
	 */
	private boolean contains2(List<Value> args)
	{
		if (value == null)
			return false;

		String searchValue = ((StringValue)args.get(0)).value;
		boolean ignoreCase = true;
		if (args.size() == 2) {
			if (args.get(1).isNull()) ignoreCase = false;
		}
		searchValue = this.normalize(searchValue, ignoreCase);

		String _text = value;
		_text = this.normalize(_text, ignoreCase);

		return _text.contains(searchValue);
	}

	/**
	 * fromIndex comes from an IntValue second argument and defaults to 0. The search runs on the
	 * normalized text and returns -1 when nothing is found or the value is null.
	 */
	private int indexOf2(List<Value> args)
	{
		if (value == null)
			return -1;
		String subString = ((StringValue)args.get(0)).value;
		int fromIndex = args.size() >= 2 && (args.get(1) instanceof IntValue) ? ((IntValue)args.get(1)).value : 0;
		boolean ignoreCase = true;
		if (args.size() == 3) {
			if (args.get(2).isNull()) ignoreCase = false;
		}
		subString = this.normalize(subString, ignoreCase);
		String _text = value;
		_text = this.normalize(_text, ignoreCase);
		return _text.indexOf(subString, fromIndex);
	}

	/**
	 * The backward search starts at fromIndex, which defaults to the length so the whole string is
	 * covered.
	 */
	private int lastIndexOf2(List<Value> args) {
		if (value == null)
			return -1;
		String subString = ((StringValue)args.get(0)).value;
		int fromIndex = value.length();
		if (args.size() >= 2 && (args.get(1) instanceof IntValue)) fromIndex = ((IntValue)args.get(1)).value;
		boolean ignoreCase = true;
		if (args.size() == 3) {
			if (args.get(2).isNull()) ignoreCase = false;
		}
		subString = this.normalize(subString, ignoreCase);
		String _text = value;
		_text = this.normalize(_text, ignoreCase);
		return _text.lastIndexOf(subString, fromIndex);
	}

	private boolean startsWith2(List<Value> args) {
		if (value == null)
			return false;
		String str = ((StringValue)args.get(0)).value;
		boolean ignoreCase = true;
		if (args.size() == 2) {
			if (args.get(1).isNull()) ignoreCase = false;
		}
		str = this.normalize(str, ignoreCase);
		String val = value;
		val = this.normalize(val, ignoreCase);
		return val.startsWith(str);
	}

	private boolean endsWith2(List<Value> args) {
		if (value == null)
			return false;
		String str = ((StringValue)args.get(0)).value;
		boolean ignoreCase = true;
		if (args.size() == 2) {
			if (args.get(1).isNull()) ignoreCase = false;
		}
		str = this.normalize(str, ignoreCase);
		String val = value;
		val = this.normalize(val, ignoreCase);
		return val.endsWith(str);
	}

	/**
	 * null becomes "", and lowercasing uses String.toLowerCase with the default locale.
	 */
	private String normalize(String val, boolean ignoreCase) {
		String value = "";
		if (val != null)
		{
			if (ignoreCase) {
				value = val.toLowerCase();
			} else {
				value = val;
			}
		}
		return value;
	}

	/**
	 * A null value reports length 0 instead of failing.
	 */
	private int length2()
	{
		if (value == null)
			return 0;
		return value.length();
	}

	private String toLowerCase() {
		return value.toLowerCase();
	}

	private String toUpperCase() {
		return value.toUpperCase();
	}

	/// Delete substring(index;count)
	/// delete caracteres with "count" length start from "index"
	private String deleteRange(List<Value> args)
	{
		if (value == null)
			return "";
		int index = 0;
		if (args.get(0) instanceof IntValue) {
			index = ((IntValue)args.get(0)).value;
		}
		int count = -1; // by default count will be the full length of the string
		if (args.size() > 1) {
			if (args.get(1) instanceof IntValue) {
				count = ((IntValue)args.get(1)).value;
			}
		}
		StringBuilder sb = new StringBuilder(value);

		// index of end
		if (index >= sb.length()) {
			// An index at or past the end returns "", not the unchanged string.
			return "";
		}
		StringBuilder result;
		// A negative count, or a range running past the end, deletes through the end. For example,
		// "abcdef" with (2,2) gives "abef" and with (2,10) gives "ab".
		if (count < 0 || (index+count) > sb.length()) {
			result = sb.delete(index, sb.length());
		} else {
			result = sb.delete(index, index+count);
		}
		return result.toString();
	}

	/**
	 * An index past the end appends, a negative index prepends, and a null value returns only the
	 * inserted text. For example, "abc" with (1,"X") gives "aXbc".
	 */
	private String insert(List<Value> args)
	{
		int index = 0;
		if (args.get(0) instanceof IntValue) {
			index = ((IntValue)args.get(0)).value;
		}
		String str = "";
		if (args.get(1) instanceof StringValue) {
			str = ((StringValue)args.get(1)).value;
		}
		if (value == null) {
			return str;
		}
		if (index > value.length()) {
			return value + str;
		}
		if (index < 0) {
			return str + value;
		}
		StringBuilder sb = new StringBuilder(value);
		sb.insert(index, str);

		return sb.toString();
	}

	/**
	 * null and Value.NULL become an empty string. Anything else is converted from its raw content
	 * by StringHelper.toStringValue.
	 */
	public static Value fromObject(Value theObject)
	{
		if ((theObject == null) || (theObject == Value.NULL))
			return new StringValue("");
		return new StringValue(StringHelper.toStringValue(theObject.getValue()));
	}

	/**
	 * These ids are separate from those in invoke, and an unknown id returns null.
	 */
	public static Value invokeStatic(int methodId, List<Value> args)
	{
		switch (methodId) {
			case 1:
				return new IntValue(compare(args));
			case 9:
				return new BooleanValue(isEmpty2(args));
			case 16:
				return new StringValue(format(args));
			case 21:
				return new StringValue(join(args));
			default:
				return null;
		}
	}

	/**
	 * True for a null argument, null content or "".
	 */
	private static boolean isEmpty2(List<Value> args)
	{
		StringValue sv = (StringValue)args.get(0);
		return sv == null || sv.value == null || sv.value.isEmpty();
	}

	/**
	 * Null items and null content become "". When the third argument is true they are skipped, so
	 * (",", [a, null, b], true) gives "a,b" and false gives "a,,b". A missing or empty list gives
	 * "".
	 */
	private static String join(List<Value> args)
	{
		boolean skipEmpty = false;
		String separator = ((StringValue)args.get(0)).value;
		List<Value> items = null;
		if (args.size() > 1) {
			items = ((ListValue)args.get(1)).items;
		}
		if (args.size() > 2 && args.get(2) instanceof BooleanValue) {
			skipEmpty = ((BooleanValue)args.get(2)).value;
		}
		String result = "";
		if (items != null && items.size() > 0) {
			List<String> parts = new ArrayList<>();
			for (Value item : items) {
				Object obj = item != null ? item.getValue() : null;
				String str = obj == null ? "" : obj.toString();
				// empty items are left out when the third argument is true
				if (skipEmpty && TextUtils.isEmpty(str)) {
					continue;
				}
				parts.add(str);
			}
			result = String.join(separator, parts);
		}
		return result;
	}

	/**
	 * The result follows the compareTo sign convention. The comparison ignores case unless a
	 * third, null-valued argument is passed.
	 */
	private static int compare(List<Value> args)
	{
		StringValue s1 = (StringValue)args.get(0);
		StringValue s2 = (StringValue)args.get(1);
		String strA = s1.value;
		String strB = s2.value;
		boolean ignoreCase = true;

		if (args.size() == 3 && args.get(2).isNull()) {
			ignoreCase = false;
		}
		if (ignoreCase) {
			return strA.compareToIgnoreCase(strB);
		} else {
			return strA.compareTo(strB);
		}
	}

	/**
	 * The held value is compared against the argument, so a negative result means the receiver
	 * sorts first.
	 */
	private int compareTo(List<Value> args)
	{
		StringValue s1 = (StringValue)args.get(0);
		String strA = s1.value;
		String strB = value;
		boolean ignoreCase = true;
		if (args.size() == 2 && args.get(1).isNull()) {
			ignoreCase = false;
		}
		if (ignoreCase) {
			return strB.compareToIgnoreCase(strA);
		} else {
			return strB.compareTo(strA);
		}
	}

	/**
	 * A non-string operand is appended through string conversion of its content. A null operand
	 * returns a copy of the value.
	 */
	@Override
	public Value add(Value val)
	{
		if (val instanceof StringValue)
			return new StringValue(value + ((StringValue)val).value);
		else {
			if (val != null) {
				Object obj = val.getValue();
				return new StringValue(value + obj);
			} else
				return new StringValue(value);
		}
	}

	/**
	 * Equality ignores case, two null contents are equal, and a non-string operand is never equal.
	 */
	@Override
	public boolean equalTo(Value val)
	{
		if (val instanceof StringValue) {
			StringValue _val = (StringValue)val;
			if (value != null) {
				return _val.value != null && value.compareToIgnoreCase(_val.value) == 0;
			} else {
				if (_val.value == null) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * An unknown id returns null, and id 15 runs remove, which trims.
	 */
	public Value invoke(int methodId, List<Value> args)
	{
		switch (methodId)
		{
			case 2:
				return new BooleanValue(contains2(args));
			case 3:
				return new BooleanValue(startsWith2(args));
			case 4:
				return new BooleanValue(endsWith2(args));
			case 5:
				return new IntValue(indexOf2(args));
			case 6:
				return new IntValue(lastIndexOf2(args));
			case 7:
				return new IntValue(length2());
			case 8:
				return new StringValue(insert(args));
			case 10:
				return new StringValue(deleteRange(args));
			case 11:
				return new StringValue(replace(args));
			case 12:
				return new StringValue(substring(args));
			case 13:
				return new StringValue(toLowerCase());
			case 14:
				return new StringValue(toUpperCase());
			case 15:
				return new StringValue(remove(args)); // trim
			case 17:
				return new StringValue(pad(false, args));
			case 18:
				return new StringValue(pad(true, args));
			case 19:
				return split(args);
			case 20:
				return new IntValue(compareTo(args));
		}
		return null;
	}
}
