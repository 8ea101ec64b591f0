/*
 * Holds a model object f, a row b and an observer list h until a row arrives through a(eau).
 * Storing the row also passes the no-op listener to h. Once c.e is set, its native handle is open
 * and the row reports d(), the code builds an OsObject on the row and hands it h. It starts native
 * listening when h has entries and then drops h. a() clears flag a and list e.
 */
package unnamed;

import io.realm.internal.OsObject;
import io.realm.internal.SharedRealm;
import io.realm.internal.UncheckedRow;

import java.util.List;

public final class dzq<E extends dzx> implements eaq.a {

    /** No-op listener; added so the observer list is never empty. */
    private static a i = new a();

    eau b;
    dzi c;
    boolean d;
    List<String> e;
    private OsObject g;
    boolean a = true;
    private eap<Object> h = new eap<Object>();
    private E f;

    public dzq() {
    }

    public dzq(E model) {
        this.f = model;
    }

    public final void a() {
        this.a = false;
        this.e = null;
    }

    @Override
    public final void a(eau row) {
        this.b = row;
        this.h.a(i);
        // Because g == null is required, the OsObject is built at most once; if the OsObject's own
        // list already has entries, an IllegalStateException is thrown.
        if (row.d() &&
                c.e != null &&
                !SharedRealm.nativeIsClosed(c.e.g) &&
                b.d() &&
                g == null) {
            g = new OsObject(c.e, (UncheckedRow) b);
            final OsObject osObject = g;
            final eap<Object> pairs = this.h;
            if (!osObject.b.a()) {
                throw new IllegalStateException("'observerPairs' is not empty. Listeners have been added before.");
            }
            osObject.b = pairs;
            if (!pairs.a()) {
                osObject.nativeStartListening(osObject.a);
            }
            this.h = null;
        }
    }

    static final class a implements eap.a {

        private a() {
        }

        @Override
        public final void a(eap.b pair) {
        }
    }
}
