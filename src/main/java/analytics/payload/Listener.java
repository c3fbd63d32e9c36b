/*
 * One-method callback that a source calls with each new value of type T.
 */
package analytics.payload;

public interface Listener<T> {
    void onChanged(T value);
}
