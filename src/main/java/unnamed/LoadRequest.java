/*
 * Mutable holder pairing a CarouselPagerAdapter target with an attempt count and a cancelled flag.
 */
package unnamed;

public final class LoadRequest {

    public CarouselPagerAdapter  target;
    public int     attempts;
    public boolean cancelled;

}
