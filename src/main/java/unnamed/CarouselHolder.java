/*
 * Holds a paging carousel inside a list and advances it on its own. The autoScroll runnable moves
 * the pager one page forward every five seconds and returns to the first page from the last. It
 * then reposts itself on handler, so it runs only after it has been posted once. The page change
 * listener stores the shown page in the LoadRequest that slides maps to this holder's adapter
 * position, so autoScroll continues from a page the user swiped to. Below Lollipop it also marks
 * dots in a LinearLayout; from Lollipop on, the ink indicator is looked up instead.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvenix.android.canal.views.custom.ViewPagerCarrousel;
import com.pelvenix.android.canal.views.plaid.widget.InkPageIndicator;

public final class CarouselHolder extends RecyclerView.ViewHolder
{
  /**
   * Keyed by adapter position; on each page change the listener takes this holder's entry as
   * currentSlide.
   */
  public final ArrayMap<Integer, LoadRequest> slides;
  public final Context context;
  public final FragmentManager fragmentManager;
  public final ViewPagerCarrousel pager;
  public LinearLayout dotsContainer;
  public InkPageIndicator inkIndicator;
  public PageIndicator dots;
  public SlideSelectListener pageListener;
  /**
   * Created on the constructing thread, so the postDelayed calls of autoScroll run on that
   * thread's looper.
   */
  public final Handler handler = new Handler();
  public final Runnable autoScroll = new Runnable()
  {
    public final void run()
    {
      try
      {
        if (CarouselHolder.this.currentSlide != null)
        {
          // From the last page it returns to 0: with 3 pages, attempts 2 wraps. Otherwise it moves
          // to the next page, the one onPageSelected then records in attempts.
          if (CarouselHolder.this.currentSlide.attempts >= CarouselHolder.this.currentSlide.target.getCount() - 1)
          {
            CarouselHolder.this.pager.setCurrentItem(0, true);
          }
          else
          {
            CarouselHolder.this.pager.setCurrentItem(++CarouselHolder.this.currentSlide.attempts, true);
          }
        }
      }
      catch (Exception ignored)
      {

      }

      // Reposted after every run, even when no slide is set or the page change throws, so the
      // five-second loop does not stop on its own.
      CarouselHolder.this.handler.postDelayed(this, 5000L);
    }
  };
  /**
   * Null until the first page selection, and autoScroll does nothing while it is null. Its
   * attempts field holds the index of the shown page.
   */
  public LoadRequest currentSlide;
  public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
  {
    public final void onPageScrolled(int pos, float offset, int pixels) {}

    public final void onPageSelected(int i)
    {
      // Dots are handled only below Lollipop, the only case in which the constructor looks up
      // dotsContainer.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      {
        try
        {
          // Clears every dot before the new page's dot is selected.
          for (int j = 0; j < CarouselHolder.this.dotsContainer.getChildCount(); j++)
          {
            CarouselHolder.this.dots.deselectPage(j);
          }

          CarouselHolder.this.dots.selectPage(i);
          if (CarouselHolder.this.dotsContainer.getChildCount() > i)
          {
            CarouselHolder.this.dots.selectPage(i);
          }
        }
        catch (Exception ignored)
        {

        }
      }

      try
      {
        // A missing entry sets currentSlide to null, which pauses autoScroll; the write on the
        // next line then throws, and the exception is swallowed.
        CarouselHolder.this.currentSlide = CarouselHolder.this.slides.get(CarouselHolder.this.getAdapterPosition());
        CarouselHolder.this.currentSlide.attempts = i;
      }
      catch (Exception ignored)
      {

      }
    }

    public final void onPageScrollStateChanged(int i) {}
  };

  /**
   * activity is stored as fragmentManager. Only one of inkIndicator and dotsContainer is looked
   * up, depending on the platform version, and the other stays null. dots and pageListener are not
   * set here.
   */
  public CarouselHolder(FragmentManager activity, View view, ArrayMap<Integer, LoadRequest> map)
  {
    super(view);

    this.context = view.getContext();
    this.fragmentManager = activity;
    this.slides = map;
    this.pager = ((ViewPagerCarrousel)view.findViewById(R.id.view_pages));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      this.inkIndicator = ((InkPageIndicator)view.findViewById(R.id.view_indicator));
    } else {
      this.dotsContainer = ((LinearLayout)view.findViewById(R.id.slide_dots_container));
    }
  }

  /**
   * Callback that receives the item of a selected slide; this class only keeps a reference to it
   * in pageListener.
   */
  public static abstract interface SlideSelectListener
  {
    public abstract void onSlideSelected(ContentItem item);
  }
}
