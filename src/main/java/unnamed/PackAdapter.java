/*
 * Shows subscription offers in a RecyclerView, binding each one into an IabPackView together with
 * the BillingManager. The adapter acts as that view's listener and forwards a chosen offer to its
 * own OnPackSelectListener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.views.custom.IabPackView;

import java.util.List;

public final class PackAdapter extends RecyclerView.Adapter implements IabPackView.Listener
{
    /**
     * The caller's list is kept by reference, so getItemCount follows later changes to it; the
     * caller must notify the adapter of those changes.
     */
    private final List<SubscriptionOffer> packs;
	private final BillingManager dataSource;
	private final OnPackSelectListener packListener;

	public PackAdapter(List<SubscriptionOffer> packs, BillingManager dataSource, OnPackSelectListener listener)
	{
		this.packs = packs;
		this.packListener = listener;
		this.dataSource = dataSource;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View view = inflater.inflate(R.layout.abo_item, parent, false);
		return new PackViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		try
		{
			final SubscriptionOffer pack = this.packs.get(position);
			final PackViewHolder h = (PackViewHolder)holder;
			final BillingManager dataSource = this.dataSource;
			// A row with no pack view or a null offer is hidden rather than left showing a
			// recycled offer.
			if ((h.packView == null)|(pack == null))
			{
				h.itemView.setVisibility(View.GONE);
				return;
			}
			h.itemView.setVisibility(View.VISIBLE);
  			// Passing this adapter as the listener routes pack picks through onOfferSelected.
  			h.packView.bind(pack, dataSource, this);
		}
		catch (Exception ignore) { }
	}

	@Override
	public final int getItemCount()
	{
		return this.packs.size();
	}

	@Override
	public final void onPackSelected(ChannelFilter channelFilter)
	{
	}

	@Override
	public final void onOfferSelected(SubscriptionOffer pack)
	{
		// With no listener set, a picked offer is dropped.
		if (this.packListener != null)
			this.packListener.onItemPicked(pack);
	}

	public interface OnPackSelectListener
	{
		void onItemPicked(SubscriptionOffer pack);
	}
}
