package NorriTor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a dialog file from the MIDlet's resources, one entry a line, in UTF-8. Every file has
 * the same line format: a tag, one space, then the entry's text.
 * <ul>
 * <li>A number: in a scene the speaker of a text line (1 to 90, 'Z'); in a prestart file the
 * Opponent kind whose sprite the item page shows, or 99 for the vehicle's action page; 0 in
 * brief and tip files.</li>
 * <li>A letter: in a scene 'b' names a background image and 'a' a ground image in /playbg/, and
 * 'c' one of StageScene's commands.</li>
 * </ul>
 * Empty lines are skipped. Within a text, the two characters backslash and n break the line.
 */
public final class DialogLoader {
    private int[] tags;
    private String[] texts;

    public DialogLoader(String path) {
        Vector lines = new Vector();
        try {
            InputStream input = getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int length;
            while ((length = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, length);
            }
            input.close();
            TextWrapper wrapper = new TextWrapper(new String(bytes.toByteArray(), "UTF-8"), "\n");
            while (wrapper.hasMoreTokens()) {
                String line = wrapper.nextToken();
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                if (line.length() > 0) {
                    lines.addElement(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tags = new int[lines.size()];
        texts = new String[lines.size()];
        for (int i = 0; i < texts.length; i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            String tag = space < 0 ? line : line.substring(0, space);
            texts[i] = space < 0 ? "" : line.substring(space + 1);
            char first = tag.charAt(0);
            tags[i] = first >= '0' && first <= '9' ? Integer.parseInt(tag) : first;
        }
    }

    public final int lineCount() {
        return texts.length;
    }

    public final String textAt(int index) {
        return texts[index];
    }

    /**
     * The tag as a character: 'a', 'b' or 'c', or the speaker number.
     */
    public final char typeAt(int index) {
        return (char) tags[index];
    }

    /**
     * The tag as a number: the Opponent kind of a prestart item, or 99.
     */
    public final int getItem(int index) {
        return tags[index];
    }
}
