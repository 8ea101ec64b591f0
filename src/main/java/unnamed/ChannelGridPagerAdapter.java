/*
 * Pages channel logos eight at a time in a ViewPager, building a fresh ChannelLogosView for each
 * page. It takes either a list of channel objects or an array of channel ids with a shared source.
 * Whichever constructor ran fixes the mode, and the other fields stay null. getCount divides the
 * item count by eight, rounding up, and instantiateItem slices the matching range; 19 items give 3
 * pages holding 8, 8 and 3 logos.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

public final class ChannelGridPagerAdapter extends PagerAdapter {
    private final List<Channel4> channels;
    private final String[] channelIds;
    private final String source;

    public ChannelGridPagerAdapter(final String[] channels, final String source) {
        this.channelIds = channels;
        this.source = source;
        this.channels = null;
    }

    public ChannelGridPagerAdapter(final List<Channel4> channels) {
        this.channels = channels;
        this.channelIds = null;
        this.source = null;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        final ChannelLogosView view = new ChannelLogosView(container.getContext());

        // Page p starts at index 8p. The end is clamped to the size so the last page can be short,
        // e.g. page 2 of 19 items covers indices 16 to 18.
        final int start = position * 8;

        if (this.channels != null) {
            final int end = Math.min(start + 8, this.channels.size());
            view.setChannels(this.channels.subList(start, end));
        } else if (this.channelIds != null) {
            final int end = Math.min(start + 8, this.channelIds.length);
            final String[] values = Arrays.copyOfRange(this.channelIds, start, end);

            final String source = this.source;

            // The first four ids of a page go to the top row and the rest, at most four, go to the
            // bottom row.
            for (int j = 0; j < values.length; j++) {
                String id = values[j];
                if (j < 4) {
                    view.addChannelLogo(id, source, view.topRow);
                } else {
                    view.addChannelLogo(id, source, view.bottomRow);
                }
            }
        }

        container.addView(view);

        return view;
    }

    @Override
    public final int getCount() {
        return this.channels != null ? (int) Math.ceil(this.channels.size() / 8f) :
                this.channelIds != null ? (int) Math.ceil(this.channelIds.length / 8f) :
        0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, so identity comparison matches the two.
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
