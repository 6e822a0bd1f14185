/*
 * Receives either a request's result or an error code and message.
 */
package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

public interface ResultCallback<T> {
    void onFailure(int code, String message);

    void onSuccess(T result);
}
