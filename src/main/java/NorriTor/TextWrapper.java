package NorriTor;

import java.util.Vector;

/**
 * Splits a text on a whole delimiter string, such as a space, a newline, "<p>" or the two
 * characters backslash and n. Empty pieces, as between two delimiters in a row, are dropped.
 * nextToken walks the pieces in order and reset starts the walk again.
 */
public final class TextWrapper {
    private Vector tokens;
    private int position;

    public TextWrapper(String text, String delimiter) {
        tokens = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(delimiter, start)) >= 0) {
            add(text.substring(start, end));
            start = end + delimiter.length();
        }
        add(text.substring(start));
    }

    private void add(String token) {
        if (token.length() > 0) {
            tokens.addElement(token);
        }
    }

    public final void reset() {
        position = 0;
    }

    public final boolean hasMoreTokens() {
        return position < tokens.size();
    }

    public final String nextToken() {
        return (String) tokens.elementAt(position++);
    }

    public final String tokenAt(int index) {
        return (String) tokens.elementAt(index);
    }

    public final int tokenCount() {
        return tokens.size();
    }
}
