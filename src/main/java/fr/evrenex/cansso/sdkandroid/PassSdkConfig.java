package fr.evrenex.cansso.sdkandroid;

import android.content.Context;
import android.content.res.Configuration;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Configuration du SDK p@ss fournie par l'application au démarrage : plateforme, type
 * d'application et paramètres transmis à chaque appel (media, vect, portailId) et à chaque
 * webview (omnitureChannel, connexions sociales).
 */
public class PassSdkConfig {

    /**
     * Plateforme du p@ss. Son nom remplace %ENV% dans les ressources lues par
     * SdkUtils.getEnvRelatedResStr.
     */
    public enum Platform {
        PROD,
        PREPROD,
        INT,
        ILEX
    }

    /**
     * Type d'application cliente. Il donne le thème des webviews (paramètre ssoconf et extra
     * "skin") et l'URL de base du p@ss.
     */
    public enum AppType {
        MYCANAL_FRANCE("mycanal"),
        MYCANAL_FRANCE_V2("mycanal"),
        CANALPLAY("canalplay"),
        MYCANAL_SUISSE("mycanalch"),
        D8("d8"),
        MYCANAL_COS("cos");

        private final String mTheme;

        AppType(String theme) {
            mTheme = theme;
        }

        public String getTheme() {
            return mTheme;
        }

        /**
         * URL de base du p@ss pour la plateforme configurée, sans "/" final : les chemins des
         * web services et des webviews y sont ajoutés.
         */
        public String getBaseUrl(Context context) {
            return SdkUtils.getEnvRelatedResStr(context, "passSdk.auth_url.%ENV%");
        }
    }

    private Platform mPlatform = Platform.PROD;
    private AppType mAppType;
    private String mMedia;
    private String mOmnitureChannel;
    private String mVect;
    private String mPortailId;
    private boolean mFacebookConnect = true;
    private boolean mGoogleConnect = true;
    private boolean mCompleteInfoDisabled = false;
    private String mFreeClientId;

    private PassSdkConfig() {
    }

    public AppType getConfigAppType() {
        return mAppType;
    }

    public Platform getConfigPlatform() {
        return mPlatform;
    }

    /**
     * Le media du téléphone ou celui de la tablette, selon l'appareil sur lequel la configuration
     * a été construite.
     */
    public String getMedia() {
        return mMedia;
    }

    public String getVect() {
        return mVect;
    }

    public String getPortailId() {
        return mPortailId;
    }

    /**
     * Le canal Omniture du téléphone ou celui de la tablette, choisi comme le media.
     */
    public String getOmnitureChannel() {
        return mOmnitureChannel;
    }

    public boolean isCompleteInfoDisabled() {
        return mCompleteInfoDisabled;
    }

    public boolean getFacebookConnect() {
        return mFacebookConnect;
    }

    public boolean getGoogleConnect() {
        return mGoogleConnect;
    }

    public String getFreeClientId() {
        return mFreeClientId;
    }

    /**
     * Construit la configuration. Les valeurs téléphone et tablette sont toutes deux fournies ;
     * build() garde celles de l'appareil.
     */
    public static class Builder {

        private final Context mContext;
        private Platform mPlatform = Platform.PROD;
        private AppType mAppType;
        private String mOmnitureChannelPhone;
        private String mOmnitureChannelTablet;
        private String mMediaPhone;
        private String mMediaTablet;
        private String mVect;
        private String mPortailId;
        private boolean mGooglePlusConnectDisabled = false;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setPlatform(Platform platform) {
            mPlatform = platform;
            return this;
        }

        public Builder setApplicationType(AppType appType) {
            mAppType = appType;
            return this;
        }

        public Builder setOmnitureChannelforPhone(String omnitureChannel) {
            mOmnitureChannelPhone = omnitureChannel;
            return this;
        }

        public Builder setOmnitureChannelForTablet(String omnitureChannel) {
            mOmnitureChannelTablet = omnitureChannel;
            return this;
        }

        public Builder setMediaPhone(String media) {
            mMediaPhone = media;
            return this;
        }

        public Builder setMediaTablet(String media) {
            mMediaTablet = media;
            return this;
        }

        public Builder setVect(String vect) {
            mVect = vect;
            return this;
        }

        public Builder setPortailId(String portailId) {
            mPortailId = portailId;
            return this;
        }

        public Builder setGooglePlusConnectDisabled(boolean googlePlusConnectDisabled) {
            mGooglePlusConnectDisabled = googlePlusConnectDisabled;
            return this;
        }

        public PassSdkConfig build() {
            // Une tablette est un écran de taille LARGE ou plus.
            boolean tablet = (mContext.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

            PassSdkConfig config = new PassSdkConfig();
            config.mPlatform = mPlatform;
            config.mAppType = mAppType;
            config.mMedia = tablet ? mMediaTablet : mMediaPhone;
            config.mOmnitureChannel = tablet ? mOmnitureChannelTablet : mOmnitureChannelPhone;
            config.mVect = mVect;
            config.mPortailId = mPortailId;
            config.mGoogleConnect = !mGooglePlusConnectDisabled;
            config.mFreeClientId = SdkUtils.getResStr(mContext, "passSdk.oauth2.free.clientId");
            return config;
        }
    }
}
