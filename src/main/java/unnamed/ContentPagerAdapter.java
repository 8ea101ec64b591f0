/*
 * Turns a list of sections into ViewPager pages, choosing a fragment class for each section from
 * its display template. setItems filters out sections that lack a template or name, stores the
 * section name passed with them and notifies the pager. getItem then wraps each section in a
 * ContentItem whose AppLink carries the name, template and page URL. The messageSender and
 * websocketService fields are passed only to the remote grid fragment, so they need to be set
 * before that page is created.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.pelvenix.android.canal.services.WebsocketIOService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ContentPagerAdapter extends FragmentStatePagerAdapter {

    public MessageSender messageSender;
    public WebsocketIOService websocketService;
    private final ArrayList<Rubrique> items = new ArrayList<>();

    private String sectionName;

    public ContentPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        final Rubrique item = this.items.get(position);

        final ContentItem contentItem = new ContentItem();
        contentItem.onClick = new AppLink();
        contentItem.displayName = item.displayName;
        contentItem.onClick.displayName = item.displayName;
        contentItem.onClick.displayTemplate = item.displayTemplate;
        contentItem.onClick.urlPage = item.urlPage;

        final IndexedFragment f;

        // The template is matched in lowercase with the root locale, so 'ContentGrid' and
        // 'contentgrid' pick the same fragment and language-specific case rules cannot change the
        // match.
        switch (item.displayTemplate.toLowerCase(Locale.ROOT)) {
            case "mosaic":
                f = CmsListFragment.newInstance(contentItem);
                break;
            case "contentgrid":
                f = ContentListFragment.newInstance(contentItem, this.sectionName);
                break;
            case "remotegrid":
                f = MenuRecyclerFragment.newInstance(contentItem, this.messageSender, this.websocketService);
                break;
            case "landing":
                f = CmsItemFragment.newInstance(contentItem);
                break;
            // Any template not listed above falls through, together with 'error', to the detail
            // fragment.
            default:
            case "error":
                f = CmsDetailFragment2.newInstance(contentItem);
                break;
        }

        return f;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so a new
        // list from setItems is shown even at unchanged positions.
        return POSITION_NONE;
    }

    public final void setItems(final List<Rubrique> items, final String sectionName) {
        this.sectionName = sectionName;

        this.items.clear();

        // A null list is treated as empty, which leaves the pager with no pages.
        final int size = items != null ? items.size() : 0;
        for (int i = 0; i < size; i++) {
            // Sections with an empty or null template or name are skipped, which also means
            // getItem never has a null template to lowercase.
            if (TextUtils.isEmpty(items.get(i).displayTemplate) ||
                    TextUtils.isEmpty(items.get(i).displayName)) {
                continue;
            }
            this.items.add(items.get(i));
        }

        this.notifyDataSetChanged();
    }
}
