package unnamed;

/**
 * A thread that waits for events queued on its listener queue and dispatches them.
 */
final class QueueThread extends Thread {

    volatile boolean running;

    private final ListenerDispatcher owner;

    QueueThread(ListenerDispatcher owner) {
        super("QueueThread " + owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        ListenerDispatcher owner = this.owner;

        // An interrupt is swallowed below and the loop condition is checked again, so an interrupt
        // alone does not end the thread.
        while (!running) {
            try {

                QueuedEvent[] events;
                // Waiting and draining happen under the owner's monitor, the same lock enqueue
                // uses; wait releases it while blocked.
                synchronized (owner) {

                    // check for events

                    while (owner.isQueueEmpty()) {
                        owner.wait();
                    }

                    // common case - remove all queued events with a single synchronization

                    events = owner.drainQueue();

                }

                // Delivery runs outside the lock, so listeners can queue events or change
                // listeners without being blocked.
                for (int i = 0; i < events.length; i++) {

                    // dispatch event to listeners interested in a perticular type
                    // of event (if there are any listeners).

                    QueuedEvent evt = events[i];
                    try {
                        // A failing dispatch is printed and skipped, and the rest of the batch is
                        // still delivered.
                        evt.dispatcher.dispatch(evt.queue.getListenersArray(), evt.event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (InterruptedException e) {
                // Interrupted loop will continue.
            }
        }
    }

}
