/*
 * Implements a set-top-box remote on top of RemoteControlFragment3 through a remote-control
 * manager library. initRemote fills a table from key names to numeric key codes, registers a
 * listener and, in the background, attaches the manager to this activity and starts a box search.
 * sendButtonKey maps a view id to a key name, and sendKey looks up its code and sends it off the
 * main thread; a missing or non-OK result shows a toast and starts a fresh search. When the
 * manager reports an update, the listener connects to the first discovered box that is already
 * paired. All background work uses AsyncTask.SERIAL_EXECUTOR, so attach, search, sends and
 * connects run one at a time in submission order.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.design.R;
import android.widget.Toast;

import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.event.RCManagerEvent;
import com.solvolia.rc.event.RCManagerListener;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public final class StbRemoteFragment extends RemoteControlFragment3 {

    /**
     * Shared singleton from RCManager.getInstance(), set in initRemote; sendKey, onDestroy and the
     * listener all use it, so initRemote must run before them.
     */
    RCManager manager;
    /**
     * Key name to numeric code, filled in initRemote; it has an entry for every name that
     * sendButtonKey sends.
     */
    final Map<String, Integer> keyCodes = new HashMap<>();

    @Override
    protected void sendButtonKey(int buttonId) {
        switch (buttonId) {
            case R.id.right:
                sendKey("Right");
                break;
            case R.id.left:
                sendKey("Left");
                break;
            case R.id.up:
                sendKey("Up");
                break;
            case R.id.remote_down:
                sendKey("Down");
                break;
            case R.id.remote_power:
            case R.id.remote_power2:
                sendKey("Shutdown");
                break;
            case R.id.remote_back:
            case R.id.remote_back2:
                sendKey("Back");
                break;
            case R.id.remote_exit:
            case R.id.remote_exit2:
                sendKey("Exit");
                break;
            case R.id.remote_volume_up:
                sendKey("Vup");
                break;
            case R.id.remote_volume_down:
                sendKey("Vdown");
                break;
            case R.id.remote_mute:
                sendKey("Mute");
                break;
            case R.id.remote_next_channel:
                sendKey("NextProg");
                break;
            case R.id.remote_previous_channel:
                sendKey("PrevProg");
                break;
            case R.id.remote_record:
                sendKey("Rec");
                break;
            case R.id.info:
                sendKey("Info");
                break;
            case R.id.remote_ok:
                sendKey("Enter");
                break;
            case R.id.remote_menu:
                sendKey("Menu");
                break;
            case R.id.remote_rewind:
                sendKey("Backward");
                break;
            case R.id.remote_guide:
                sendKey("Guide");
                break;
            case R.id.remote_forward:
                sendKey("Forward");
                break;
            case R.id.remote_stop:
                sendKey("Stop");
                break;
            case R.id.remote_play:
                sendKey("Play");
                break;
            case R.id.remote_pause:
                sendKey("Pause");
                break;
            case R.id.remote_digit0:
                sendKey("Numeric0");
                break;
            case R.id.remote_digit1:
                sendKey("Numeric1");
                break;
            case R.id.remote_digit2:
                sendKey("Numeric2");
                break;
            case R.id.remote_digit3:
                sendKey("Numeric3");
                break;
            case R.id.remote_digit4:
                sendKey("Numeric4");
                break;
            case R.id.remote_digit5:
                sendKey("Numeric5");
                break;
            case R.id.remote_digit6:
                sendKey("Numeric6");
                break;
            case R.id.remote_digit7:
                sendKey("Numeric7");
                break;
            case R.id.remote_digit8:
                sendKey("Numeric8");
                break;
            case R.id.remote_digit9:
                sendKey("Numeric9");
                break;
        }
        vibrator.vibrate(10);
    }

    /**
     * Sends on the serial executor and keeps the library's return code in ret for the UI thread.
     * If sending throws, a search starts right there; ret then stays null, so onPostExecute also
     * reports the failure and queues a second search.
     */
    private void sendKey(final String keyCode) {

        new AsyncTask() {
            RCReturnCode ret = null;

            @Override
            protected Void doInBackground(Object[] params) {
                try {
                    ret = manager.sendKeyCode(keyCodes.get(keyCode));
                } catch (Exception e) {
                    try {
                        manager.searchForSTBs();
                    } catch (RCException ignored) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result_) {
                // Runs on the main thread: a missing result, or any return code other than the OK
                // one, counts as failure.
                if (ret == null || ret.returnCode != RCReturnCode.RCReturnCodeOK.returnCode) {
                    // A remote left in the meantime shows no toast; the search runs all the same.
                    if (isAdded()) {
                        ToastHelper2.showTextToast(getContext(), getString(R.string.remote_stb_key_failed), Toast.LENGTH_SHORT);
                    }

                    new AsyncTask() {

                        @Override
                        protected Void doInBackground(Object[] params) {
                            try {
                                manager.searchForSTBs();
                            } catch (RCException ignored) {
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void initRemote() {
        keyCodes.put("Shutdown", 0xE000);
        keyCodes.put("Numeric0", 0xE300);
        keyCodes.put("Numeric1", 0xE301);
        keyCodes.put("Numeric2", 0xE302);
        keyCodes.put("Numeric3", 0xE303);
        keyCodes.put("Numeric4", 0xE304);
        keyCodes.put("Numeric5", 0xE305);
        keyCodes.put("Numeric6", 0xE306);
        keyCodes.put("Numeric7", 0xE307);
        keyCodes.put("Numeric8", 0xE308);
        keyCodes.put("Numeric9", 0xE309);
        keyCodes.put("Back", 0xE002);
        keyCodes.put("Exit", 0xE00D);
        keyCodes.put("Guide", 0xE00B);
        keyCodes.put("Info", 0xEF01);
        keyCodes.put("Menu", 0xEF00);
        keyCodes.put("Vup", 0xE003);
        keyCodes.put("Vdown", 0xE004);
        keyCodes.put("Mute", 0xE005);
        keyCodes.put("NextProg", 0xE006);
        keyCodes.put("PrevProg", 0xE007);
        keyCodes.put("Enter", 0xE001);
        keyCodes.put("Up", 0xE100);
        keyCodes.put("Right", 0xE103);
        keyCodes.put("Down", 0xE101);
        keyCodes.put("Left", 0xE102);
        keyCodes.put("Rec", 0xE403);
        keyCodes.put("Backward", 0xE406);
        keyCodes.put("Play", 0xE400);
        keyCodes.put("Pause", 0xE401);
        keyCodes.put("Stop", 0xE402);
        keyCodes.put("Forward", 0xE404);

        // The listener is registered before the search is queued, so updates produced by that
        // search reach it.
        manager = RCManager.getInstance();
        manager.addListener(managerListener);

        new AsyncTask() {
            @Override
            protected Void doInBackground(Object[] params) {
                try {
                    // Attaches the manager to this activity when it has no owner, and detaches and
                    // reattaches when another object owns it; an owner equal to this activity is
                    // kept. The search then runs in each case, and any RCException skips the
                    // remaining steps.
                    if (manager.getDeviceOwner() == null) {
                        manager.attachLocal(getActivity());
                    } else if (!manager.getDeviceOwner().equals(getActivity())) {
                        manager.detach();
                        manager.attachLocal(getActivity());
                    }
                    manager.searchForSTBs();
                } catch (RCException ignored) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Removes the listener so the shared manager stops calling into this fragment; the manager
     * itself is not detached here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.removeListener(managerListener);
    }

    /**
     * On each manager update, reads all discovered boxes in the background and makes the first one
     * already paired the connected box; with none paired nothing changes, and errors are ignored.
     */
    private final RCManagerListener managerListener = new RCManagerListener() {
        @Override
        public void managerUpdated(final RCManagerEvent rcManagerEvent) {
            new AsyncTask() {

                RCStb[] stbs = null;

                int stbCount = 0;

                @Override
                protected Void doInBackground(Object[] params) {
                    try {
                        stbs = manager.getAllSTBs();

                        // A null or empty array gives a count of zero, so the pairing loop below
                        // is skipped.
                        if (stbs != null && stbs.length > 0) {
                            stbCount = stbs.length;
                        } else {
                            stbCount = 0;
                        }

                        for (int i = 0; i < stbCount; i++) {
                            if (manager.isPairedSTB(stbs[i].getUuid())) {
                                manager.setConnectedSTB(stbs[i]);
                                return null;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    };
}
