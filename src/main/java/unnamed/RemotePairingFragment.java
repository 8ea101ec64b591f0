/*
 * Builds a screen of four buttons, each opening a dialog that lists devices found in a different
 * way and records the chosen one as the remote target. The androidTv list is filled by a bound
 * WebsocketIOService. The r5 list and its PIN dialog use RCManager, and the m6 list uses a
 * ChannelDiscovery that pushes a random PIN to each box it finds. The free list comes from timed
 * HTTP probes followed by a code dialog. Each successful path stores a host through
 * AppPreferences, marks the remote as paired, and asks ItemRouter to authenticate and unlock the
 * right drawer. Adapters, handlers and discovery objects are fields shared by the dialogs and
 * their callbacks; searches start when a dialog shows and stop when it is dismissed, and onDestroy
 * clears every handler and the service binding.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.entity.StringEntity;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.event.RCManagerEvent;
import com.solvolia.rc.event.RCManagerListener;

/**
 * One onClick switch serves all four pairing buttons; the fragment saves no instance state and
 * relies on the cached rootView instead.
 */
public final class RemotePairingFragment extends IndexedFragment implements View.OnClickListener {


	/**
	 * Inflated once and reused, so returning to this fragment shows the same view and listeners
	 * instead of rebuilding them.
	 */
	private View rootView;
	private AppBarLayout appBarLayout;
	/**
	 * Bound to the looper of the thread that constructs the fragment; pinListener posts its list
	 * and network work here, and onDestroy clears it so queued posts never run after remoteSession
	 * is set to null.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Number of boxes reported during the current m6 dialog; reset when that dialog opens and
	 * again when it is dismissed.
	 */
	int pinCounter;
	/**
	 * Total HTTP probes sent by the free dialog across both endpoints; reset each time that dialog
	 * opens, and probing stops once it reaches 4.
	 */
	int pairingAttempts;
	/**
	 * Sends messages to boxes found by the m6 search; pinListener writes the current PIN into it
	 * and posts through its HTTP client and status callback.
	 */
	MessageSender remoteSession;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCastEnabled = true;
		// Created before any view exists, so both the pin listener and the m6 OK button can reach
		// it; remoteListener turns its failure code 1000 into a toast.
		remoteSession = new MessageSender(appContext);
		remoteSession.addListener(remoteListener);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first call inflates and wires the view; later calls return the cached rootView,
		// so the setup and the tracking call below run once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_remote_pairing, container, false);
			// Skips all wiring while the activity is finishing or the fragment is being removed;
			// the view is still returned and the tracking event still sent.
			if(!getActivity().isFinishing() && !isRemoving()) {
				// onCreate sets isCastEnabled to true before the view is built, so this branch
				// runs and the app bar is made visible.
				if(isCastEnabled) {
					appBarLayout = rootView.findViewById(R.id.appBarLayout);
					if (appBarLayout != null) {
						if (isCastEnabled) {
							appBarLayout.setVisibility(View.VISIBLE);
						} else {
							appBarLayout.setVisibility(View.GONE);
						}
					}
					Toolbar toolbar = rootView.findViewById(R.id.toolbar);
					if(toolbar != null) {
						toolbar.setTitle(null);
						toolbar.setNavigationIcon(R.drawable.ic_close);
					}
					final TextView titleView = (TextView) rootView.findViewById(R.id.toolbarTitle);
					final ImageView logoView = (ImageView) rootView.findViewById(R.id.toolbarLogo);
					if(titleView != null && logoView != null) {
						titleView.setTypeface(SpanUtils.typefaceRegular);
						if(item != null) {
							// A remote logo is loaded only when one is set and it is not the file
							// named here; otherwise the text title is shown. The Picasso callback
							// then shows the logo on success or falls back to the title on error.
							if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
								Picasso.with(appContext).load(item.onClick.displayLogo).into(logoView, new Callback() {
									@Override
									public void onSuccess() {
										titleView.setVisibility(View.GONE);
										logoView.setVisibility(View.VISIBLE);
									}

									@Override
									public void onError() {
										titleView.setText(item.title);
										titleView.setVisibility(View.VISIBLE);
										logoView.setVisibility(View.GONE);
									}
								});
							} else {
								titleView.setText(item.title);
								titleView.setVisibility(View.VISIBLE);
								logoView.setVisibility(View.GONE);
							}
						}
					}
					try {
						// Inside MainActivity and before casting is ready, the activity's shared
						// toolbar setup is used and its expand request opens the app bar;
						// elsewhere the toolbar gets a close icon that triggers back navigation.
						if(getActivity() instanceof MainActivity && !isCastReady) {
							((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
								@Override
								public void onExpandRequested() {
									if(appBarLayout != null) {
										appBarLayout.setExpanded(true);
									}
								}
							});
						} else  {
							toolbar.setNavigationIcon(R.drawable.player_bn_close);
							toolbar.setNavigationOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										getActivity().onBackPressed();
									} catch(Exception e) {}
								}
							});
						}
					} catch(Exception e) {}
					// castButton is inherited and is looked up only in the cast-enabled branch.
					castButton = rootView.findViewById(R.id.mediaRouteButton);
				}
				// These views use library ids, so each may be absent from this layout; every
				// lookup is null-checked before the typeface is set.
				TextView caption = rootView.findViewById(android.support.v4.R.id.title);
				if(caption != null) {
					caption.setTypeface(SpanUtils.typefaceCaption);
				}
				TextView text = rootView.findViewById(android.support.design.R.id.message);
				if(text != null) {
					text.setTypeface(SpanUtils.typefaceRegular);
				}
				TextView diezCaption = rootView.findViewById(R.id.androidTvTitle);
				if(diezCaption != null) {
					diezCaption.setTypeface(SpanUtils.typefaceCaption);
				}
				// The androidTv button is wired to onClick but hidden at once, so its dialog
				// cannot be reached from this screen while it stays GONE.
				Button diez = rootView.findViewById(R.id.androidTvButton);
				if(diez != null) {
					diez.setTypeface(SpanUtils.typefaceRegular);
					diez.setOnClickListener(this);
					diez.setVisibility(View.GONE);
				}
				Button r5 = rootView.findViewById(R.id.r5Button);
				if(r5 != null) {
					r5.setTypeface(SpanUtils.typefaceRegular);
					r5.setOnClickListener(this);
				}
				Button m6 = rootView.findViewById(R.id.m6Button);
				if(m6 != null) {
					m6.setTypeface(SpanUtils.typefaceRegular);
					m6.setOnClickListener(this);
				}
				Button free = rootView.findViewById(R.id.freeButton);
				if(free != null) {
					free.setTypeface(SpanUtils.typefaceRegular);
					free.setOnClickListener(this);
				}
			}
			// Sends the screen tracking event once per inflated view; onAppIndexUpdated repeats it
			// when the index changes.
			OmnitureTracker.trackPlayer(getContext(), "Regarder TV", "Telecommande", buildTitle());
		}
		return rootView;
	}

	@Override
	public void onClick(View view) {
		// Each case builds its own dialog inside a try that swallows any exception, then sends its
		// analytics event after the try whether or not the dialog appeared.
		switch (view.getId()) {
			case R.id.androidTvButton: {
				try {
					final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CanalAlertDialogTheme).create();
					dialog.setTitle(resources.getString(R.string.remote_pairing_android_tv));
					dialog.setCancelable(true);

					final NestedScrollView content = (NestedScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_android_tv, null);
					final ImageView image = content.findViewById(android.support.design.R.id.image);
					Picasso.with(appContext).load("https://developer.android.com/images/brand/Android_Robot_100.png").resize(365, 224).centerCrop().into(image, null);
					RecyclerView recycler = content.findViewById(R.id.recycler);
					recycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));
					// Only entries with both a name and a host are accepted, so the empty first
					// entry cannot be selected; choosing a real entry marks it and enables OK.
					sampleAdapter = new ChannelAdapter2(new ChannelAdapter2.ChannelListener() {
						@Override
						public void onChannelClick(DiscoveredService discoveredService) {
							if(!TextUtils.isEmpty(discoveredService.name) && !TextUtils.isEmpty(discoveredService.host)) {
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
								sampleAdapter.markSelected(discoveredService);
							}
						}
					});
					// The empty entry added first has no name or host, so clicks on it are ignored
					// by the listener above.
					sampleAdapter.prependItem(new DiscoveredService());
					recycler.setAdapter(sampleAdapter);
					dialog.setView(content);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without a selection only the failure toast is shown; the dialog is
							// dismissed either way.
							if(sampleAdapter.hasSelection()) {
								AppPreferences.setRemotePaired(appContext, true);
								// Stores the host of the selected entry, or null if getSelected
								// returns null.
								AppPreferences.setATvIp(appContext, sampleAdapter.getSelected() != null ? sampleAdapter.getSelected().host : null);
								ItemRouter.getInstance().startAuthenticate(appContext, MainActivity.class);
								ItemRouter.getInstance().startUnlockRightDrawer(appContext, MainActivity.class);
								ToastHelper2.showTextToast(getContext(), getString(R.string.authent_prompt_free_stb_ok), Toast.LENGTH_SHORT);
							} else {
								ToastHelper2.showTextToast(appContext, resources.getString(R.string.authent_prompt_free_stb_ko), Toast.LENGTH_LONG);
							}
							dialog.dismiss();
						}
					});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Any dismissal, whether from OK, Cancel or back, unbinds the discovery
					// service so the next show binds again.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							unbindDiscoveryService();
						}
					});
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							// The first show binds the service, and serviceConnection starts
							// discovery once connected; if still bound, discovery restarts
							// directly with the same listener.
							if(!serviceBound) {
								final Intent intent = new Intent(getActivity(), WebsocketIOService.class);
								getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
							} else {
								websocketService.discoveryListener = websocketListener;
								websocketService.startDiscovery();
							}
						}
					});
					dialog.show();
					// Dialog buttons exist only after show, so OK is disabled here and enabled
					// later by a valid selection.
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					try {
						// Fixed dialog size from resources; a failure to resize is ignored and the
						// dialog keeps its default size.
						dialog.getWindow().setLayout(resources.getDimensionPixelSize(R.dimen.dialog_width), resources.getDimensionPixelSize(R.dimen.dialog_height));
					} catch(Exception e) {}
					// Posted so it runs after layout, scrolling the content back to its top.
					content.post(new Runnable() {
						@Override
						public void run() {
							content.fullScroll(NestedScrollView.FOCUS_UP);
						}
					});
				} catch(Exception e) {}
				PlayerAnalytics.sendButton("Remote pairing", "Android TV");
				break;
			}
			case R.id.r5Button: {
				try {
					// RCManager is a singleton shared by the box list, its listener and
					// pairingDialogForStb.
					final RCManager instance = RCManager.getInstance();
					// Attaching runs off the main thread; the dialog is built in onPostExecute,
					// which runs on the main thread after the attach finishes or fails.
					new AsyncTask() {
						@Override
						protected Void doInBackground(Object[] objects) {
							try {
								// With no owner the manager is attached to this activity; with a
								// different owner it is detached first; with this activity already
								// as owner nothing changes.
								if (instance.getDeviceOwner() == null) {
									instance.attachLocal(getActivity());
								} else {
									if (!instance.getDeviceOwner().equals(getActivity())) {
										instance.detach();
										instance.attachLocal(getActivity());
									}
								}
							} catch (RCException e) {
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object o) {
							try {
								final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CanalAlertDialogTheme).create();
								dialog.setTitle(resources.getString(R.string.remote_pairing_diez));
								dialog.setCancelable(true);
								final NestedScrollView content = (NestedScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_stb, null);

								final ImageView image = content.findViewById(android.support.design.R.id.image);
								Picasso.with(appContext).load(ApiConfigLoader.state.remoteControl.pairingG5ViewControllerImage).resize(365, 250).centerInside().into(image, null);

								final RecyclerView recycler = content.findViewById(R.id.recycler);
								recycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));
								// Selecting a named entry marks it and immediately opens the PIN
								// dialog for the matching box.
								stbAdapter = new ChannelAdapter2(new ChannelAdapter2.ChannelListener() {
									@Override
									public void onChannelClick(DiscoveredService discoveredService) {
										if(!TextUtils.isEmpty(discoveredService.name) && !TextUtils.isEmpty(discoveredService.host)) {
											stbAdapter.markSelected(discoveredService);
											// Find the box whose uuid matches the selected entry
											RCStb stb = null;
											if (stbAdapter.channelArray != null && stbAdapter.channelArray.length > 0) {
												for (int i = 0; i < stbAdapter.channelArray.length; i++) {
													// Entries keep the box uuid in both host and uuid,
													// so the match is made on uuid; if no box matches,
													// stb stays null and is passed on as such.
													if (discoveredService.uuid.equals(stbAdapter.channelArray[i].getUuid())) {
														stb = stbAdapter.channelArray[i];
														break;
													}
												}
											}
											pairingDialogForStb(stb, instance, dialog);
										}
									}
								});
								stbAdapter.prependItem(new DiscoveredService());
								recycler.setAdapter(stbAdapter);
								dialog.setView(content);

								// Each manager update reloads the box list on the serial executor,
								// so reloads never overlap with each other or with the search and
								// pairing tasks queued there.
								final RCManagerListener listener = new RCManagerListener() {
									@Override
									public void managerUpdated(RCManagerEvent rcManagerEvent) {
										new AsyncTask() {
											RCStb[] stbs = null;
											int stbCount = 0;
											@Override
											protected Void doInBackground(Object[] objects) {
												try {
													// Publishes the box array to the adapter so the
													// click handler can map a selected uuid back to its
													// RCStb.
													stbs = instance.getAllSTBs();
													stbAdapter.channelArray = stbs;
													// A null or empty result gives 0, so onPostExecute
													// leaves the list as it is; three boxes give 3.
													stbCount = stbs != null && stbs.length > 0 ? stbs.length : 0;
													// Each box the manager reports as paired is set as
													// the connected box and then unpaired, in that
													// order.
													for(int i = 0; i < stbCount; i += 1) {
														if(instance.isPairedSTB(stbs[i].getUuid())) {
															instance.setConnectedSTB(stbs[i]);
															instance.unpair();
														}
													}
												} catch(Exception e) {}
												return null;
											}

											@Override
											protected void onPostExecute(Object o) {
												try {
													if(stbCount > 0) {
														ChannelAdapter2 adapter = stbAdapter;
														int itemCount = adapter.getItemCount();
														// The list is cleared and rebuilt on every update
														// instead of merged; the box the user picked is
														// marked again (by its host, the box uuid) once rebuilt.
														DiscoveredService selected = adapter.getSelected();
														adapter.items.clear();
														adapter.notifyItemRangeRemoved(0, itemCount);
														for(int i = 0; i < stbCount; i += 1) {
															DiscoveredService stb = new DiscoveredService();
															// Labels add a one-based index, so two boxes both
															// named N are listed as "N 1" and "N 2".
															stb.extra = stbs[i].getStbName() + " " + (i + 1);
															stb.name = stb.extra;
															stb.host = stbs[i].getUuid();
															stb.uuid = stbs[i].getUuid();
															stbAdapter.prependItem(stb);
														}
														if(selected != null) adapter.markSelected(selected);
													}
												} catch(Exception e) {}
											}
										}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
									}
								};
								dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								// Removes the listener on every dismissal, matching the add made
								// on show.
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										instance.removeListener(listener);
									}
								});
								dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// The listener is added on show and removed on dismiss, so
										// updates only arrive while this dialog is visible. It lists
										// at once the boxes the manager already knows.
										instance.addListener(listener);
										listener.managerUpdated(null);
										// The search is queued on the serial executor after the
										// reload started by managerUpdated(null), and the boxes it
										// finds arrive through the listener.
										new AsyncTask() {
											@Override
											protected Void doInBackground(Object[] objects) {
												try {
													instance.searchForSTBs();
												} catch (RCException e) {}
												return null;
											}
										}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
									}
								});
								dialog.show();
								try {
									dialog.getWindow().setLayout(resources.getDimensionPixelSize(R.dimen.dialog_width), resources.getDimensionPixelSize(R.dimen.dialog_height));
								} catch(Exception e) {}
								content.post(new Runnable() {
									@Override
									public void run() {
										content.fullScroll(NestedScrollView.FOCUS_UP);
									}
								});
							} catch(Exception e) {}
						}
					}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				} catch(Exception e) {}
				PlayerAnalytics.sendButton("Remote pairing", "Canal R5");
				break;
			}
			case R.id.m6Button: {
				try {
					final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CanalAlertDialogTheme).create();
					dialog.setTitle(resources.getString(R.string.remote_pairing_stb));
					dialog.setCancelable(true);

					final NestedScrollView content = (NestedScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_stb, null);
					final ImageView image = content.findViewById(android.support.design.R.id.image);
					Picasso.with(appContext).load(ApiConfigLoader.state.remoteControl.pairingG5ViewControllerImage).resize(365, 250).centerInside().into(image, null);
					final RecyclerView recycler = content.findViewById(R.id.recycler);
					recycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));
					// Resets the count of found boxes for this new dialog.
					pinCounter = 0;
					// A click on a named entry marks it and enables OK; in this flow nothing is
					// typed, because the PIN goes from the phone to the box.
					pinAdapter = new ChannelAdapter2(new ChannelAdapter2.ChannelListener() {
						@Override
						public void onChannelClick(DiscoveredService discoveredService) {
							if(!TextUtils.isEmpty(discoveredService.name) && !TextUtils.isEmpty(discoveredService.host)) {
								pinAdapter.markSelected(discoveredService);
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							}
						}
					});
					pinAdapter.prependItem(new DiscoveredService());

					content.post(new Runnable() {
						@Override
						public void run() {
							content.fullScroll(NestedScrollView.FOCUS_UP);
						}
					});

					recycler.setAdapter(pinAdapter);
					dialog.setView(content);

					// A new discovery object is made for each opening of the dialog, and
					// pinListener receives its results.
					pinCodeSearch = new ChannelDiscovery(pinListener);

					dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(pinAdapter.hasSelection()) {
								AppPreferences.setRemotePaired(appContext, true);
								AppPreferences.setR7Ip(appContext, pinAdapter.getSelected() != null ? pinAdapter.getSelected().host : null);
								ItemRouter.getInstance().startAuthenticate(appContext, MainActivity.class);
								ItemRouter.getInstance().startUnlockRightDrawer(appContext, MainActivity.class);
								ToastHelper2.showTextToast(getContext(), getString(R.string.authent_prompt_free_stb_ok), Toast.LENGTH_SHORT);
								// After the host is stored, it is read back from preferences and a
								// zap with the value 9 is sent to it through remoteSession.
								remoteSession.zapChannel(AppPreferences.getR7Ip(appContext), 9);
							} else {
								ToastHelper2.showTextToast(appContext, resources.getString(R.string.authent_prompt_free_stb_ko), Toast.LENGTH_LONG);
							}
						}
					});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Stops the search and resets the counter, so a reopened dialog starts
							// with an empty count.
							if(pinCodeSearch != null) {
								pinCodeSearch.stopDiscovery();
							}
							pinCounter = 0;
						}
					});
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							// Discovery starts only once the dialog is visible.
							if(pinCodeSearch != null) {
								pinCodeSearch.startDiscovery(appContext);
							}
						}
					});
					dialog.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					try {
						dialog.getWindow().setLayout(resources.getDimensionPixelSize(R.dimen.dialog_width), resources.getDimensionPixelSize(R.dimen.dialog_height));
					} catch(Exception e) {}
					content.post(new Runnable() {
						@Override
						public void run() {
							content.fullScroll(NestedScrollView.FOCUS_UP);
						}
					});
				} catch(Exception e) {}
				PlayerAnalytics.sendButton("Remote pairing", "Canal Stb");
				break;
			}
			case R.id.freeButton: {
				// The probe count restarts at zero each time this dialog opens.
				pairingAttempts = 0;
				try {
					final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CanalAlertDialogTheme).create();
					dialog.setTitle(resources.getString(R.string.remote_pairing_free_stb));
					dialog.setCancelable(true);

					final NestedScrollView content = (NestedScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_android_tv, null);
					final ImageView image = content.findViewById(android.support.design.R.id.image);
					// Once the first image loads, timed runnables switch between the V6 and V5
					// images at 3000 ms offsets and keep rescheduling themselves every 6000 ms,
					// until the dismiss listeners or onDestroy clear pinHandler and logoHandler.
					Picasso.with(appContext).load(ApiConfigLoader.state.remoteControl.pairingFreeboxViewControllerImageV5).resize(365, 224).centerCrop().into(image, new Callback() {
						@Override
						public void onSuccess() {
							pinHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Picasso.with(appContext).load(ApiConfigLoader.state.remoteControl.pairingFreeboxViewControllerImageV6).resize(365, 224).centerCrop().into(image, null);
									logoHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Picasso.with(appContext).load(ApiConfigLoader.state.remoteControl.pairingFreeboxViewControllerImageV5).resize(365, 224).centerCrop().into(image, null);
											logoHandler.postDelayed(this, 6000);
										}
									}, 3000);
									pinHandler.postDelayed(this, 6000);
								}
							}, 3000);
						}

						@Override
						public void onError() {}
					});
					RecyclerView recycler = content.findViewById(R.id.recycler);
					recycler.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));
					// Choosing a found entry opens a second dialog for the box code while the list
					// dialog stays open underneath.
					freeboxAdapter = new ChannelAdapter2(new ChannelAdapter2.ChannelListener() {
						@Override
						public void onChannelClick(final DiscoveredService discoveredService) {
							if(!TextUtils.isEmpty(discoveredService.name) && !TextUtils.isEmpty(discoveredService.host)) {
								freeboxAdapter.markSelected(discoveredService);
								try {
									final AlertDialog codeDialog = new AlertDialog.Builder(getActivity(), R.style.CanalAlertDialogTheme).create();
									codeDialog.setTitle(resources.getString(R.string.remote_pairing_free_stb_code) + " " + discoveredService.name);
									codeDialog.setCancelable(true);
									final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_free_stb, null);
									final EditText editText = view.findViewById(R.id.editText);
									editText.setHint(getString(R.string.remote_pairing_free_stb_code));
									editText.setTypeface(SpanUtils.typefaceRegular);
									// Prefills a code already held in the entry's uuid; otherwise
									// the field starts empty.
									if(!TextUtils.isEmpty(discoveredService.uuid)) {
										editText.setText(discoveredService.uuid);
									} else {
										editText.setText(null);
									}
									editText.requestFocus();
									editText.addTextChangedListener(new TextWatcher() {
										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after) {

										}

										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) {

										}

										@Override
										public void afterTextChanged(Editable s) {
											// Length of the entered text, or 0 when it is empty;
											// OK is enabled once at least four characters are
											// present.
											int code = !TextUtils.isEmpty(s.toString()) ? s.toString().length() : 0;
											if(codeDialog != null) {
												codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(code >= 4 ? true : false);
											}
										}
									});
									codeDialog.setView(view);
									codeDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											// The typed text is written into the selected entry's
											// uuid before it is checked; an empty field gives "".
											discoveredService.uuid = editText.getText() != null ? editText.getText().toString() : "";
											// The pairing is stored only for codes longer than
											// four characters, such as "12345"; otherwise a toast
											// is shown and both dialogs stay open.
											if(!TextUtils.isEmpty(discoveredService.uuid) && discoveredService.uuid.length() > 4) {
												AppPreferences.setRemotePaired(appContext, true);
												AppPreferences.setFreeboxIp(appContext, freeboxAdapter.getSelected() != null ? freeboxAdapter.getSelected().host : null);
												AppPreferences.setFreeboxCode(appContext, freeboxAdapter.getSelected() != null ? freeboxAdapter.getSelected().uuid : null);
												ItemRouter.getInstance().startAuthenticate(appContext, MainActivity.class);
												ItemRouter.getInstance().startUnlockRightDrawer(appContext, MainActivity.class);
												// Cancels and drops the pending probe requests once
												// paired, so no further results reach the list.
												if(tokenRequester != null) {
													tokenRequester.cancelAll();
													tokenRequester.clearAll();
													tokenRequester = null;
												}
												// Closes the list dialog as well; its dismiss
												// listener clears the image and probe handlers.
												dialog.dismiss();
												codeDialog.dismiss();
											} else {
												ToastHelper2.showTextToast(appContext, resources.getString(R.string.remote_pairing_free_stb_empty), Toast.LENGTH_LONG);
											}
										}
									});
									codeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											dialogInterface.dismiss();
										}
									});
									// Closing the code dialog, even by Cancel, clears the image
									// and probe handlers, so the list stops updating while the
									// list dialog is still open.
									codeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialogInterface) {
											pinHandler.removeCallbacksAndMessages(null);
											logoHandler.removeCallbacksAndMessages(null);
											freeboxHandler.removeCallbacksAndMessages(null);
											freeboxPollHandler.removeCallbacksAndMessages(null);
										}
									});
									codeDialog.show();
									// A prefilled code does not enable OK, because it was set
									// before the text watcher was added; the user must edit the
									// text to trigger it.
									codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								} catch(Exception e) {}
							}
						}
					});
					freeboxAdapter.prependItem(new DiscoveredService());
					recycler.setAdapter(freeboxAdapter);
					dialog.setView(content);
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							pinHandler.removeCallbacksAndMessages(null);
							logoHandler.removeCallbacksAndMessages(null);
							freeboxHandler.removeCallbacksAndMessages(null);
							freeboxPollHandler.removeCallbacksAndMessages(null);
						}
					});
					dialog.show();
					try {
						dialog.getWindow().setLayout(resources.getDimensionPixelSize(R.dimen.dialog_width), resources.getDimensionPixelSize(R.dimen.dialog_height));
					} catch(Exception e) {}
					content.post(new Runnable() {
						@Override
						public void run() {
							content.fullScroll(NestedScrollView.FOCUS_UP);
						}
					});

					// Probe the two Freeplayer remote control endpoints in turn, up to four requests in total
					freeboxHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// When the cap is reached, both probe handlers are cleared and any
							// pending requests are cancelled.
							if(pairingAttempts < 4) {
								pairingAttempts += 1;
								// A 50 ms read and connect timeout keeps each probe short.
								tokenRequester.readTimeout = 50;
								tokenRequester.connectTimeout = 50;
								tokenRequester.send(false, "http://hd" + 1 + ".freebox.fr/pub/remote_control?", new HttpClient.ResponseListener() {
									@Override
									public void onSuccess(byte[] data) {
										// A reachable endpoint becomes a list entry named with its
										// number; containsChannel prevents a second copy when a
										// later probe answers again.
										if (freeboxAdapter != null) {
											final DiscoveredService discoveredService = new DiscoveredService();
											discoveredService.name = "Freeplayer HD" + 1;
											discoveredService.host = "http://hd" + 1 + ".freebox.fr";
											discoveredService.extra = discoveredService.name;
											if(!freeboxAdapter.containsChannel(discoveredService)) {
												freeboxAdapter.prependItem(discoveredService);
											}
										}
									}

									@Override
									public void onComplete(byte[] data) {}

									@Override
									public void onFailure(int code, byte[] data) {
										if (freeboxAdapter != null) {
											// A 403 still shows that the endpoint answered, so it
											// is listed exactly like a success; any other failure
											// adds nothing.
											if(code == 403) {
												final DiscoveredService discoveredService = new DiscoveredService();
												discoveredService.name = "Freeplayer HD" + 1;
												discoveredService.host = "http://hd" + 1 + ".freebox.fr";
												discoveredService.extra = discoveredService.name;
												if (!freeboxAdapter.containsChannel(discoveredService)) {
													freeboxAdapter.prependItem(discoveredService);
												}
											}
										}
									}

									@Override
									public void onNetworkUnavailable() {}
								});
							} else {
								freeboxHandler.removeCallbacksAndMessages(null);
								freeboxPollHandler.removeCallbacksAndMessages(null);
								if(tokenRequester != null) {
									tokenRequester.cancelAll();
								}
							}
							// Scheduled 1000 ms after each run of the first probe, so requests to
							// the two endpoints alternate.
							freeboxPollHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(pairingAttempts < 4) {
										pairingAttempts += 1;
										tokenRequester.readTimeout = 50;
										tokenRequester.connectTimeout = 50;
										tokenRequester.send(false, "http://hd" + 2 + ".freebox.fr/pub/remote_control?", new HttpClient.ResponseListener() {
											@Override
											public void onSuccess(byte[] data) {
												if (freeboxAdapter != null) {
													final DiscoveredService discoveredService = new DiscoveredService();
													discoveredService.name = "Freeplayer HD" + 2;
													discoveredService.host = "http://hd" + 2 + ".freebox.fr";
													discoveredService.extra = discoveredService.name;
													if(!freeboxAdapter.containsChannel(discoveredService)) {
														freeboxAdapter.prependItem(discoveredService);
													}
												}
											}

											@Override
											public void onComplete(byte[] data) {}

											@Override
											public void onFailure(int code, byte[] data) {
												if (freeboxAdapter != null) {
													if(code == 403) {
														final DiscoveredService discoveredService = new DiscoveredService();
														discoveredService.name = "Freeplayer HD" + 2;
														discoveredService.host = "http://hd" + 2 + ".freebox.fr";
														discoveredService.extra = discoveredService.name;
														if (!freeboxAdapter.containsChannel(discoveredService)) {
															freeboxAdapter.prependItem(discoveredService);
														}
													}
												}
											}

											@Override
											public void onNetworkUnavailable() {}
										});
									} else {
										freeboxHandler.removeCallbacksAndMessages(null);
										freeboxPollHandler.removeCallbacksAndMessages(null);
										if(tokenRequester != null) {
											tokenRequester.cancelAll();
										}
									}
									// Reschedules itself every 4000 ms; the cap above ends the
									// requests, and the dismiss listeners end the scheduling.
									freeboxPollHandler.postDelayed(this, 4000);
								}
							}, 1000);
							freeboxHandler.postDelayed(this, 4000);
						}
					}, 1000);
				} catch(Exception e) {}
				PlayerAnalytics.sendButton("Remote pairing", "Free Stb");
				break;
			}
		}
	}

	/**
	 * Shows a PIN dialog for one box. On show it connects to stb and asks it for a pairing PIN in
	 * the background, and OK sends the typed PIN with pairTo. stbDialog is the list dialog, which
	 * closes together with this one after a successful pairing.
	 */
	private void pairingDialogForStb(final RCStb stb, final RCManager manager, final AlertDialog stbDialog) {
		try {
			final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CanalAlertDialogTheme).create();
			dialog.setTitle(resources.getString(R.string.remote_pairing_r5_code));
			dialog.setCancelable(true);
			final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_free_stb, null);
			final EditText editText = view.findViewById(R.id.editText);
			editText.setHint(getString(R.string.remote_pairing_r5_code_hint));
			editText.setTypeface(SpanUtils.typefaceRegular);
			editText.setText(null);
			editText.requestFocus();
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					int code = !TextUtils.isEmpty(s.toString()) ? s.toString().length() : 0;
					if(dialog != null) {
						// OK is enabled only at exactly four characters: "123" and "12345" keep it
						// disabled, while "1234" enables it.
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(code == 4 ? true : false);
					}
				}
			});
			dialog.setView(view);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The PIN is read on the main thread before the task starts, so the background
					// task never touches the view.
					final String pin = editText.getText().toString();
					new AsyncTask() {
						RCReturnCode pairingResult = null;

						@Override
						protected Void doInBackground(Object[] objects) {
							try {
								// An RCException leaves pairingResult null, which onPostExecute
								// treats as a failure.
								pairingResult = manager.pairTo(stb, pin);
							} catch (RCException e) {}
							return null;
						}

						@Override
						protected void onPostExecute(Object o) {
							if(pairingResult != null && pairingResult.returnCode == RCReturnCode.RCReturnCodeOK.returnCode) {
								if(pairingResult != null && pairingResult.returnCode == RCReturnCode.RCReturnCodeOK.returnCode) {
									// A key press with 9 is sent in the background after pairing;
									// the preferences and navigation below do not wait for it.
									new AsyncTask() {
										@Override
										protected Void doInBackground(Object[] objects) {
											try {
												manager.sendKeyNumber(9);
											} catch (RCException e) {}
											return null;
										}
									}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
									AppPreferences.setRemotePaired(appContext, true);
									// Stores the selected entry's host, which holds the box uuid.
									AppPreferences.setR5Ip(appContext, stbAdapter.getSelected() != null ? stbAdapter.getSelected().host : null);
									ItemRouter.getInstance().startAuthenticate(appContext, MainActivity.class);
									ItemRouter.getInstance().startUnlockRightDrawer(appContext, MainActivity.class);
									ToastHelper2.showTextToast(getContext(), getString(R.string.authent_prompt_free_stb_ok), Toast.LENGTH_SHORT);
									dialog.dismiss();
									stbDialog.dismiss();
								}
							} else {
								// On failure only the PIN dialog closes, so the user can pick the
								// box again from the list.
								ToastHelper2.showTextToast(getContext(), getString(R.string.remote_pairing_r5_failed), Toast.LENGTH_SHORT);
								dialog.dismiss();
							}
						}
					}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				}
			});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// Connecting and requesting the PIN run on the serial executor, so a pairTo
					// queued later by OK runs only after this request has finished.
					new AsyncTask() {
						RCReturnCode pairingResult = null;

						@Override
						protected Void doInBackground(Object[] objects) {
							try {
								manager.setConnectedSTB(stb);
								pairingResult = manager.requestPairingForSTB(stb);
							} catch (Exception e) {}
							return null;
						}

						@Override
						protected void onPostExecute(Object o) {
							// If the box could not be asked for a PIN, the dialog closes with the
							// failure toast.
							if(pairingResult == null || pairingResult.returnCode != RCReturnCode.RCReturnCodeOK.returnCode) {
								ToastHelper2.showTextToast(getContext(), getString(R.string.remote_pairing_r5_failed), Toast.LENGTH_SHORT);
								dialog.dismiss();
							}
						}
					}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				}
			});
			dialog.show();
			// Buttons exist only after show; OK stays disabled until exactly four characters are
			// typed.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		} catch(Exception e) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears every handler, so no queued image swap, probe or pin post runs on a destroyed
		// fragment.
		mainHandler.removeCallbacksAndMessages(null);
		pinHandler.removeCallbacksAndMessages(null);
		logoHandler.removeCallbacksAndMessages(null);
		freeboxHandler.removeCallbacksAndMessages(null);
		freeboxPollHandler.removeCallbacksAndMessages(null);
		// Stops a running m6 search and unbinds the discovery service in case a dialog was left
		// open.
		if(pinCodeSearch != null) {
			pinCodeSearch.stopDiscovery();
		}
		unbindDiscoveryService();
		// The listener is removed before the sender is dropped.
		if(remoteSession != null) {
			remoteSession.removeListener(remoteListener);
			remoteSession = null;
		}
	}

	/**
	 * Detaches the discovery results and unbinds the service bound through the activity, if bound.
	 */
	private void unbindDiscoveryService() {
		// Guarded by serviceBound, so a second call, such as one from dismiss followed by one from
		// onDestroy, does nothing.
		if(serviceBound) {
			websocketService.discoveryListener = null;
			try {
				// A failure to unbind is ignored; the flag is reset either way.
				getActivity().unbindService(serviceConnection);
			} catch(Exception e) {}
			serviceBound = false;
		}
	}

	/**
	 * Adapter of the current m6 dialog; it is replaced on each opening and used by pinListener.
	 */
	ChannelAdapter2 pinAdapter;
	ChannelDiscovery pinCodeSearch;
	/**
	 * pinHandler and logoHandler drive the image swaps in the free dialog; freeboxHandler and
	 * freeboxPollHandler drive its two endpoint probes.
	 */
	final Handler pinHandler = new Handler();
	final Handler logoHandler = new Handler();
	final Handler freeboxHandler = new Handler();
	final Handler freeboxPollHandler = new Handler();
	/**
	 * Source of the four-digit PINs pushed to boxes.
	 */
	private final SecureRandom pinRandom = new SecureRandom();
	private final ChannelDiscovery.DiscoveryCallback pinListener = new ChannelDiscovery.DiscoveryCallback() {
		@Override
		public void onServiceFound(final DiscoveredService discoveredService) {
			// Runs on the discovery callback's thread; the PIN is drawn here, and the network and
			// list work is posted to mainHandler.
			pinCounter += 1;
			// Zero-padded to four digits over the range 0 to 9999, so 42 becomes "0042".
			discoveredService.extra = String.format("%04d", pinRandom.nextInt(10000));
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MessageSender sender = remoteSession;
					String host = discoveredService.host;
					String pin = discoveredService.extra;
					// The sender keeps only the latest PIN, so after two boxes are found it holds
					// the second box's PIN.
					sender.pinCode = pin;
					// Show the pairing code on the box front panel and in a popup on screen
					String frontPanelMessage = "{\"action\" : \"frontpanel\", \"params\" : \"" + pin + "\" }";
					String popinMessage = "{\n  \"action\" : \"popin\", \n  \"params\" : {\n               \"text\": \"CODE PIN APPAIRAGE: "
							+ pin
							+ "\",\n               \"duration\": 30000, \n               \"x\": 100, \n               \"y\": 100\n              }\n}";
					try {
						// Both messages go to the same /message path over HTTPS; a failure while
						// building or posting them is reported as code 1000, which remoteListener
						// shows as a toast.
						StringEntity frontPanelBody = new StringEntity(frontPanelMessage);
						StringEntity popinBody = new StringEntity(popinMessage);
						sender.httpClient.post(sender.context, "https://" + host + "/message", frontPanelBody, "application/json", sender.statusCallback);
						sender.httpClient.post(sender.context, "https://" + host + "/message", popinBody, "application/json", sender.statusCallback);
					} catch (Exception e) {
						sender.notifyFailed(1000);
					}
					// The box is listed with its PIN in extra even when sending failed.
					pinAdapter.prependItem(discoveredService);
				}
			});
		}

		@Override
		public void onServiceRemoved(final DiscoveredService discoveredService) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ChannelAdapter2 adapter = pinAdapter;
					// The index is found by a case-insensitive host match; the given object is
					// then removed and that index is notified.
					int itemCount = adapter.getItemCount();
					int position = -1;
					for (int i = 0; i < itemCount; i++) {
						if (adapter.items.get(i).host.equalsIgnoreCase(discoveredService.host)) {
							position = i;
							break;
						}
					}
					adapter.items.remove(discoveredService);
					adapter.notifyItemRemoved(position);
				}
			});
		}
	};

	boolean serviceBound = false;
	WebsocketIOService websocketService;
	final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			WebsocketIOService.LocalBinder binder = (WebsocketIOService.LocalBinder) iBinder;
			// Stores the bound instance and starts discovery, the same steps the show listener
			// takes when the service is already bound.
			websocketService = binder.getService();
			serviceBound = true;
			websocketService.discoveryListener = websocketListener;
			websocketService.startDiscovery();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only clears the flag; websocketService keeps its last reference.
			serviceBound = false;
		}
	};
	ChannelAdapter2 sampleAdapter;
	/**
	 * Entries are built on the calling thread and added to the list on the UI thread through
	 * runOnUiThread.
	 */
	WebsocketIOService.DiscoveryListener websocketListener = new WebsocketIOService.DiscoveryListener() {
		@Override
		public void onDeviceFound(String remoteName, String remoteHost) {
			if(sampleAdapter != null) {
				final DiscoveredService discoveredService = new DiscoveredService();
				// The label combines name and host, so name N and host H give "N (H)".
				discoveredService.extra = remoteName + " (" + remoteHost + ")";
				discoveredService.name = remoteName;
				discoveredService.host = remoteHost;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sampleAdapter.prependItem(discoveredService);
					}
				});
			}
		}

		@Override
		public void onDeviceLost(final String remoteHost) {
			if(sampleAdapter != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ChannelAdapter2 adapter = sampleAdapter;
						int size = adapter.items.size();
						// Removes only the first entry whose host matches exactly, case-sensitive,
						// and notifies its index.
						for (int i = 0; i < size; i++) {
							DiscoveredService discoveredService = adapter.items.get(i);
							if (adapter.items.get(i).host.equals(remoteHost)) {
								adapter.items.remove(discoveredService);
								adapter.notifyItemRemoved(i);
								break;
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Adapter of the free dialog, shared with the probe callbacks that add endpoints to it.
	 */
	ChannelAdapter2 freeboxAdapter;

	/**
	 * Adapter of the r5 dialog; its channelArray holds the RCStb objects behind the listed
	 * entries.
	 */
	ChannelAdapter2 stbAdapter;

	@Override
	public void onAppIndexUpdated() {
		// Repeats the tracking event sent when the view was first built.
		OmnitureTracker.trackPlayer(getContext(), "Regarder TV", "Telecommande", buildTitle());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Only failure code 1000, raised by pinListener when a PIN message cannot be sent, produces
	 * any feedback; start and success are ignored.
	 */
	private final ChannelRequestListener remoteListener = new ChannelRequestListener() {
		@Override
		public void onStarted(int code) {}

		@Override
		public void onSucceeded(int code) {}

		@Override
		public void onFailed(int code) {
			if(code == 1000) {
				ToastHelper2.showTextToast(appContext, resources.getString(R.string.push_unavailable), Toast.LENGTH_SHORT);
			}
		}
	};

}
