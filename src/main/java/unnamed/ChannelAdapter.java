/*
 * Shows cached channels as selectable logo chips in a RecyclerView. The constructor copies the
 * channel list from CacheManager's cache into items. onBindViewHolder loads each logo with Picasso
 * and shows or hides the selection overlay and highlight from the item's selected flag. One shared
 * click listener, attached in onCreateViewHolder, finds the holder through the view tag, flips a
 * selected flag and reports the state to the OnSelectionListener.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class ChannelAdapter extends RecyclerView.Adapter
{
	public final ArrayList<ChannelInfo2> items = new ArrayList<>();
	private final OnSelectionListener selectionListener;
	private final Context context;

	public ChannelAdapter(Context context, OnSelectionListener selectionListener)
	{
		this.selectionListener = selectionListener;
		this.context = context;
		// At construction the field initializer has just created an empty list, so prevSize is 0
		// and the removal notice covers no rows.
		final int prevSize = this.getItemCount();
		this.items.clear();
		this.notifyItemRangeRemoved(0, prevSize);
		if (CacheManager.getInstance(this.context).cache.channels.size() > 0)
		{
			this.items.addAll(CacheManager.getInstance(this.context).cache.channels);
			this.notifyItemRangeInserted(0, this.getItemCount());
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		FadeImageViewHolder h = (FadeImageViewHolder)holder;
		try
		{
			final ChannelInfo2 item = this.items.get(position);
			// Null items and items with an id of 0 or below are not bound, so the recycled holder
			// keeps whatever it last showed.
			if ((item != null)&&(item.id > 0))
			{
				// Get image url from cache
				String url = CacheManager.getInstance(h.context).cache.getLogoById(item.id);
				// The URL is resized to 160x121. The loader target is divided by App.scaleFactor,
				// so a scale of 2 gives 80x60, because 121 / 2 = 60.5 is truncated.
				if (ImageUrlResizer.isResizable(url))
					url = ImageUrlResizer.resizeImageUrl(url, h.context, "160x121", true);
				// Load channel logo
				Picasso.with(h.context).load(url)
						.resize((int)(160.0F / App.scaleFactor), (int)(121.0F / App.scaleFactor))
						.centerCrop()
						.into(h.image, null);
				// Animate selection overlay
				ViewCompat.animate(h.overlay).cancel();
				// The running overlay animation was cancelled just before this, so it cannot
				// overwrite the alpha and scale set here.
				if (item.selected)
				{
					if (h.highlight != null)
						h.highlight.setAlpha(1f);
					if (h.overlay != null)
					{
						h.overlay.setAlpha(1f);
						h.overlay.setScaleX(1f);
						h.overlay.setScaleY(1f);
					}
				}
				// Not selected
				else
				{
					if (h.overlay != null)
						h.overlay.setAlpha(0f);
					if (h.highlight != null)
						h.highlight.setAlpha(0f);
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View v = inflater.inflate(R.layout.search_list_chip, parent, false);
		final FadeImageViewHolder holder = new FadeImageViewHolder(v);
		// Tagging the view with its holder lets the one shared click listener find the position of
		// whichever chip was clicked.
		holder.itemView.setTag(holder);
		holder.itemView.setOnClickListener(this.itemClickListener);
		return holder;
	}

	@Override
	public final int getItemCount()
	{
		return this.items.size();
	}

	private final View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View view)
		{
			try
			{
				final FadeImageViewHolder h = (FadeImageViewHolder)view.getTag();
				// A holder no longer in the adapter returns -1 here; items.get then throws and the
				// catch drops the click.
				final int position = h.getAdapterPosition();
				final ChannelInfo2 item = ChannelAdapter.this.items.get(position);
				// Toggle selection state of the first channel with this id
				final int len = ChannelAdapter.this.items.size();
				for (int i = 0; i < len; i++)
				{
					final ChannelInfo2 child = ChannelAdapter.this.items.get(i);
					// Matching is by id, so if two entries share an id only the first one flips.
					// The callback reports the clicked item's flag, which is the new state only
					// when the clicked item is that first match.
					if (child.id == item.id)
					{
						child.selected = !child.selected;
						break;
					}
				}
				// Callback selection listener
				if (ChannelAdapter.this.selectionListener != null)
					ChannelAdapter.this.selectionListener.onSelectionChanged(item.selected, view);
			}
			catch (Exception e) { e.printStackTrace(); }
		}
	};

	public interface OnSelectionListener
	{
		void onSelectionChanged(boolean selected, View altView);
	}
}
