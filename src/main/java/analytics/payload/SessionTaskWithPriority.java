/*
 * A SessionTask that also carries a public, mutable int priority, which is 0 until it is assigned.
 */
package analytics.payload;

public abstract class SessionTaskWithPriority extends SessionTask {
    public int priority;
}
