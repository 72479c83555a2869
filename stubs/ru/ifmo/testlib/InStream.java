// Stand-in for the checker library's InStream: a whole text read as whitespace-separated
// tokens. A failed read throws an Outcome of the Type this stream was given.
package ru.ifmo.testlib;

public class InStream {
    private final String text;
    private final Outcome.Type errorType;
    private int pos;

    public InStream(String text, Outcome.Type errorType) {
        this.text = text;
        this.errorType = errorType;
    }

    public boolean seekEoF() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            ++pos;
        }
        return pos == text.length();
    }

    public String nextToken() {
        if (seekEoF()) {
            throw new Outcome(errorType, "Unexpected end of file: a token expected");
        }
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
            ++pos;
        }
        return text.substring(start, pos);
    }

    public int nextInt() {
        String token = nextToken();
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new Outcome(errorType, "An integer expected, \"" + token + "\" found");
        }
    }
}
