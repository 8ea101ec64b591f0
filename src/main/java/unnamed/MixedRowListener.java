package unnamed;

/**
 * Forwards adapter clicks to the row's listener, which is read at each event. A long click is
 * reported as onItemChanged.
 */
public final class MixedRowListener implements MixedContentAdapter.MixedListener
{
  final ContentRowHolder rowHolder;

  public MixedRowListener(ContentRowHolder paramViewHolder)
  {
    this.rowHolder = paramViewHolder;
  }

  public final void onItemClick(ContentItem paramContentItem)
  {
    if (this.rowHolder.listener != null)
      this.rowHolder.listener.onItemClick(paramContentItem);
  }

  public final void onItemLongClick(ContentItem paramContentItem)
  {
    if (this.rowHolder.listener != null)
      this.rowHolder.listener.onItemChanged(paramContentItem);
  }
}
