// Stand-in for the checker library's Outcome: a verdict with its message. It is thrown by
// InStream when a read fails, so that the read ends the check with that verdict.
package ru.ifmo.testlib;

public class Outcome extends RuntimeException {
    public enum Type { OK, WA, FAIL }

    private final Type type;

    public Outcome(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
