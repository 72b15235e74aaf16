package mas.utility;

public class Bengali {

    /**
     * Turns the ASCII digits 0-9 into Bengali ones; everything else stays.
     */
    public static String getDigitBangla(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? (char) ('০' + (c - '0')) : c);
        }
        return builder.toString();
    }
}
