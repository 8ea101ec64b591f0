/*
 * Forwards clicks from a row's MixedContentAdapter to the ContentRowHolder's listener, read at
 * each call. Short clicks go to onItemClick and long clicks to onItemChanged, and nothing happens
 * while the listener is null.
 */
package unnamed;

public final class MixedRowListener implements MixedContentAdapter.MixedListener
{
  final ContentRowHolder rowHolder;

  public MixedRowListener(ContentRowHolder rowHolder)
  {
    this.rowHolder = rowHolder;
  }

  public final void onItemClick(ContentItem item)
  {
    if (this.rowHolder.listener != null)
      this.rowHolder.listener.onItemClick(item);
  }

  public final void onItemLongClick(ContentItem item)
  {
    if (this.rowHolder.listener != null)
      this.rowHolder.listener.onItemChanged(item);
  }
}
