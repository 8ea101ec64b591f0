/*
 * Callback that StbUpnpManager's threaded dispatcher invokes for each STB device change.
 */
package unnamed;

import java.util.EventListener;

public interface StbListener extends EventListener {
    void stbChanged(StbChangeEvent stbChangeEvent);
}
