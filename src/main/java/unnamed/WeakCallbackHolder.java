package unnamed;

import java.lang.ref.WeakReference;

public final class WeakCallbackHolder {
    final WeakReference<dfw> target;

    public WeakCallbackHolder(dfw target) {
        // Held weakly so this holder does not keep the target from being collected.
        this.target = new WeakReference<dfw>(target);
    }
}
