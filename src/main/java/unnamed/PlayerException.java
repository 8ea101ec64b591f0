/*
 * A plain checked exception with an optional message and no added behaviour.
 */
package unnamed;

public final class PlayerException extends Exception {

    public PlayerException() {
        super();
    }

    public PlayerException(String message) {
        super(message);
    }
}
