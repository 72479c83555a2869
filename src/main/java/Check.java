/*
 * Checks answers to a grid problem where each cell holds a direction letter (uppercase marks a
 * robot) and every cell leads to one neighbouring cell, so repeated moves always end on a cycle.
 * The grid is read first, then computeDistances records for every cell which cycle it reaches, how
 * many steps that takes, and the cycle's length. Jury and contestant answers are parsed the same
 * way: a robot count, optionally followed by a certificate of robot cells and startup times. A
 * certificate is valid when no two listed robots map to the same slot of their cycle. The outcome
 * then compares the two counts, so computeDistances must run before any certificate is parsed.
 */
import java.util.Arrays;

import ru.ifmo.testlib.Checker;
import ru.ifmo.testlib.InStream;
import ru.ifmo.testlib.Outcome;

public class Check implements Checker {

    /**
     * Inclusive upper bound for startup times in a certificate; the lower bound is 1.
     */
    private static final int MAX_TIME_IN_OUTPUT = 1_000_000_000;

    @Override
    public Outcome test(InStream inputStream, InStream contestantStream, InStream juryStream) {
        Field field = Field.createFrom(inputStream);
        field.computeDistances();
        EvaluationResult juryResult = check(field, juryStream);
        EvaluationResult contestantResult = check(field, contestantStream);
        if (!juryResult.isCorrectCertificateOrNone) {
            return new Outcome(Outcome.Type.FAIL, "Jury answer is invalid: " +
                    "incorrect certificate: " + juryResult.errorMessage);
        }
        if (!contestantResult.isCorrectCertificateOrNone && field.getPrintCertificate()) {
            return new Outcome(Outcome.Type.WA, "Contestant's answer is invalid: " +
                    "incorrect certificate: " + contestantResult.errorMessage);
        }
        if (juryResult.robotsCount != contestantResult.robotsCount) {
            // Reaching here with certificates required means the contestant's certificate passed
            // validation, so a larger verified count shows the jury answer is not maximal and the
            // checker fails; without certificates any mismatch is WA.
            Outcome.Type type =
                    field.getPrintCertificate() && contestantResult.robotsCount > juryResult.robotsCount ?
                            Outcome.Type.FAIL :
                            Outcome.Type.WA;
            return new Outcome(type, "Contestant's answer is not correct: "
                    + juryResult.robotsCount + " expected, "
                    + contestantResult.robotsCount + " found");
        }

        return new Outcome(Outcome.Type.OK, "Answer is correct, " + juryResult.robotsCount + " robot(s)");
    }

    /**
     * An answer that ends right after the count has no certificate, which counts as correct only
     * when the input did not ask for one.
     */
    private EvaluationResult check(Field field, InStream stream) {
        int count = stream.nextInt();
        return stream.seekEoF() ?
                new EvaluationResult(count, !field.getPrintCertificate(), "No certificate found") :
                field.parseCertificate(count, stream);
    }

    private static class EvaluationResult {
        private final int robotsCount;
        /**
         * True for a valid certificate, or for a missing one when none was required; errorMessage
         * then is either null or "No certificate found".
         */
        private final boolean isCorrectCertificateOrNone;
        private final String errorMessage;

        private EvaluationResult(int robotsCount, boolean isCorrectCertificateOrNone, String errorMessage) {
            this.robotsCount = robotsCount;
            this.isCorrectCertificateOrNone = isCorrectCertificateOrNone;
            this.errorMessage = errorMessage;
        }
    }

    private static class Field {
        /**
         * Letters map by index to the row and column deltas below: N moves up a row, S down, W
         * left a column, E right.
         */
        private static final String DIRECTIONS = "NSWE";
        private static final int[] di = {-1, +1, 0, 0};
        private static final int[] dj = {0, 0, -1, +1};

        private final int n;
        private final int m;
        private final boolean printCertificate;
        private final String[] rawFieldData;
        /**
         * Encoded index row*m+col of the cycle cell this cell's path first enters, or -1 until
         * computed.
         */
        private final int[][] startingCellToGo;
        private final int[][] startingCellDistance;
        /**
         * Both arrays are indexed by an encoded entry cell; only entries of cycle entry cells are
         * meaningful.
         */
        private final int[] cycleLength;
        /**
         * Base index into the occupied array of parseCertificate; a walk fills at least as many
         * slots as its cycle length, so the ranges of different cycles never overlap.
         */
        private final int[] cycleStartInMarks;

        private Field(int n, int m, boolean printCertificate, String[] rawFieldData) {
            this.n = n;
            this.m = m;
            this.printCertificate = printCertificate;
            this.rawFieldData = rawFieldData;
            startingCellToGo = new int[n][m];
            for (int i = 0; i < n; ++i) {
                Arrays.fill(startingCellToGo[i], -1);
            }
            startingCellDistance = new int[n][m];
            cycleLength = new int[n * m];
            cycleStartInMarks = new int[n * m];
        }

        private static Field createFrom(InStream stream) {
            int rows = stream.nextInt(), cols = stream.nextInt();
            // Only the value 1 requires contestants to print a certificate.
            boolean printCertificate = stream.nextInt() == 1;
            String[] rawRows = new String[rows];
            for (int r = 0; r < rows; ++r) {
                rawRows[r] = stream.nextToken();
            }
            return new Field(rows, cols, printCertificate, rawRows);
        }

        /**
         * Example on the single row "EEW": the walk from (0,0) visits cells 0,1,2 and returns to
         * cell 1, so cell 1 is the entry, cycle length is 2 and its base is 0; the second pass
         * gives cells 0 and 2 distance 1 to cell 1.
         */
        private void computeDistances() {
            // cell state: 0 - unvisited, 1 - on the current walk, 2 - finished
            byte[][] state = new byte[n][m];
            Position position = new Position(state);
            int[] cells = new int[n * m];
            int count = 0;
            for (int row = 0; row < n; ++row) {
                for (int col = 0; col < m; ++col) {
                    position.setCoordinates(row, col);
                    int pathStart = count;
                    // Walk forward over unvisited cells, marking them as part of the current walk.
                    while (position.getState() == 0) {
                        cells[count++] = position.getEncodedPosition();
                        position.setState(1);
                        position.move();
                    }
                    // Meeting a cell of the current walk means a new cycle closed; meeting a
                    // finished cell means the walk joined an earlier path and there is nothing to
                    // measure.
                    if (position.getState() == 1) {
                        // the walk closed a new cycle: measure it
                        int startEncoded = position.getEncodedPosition();
                        startingCellToGo[position.getI()][position.getJ()] = startEncoded;
                        int cycleLen = 0;
                        while (position.getState() != 2) {
                            ++cycleLen;
                            position.setState(2);
                            position.move();
                        }
                        cycleLength[startEncoded] = cycleLen;
                        cycleStartInMarks[startEncoded] = pathStart;
                    }
                    // Finishing every cell of this walk makes later walks stop when they reach it.
                    for (int k = pathStart; k < count; ++k) {
                        position.setCoordinates(cells[k]).setState(2);
                    }
                }
            }
            // propagate the cycle entry cell and the distance to it back along each walk
            int filled = 0;
            for (int row = 0; row < n; ++row) {
                for (int col = 0; col < m; ++col) {
                    position.setCoordinates(row, col);
                    int startFilled = filled;
                    // After the first pass only entry cells are set, so other cycle cells also
                    // walk around to their entry here; the cells buffer is reused as each cell is
                    // set once.
                    while (position.getStartingCellToGo() == -1) {
                        cells[filled++] = position.getEncodedPosition();
                        position.move();
                    }
                    int goal = position.getStartingCellToGo(), goalDistance = position.getStartingCellDistance();
                    for (int k = startFilled; k < filled; ++k) {
                        position.setCoordinates(cells[k]);
                        position.setStartingCellToGo(goal);
                        // The cell at k is filled-k steps from the first known cell, which is
                        // itself goalDistance steps from the entry.
                        position.setStartingCellDistance(goalDistance + filled - k);
                    }
                }
            }
        }

        private boolean getPrintCertificate() {
            return this.printCertificate;
        }

        /**
         * Reads all count lines even after a failure so the stream is consumed; the result keeps
         * the last error seen.
         */
        private EvaluationResult parseCertificate(int count, InStream stream) {
            boolean[] occupied = new boolean[n*m];
            boolean[] listed = new boolean[n*m];
            Position position = new Position(null);
            EvaluationResult result = null;
            for (int r = 0; r < count; ++r) {
                int row = stream.nextInt() - 1, col = stream.nextInt() - 1, startup = stream.nextInt();
                if (row < 0 || row >= n || col < 0 || col >= m) {
                    result = new EvaluationResult(count, false,
                            String.format("Incorrect robot position (%d, %d)", row+1, col+1));
                    continue;
                }
                if (startup < 1 || startup > MAX_TIME_IN_OUTPUT) {
                    result = new EvaluationResult(count, false,
                            String.format("Robot startup time %d is out of range [%d, %d]",
                                    startup, 1, MAX_TIME_IN_OUTPUT));
                    continue;
                }
                if (!Character.isUpperCase(rawFieldData[row].charAt(col))) {
                    result = new EvaluationResult(count, false,
                            String.format("Incorrect robot position: no robot found in cell (%d, %d)", row+1, col+1));
                    continue;
                }
                position.setCoordinates(row, col);
                // Rejects the same robot cell listed twice.
                if (listed[position.getEncodedPosition()]) {
                    result = new EvaluationResult(count, false,
                            String.format("Incorrect robot position: robot in cell (%d, %d) is listed twice", row+1, col+1));
                    continue;
                }
                listed[position.getEncodedPosition()] = true;
                int cycleIndex = position.getStartingCellToGo();
                int len = cycleLength[cycleIndex];
                // Slot on the cycle where this robot sits after its startup time, e.g. distance 1,
                // startup 3, length 2 gives slot 0.
                int offset = (startup + position.getStartingCellDistance()) % len;
                // Java's % keeps the sign of the dividend, so this maps any negative remainder
                // into [0, len).
                if (offset < 0) {
                    offset += len;
                }
                int markIndex = cycleStartInMarks[cycleIndex] + offset;
                // Two robots on the same slot of one cycle conflict, so this robot cannot be
                // turned on.
                if (occupied[markIndex]) {
                    result = new EvaluationResult(count, false,
                            String.format("Configuration is invalid: failed to turn the robot %d on", r+1));
                    continue;
                }
                occupied[markIndex] = true;
            }
            return result != null ? result : new EvaluationResult(count, true, null);
        }

        /**
         * Mutable cursor over the grid; parseCertificate passes a null state array, so getState
         * and setState only work from computeDistances.
         */
        private class Position {
            int row;
            int col;
            final byte[][] state;

            private Position(byte[][] state) {
                this.state = state;
            }

            private Position setCoordinates(int encoded) {
                row = encoded / m;
                col = encoded % m;
                return this;
            }

            private Position setCoordinates(int r, int c) {
                row = r;
                col = c;
                return this;
            }

            private Position move() {
                // Upper- and lowercase letters give the same direction; the input must never point
                // off the grid, as the new coordinates are not bounds-checked.
                int dir = DIRECTIONS.indexOf(Character.toUpperCase(rawFieldData[row].charAt(col)));
                row += di[dir];
                col += dj[dir];
                return this;
            }

            private int getState() {
                return state[row][col];
            }

            private void setState(int value) {
                state[row][col] = (byte) value;
            }

            private int getEncodedPosition() {
                return row * m + col;
            }

            private int getI() {
                return row;
            }

            private int getJ() {
                return col;
            }

            private int getStartingCellToGo() {
                return startingCellToGo[row][col];
            }

            private int getStartingCellDistance() {
                return startingCellDistance[row][col];
            }

            private void setStartingCellToGo(int value) {
                startingCellToGo[row][col] = value;
            }

            private void setStartingCellDistance(int value) {
                startingCellDistance[row][col] = value;
            }
        }
    }

}
