/*
 * Plain mutable holder for a program, episode section, schedule, index and flag.
 */
package unnamed;

public final class ContentHolder {

    public boolean enabled;

    public MixedContentAdapter program;

    public ContentSection episode;

    public Pagination schedule;

    public int index;

}
