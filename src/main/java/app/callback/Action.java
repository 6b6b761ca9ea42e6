package app.callback;

/**
 * A piece of work handed to someone else to run later.
 */
public interface Action {
    /**
     * Takes nothing and returns nothing, so any result stays with the implementation.
     */
    void call();
}
