/*
 * A ThreadFactory that lets the default factory create each thread, then renames it to the prefix,
 * a space and the default name. For example, prefix "io" turns "pool-1-thread-1" into "io
 * pool-1-thread-1".
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} which prefixes each thread name with specific string
 */
public final class PrefixedThreadFactory implements ThreadFactory {

    private final String prefix;
    private final ThreadFactory delegate;

    public PrefixedThreadFactory(String prefix) {
        this.prefix = prefix;
        this.delegate = Executors.defaultThreadFactory();
    }

    @Override
    public final Thread newThread(Runnable r) {
        final Thread thread = delegate.newThread(r);
        thread.setName(prefix + " " + thread.getName());
        return thread;
    }

}
