// Stand-in for the checker library's Checker: only what Check and CheckerRunner use.
package ru.ifmo.testlib;

public interface Checker {
    Outcome test(InStream input, InStream contestant, InStream jury);
}
