/*
 * Abstract Runnable base holding a mutable submission time and blocking flag; the no-argument
 * constructor sets 0 and false.
 */
package dispatch;

public abstract class Task2 implements Runnable{

    public long submissionTime;
    public boolean isBlocking;

    public Task2() {
        this(0, false);
    }

    public Task2(long submissionTime, boolean isBlocking) {
        this.submissionTime = submissionTime;
        this.isBlocking = isBlocking;
    }
}
