/*
 * Runs the Check checker on small grids through the InStream and Outcome stubs, and asserts both
 * the verdict type and a fragment of its message. Each case passes an input, a contestant output
 * and a jury answer. Each grid input gives rows, columns and a third number, then one direction
 * letter per cell.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.ifmo.testlib.InStream;
import ru.ifmo.testlib.Outcome;

class CheckTest {
    // A cycle of four cells, (1, 1) -> (1, 2) -> (2, 2) -> (2, 1), with no robot at (2, 2).
    private static final String CYCLE = "2 2 1\nES\nNw\n";
    /**
     * The certificate is the count, then one "row column time" line per robot; all three robots
     * start at time 1.
     */
    private static final String CYCLE_ANSWER = "3\n1 1 1\n1 2 1\n2 1 1\n";

    /**
     * Input and jury streams fail with FAIL and the contestant stream with WA, so a read error is
     * charged to whoever wrote the broken data.
     */
    private static void assertVerdict(Outcome.Type type, String reason, String input, String output, String answer) {
        Outcome outcome = new Check().test(new InStream(input, Outcome.Type.FAIL),
                new InStream(output, Outcome.Type.WA), new InStream(answer, Outcome.Type.FAIL));
        assertEquals(type, outcome.getType(), outcome.getMessage());
        assertTrue(outcome.getMessage().contains(reason), outcome.getMessage());
    }

    @Test
    void countOnlyComparesTheCounts() {
        String input = "2 2 0\nES\nNW\n";
        assertVerdict(Outcome.Type.OK, "Answer is correct, 4 robot(s)", input, "4", "4");
        assertVerdict(Outcome.Type.WA, "4 expected, 5 found", input, "5", "4");
        // With 0 as the header's third number, only the leading count is judged, so the repeated,
        // off-grid and zero-time lines after 4 still give OK.
        assertVerdict(Outcome.Type.OK, "Answer is correct", input, "4\n1 1 1\n1 1 1\n9 9 1\n1 1 0", "4");
    }

    @Test
    void validCertificateWithTheJuryCountIsAccepted() {
        assertVerdict(Outcome.Type.OK, "Answer is correct, 3 robot(s)", CYCLE, CYCLE_ANSWER, CYCLE_ANSWER);
    }

    @Test
    void invalidContestantCertificatesAreWrongAnswers() {
        assertVerdict(Outcome.Type.WA, "No certificate found", CYCLE, "3", CYCLE_ANSWER);
        assertVerdict(Outcome.Type.WA, "Incorrect robot position (3, 1)", CYCLE, "3\n1 1 1\n1 2 1\n3 1 1",
                CYCLE_ANSWER);
        assertVerdict(Outcome.Type.WA, "Robot startup time 0 is out of range", CYCLE, "3\n1 1 1\n1 2 1\n2 1 0",
                CYCLE_ANSWER);
        assertVerdict(Outcome.Type.WA, "no robot found in cell (2, 2)", CYCLE, "3\n1 1 1\n1 2 1\n2 2 1",
                CYCLE_ANSWER);
        // The robot at (1, 1) can be turned on only once, whatever phases the two times give.
        assertVerdict(Outcome.Type.WA, "robot in cell (1, 1) is listed twice", CYCLE, "3\n1 1 1\n1 1 2\n1 2 1",
                CYCLE_ANSWER);
        // (1, 2) is three steps before (1, 1): started one second later, it comes there with the first robot.
        assertVerdict(Outcome.Type.WA, "failed to turn the robot 2 on", CYCLE, "3\n1 1 1\n1 2 2\n2 1 1",
                CYCLE_ANSWER);
    }

    @Test
    void validCertificateWithAnotherCountIsJudgedAgainstTheJury() {
        assertVerdict(Outcome.Type.WA, "3 expected, 2 found", CYCLE, "2\n1 1 1\n1 2 1", CYCLE_ANSWER);
        // A valid certificate with more robots than the jury's is a FAIL, while fewer gives the WA
        // above.
        assertVerdict(Outcome.Type.FAIL, "2 expected, 3 found", CYCLE, CYCLE_ANSWER, "2\n1 1 1\n1 2 1");
    }

    @Test
    void invalidJuryCertificateFails() {
        assertVerdict(Outcome.Type.FAIL, "Jury answer is invalid", CYCLE, CYCLE_ANSWER, "3\n1 1 1\n1 2 2\n2 1 1");
    }

    @Test
    void clashRuleCountsTheDistanceAlongATail() {
        // (1, 1) is a tail into the cycle (1, 2) <-> (1, 3).
        String input = "1 3 1\nEEW\n";
        String answer = "2\n1 2 1\n1 3 1";
        assertVerdict(Outcome.Type.OK, "Answer is correct", input, "2\n1 1 1\n1 2 1", answer);
        // Both robots start at time 1 and reach (1, 2) after one step, so they clash; above, the
        // (1, 2) robot has moved on when the tail robot arrives.
        assertVerdict(Outcome.Type.WA, "failed to turn the robot 2 on", input, "2\n1 1 1\n1 3 1", answer);
    }

    @Test
    void separateCyclesDoNotSharePlaces() {
        String input = "1 4 1\nEWEW\n";
        String answer = "4\n1 1 1\n1 2 1\n1 3 1\n1 4 1";
        // Each two-cell cycle keeps its two robots apart from the other cycle, so all four cells
        // hold robots.
        assertVerdict(Outcome.Type.OK, "Answer is correct, 4 robot(s)", input, answer, answer);
    }
}
