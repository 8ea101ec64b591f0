/*
 * Callbacks that MessageSender calls on every registered listener, each with a result code.
 */
package unnamed;

public interface ChannelRequestListener {
    void onStarted(int code);
    void onSucceeded(int code);
    void onFailed(int code);

}
