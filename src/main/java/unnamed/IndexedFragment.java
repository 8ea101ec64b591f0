package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import org.json.JSONObject;

/**
 * Base abstract class for fragments that implement AppIndex content indexing and
 * Cast connection
 */
public abstract class IndexedFragment extends AbstractTitledFragment
{
    /**
     * interface for callbacks on token requests
     */
    public interface TokenCallback
    {
        /**
         * Receives null when there is no tokenUrl, when the HTTP request fails or when no network
         * is available.
         */
        void onTokenReceived(final @Nullable String token);
    }

    /**
     * content item data
     */
    public ContentItem item;

    /**
     * application context, resources provider, app indexing client,
     * URI data and cast button
     */
    protected Context appContext;       //application context
    protected Resources resources;      //app context resources object
    protected Resources.Theme theme;    //application theme

    //app indexing for search results
    private AppIndexClient apiClient;
    private Uri appUri;
    private Uri webUri;
    private String itemName;
    private String itemId;
    /**
     * Makes indexPage index at most once per fragment. Later calls are ignored, even with a
     * different config.
     */
    private boolean isIndexed;

    //cast button reference and flags
    MediaRouteButton castButton;
    public boolean isCastEnabled;   //whether the cast connector is created
    public boolean isCastReady;

    private CastConnector castHelper; //cast connection handler

    //token requests
    protected HttpClient tokenRequester = new HttpClient();


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application context is held here so these fields do not keep the activity alive.
        appContext = getContext().getApplicationContext();
        resources = appContext.getResources();
        theme = appContext.getTheme();

        //cleanup leftover carriage returns
        if (item != null)
        {
            //cleanup item display names
            if (!TextUtils.isEmpty(item.displayName) && item.displayName.length() > 0)
            {
                // Only CRLF pairs are removed, while a lone \r or \n stays. The url cleanup is
                // nested here, so it runs only when displayName is non-empty.
                item.displayName = item.displayName.replace("\r\n", "");

                //cleanup click action urls
                if (item.onClick != null)
                {
                    if (!TextUtils.isEmpty(item.onClick.urlPage) && item.onClick.urlPage.length() > 0)
                    {
                        item.onClick.urlPage = item.onClick.urlPage.replace("\r\n", "");
                    }
                }
            }
        }

        //create app index API client
        apiClient = new AppIndexClient.Builder(getActivity()).addApi(AppIndexing.API).build();

        //initialize Cast button
        if (FeatureFlags.castAvailable && isCastEnabled)
        {
            // isCastEnabled must already be set before onCreate. Setting it later never creates
            // castHelper.
            castHelper = new CastConnector(getActivity(), true);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // castButton is passed as it is. It must be assigned by the time the view is created.
        if (FeatureFlags.castAvailable && castHelper != null)
        {
            castHelper.setButton(castButton, null);
        }
    }


    /**
     * Initialize app indexing for the displayed page.
     */
    protected final void indexPage(final DisplayConfig config)
    {
        try
        {
            //validate display config
            if (config == null || TextUtils.isEmpty(config.displayName) || TextUtils.isEmpty(config.path))
            {
                // An invalid config leaves isIndexed false, so a later valid call can still index
                // the page.
                return;
            }

            if (!isIndexed)
            {
                // The flag is set before the calls below. If they throw, later calls will not
                // retry indexing.
                isIndexed = true;

                //app indexing properties
                itemName = config.displayName;
                itemId = config.path;
                // The deep link is the package name, then a string resource, then the id. Both
                // URIs are kept so onDestroy can end the same view action.
                appUri = Uri.parse("android-app://" + appContext.getPackageName() + resources.getString(R.string.app_indexing_path) + itemId);
                webUri = Uri.parse(resources.getString(R.string.app_indexing_url) + itemId);

                //indexing api connection
                apiClient.connect();

                //generate new view action
                final AppIndexAction viewAction = AppIndexAction.newViewAction("http://schema.org/ViewAction", config.displayName, webUri, appUri);
                AppIndexing.indexApi.start(apiClient, viewAction);
            }
        }
        catch (final Exception e)
        {
            //fail silently
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        //disconnect app index services
        try
        {
            // itemId is only set after indexPage has validated a config. So end and disconnect run
            // only when indexing was started.
            if (!TextUtils.isEmpty(itemId))
            {
                final AppIndexAction viewAction = AppIndexAction.newViewAction("http://schema.org/ViewAction", itemName, webUri, appUri);
                AppIndexing.indexApi.end(apiClient, viewAction);
                apiClient.disconnect();
            }
        }
        catch (final Exception e)
        {
            ChunkedLogger.logInfo("#2 doAppIndexing ");
        }

        //dispose and free cast resources
        if (castHelper != null)
        {
            castHelper.disconnect();
        }

        //cancel all on-going requests and dispose allocated resources
        if (tokenRequester != null)
        {
            tokenRequester.cancelAll();
            tokenRequester.clearAll();
            // The requester is null from here on, so requestToken must not be called after
            // onDestroy.
            tokenRequester = null;
        }
    }


    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim)
    {
        Animation an = null;

        // A blank animation with zero duration replaces the transition, so it finishes
        // immediately.
        if (FeatureFlags.noAnimations)
        {
            an = new Animation()
            {
            };
            an.setDuration(0);
        }
        else
        {
            an = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return an;
    }


    public abstract void onAppIndexUpdated();


    /**
     * default implementations, overridden by subclasses if needed
     */
    @Override
    public String getPart1()
    {
        // These defaults report no parts. Subclasses override them as needed.
        return null;
    }
    @Override
    public String getPart2()
    {
        return null;
    }
    @Override
    public String getPart3()
    {
        return null;
    }
    @Override
    public String getPart4()
    {
        return null;
    }
    @Override
    public int getPartCount()
    {
        return 0;
    }


    /**
     * Initiate token request.
     *
     * @param listener  callback for when token is received or request has failed
     */
    protected final void requestToken(final TokenCallback listener)
    {
        //ensure valid conditions
        if (item == null || item.onClick == null || TextUtils.isEmpty(item.onClick.urlToken))
        {
            // The callback runs immediately, before any request is sent.
            listener.onTokenReceived(null);
            return;
        }

        //cancel any previous request
        tokenRequester.cancelAll();

        //start token request
        tokenRequester.sendSync(appContext, true, item.onClick.urlToken, null, null, 1, new HttpClient.ResponseListener()
        {
            @Override
            public void onSuccess(byte[] content)
            {
                boolean parsed = false;
                try
                {
                    //extract token
                    final JSONObject jsonObject = new JSONObject(new String(content));
                    // optString returns "" for a missing key, so a response without "token"
                    // delivers an empty string rather than null.
                    final String token = jsonObject.optString("token");
                    parsed = true;

                    listener.onTokenReceived(token);
                }
                catch (final Exception pe)
                {
                    // An unreadable response gives null; a failure inside the listener is not
                    // reported to it a second time.
                    if (!parsed)
                        listener.onTokenReceived(null);
                }
            }

            @Override
            public void onFailure(int code, byte[] content)
            {
                listener.onTokenReceived(null);
            }

            @Override
            public void onNetworkUnavailable()
            {
                listener.onTokenReceived(null);
            }

            // Results reach the listener only through onSuccess, onFailure and
            // onNetworkUnavailable.
            @Override
            public void onComplete(byte[] content)
            {
            }
        });
    }

}
