/*
 * Full-size view inflated from a layout with an image and a TvButtonView. Callers attach the
 * button's click listener and toggle the image's visibility.
 */
package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.pelvenix.android.canal.R;

public class TvNoFavChannelView extends FrameLayout {
  private TvButtonView button;
  private ImageView imageView;

  public TvNoFavChannelView(Context context) {
    super(context);
    this.init(context);
  }

  public TvNoFavChannelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context);
  }

  public TvNoFavChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.init(context);
  }

  public void setClickListenerButton(View.OnClickListener listener) {
    // If the layout has no button with that id, the field is null and the listener is dropped
    // silently.
    if(this.button != null) {
      this.button.setOnClickListener(listener);
    }

  }

  public void setVisibilityImage(boolean visibility) {
    // Passing false removes the image from layout entirely with GONE, rather than hiding it and
    // keeping its space.
    if(!visibility) {
      this.imageView.setVisibility(GONE);
    } else {
      this.imageView.setVisibility(VISIBLE);
    }

  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.tv_view_no_fav_channel, this);
    this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    this.imageView = (ImageView)this.findViewById(R.id.no_fav_image);
    // The cast requires the layout's no_fav_button to be a TvButtonView.
    this.button = (TvButtonView)this.findViewById(R.id.no_fav_button);
  }
}
