package unnamed;

/**
 * Callbacks a listener receives when the game starts, stops or fails.
 */
interface GameListener
{

    void onStart();

    void onStop();

    void onError(Exception e);
}
