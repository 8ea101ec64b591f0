package unnamed;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.ImageViewRatio;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * TV card of the content rows and grids: an image in the ratio of its variant ("166" or "169")
 * above a title and a subtitle. Focus, click and long click of the card go to its RowListener.
 * Subclasses give another layout (getLayoutId) holding the same ids, and bind other items.
 */
public class BaseCardView extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * The one listener of the cards: focus (the card's view, item and position), click, and the
     * long click or check of the card (with its state).
     */
    public interface RowListener {
        void onItemClick(View view, Object item, int position);

        void onItemSelected(Object item, int position);

        void onItemChecked(Object item, int position, boolean isChecked);
    }

    protected Object item;
    protected int position;
    protected ImageViewRatio imageView;
    protected ImageView secondaryImage;
    protected TextView titleText;
    protected TextView subtitleText;
    protected TextView detailText;
    protected View infoContainer;
    protected int infoHeight;
    protected RowListener cardListener;

    public BaseCardView(Context context) {
        this(context, "169");
    }

    public BaseCardView(Context context, String variant) {
        super(context);
        initViews(context, variant);
    }

    /**
     * Inflates getLayoutId into this card; the image keeps the ratio of the variant.
     */
    protected void initViews(Context context, String variant) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        imageView = (ImageViewRatio) findViewById(R.id.tile_image);
        secondaryImage = (ImageView) findViewById(R.id.tile_secondary_image);
        titleText = (TextView) findViewById(R.id.tile_title);
        subtitleText = (TextView) findViewById(R.id.tile_subtitle);
        detailText = (TextView) findViewById(R.id.tile_detail);
        infoContainer = findViewById(R.id.tile_info);
        infoHeight = getResources().getDimensionPixelSize(R.dimen.tile_info_height);
        imageView.setHeightRatio(1f / AspectRatio.getAspectRatio(new AspectRatio(variant)));

        setFocusable(true);
        setClickable(true);
        setOnFocusChangeListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.view_base_card;
    }

    public void setListener(RowListener listener) {
        this.cardListener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && cardListener != null) {
            cardListener.onItemClick(this, item, position);
        }
    }

    @Override
    public void onClick(View view) {
        if (cardListener != null) {
            cardListener.onItemSelected(item, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * Binds a ContentItem. With hideInfo the title block is collapsed to 0, else it takes
     * infoHeight.
     */
    public void bind(Object item, int position, boolean hideInfo) {
        this.item = item;
        this.position = position;
        ContentItem content = (ContentItem) item;
        titleText.setText(content.title);
        subtitleText.setText(content.subtitle);
        subtitleText.setVisibility(TextUtils.isEmpty(content.subtitle) ? View.GONE : View.VISIBLE);

        String imageUrl = content.getImageUrl(getContext(), true);
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator request = Picasso.with(getContext()).load(imageUrl);
            request.noFade();
            request.fit().into(imageView, null);
        }

        if (infoContainer != null) {
            ViewGroup.LayoutParams layoutParams = infoContainer.getLayoutParams();
            layoutParams.height = hideInfo ? 0 : infoHeight;
            infoContainer.setLayoutParams(layoutParams);
        }
    }
}
