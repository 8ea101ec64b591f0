package mhwp.nds.rc;

import com.solvolia.rc.util.RemoteControl;

import java.util.HashMap;
import java.util.Map;

/**
 * Key codes of the NDS set-top box remote (the values StbRemoteFragment sends for the same keys).
 */
public class DefaultRCLibRemoteControl extends RemoteControl {

	private final Map<String, Integer> keyCodes = new HashMap<String, Integer>();

	public DefaultRCLibRemoteControl() {
		keyCodes.put(STANDBY_KEY, 0xE000);
		keyCodes.put(OK_KEY, 0xE001);
		keyCodes.put(BACK_KEY, 0xE002);
		keyCodes.put(VOLUME_UP_KEY, 0xE003);
		keyCodes.put(VOLUME_DOWN_KEY, 0xE004);
		keyCodes.put(MUTE_KEY, 0xE005);
		keyCodes.put(CHANNEL_UP_KEY, 0xE006);
		keyCodes.put(CHANNEL_DOWN_KEY, 0xE007);
		keyCodes.put(GUIDE_KEY, 0xE00B);
		keyCodes.put(EXIT_KEY, 0xE00D);
		keyCodes.put(UP_KEY, 0xE100);
		keyCodes.put(DOWN_KEY, 0xE101);
		keyCodes.put(LEFT_KEY, 0xE102);
		keyCodes.put(RIGHT_KEY, 0xE103);
		keyCodes.put(NUMERIC_KEY_ZERO, 0xE300);
		keyCodes.put(NUMERIC_KEY_ONE, 0xE301);
		keyCodes.put(NUMERIC_KEY_TWO, 0xE302);
		keyCodes.put(NUMERIC_KEY_THREE, 0xE303);
		keyCodes.put(NUMERIC_KEY_FOUR, 0xE304);
		keyCodes.put(NUMERIC_KEY_FIVE, 0xE305);
		keyCodes.put(NUMERIC_KEY_SIX, 0xE306);
		keyCodes.put(NUMERIC_KEY_SEVEN, 0xE307);
		keyCodes.put(NUMERIC_KEY_EIGHT, 0xE308);
		keyCodes.put(NUMERIC_KEY_NINE, 0xE309);
		keyCodes.put(PLAY_KEY, 0xE400);
		keyCodes.put(PAUSE_KEY, 0xE401);
		keyCodes.put(STOP_KEY, 0xE402);
		keyCodes.put(RECORD_KEY, 0xE403);
		keyCodes.put(FORWARD_KEY, 0xE404);
		keyCodes.put(REVERSE_KEY, 0xE406);
		keyCodes.put(MENU_KEY, 0xEF00);
	}

	/**
	 * Adds the key only if it has no code yet.
	 */
	@Override
	public synchronized boolean addKeyCode(String key, int keycode) {
		if (keyCodes.containsKey(key)) {
			return false;
		}
		keyCodes.put(key, keycode);
		return true;
	}

	/**
	 * Replaces the code only of a key that has one.
	 */
	@Override
	public synchronized boolean replaceKeyCode(String key, int keycode) {
		if (!keyCodes.containsKey(key)) {
			return false;
		}
		keyCodes.put(key, keycode);
		return true;
	}

	/**
	 * Returns -1 for a key with no code.
	 */
	@Override
	public synchronized int getKeyCode(String key) {
		Integer code = keyCodes.get(key);
		return code != null ? code : -1;
	}
}
