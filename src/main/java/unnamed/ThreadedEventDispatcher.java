/*
 * Dispatcher that hands queued events to a single QueueThread, which is started lazily on the
 * first enqueue and signalled through this object's monitor.
 */
package unnamed;

public final class ThreadedEventDispatcher extends ListenerDispatcher {
    final QueueThread dispatchThread = new QueueThread(this);

    public ThreadedEventDispatcher(EventDispatcher target, Class arrayType) {
        super(target, arrayType);
    }

    @Override
    protected final void finalize() throws Throwable {
        QueueThread qt = this.dispatchThread;
        if (qt != null) {
            qt.running = true;
            qt.interrupt();
        }
        super.finalize();
    }

    @Override
    final void enqueue(QueuedEvent event) {
        // Once dispatchThread.running has been set, as finalize does, further events are rejected
        // with IllegalStateException.
        if (this.dispatchThread.running) {
            throw new IllegalStateException("thread killed");
        }
        synchronized (this) {
            if (!this.dispatchThread.isAlive()) {
                this.dispatchThread.start();
            }
            super.enqueue(event);
            notify();
        }
    }
}
