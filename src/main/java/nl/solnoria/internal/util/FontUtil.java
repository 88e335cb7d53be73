package nl.solnoria.internal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns plain letters into the small capitals the plugin's own strings use.
 */
public final class FontUtil {

    private static final String PLAIN = "abcdefghijklmnopqrstuvwxyz";
    // s and x have no small capital of their own, so they stay as they are.
    private static final String SMALL = "ᴀʙᴄᴅᴇғɢʜɪᴊᴋʟᴍɴᴏᴘǫʀsᴛᴜᴠᴡxʏᴢ";
    private static final Pattern PLACEHOLDER = Pattern.compile("%[^%\\s]+%");

    private FontUtil() {
    }

    /**
     * Text inside MiniMessage tags, nested ones included, and %placeholders% stay as they are, so
     * tags still parse and placeholders can still be replaced afterwards.
     */
    public static String toMiniFont(String text) {
        StringBuilder out = new StringBuilder(text.length());
        Matcher placeholder = PLACEHOLDER.matcher(text);
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>' && depth > 0) {
                depth--;
            } else if (c == '%' && depth == 0 && placeholder.region(i, text.length()).lookingAt()) {
                out.append(placeholder.group());
                i = placeholder.end() - 1;
                continue;
            }
            int index = PLAIN.indexOf(Character.toLowerCase(c));
            out.append(depth == 0 && index >= 0 ? SMALL.charAt(index) : c);
        }
        return out.toString();
    }
}
