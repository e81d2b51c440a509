/*
 * Encodes nested arrays and collections of strings, integers, longs and characters into one
 * string, and decodes them back. The writer appends each value followed by its type marker, and
 * closes an array with its element count, element type and '['. The decoder therefore reads from
 * the end backwards and meets each array's header before its elements. A stack of open arrays
 * tracks which element type is allowed and how many elements have been added; typed arrays omit
 * per-element markers. Collections come back as Object[].
 */
package com.pelvalin.tools.misc;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class SerializationHelper {
    protected StringBuffer sb = new StringBuffer();

    /**
     * Open arrays as StackItem, innermost last; every add method checks against and counts into
     * the last entry.
     */
    protected LinkedList stack = new LinkedList();

    /**
     * Lowercase hex digits used by appendInt and appendLng, written least significant nibble
     * first.
     */
    protected static char[] digits =
        { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
          'e', 'f' };

    /**
     * Strings may go into an object array or a string array. The text is written first and its
     * length after it, so the backward reader gets the length and then cuts that many characters.
     * For example, "ab" becomes "ab+2S" in an object array and "ab+2" in a string array.
     */
    public void addString(String val) {
        if (stack.isEmpty())
            throw new IllegalStateException("string not allowed (no enclosing array)");
        StackItem st = (StackItem) stack.getLast();
        if (st.type != 'O' && st.type != 'S')
            throw new IllegalStateException("string not allowed (wrong type of array)");

        sb.append(val);
        appendInt(val.length());
        if (st.type != 'S')
            sb.append('S');

        st.cnt++;
    }

    public void addInteger(Integer val) {
        addInt(val);
    }

    public void addInt(int val) {
        if (stack.isEmpty())
            throw new IllegalStateException("int not allowed (no enclosing array)");
        StackItem st = (StackItem) stack.getLast();
        // Integers fit an object array or either integer array. Only the object array needs the
        // 'I' marker, because a typed array's header already fixes the element type.
        if (st.type != 'O' && st.type != 'I' && st.type != 'i')
            throw new IllegalStateException("integer not allowed");

        appendInt(val);
        if (st.type == 'O')
            sb.append('I');

        st.cnt++;
    }

    public void addLong(Long val) {
        addLng(val);
    }

    public void addLng(long val) {
        if (stack.isEmpty())
            throw new IllegalStateException("long not allowed (no enclosing array)");
        StackItem st = (StackItem) stack.getLast();
        if (st.type != 'O' && st.type != 'L' && st.type != 'l')
            throw new IllegalStateException("long not allowed");

        appendLng(val);
        if (st.type == 'O')
            sb.append('L');

        st.cnt++;
    }

    public void addCharacter(Character val) {
        addChar(val);
    }

    public void addChar(char val) {
        if (stack.isEmpty())
            throw new IllegalStateException("char not allowed (no enclosing array)");
        StackItem st = (StackItem) stack.getLast();
        if (st.type != 'O' && st.type != 'C' && st.type != 'c')
            throw new IllegalStateException("character not allowed");

        // The character is written raw in a single position, so the reader takes it with one step
        // back.
        sb.append(val);
        if (st.type == 'O')
            sb.append('C');

        st.cnt++;
    }

    /**
     * Picks the encoding by runtime type. Every array and collection becomes one nested array, and
     * object arrays and collections recurse into their elements. The typed array checks come
     * before Object[] because a String[] or Integer[] is also an Object[]. A null element matches
     * no branch, and o.getClass() then throws NullPointerException.
     */
    public void addObject(Object o) {
        if (o instanceof String) {
            addString((String) o);
        } else if (o instanceof Integer) {
            addInteger((Integer) o);
        } else if (o instanceof Long) {
            addLong((Long) o);
        } else if (o instanceof Character) {
            addCharacter((Character) o);
        } else if (o instanceof String[]) {
            String[] a = (String[]) o;
            startStringArray();
            for (int i = 0; i < a.length; i++)
                addString(a[i]);
            endArray();
        } else if (o instanceof Integer[]) {
            Integer[] a = (Integer[]) o;
            startIntegerArray();
            for (int i = 0; i < a.length; i++)
                addInteger(a[i]);
            endArray();
        } else if (o instanceof Long[]) {
            Long[] a = (Long[]) o;
            startLongArray();
            for (int i = 0; i < a.length; i++)
                addLong(a[i]);
            endArray();
        } else if (o instanceof Character[]) {
            Character[] a = (Character[]) o;
            startCharacterArray();
            for (int i = 0; i < a.length; i++)
                addCharacter(a[i]);
            endArray();
        } else if (o instanceof int[]) {
            int[] a = (int[]) o;
            startIntArray();
            for (int i = 0; i < a.length; i++)
                addInt(a[i]);
            endArray();
        } else if (o instanceof long[]) {
            long[] a = (long[]) o;
            startLngArray();
            for (int i = 0; i < a.length; i++)
                addLng(a[i]);
            endArray();
        } else if (o instanceof char[]) {
            char[] a = (char[]) o;
            startCharArray();
            for (int i = 0; i < a.length; i++)
                addChar(a[i]);
            endArray();
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            startArray();
            for (int i = 0; i < a.length; i++)
                addObject(a[i]);
            endArray();
        } else if (o instanceof Collection) {
            startArray();
            Iterator i = ((Collection) o).iterator();
            while (i.hasNext())
                addObject(i.next());
            endArray();
        } else
            throw new IllegalArgumentException("type " + o.getClass() + " not supported");
    }

    /**
     * Counts the new array as one element of its parent, if there is one, before pushing it.
     */
    protected void startArray(char type) {
        if (!stack.isEmpty()) {
            StackItem st = (StackItem) stack.getLast();
            st.cnt++;
        }
        stack.addLast(new StackItem(type));
    }

    public void startArray() {
        startArray('O');
    }

    public void startIntegerArray() {
        startArray('I');
    }

    public void startIntArray() {
        startArray('i');
    }

    public void startLongArray() {
        startArray('L');
    }

    public void startLngArray() {
        startArray('l');
    }

    public void startStringArray() {
        startArray('S');
    }

    public void startCharacterArray() {
        startArray('C');
    }

    public void startCharArray() {
        startArray('c');
    }

    /**
     * Closes the innermost array by writing its header after its elements. For example, 1 and 2 in
     * an int array give "+1+2+2i[".
     */
    public void endArray() {
        StackItem st = (StackItem) stack.removeLast();
        appendInt(st.cnt);
        sb.append(st.type).append('[');
    }

    /**
     * Closes every array still open, so the returned text always ends with the outermost header.
     */
    public String getStr() {
        while (!stack.isEmpty())
            endArray();
        return sb.toString();
    }

    /**
     * Writes the sign, then hex digits low nibble first: 26 becomes "+a1" and 0 becomes just "+".
     * parseInt reads the digits backwards, so it gets the high nibble first.
     */
    protected void appendInt(int val) {
        if (val < 0) {
            sb.append('-');
            val = -val;
        } else
            sb.append('+');

        while (val > 0) {
            sb.append(digits[val & 0xf]);
            val = val >> 4;
        }
    }

    protected void appendLng(long val) {
        if (val < 0) {
            sb.append('-');
            val = -val;
        } else
            sb.append('+');

        while (val > 0) {
            sb.append(digits[(int) (val & 0xf)]);
            val = val >> 4;
        }
    }

    /**
     * Returns null for an empty string.
     */
    public static Object parse(String str) {
        return new Deserializer(str).parse();
    }

    /**
     * The value must be an array or a collection; a top-level scalar throws IllegalStateException
     * because it has no enclosing array.
     */
    public static String serialize(Object arr) {
        SerializationHelper s = new SerializationHelper();
        s.addObject(arr);
        return s.getStr();
    }

    /**
     * One open array: its element type letter and how many elements, nested arrays included, have
     * been added so far.
     */
    protected static class StackItem {
        protected int cnt = 0;

        protected char type;

        public StackItem(char type) {
            this.type = type;
        }
    }

    /**
     * Reads the encoded string from its end toward its start; pos is the exclusive end of the part
     * not yet read.
     */
    protected static class Deserializer {
        protected int pos;

        protected String str;

        protected static Object[] EMPTY_OBJECT_ARRAY = new Object[0];

        protected static String[] EMPTY_STRING_ARRAY = new String[0];

        protected static Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];

        protected static Long[] EMPTY_LONG_ARRAY = new Long[0];

        protected static Character[] EMPTY_CHARACTER_ARRAY = new Character[0];

        protected static int[] EMPTY_INT_ARRAY = new int[0];

        protected static long[] EMPTY_LNG_ARRAY = new long[0];

        protected static char[] EMPTY_CHAR_ARRAY = new char[0];

        public Deserializer(String s) {
            str = s;
            // Starts past the last character, since the outermost array's header is at the end.
            pos = s.length();
        }

        public Object parse() {
            if (str == null || pos == 0)
                return null;
            return parse('O');
        }

        /**
         * Reads one item that ends at pos. The type 'O' means the type is unknown and is taken
         * from the marker just before pos. Elements of typed arrays pass their known type, because
         * they were written without markers.
         */
        protected Object parse(char type) {
            if (str == null || pos == 0)
                return null;
            if (type == 'O')
                type = str.charAt(--pos);

            if (type == 'S') {
                int num = parseInt();
                // The text lies right before its length. For "ab+2S", parseInt leaves pos on the
                // '+', so substring takes "ab".
                String rv = str.substring(pos - num, pos);
                pos -= num;
                return rv;
            } else if (type == 'I')
                return new Integer(parseInt());
            else if (type == 'L')
                return new Long(parseLng());
            else if (type == 'C')
                return new Character(str.charAt(--pos));
            else if (type == '[') {
                // Reading backwards, a '[' marker is followed by the element type letter and then
                // the element count.
                type = str.charAt(--pos);
                int num = parseInt();

                // Empty arrays come back as shared zero-length instances of the matching type.
                if (num == 0) {
                    if (type == 'O') {
                        return EMPTY_OBJECT_ARRAY;
                    } else if (type == 'S') {
                        return EMPTY_STRING_ARRAY;
                    } else if (type == 'I') {
                        return EMPTY_INTEGER_ARRAY;
                    } else if (type == 'L') {
                        return EMPTY_LONG_ARRAY;
                    } else if (type == 'C') {
                        return EMPTY_CHARACTER_ARRAY;
                    } else if (type == 'i') {
                        return EMPTY_INT_ARRAY;
                    } else if (type == 'l') {
                        return EMPTY_LNG_ARRAY;
                    } else if (type == 'c') {
                        return EMPTY_CHAR_ARRAY;
                    } else
                        throw new IllegalArgumentException("unknown item type");
                }

                if (type == 'O') {
                    Object[] rv = new Object[num];
                    // Elements were written first to last, so reading backwards fills the array
                    // from its last index down.
                    for (int i = num - 1; i >= 0; i--)
                        rv[i] = parse(type);
                    return rv;
                } else if (type == 'S') {
                    String[] rv = new String[num];
                    for (int i = num - 1; i >= 0; i--)
                        rv[i] = (String) parse(type);
                    return rv;
                } else if (type == 'I') {
                    Integer[] rv = new Integer[num];
                    for (int i = num - 1; i >= 0; i--)
                        rv[i] = new Integer(parseInt());
                    return rv;
                } else if (type == 'L') {
                    Long[] rv = new Long[num];
                    for (int i = num - 1; i >= 0; i--)
                        rv[i] = new Long(parseLng());
                    return rv;
                } else if (type == 'C') {
                    Character[] rv = new Character[num];
                    for (int i = num - 1; i >= 0; i--)
                        rv[i] = new Character(str.charAt(--pos));
                    return rv;
                } else if (type == 'i') {
                    int[] rv = new int[num];
                    for (int i = num - 1; i >= 0; i--)
                        rv[i] = parseInt();
                    return rv;
                } else if (type == 'l') {
                    long[] rv = new long[num];
                    for (int i = num - 1; i >= 0; i--)
                        rv[i] = parseLng();
                    return rv;
                } else if (type == 'c') {
                    // Primitive chars carry no markers, so all num characters are taken as one
                    // block.
                    char[] rv = str.substring(pos - num, pos).toCharArray();
                    pos -= num;
                    return rv;
                }
            }
            throw new IllegalArgumentException("unknown item type");
        }

        /**
         * Reads hex digits backwards, most significant first, until it reaches the sign. pos stops
         * on the sign, which becomes the exclusive end for the next read. For "+a1" it reads 1,
         * then 16+10=26, and returns 26 at the '+'.
         */
        protected int parseInt() {
            int rv = 0;
            pos--;
            char c;
            while (pos >= 0) {
                c = str.charAt(pos);
                if (c == '+')
                    return rv;
                if (c == '-')
                    return -rv;
                rv = rv << 4;

                if (c >= '0' && c <= '9')
                    rv += c - '0';
                else if (c >= 'a' && c <= 'f')
                    rv = rv + 10 + c - 'a';
                else throw new NumberFormatException("illegal digit");

                pos--;
            }
            throw new NumberFormatException("delimiter not found");
        }

        /**
         * Uses the same scheme as parseInt, with a long accumulator for values written by
         * appendLng.
         */
        protected long parseLng() {
            long rv = 0;
            pos--;
            char c;
            while (pos >= 0) {
                c = str.charAt(pos);
                if (c == '+')
                    return rv;
                if (c == '-')
                    return -rv;
                rv = rv << 4;

                if (c >= '0' && c <= '9')
                    rv += c - '0';
                else if (c >= 'a' && c <= 'f')
                    rv = rv + 10 + c - 'a';
                else throw new NumberFormatException("illegal digit");

                pos--;
            }
            throw new NumberFormatException("delimiter not found");
        }
    }
}
