package unnamed;

import com.google.vr.sdk.proto.nano.CardboardDevice;
import com.google.vr.sdk.proto.nano.Phone;
import com.google.vr.sdk.proto.nano.Preferences;

/**
 * Reads and writes params through ParamsStorage. User prefs and change listeners are not provided.
 */
public final class CardboardParamsProvider implements CardboardParamsSource {
    private static final String TAG = CardboardParamsProvider.class.getSimpleName();

    /**
     * Gets the stored device params.
     */
    @Override
    public final CardboardDevice.DeviceParams getDeviceParams() {
        return ParamsStorage.readDeviceParams();
    }

    // A null value clears the stored device params.
    @Override
    public final boolean writeDeviceParams(CardboardDevice.DeviceParams params) {
        if (params == null) {
            return ParamsStorage.clearDeviceParams();
        } else {
            return ParamsStorage.writeDeviceParams(params);
        }
    }

    /**
     * Gets the stored phone parameters.
     *
     * @return The stored PhoneParams, or the default ones if none are stored.
     */
    @Override
    public final Phone.PhoneParams getPhoneParams() {
        Phone.PhoneParams phoneParams = ParamsStorage.readPhoneParams();
        // Callers never get null here. With nothing stored, the defaults are returned.
        return phoneParams == null ? DefaultPhoneParams.get() : phoneParams;
    }

    @Override
    public final Preferences.UserPrefs getUserPrefs() {
        // Always null, so callers get no user prefs from this source.
        return null;
    }

    @Override
    public final ListenerRegistration addListener(ParamsChangeNotifier.Listener listener) {
        // Always null. No listener is kept, so no change notifications are delivered.
        return null;
    }

    @Override
    public final void close() {}
}
