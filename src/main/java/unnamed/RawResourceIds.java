/*
 * Exposes the raw resource id of the PKCS12 key store that MessageSender loads.
 */
package unnamed;

public final class RawResourceIds {
    public static final class Raw {
        public static final int r7rcu;

        static {
            r7rcu = R.raw.r7rcu;
        }
    }
}
