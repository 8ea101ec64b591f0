/*
 * Holds only flags, each false until a caller sets it; the URL builders decide how they are read.
 */
package unnamed;

/**
 * Which parameters the authenticate URL carries (PassUrlBuilder, MenuTreeManager).
 */
public class Features {
    public boolean geoZone;
    public boolean extraInfo;
    public boolean hardware;
    public boolean activated;
    public boolean authenticated;
    public boolean macros;
    public boolean micros;
    public boolean pdsNormal;
    public boolean pdsHybrids;
    public boolean notificationSms;
    public boolean paired;
    public boolean abTesting;
}
