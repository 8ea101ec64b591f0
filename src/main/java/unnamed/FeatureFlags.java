/*
 * Groups fixed on/off switches as public static final Boolean fields that callers read directly,
 * for example MixedContentAdapter's check of forceImageResize. Each field is final and set from a
 * literal, so changing one needs a rebuild. Because each is a boxed Boolean and not a primitive,
 * it is not a compile-time constant, and readers fetch its value from this class at run time
 * instead of having it inlined.
 */
package unnamed;

/**
 * Fixed switches held as boxed Boolean, so every read unboxes them. With forceImageResize true,
 * every image URL is resized (MixedContentAdapter's live cards, the page logo), not just the ones
 * ImageUrlResizer flags.
 */
public final class FeatureFlags {
    /**
     * Among the numbered switches, flagThree, flagFour, flagTen and flagTwentyOne are true and the
     * rest are false; there is no flagTwenty.
     */
    public static final Boolean flagOne = false;
    public static final Boolean flagTwo = false;
    public static final Boolean flagThree = true;
    public static final Boolean flagFour = true;
    public static final Boolean flagFive = false;
    public static final Boolean flagSix = false;
    public static final Boolean flagSeven = false;
    public static final Boolean flagEight = false;
    public static final Boolean flagNine = false;
    public static final Boolean flagTen = true;
    public static final Boolean flagEleven = false;
    public static final Boolean flagTwelve = false;
    public static final Boolean flagThirteen = false;
    public static final Boolean flagFourteen = false;
    public static final Boolean flagFifteen = false;
    public static final Boolean flagSixteen = false;
    public static final Boolean flagSeventeen = false;
    public static final Boolean flagEighteen = false;
    public static final Boolean flagNineteen = false;
    public static final Boolean flagTwentyOne = true;

    public static final Boolean analyticsEnabled = true;
    public static final Boolean passEnabled = true;
    public static final Boolean logOutEnabled = true;
    public static final Boolean zonesEnabled = true;
    public static final Boolean forceZoneDialog = false;
    public static final Boolean imageResizeEnabled = true;
    public static final Boolean forceImageResize = true;
    /**
     * This is false while forceImageResize is true; the live-card binding in MixedContentAdapter
     * tests only forceImageResize, so this value does not affect that path.
     */
    public static final Boolean resizeAllImages = false;
    public static final Boolean showBackgroundImages = true;
    public static final Boolean programDetailsEnabled = true;
    public static final Boolean hideSeasonReplay = false;
    public static final Boolean shortDurationFormat = false;
    public static final Boolean skipLiveTabCheck = false;
    public static final Boolean alternateTvGuideIcon = false;
    public static final Boolean launchExternalAppDirectly = false;
    public static final Boolean portailIdFromConfig = false;
    public static final Boolean castAvailable = false;
    public static final Boolean useXmlStreams = false;
    public static final Boolean pushEnabled = false;
    public static final Boolean noAnimations = false;
}
