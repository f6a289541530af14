package unnamed;

/**
 * Callbacks a listener receives when a task starts, stops or fails.
 */
interface TaskListener
{

    void onStart();

    void onStop();

    void onError(Exception e);
}
