/*
 * Interface for reporting a single failure, with a nested implementation that ignores it.
 */
package callback;

/**
 * Callback for failures; ResultListener extends it to add a success callback.
 */
public interface ExceptionListener {
    void onFailure(Exception e);

    class NoOpExceptionListener implements ExceptionListener {
        @Override
        public void onFailure(Exception e) {
            // no-op
        }
    }
}
