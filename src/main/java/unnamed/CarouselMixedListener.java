/*
 * Forwards item clicks from a mixed content adapter to the carousel holder's selection listener,
 * when one is set; long clicks do nothing.
 */
package unnamed;

public final class CarouselMixedListener implements MixedContentAdapter.MixedListener {
  final CarouselViewHolder carousel;

  public CarouselMixedListener(CarouselViewHolder carousel) {
    this.carousel = carousel;
  }

  @Override
  public final void onItemClick(ContentItem item) {
    if (carousel.listener != null) carousel.listener.onItemSelected(item);
  }

  @Override
  public final void onItemLongClick(ContentItem item) {

  }
}
