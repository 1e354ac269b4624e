// CLDC has no StringTokenizer: splits a text at a delimiter, one token a call
public final class TextTokenizer {
    private String text;
    private String delimiter;
    private int position;

    public TextTokenizer(String source, String separator) {
        text = source;
        delimiter = separator;
        position = 0;
    }

    // Returns the text up to the next delimiter, or the rest when there is none
    public final String nextToken() {
        // Back-to-back delimiters give an empty token. After the last token, position is past the
        // end, so another call throws StringIndexOutOfBoundsException.
        int end = text.indexOf(delimiter, position);
        if (end < 0)
            end = text.length();
        String token = text.substring(position, end);
        position = end + delimiter.length();
        return token;
    }
}
