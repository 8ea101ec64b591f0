package unnamed;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for a list of mixed content sections, content items and pagination entries.
 */
public final class HomeAdapter extends RecyclerView.Adapter
{
	public final ArrayList<Object> items = new ArrayList<>();
	private final HomeAdapter.OnHomeItemListener listener;
	public final Context context;
	public final PagerPool pagerPool;
	private final PromoFactory promoFactory;
	private final CarouselPool carouselPool;
	private final SectionFactory2 sectionFactory;
	private final CardFactory2 cardFactory;
	private final HeaderFactory tileFactory;
	private final ChannelFactory channelFactory;
	public int spanCount;

	public HomeAdapter(Context context, FragmentManager manager, int spanCount, OnHomeItemListener listener)
	{
		this.spanCount = spanCount;
		this.listener = listener;
		this.context = context;
		this.pagerPool = new PagerPool(manager, new ArrayMap<Integer, LoadRequest>());
		this.promoFactory = new PromoFactory();
		this.carouselPool = new CarouselPool(new ArrayMap<Integer, ContentHolder>());
		this.sectionFactory = new SectionFactory2();
		this.cardFactory = new CardFactory2();
		this.tileFactory = new HeaderFactory();
		this.channelFactory = new ChannelFactory();
	}

	public final boolean hasSpecialItem()
	{
		final int len = this.items.size();
		for (int i = 0; i < len; i++)
		{
			if (this.items.get(i) instanceof ContentItem)
			{
				if (((ContentItem)this.items.get(i)).position == 4)
					return true;
			}
		}
		return false;
	}

	public final Object getItemAt(int num)
	{
		Object data = null;
		try { data = this.items.get(num); }
		catch (Exception ignore) { }
		return data;
	}

	@Override
	public final int getItemViewType(int position)
	{
		final Object o = this.items.get(position);
		int position0 = 0;
		if (o instanceof ContentSection)
			return ((ContentSection)o).displayType;
		if (o instanceof ContentItem)
		{
			final ContentItem item = (ContentItem)o;
			if ((!TextUtils.isEmpty(item.imageUrl))&&(item.imageUrl.equals("loading")))
			{
				position0 = 8; // This is an empty card...
			}
			else
			{
				int col = item.position;
				if (item.position == '\u0005')
				{
					if ((ScreenUtils.isLandscape(this.context))&&(ScreenUtils.screenSizeClass == 1))
					{
						if (this.spanCount == 1)
							col = 200;
						else col = 100;
					}
					else if (this.spanCount == 1)
						col = 200;
					else col = 100;
				}
				position0 = col;
			}
		}
		else if (o instanceof Pagination)
		{
			position0 = 7;
		}
		else throw new IllegalArgumentException("No delegate found --> instance of " + o.getClass().getName());
		return position0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			case 1:
			{
				final PagerPool pool = this.pagerPool;
				final View view = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_carousel_row, null);
				final CarouselHolder holder = new CarouselHolder(pool.fragmentManager, view, pool.slides);
				holder.pageListener = this.pagerListener;
				return holder;
			}
			case 2:
			{
				final View view = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_text_item, null);
				final TextItemHolder holder = new TextItemHolder(view);
				holder.itemView.setTag(holder);
				holder.itemView.setOnClickListener(this.headerClickListener);
				return holder;
			}
			case 3:
			case 9:
			{
				final CarouselPool pool = this.carouselPool;
				final View view = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_content_row, null);
				final ContentRowHolder holder = new ContentRowHolder(view, pool.rows);
				holder.listener = this.carouselListener;
				return holder;
			}
			case 4:
			{
				final View view = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_promo_item, null);
				final CarouselViewHolder2 holder = new CarouselViewHolder2(view);
				holder.itemView.setTag(holder);
				holder.itemView.setOnClickListener(this.promoClickListener);
				return holder;
			}
			case 6:
			{
				final TitleButtonViewHolder holder = (TitleButtonViewHolder)HeaderFactory.createTitleButton(parent);
				holder.actionButton.setTag(holder);
				holder.actionButton.setOnClickListener(this.tileClickListener);
				return holder;
			}
			case 7:
			{
				final View view = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_button_row, null);
				final ButtonHolder holder = new ButtonHolder(view);
				holder.button.setTag(holder);
				holder.button.setOnClickListener(this.sectionClickListener);
				return holder;
			}
			case 8: // This is just an empty card. Use this to create space
			{
				final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				final View v = inflater.inflate(R.layout.custom_view_default, parent, false);
				return new EmptyViewHolder(v);
			}
			case 100:
			{
				final ProgramViewHolder2 holder = (ProgramViewHolder2)CardFactory2.create(parent, 100);
				holder.itemView.setTag(holder);
				holder.itemView.setOnClickListener(this.cardClickListener);
				holder.quicktimeView.setTag(holder);
				holder.quicktimeView.setOnClickListener(this.cardActionListener);
				return holder;
			}
			case 200:
			{
				final ProgramViewHolder2 holder = (ProgramViewHolder2)CardFactory2.create(parent, 200);
				holder.itemView.setTag(holder);
				holder.itemView.setOnClickListener(this.cardClickListener);
				holder.quicktimeView.setTag(holder);
				holder.quicktimeView.setOnClickListener(this.cardActionListener);
				return holder;
			}
			default:
			{
				throw new IllegalArgumentException("No delegate found viewType: " + viewType);
			}
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		try
		{
			final Object item = this.items.get(position);
			if (item instanceof ContentSection)
			{
				ContentSection section = (ContentSection)item;
				switch (section.displayType)
				{
					case 1:
					{
						final CarouselHolder h = (CarouselHolder)holder;
						final int page = h.getAdapterPosition();
						// Reuse the cached slide state if there is one
						final LoadRequest slide;
						if ((h.slides.size() > 0)&&(h.slides.get(page) != null))
							slide = h.slides.get(page);
						else
						{
							// Create new instance of slide and cache it
							slide = new LoadRequest();
							slide.target = new CarouselPagerAdapter(h.fragmentManager, section.contents, h.pager, h.pageListener);
							h.slides.put(page, slide);
						}
						final int count = (slide.target == null)? 0: slide.target.getCount();
						// Hide indicators for a single slide
						if (count == 1)
							slide.cancelled = true;
						h.pager.clearOnPageChangeListeners();
						// Set auto sliding listener
						h.pager.addOnPageChangeListener(h.pageChangeListener);
						// Set new adapter
						h.pager.setAdapter(slide.target);
						h.pager.setCurrentItem(0, false);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
						{
							// Older versions use the custom dots indicator
							h.dots = new PageIndicator(h.context, h.dotsContainer);
							if (count > 0)
								h.dots.setPageCount(count);
							if (!slide.cancelled)
								h.dots.setVisible(true);
							else h.dots.setVisible(false);
						}
						else
						{
							// Set view pager for indicators
							h.inkIndicator.setViewPager(h.pager);
							if (!slide.cancelled)
								h.inkIndicator.setVisibility(View.VISIBLE);
							else h.inkIndicator.setVisibility(View.GONE);
						}
						h.currentSlide = slide;
						// Start automatic sliding
						if (h.currentSlide.target.getCount() > 1)
						{
							h.handler.removeCallbacksAndMessages(null);
							h.pager.setCurrentItem(h.currentSlide.attempts, false);
							h.handler.postDelayed(h.autoScroll, 5000L);
						}
						return;
					}
					case 3:
					case 9:
					{
						final ContentRowHolder h = (ContentRowHolder)holder;
						if (section.button == null)
						{
							h.button.setVisibility(View.GONE);
							h.selectedItem = null;
						}
						else
						{
							h.selectedItem = new ContentItem();
							h.selectedItem.title = section.title;
							if (section.nbResults > 0) // Tests if a search contains results
								h.selectedItem.displayName = section.button.title + " (" + section.nbResults + ')';
							else if ((section.paging != null)&&(section.paging.totalAvailableContents > 0))
								h.selectedItem.displayName = section.button.title + " (" + section.paging.totalAvailableContents + ')';
							else h.selectedItem.displayName = section.button.title;
							h.selectedItem.position = '\u0006';
							h.selectedItem.onClick = section.button.onClick;
							h.button.setText(h.selectedItem.displayName);
							h.button.setVisibility(View.VISIBLE);
							h.button.setOnClickListener(h.clickListener);
						}
						final int adapterPosition = h.getAdapterPosition();
						// Request contents from cache
						final ContentHolder cachedItems;
						if ((h.items != null)&&(h.items.size() > 0)&&(h.items.get(adapterPosition) != null))
							cachedItems = h.items.get(adapterPosition);
						else
						{
							cachedItems = new ContentHolder();
							if (section.contents == null)
								section.contents = new ArrayList<>();
							cachedItems.episode = section;
							cachedItems.schedule = section.paging;
							cachedItems.program = new MixedContentAdapter(new MixedRowListener(h));
							// As we already have contents, add them now to the new adapter directly.
							if (section.contents.size() > 0)
								cachedItems.program.addPage(0, section);
							// Cache new adapter
							if (h.items != null)
								h.items.put(adapterPosition, cachedItems);
						}
						// Make sure to remove listener before adding another one.
						h.recycler.removeOnScrollListener(h.scrollListener);
						h.recycler.addOnScrollListener(h.scrollListener);
						// Set adapter for recycler view
						h.recycler.setAdapter(cachedItems.program);
						if (h.section == null)
							h.section = new EdgeSpacingDecoration(h.resources.getDimensionPixelSize(R.dimen.card_margin));
						// Remove the decoration so it is not added twice
						h.recycler.removeItemDecoration(h.section);
						// Now add it again.
						h.recycler.addItemDecoration(h.section);
						if ((!TextUtils.isEmpty(cachedItems.episode.title))&&(h.title != null))
							h.title.setText(cachedItems.episode.title);
						// Fill an empty adapter with the available contents, or load them
						if (cachedItems.program.getItemCount() <= 0)
						{
							if (cachedItems.episode.contents.size() > 0)
							{
								cachedItems.program.addPage(0, cachedItems.episode);
								ScrollHelper.fadeIn(h.title, 150, 0);
								ScrollHelper.fadeIn(h.recycler, 150, 0);
							}
							else h.hideContent();
							h.loadMore();
						}
						else
						{
							if (h.title != null)
								h.title.setVisibility(View.VISIBLE);
							h.recycler.setVisibility(View.VISIBLE);
						}
						// Show loading state unless the last page was reached
						h.setLoading((cachedItems.schedule != null)&&!(cachedItems.schedule.isLastPage()), cachedItems);
						// Restore scrolling state
						h.layoutManager.scrollToPositionWithOffset(cachedItems.index, 0);
						return;
					}
					default: return;
				}
			}
			else if (item instanceof ContentItem)
			{
				final ContentItem content = (ContentItem)item;
				switch (content.position)
				{
					case 2:
					{
						final TextItemHolder h = (TextItemHolder)holder;
						h.bindItem(content);
						return;
					}
					case 4:
					{
						final CarouselViewHolder2 h = (CarouselViewHolder2)holder;
						if ((content != null)&&(h.imageView != null))
						{
							h.itemView.setEnabled(true);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							{
								final StateListAnimator selector = AnimatorInflater.loadStateListAnimator(h.context, R.animator.raise);
								h.itemView.setStateListAnimator(selector);
							}
							final Configuration config = h.resources.getConfiguration();
							String logoUrl;
							// Prefer the compact image on narrow screens
							if ((config.screenWidthDp >= 0)&&(config.screenWidthDp <= 635))
							{
								if (!TextUtils.isEmpty(content.compactImageUrl))
								{
									logoUrl = content.compactImageUrl;
									h.imageView.setCompactMode();
								}
								else
								{
									logoUrl = content.imageUrl;
									h.imageView.setRegularMode();
								}
							}
							else
							{
								h.imageView.setRegularMode();
								if (!TextUtils.isEmpty(content.regularImageUrl))
									logoUrl = content.regularImageUrl;
								else logoUrl = content.imageUrl;
							}
							try
							{
								// Resize resolution variable
								logoUrl = logoUrl.replace("{resolutionXY}", h.resources.getDimensionPixelSize(R.dimen.promo_image_width) + "x" + h.getImageSize());
								// Reset previous image
								h.imageView.setImageBitmap(null);
								h.imageView.setBackgroundColor(ResourcesCompat.getColor(h.resources, R.color.color_shimmer, h.theme));
								if (!TextUtils.isEmpty(logoUrl))
								{
									Picasso.with(h.context).load(logoUrl)
											.resize((int)(h.resources.getDimensionPixelSize(R.dimen.promo_image_width) / App.scaleFactor), (int)(h.getImageSize() / App.scaleFactor))
											.centerCrop()
											.into(h.imageView, new CarouselViewHolder2.ImageCallback(h, content));
								}
							}
							catch (OutOfMemoryError f) { }
						}
						else
						{
							h.itemView.setEnabled(false);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
								h.itemView.setStateListAnimator(null);
							if (h.imageView != null)
								h.imageView.setVisibility(View.GONE);
							h.titleView.setVisibility(View.GONE);
						}
						return;
					}
					case 5:
					{
						final ProgramViewHolder2 h = (ProgramViewHolder2)holder;
						h.bind(content);
						return;
					}
					case 6:
					{
						final TitleButtonViewHolder h = (TitleButtonViewHolder)holder;
						h.bind(content);
						return;
					}
					default: return;
				}
			}
			else if (!(item instanceof Pagination))
				throw new IllegalArgumentException("No delegate found");
		}
		catch (Exception ignore) { }
	}

	@Override
	public final int getItemCount()
	{
		return this.items.size();
	}

	private final View.OnClickListener promoClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				final CarouselViewHolder2 holder = (CarouselViewHolder2)view.getTag();
				final int position = holder.getAdapterPosition();
				if (HomeAdapter.this.listener != null)
					HomeAdapter.this.listener.onItemClick((ContentItem)HomeAdapter.this.items.get(position));
			}
			catch (Exception ignore) { }
		}
	};

	private final View.OnClickListener sectionClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				final ButtonHolder holder = (ButtonHolder)view.getTag();
				final int position = holder.getAdapterPosition();
				if (HomeAdapter.this.listener != null)
					HomeAdapter.this.listener.onTileClick((Pagination)HomeAdapter.this.items.get(position), position);
			}
			catch (Exception ignore) { }
		}
	};

	private final View.OnClickListener tileClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				final TitleButtonViewHolder holder = (TitleButtonViewHolder)view.getTag();
				final int position = holder.getAdapterPosition();
				if (HomeAdapter.this.listener != null)
					HomeAdapter.this.listener.onItemClick((ContentItem)HomeAdapter.this.items.get(position));
			}
			catch (Exception ignore) { }
		}
	};

	private final View.OnClickListener cardClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				final ProgramViewHolder2 holder = (ProgramViewHolder2)view.getTag();
				final int position = holder.getAdapterPosition();
				if (HomeAdapter.this.listener != null)
					HomeAdapter.this.listener.onItemClick((ContentItem)HomeAdapter.this.items.get(position));
			}
			catch (Exception ignore) { }
		}
	};

	private final View.OnClickListener cardActionListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				final ProgramViewHolder2 holder = (ProgramViewHolder2)view.getTag();
				final int position = holder.getAdapterPosition();
				if (HomeAdapter.this.listener != null)
					HomeAdapter.this.listener.onItemAction((ContentItem)HomeAdapter.this.items.get(position));
			}
			catch (Exception ignore) { }
		}
	};

	private final View.OnClickListener headerClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				final TextItemHolder holder = (TextItemHolder)view.getTag();
				final int position = holder.getAdapterPosition();
				if (HomeAdapter.this.listener != null)
					HomeAdapter.this.listener.onItemClick((ContentItem)HomeAdapter.this.items.get(position));
			}
			catch (Exception ignore) { }
		}
	};

	private final CarouselHolder.SlideSelectListener pagerListener = new CarouselHolder.SlideSelectListener()
	{
		@Override
		public final void onSlideSelected(ContentItem item)
		{
			if (HomeAdapter.this.listener != null)
				HomeAdapter.this.listener.onItemClick(item);
		}
	};

	private final ContentRowHolder.RowListener carouselListener = new ContentRowHolder.RowListener()
	{
		@Override
		public final void onItemClick(ContentItem item)
		{
			if (HomeAdapter.this.listener != null)
				HomeAdapter.this.listener.onItemClick(item);
		}

		@Override
		public final void onItemChanged(ContentItem item)
		{
			if (HomeAdapter.this.listener != null)
				HomeAdapter.this.listener.onItemAction(item);
		}
	};

	public interface OnHomeItemListener
	{
		void onItemClick(ContentItem item);

		void onTileClick(Pagination onClick, int num);

		void onItemAction(ContentItem item);
	}
}
