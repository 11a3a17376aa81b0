/**
 * Stand-in for the operator's billing service, which no machine here reaches. It charges
 * nothing and answers FAILED, as a payment that did not go through. Only a test's own call to
 * answerForTest makes it answer otherwise.
 */
public final class OperatorBilling {
    public static final int PAID = 0;
    public static final int FAILED = 1;
    public static final int REFUSED = 2;

    private static int answer = FAILED;

    /** Asks the operator to charge for item; the answer is PAID, FAILED or REFUSED. */
    public static int charge(int item) {
        return answer;
    }

    /** For tests alone: the answer that charge gives from now on. */
    public static void answerForTest(int next) {
        answer = next;
    }
}
