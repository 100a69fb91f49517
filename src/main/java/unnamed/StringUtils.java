/*
 * Text helpers: a blank check that treats null and whitespace-only text as empty, and title
 * formatting.
 */
package unnamed;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Trims the title and puts each word's first letter in upper case.
     */
    public static String formatTitle(String title) {
        if (isEmpty(title)) return "";
        StringBuilder builder = new StringBuilder();
        // Splitting on single spaces turns runs of spaces into empty words, and each of them still
        // adds a separator. For example, "a  b" gives "a", "" and "b", and the result is "A  B".
        for (String word : title.trim().split(" ")) {
            if (builder.length() > 0) builder.append(' ');
            if (word.length() > 0) builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }
}
