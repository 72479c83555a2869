// Stand-in for the program that runs a checker: it loads the checker class by name, judges
// three files and exits with the verdict's code (0 OK, 1 WA, 3 FAIL).
package ru.ifmo.testlib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class CheckerRunner {
    public static void main(String[] args) throws ReflectiveOperationException {
        if (args.length != 4) {
            System.out.println("Usage: CheckerRunner <checker class> <input> <output> <answer>");
            System.exit(3);
        }
        Checker checker = (Checker) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Outcome outcome;
        try {
            outcome = checker.test(open(args[1], Outcome.Type.FAIL), open(args[2], Outcome.Type.WA),
                    open(args[3], Outcome.Type.FAIL));
        } catch (Outcome thrown) {
            outcome = thrown;
        }
        System.out.println(outcome.getType() + " " + outcome.getMessage());
        System.exit(switch (outcome.getType()) {
            case OK -> 0;
            case WA -> 1;
            case FAIL -> 3;
        });
    }

    private static InStream open(String file, Outcome.Type errorType) {
        try {
            return new InStream(Files.readString(Path.of(file)), errorType);
        } catch (IOException e) {
            throw new Outcome(Outcome.Type.FAIL, "Cannot read " + file + ": " + e.getMessage());
        }
    }
}
