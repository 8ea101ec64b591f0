/*
 * Lists FAQ questions under plain-text headers. items mixes String headers, FaqEntry questions and
 * null placeholders. getItemViewType maps Strings to one view type and everything else to the
 * other; onCreateViewHolder inflates a matching holder and onBindViewHolder fills it. Clicking a
 * question turns it into a ContentItem link that carries the answer URL and hands it to the
 * OnLinkClickListener.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class FaqAdapter extends RecyclerView.Adapter
{
	public final ArrayList<Object> items = new ArrayList<>();
	private final OnLinkClickListener linkListener;
	private final int typeText;
	private final int typeItem;

	public FaqAdapter(OnLinkClickListener linkListener)
	{
		// These values must match the literal case labels 0 and 1 in onCreateViewHolder.
		this.typeText = 0;
		this.typeItem = 1;
		this.linkListener = linkListener;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Anything that is not a String, including null, gets typeItem. An object that is neither
		// String nor FaqEntry then reaches the throw at the end of onBindViewHolder, which sits
		// outside its try blocks.
		return this.items.get(position) instanceof String ? this.typeText : this.typeItem;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final Context context = parent.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		switch (viewType)
		{
			case 0: // typeText
			{
				View view = inflater.inflate(R.layout.coachmarks_list_header, parent, false);
				return new TitleOnlyHolder(view);
			}
			case 1: // typeItem
			{
				View view = inflater.inflate(R.layout.faq_list_item, parent, false);
				final ViewTitleHolder holder = new ViewTitleHolder(view);
				// The holder is stored as the tag so the shared click listener can recover its
				// adapter position.
				holder.itemView.setTag(holder);
				holder.itemView.setOnClickListener(itemClickListener);
				return holder;
			}
		}
		throw new IllegalArgumentException("No delegate found viewType: " + viewType);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		final Object item = this.items.get(position);
		if (item instanceof String)
		{
			try
			{
				String title = (String)this.items.get(position);
				final TitleOnlyHolder h = (TitleOnlyHolder)holder;
				if (!TextUtils.isEmpty(title)) h.title.setText(title);
				else h.title.setText("");
			}
			catch (Exception ignore) { }
		}
		else if (item == null || item instanceof FaqEntry)
		{
			try
			{
				final FaqEntry question = (FaqEntry)this.items.get(position);
				final ViewTitleHolder h = (ViewTitleHolder)holder;
				// A null entry is bound as a blank, disabled row with its state list animator
				// removed.
				if (question != null)
				{
					h.itemView.setEnabled(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						// From API 21, where setStateListAnimator exists, the animator is loaded
						// anew on each bind.
						final StateListAnimator selector = AnimatorInflater.loadStateListAnimator(h.context, R.animator.raise);
						h.itemView.setStateListAnimator(selector);
					}
					h.title.setText(question.questionTitle);
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						h.itemView.setStateListAnimator(null);
					h.itemView.setEnabled(false);
					h.title.setText("");
				}
			}
			catch (Exception ignore) { }
		}
		else throw new IllegalArgumentException("No delegate found");
	}

	@Override
	public final int getItemCount()
	{
		return this.items.size();
	}

	private final View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				final ViewTitleHolder holder = (ViewTitleHolder)view.getTag();
				final int position = holder.getAdapterPosition();
				// A null entry makes resp.questionTitle throw below when a listener is set. The
				// catch swallows that, and also the failure from a -1 position of a holder no
				// longer in the adapter.
				final FaqEntry resp = (FaqEntry)FaqAdapter.this.items.get(position);
				if (FaqAdapter.this.linkListener != null)
				{
					// Build a link that opens the answer in a web view
					final ContentItem item = new ContentItem();
					item.onClick = new AppLink();
					item.displayName = resp.questionTitle;
					item.onClick.displayName = resp.questionTitle;
					item.onClick.displayTemplate = "webViewReponseFaq";
					item.onClick.urlWebsite = resp.answerUrl;
					FaqAdapter.this.linkListener.onLinkClick(item, resp.questionTitle);
				}
			}
			catch (Exception ignore) { }
		}
	};

	public interface OnLinkClickListener
	{
		void onLinkClick(ContentItem link, String title);
	}
}
