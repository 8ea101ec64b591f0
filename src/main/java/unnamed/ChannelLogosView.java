/*
 * Inflates a two-row layout and fills its rows with channel logo images loaded by Picasso. Each
 * logo gets a new ImageView sized by the shared itemParams, built once from the channel logo width
 * and height dimensions. setChannels spreads a channel list over both rows, while addChannelLogo
 * places one logo, built from a URL template, into any row the caller passes.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class ChannelLogosView extends FrameLayout {
    public LinearLayout bottomRow;
    public LinearLayout topRow;
    /**
     * One LayoutParams instance is reused for every logo added, so each logo gets the same fixed
     * width and height in pixels.
     */
    private LinearLayout.LayoutParams itemParams;

    public ChannelLogosView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_channel_logos, this);
        topRow = (LinearLayout) findViewById(R.id.channel_logos_top_row);
        bottomRow = (LinearLayout) findViewById(R.id.channel_logos_bottom_row);
        Resources resources = context.getResources();
        int size = resources.getDimensionPixelSize(R.dimen.channel_logo_width);
        int height = resources.getDimensionPixelSize(R.dimen.channel_logo_height);
        itemParams = new LinearLayout.LayoutParams(size, height);
    }

    public final void setChannels(List<Channel4> channel4List) {
        // A null list counts as empty and adds nothing; the rows are not cleared first, so each
        // call appends to the logos already shown.
        int size = channel4List != null ? channel4List.size() : 0;

        // the first four logos go to the top row, the rest to the bottom row
        for (int i = 0; i < size; ++i) {
            if (i < 4) {
                String chLogo = channel4List.get(i).urlImage;
                this.addLogo(chLogo, this.topRow);
            } else {
                String chLogo = channel4List.get(i).urlImage;
                this.addLogo(chLogo, this.bottomRow);
            }
        }

    }

    public final void addChannelLogo(String epgId, String urlTemplate, LinearLayout layout) {
        // Every {epgID} token is replaced, so "logo/{epgID}" with epgId "42" gives "logo/42";
        // urlTemplate must be non-null.
        String url = urlTemplate.replace("{epgID}", epgId);
        this.addLogo(url, layout);
    }

    private void addLogo(String chLogo, LinearLayout topRow) {
        ImageView imageView = new ImageView(this.getContext());
        topRow.addView(imageView, this.itemParams);
        RequestCreator request = Picasso.with(this.getContext()).load(chLogo);
        request.noFade();
        request.fit().into(imageView, null);
    }
}
