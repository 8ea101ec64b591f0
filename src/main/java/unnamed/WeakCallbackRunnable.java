package unnamed;

final class WeakCallbackRunnable implements Runnable {
    final boolean flag;
    final dfw callback;
    final WeakCallbackHolder holder;

    WeakCallbackRunnable(WeakCallbackHolder holder, dfw callback) {
        this.holder = holder;
        this.callback = callback;
        this.flag = true;
    }

    @Override
    public final void run() {
        // Uses the strongly held callback; the holder's weak reference is not consulted.
        callback.b();
    }
}
