/*
 * Models a subscription selection as a mode (0 or 1) plus a list of the category codes SPORT,
 * CINE_SERIE and SYSAVEX, and converts it to and from product SKU strings kept in string
 * resources. getLabel picks one of eight SKUs per mode from the number and mix of categories,
 * using the product_ch_ variant when fullLabel is set. The Context constructor does the reverse
 * through applyState. addCategory and removeCategory edit the shared selectedCategories list,
 * which every label, subtitle and has method reads. Mode 0 draws on the internet and sport SKU
 * families, mode 1 on the mseries and cplus ones.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class ChannelFilter {

    /**
     * Keeps category codes in insertion order; addCategory keeps out duplicates, but the list is
     * public and can also be changed directly.
     */
    public ArrayList<String> selectedCategories = new ArrayList<>();

    /**
     * 0 or 1 selects the SKU family; any other value makes getLabel, getTitle and getSubtitle
     * return null.
     */
    public int mode;
    /**
     * When true, getLabel returns the product_ch_ SKU instead of the product_ one.
     */
    public boolean fullLabel;

    public ChannelFilter(int mode, boolean fullLabel) {
        this.mode = mode;
        this.fullLabel = fullLabel;
    }
    /**
     * Inverse of getLabel. For example, product_internet_cplus_2 gives mode 1, SPORT plus the
     * hasSysaVex category, and fullLabel false, and getLabel then returns that same string. The
     * product_ch_ variants set fullLabel to true. An unknown label leaves mode 0, fullLabel false
     * and no categories.
     */
    public ChannelFilter(Context context, String categoryLabel) {

        Resources resources = context.getResources();

        // Labels are compared in a fixed order and the first match wins; categoryLabel may be null
        // because equals is called on the resource string, not on it.
        if (resources.getString(R.string.product_ch_internet_sport_3).equals(categoryLabel))
            applyState(0, true, true, true, true);

        else if (resources.getString(R.string.product_internet_sport_3).equals(categoryLabel))
            applyState(0, true, true, true, false);

        else if (resources.getString(R.string.product_ch_internet_sport_2).equals(categoryLabel))
            applyState(0, true, false, true, true);

        else if (resources.getString(R.string.product_internet_sport_2).equals(categoryLabel))
            applyState(0, true, false, true, false);

        else if (resources.getString(R.string.product_ch_internet_sport_0).equals(categoryLabel))
            applyState(0, true, true, false, true);

        else if (resources.getString(R.string.product_internet_sport_0).equals(categoryLabel))
            applyState(0, true, true, false, false);

        else if (resources.getString(R.string.product_ch_internet_sport_1).equals(categoryLabel))
            applyState(0, false, true, true, true);

        else if (resources.getString(R.string.product_internet_sport_1).equals(categoryLabel))
            applyState(0, false, true, true, false);

        else if (resources.getString(R.string.product_ch_internet_1).equals(categoryLabel))
            applyState(0, true, false, false, true);

        else if (resources.getString(R.string.product_internet_1).equals(categoryLabel))
            applyState(0, true, false, false, false);

        else if (resources.getString(R.string.product_ch_internet_2).equals(categoryLabel))
            applyState(0, false, true, false, true);

        else if (resources.getString(R.string.product_internet_2).equals(categoryLabel))
            applyState(0, false, true, false, false);

        else if (resources.getString(R.string.product_ch_internet_3).equals(categoryLabel))
            applyState(0, false, false, true, true);

        else if (resources.getString(R.string.product_internet_3).equals(categoryLabel))
            applyState(0, false, false, true, false);

        else if (resources.getString(R.string.product_ch_internet_0).equals(categoryLabel))
            applyState(0, false, false, false, true);

        else if (resources.getString(R.string.product_internet_0).equals(categoryLabel))
            applyState(0, false, false, false, false);



        else if (resources.getString(R.string.product_ch_internet_cplus_3).equals(categoryLabel))
            applyState(1, true, true, true, true);

        else if (resources.getString(R.string.product_internet_cplus_3).equals(categoryLabel))
            applyState(1, true, true, true, false);

        else if (resources.getString(R.string.product_ch_internet_cplus_2).equals(categoryLabel))
            applyState(1, true, false, true, true);

        else if (resources.getString(R.string.product_internet_cplus_2).equals(categoryLabel))
            applyState(1, true, false, true, false);

        else if (resources.getString(R.string.product_ch_internet_cplus_0).equals(categoryLabel))
            applyState(1, true, true, false, true);

        else if (resources.getString(R.string.product_internet_cplus_0).equals(categoryLabel))
            applyState(1, true, true, false, false);

        else if (resources.getString(R.string.product_ch_internet_cplus_1).equals(categoryLabel))
            applyState(1, false, true, true, true);

        else if (resources.getString(R.string.product_internet_cplus_1).equals(categoryLabel))
            applyState(1, false, true, true, false);

        else if (resources.getString(R.string.product_ch_internet_mseries_1).equals(categoryLabel))
            applyState(1, true, false, false, true);

        else if (resources.getString(R.string.product_internet_mseries_1).equals(categoryLabel))
            applyState(1, true, false, false, false);

        else if (resources.getString(R.string.product_ch_internet_mseries_2).equals(categoryLabel))
            applyState(1, false, true, false, true);

        else if (resources.getString(R.string.product_internet_mseries_2).equals(categoryLabel))
            applyState(1, false, true, false, false);

        else if (resources.getString(R.string.product_ch_internet_mseries_3).equals(categoryLabel))
            applyState(1, false, false, true, true);

        else if (resources.getString(R.string.product_internet_mseries_3).equals(categoryLabel))
            applyState(1, false, false, true, false);

        else if (resources.getString(R.string.product_ch_internet_mseries_0).equals(categoryLabel))
            applyState(1, false, false, false, true);

        else if (resources.getString(R.string.product_internet_mseries_0).equals(categoryLabel))
            applyState(1, false, false, false, false);
    }

    /**
     * Ignores a category that is already present, so adding SPORT twice leaves one entry; the
     * string is not checked against the three known codes.
     */
    public final void addCategory(String category) {

        if (!selectedCategories.contains(category))
            selectedCategories.add(category);
    }

    /**
     * Removes one occurrence; removing a category that is not there does nothing.
     */
    public final void removeCategory(String category) {

        if (selectedCategories.contains(category))
            selectedCategories.remove(category);
    }

    /**
     * Sets fullLabel to true before reading the label and leaves it true, so later getLabel calls
     * also return product_ch_ SKUs.
     */
    @Nullable
    public final String getFullLabel(Context context) {

        fullLabel = true;
        return getLabel(context);
    }
    /**
     * Tests run from most categories to fewest, and the first match wins. Example: mode 0 with
     * SPORT and CINE_SERIE has size 2, fails the SPORT and SYSAVEX test and passes the next,
     * giving product_internet_sport_0. Returns null when nothing matches, e.g. SPORT plus an
     * unknown code X, or three codes that are not all three known ones.
     */
    @Nullable
    public final String getLabel(Context context) {

        switch (mode) {
            case 0:
                // Using >= 3 instead of == 3 means extra unknown codes still match, as long as all
                // three known codes are present.
                if(selectedCategories.size() >= 3 && hasSport() && hasSysaVex() && hasCineSerie()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_sport_3) : context.getString(R.string.product_internet_sport_3);
                }
                if(selectedCategories.size() == 2 && hasSport() && hasSysaVex()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_sport_2) : context.getString(R.string.product_internet_sport_2);
                }
                if(selectedCategories.size() == 2 && hasSport() && hasCineSerie()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_sport_0) : context.getString(R.string.product_internet_sport_0);
                }
                if(selectedCategories.size() == 2 && hasCineSerie() && hasSysaVex()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_sport_1) : context.getString(R.string.product_internet_sport_1);
                }
                if(selectedCategories.size() == 1 && hasSport()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_1) : context.getString(R.string.product_internet_1);
                }
                if(selectedCategories.size() == 1 && hasCineSerie()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_2) : context.getString(R.string.product_internet_2);
                }
                if(selectedCategories.size() == 1 && hasSysaVex()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_3) : context.getString(R.string.product_internet_3);
                }
                // An empty selection maps to the base SKU of the mode.
                if(selectedCategories.size() == 0) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_0) : context.getString(R.string.product_internet_0);
                }
                // A mode-0 selection that matches no rule falls through to return null.
                break;
            // Mode 1 repeats the same tests, using cplus SKUs for three or two categories and
            // mseries SKUs for one or none.
            case 1:
                if(selectedCategories.size() >= 3 && hasSport() && hasSysaVex() && hasCineSerie()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_cplus_3) : context.getString(R.string.product_internet_cplus_3);
                }
                if(selectedCategories.size() == 2 && hasSport() && hasSysaVex()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_cplus_2) : context.getString(R.string.product_internet_cplus_2);
                }
                if(selectedCategories.size() == 2 && hasSport() && hasCineSerie()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_cplus_0) : context.getString(R.string.product_internet_cplus_0);
                }
                if(selectedCategories.size() == 2 && hasCineSerie() && hasSysaVex()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_cplus_1) : context.getString(R.string.product_internet_cplus_1);
                }
                if(selectedCategories.size() == 1 && hasSport()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_mseries_1) : context.getString(R.string.product_internet_mseries_1);
                }
                if(selectedCategories.size() == 1 && hasCineSerie()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_mseries_2) : context.getString(R.string.product_internet_mseries_2);
                }
                if(selectedCategories.size() == 1 && hasSysaVex()) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_mseries_3) : context.getString(R.string.product_internet_mseries_3);
                }
                if(selectedCategories.size() == 0) {
                    return fullLabel ? context.getString(R.string.product_ch_internet_mseries_0) : context.getString(R.string.product_internet_mseries_0);
                }
                break;
        }
        return null;
    }

    /**
     * Depends only on mode; the categories play no part.
     */
    @Nullable
    public final String getTitle(Context context) {

        switch (mode) {
            case 0:
                return context.getString(R.string.title_subs_internet_canal);
            case 1:
                return context.getString(R.string.title_subs_internet_channel);
        }
        return null;
    }

    /**
     * With no categories, returns the mode's default subtitle; otherwise returns the
     * single-category subtitle, which is null when two or more categories are selected.
     */
    @Nullable
    public final String getSubtitle(Context context) {

        switch (mode) {
            case 0:
                return selectedCategories.size() == 0 ? context.getString(R.string.subtitle_subs_internet_canal) : getSingleCategoryLabel(context);
            case 1:
                return selectedCategories.size() == 0 ? context.getString(R.string.subtitle_subs_internet_channel) : getSingleCategoryLabel(context);
        }
        return null;
    }

    /**
     * Maps a category code to its display name; an unknown code gives null, and a null category
     * throws because a switch on a String calls hashCode on it.
     */
    @Nullable
    public static String getCategoryLabel(String category, Context context) {

        switch (category){
            case "SPORT":
                return context.getString(R.string.category_sport);
            case "CINE_SERIE":
                return context.getString(R.string.category_cine_serie);
            case "SYSAVEX":
                return context.getString(R.string.category_sysavex);
        }
        return null;
    }

    /**
     * An empty or null label1 returns label2 unchanged, e.g. "" and "Sport" give "Sport";
     * otherwise the two are joined with " & ", e.g. "Sport & Cinema".
     */
    public static String joinLabels(String label1, String label2) {

        return TextUtils.isEmpty(label1) ? label2 : label1 + " & " + label2;
    }

    /**
     * Picks the _su string for a lone category, checking SPORT, then CINE_SERIE, then SYSAVEX;
     * returns null for any other list size or for an unknown single code.
     */
    @Nullable
    private String getSingleCategoryLabel(Context context) {

        if(selectedCategories.size() == 1){
            if(hasSport())
                return context.getString(R.string.category_sport_su);
            if(hasCineSerie())
                return context.getString(R.string.category_cine_serie_su);
            if(hasSysaVex())
                return context.getString(R.string.category_sysavex_su);
        }
        return null;
    }

    /**
     * The comparison is exact and case-sensitive, so "sport" does not count.
     */
    public final boolean hasSport() {

        for(int i=0, count=selectedCategories.size(); i<count; i++){
            if(selectedCategories.get(i).equals("SPORT")) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasCineSerie() {

        for(int i=0, count=selectedCategories.size(); i<count; i++){
            if(selectedCategories.get(i).equals("CINE_SERIE"))
                return true;
        }
        return false;
    }

    public final boolean hasSysaVex() {

        for(int i=0, count=selectedCategories.size(); i<count; i++){
            if(selectedCategories.get(i).equals("SYSAVEX"))
                return true;
        }
        return false;
    }

    /**
     * Checks for null because selectedCategories is public and not final.
     */
    public final boolean hasCategories() {

        return selectedCategories != null && selectedCategories.size() > 0;
    }

    /**
     * Adds categories in the fixed order SPORT, CINE_SERIE, SYSAVEX and appends without clearing,
     * which works because the constructor calls it at most once, on the empty list.
     */
    private void applyState(int purchaseMode, boolean sport, boolean cineSerie, boolean sysaVex, boolean fullLabel) {

        mode = purchaseMode;

        if(sport)
            selectedCategories.add("SPORT");
        if(cineSerie)
            selectedCategories.add("CINE_SERIE");
        if(sysaVex)
            selectedCategories.add("SYSAVEX");

        this.fullLabel = fullLabel;
    }
}
