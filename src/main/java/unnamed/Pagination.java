/*
 * Describes one page of a paged list and derives the next request from it. A server object fills
 * the fields, either through Gson or through populate. buildPageUrl builds the next page URL and
 * isLastPage tells whether to stop, and both follow iterationType. With "id", URLPage is used as
 * given and hasNextPage is trusted. With "index", a range after indexEnd is appended and compared
 * with the total count.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.text.TextUtils;

import org.json.JSONObject;

public final class Pagination {
    @SerializedName("indexStart") public int indexStart;
    @SerializedName("indexEnd") public int indexEnd;
    /**
     * Both spellings of the count key are kept. The page-size logic reads nbContents first and
     * falls back to nbContent.
     */
    @SerializedName("nbContents") public int nbContents = 0;
    @SerializedName("nbContent") public int nbContent = 0;
    @SerializedName("URLPage") public String pageUrl;
    // Iteration type : "id" or "index"
    @SerializedName("iterationType") public String iterationType;
    @SerializedName("totalAvailableContents") public int totalAvailableContents;
    @SerializedName("hasNextPage") public boolean hasNextPage;

    public static void populate(Pagination pagination, JSONObject jsonObject) {
        try {
            pagination.nbContents = jsonObject.optInt("nbContents");
            // Falls back to the singular key when the plural one is absent or not positive.
            // nbContent itself is never assigned here.
            if (pagination.nbContents <= 0) {
                pagination.nbContents = jsonObject.optInt("nbContent");
            }

            pagination.indexStart = jsonObject.optInt("indexStart");
            pagination.indexEnd = jsonObject.optInt("indexEnd");
            pagination.pageUrl = jsonObject.optString("URLPage");
            pagination.iterationType = jsonObject.optString("iterationType");
            pagination.totalAvailableContents = jsonObject.optInt("totalAvailableContents");

            pagination.hasNextPage = jsonObject.optBoolean("hasNextPage");
        } catch (Exception ignored) {
        }
    }

    /**
     * Build url of the next page using "URLPage" and other info if necessary
     */
    public final String buildPageUrl() {
        // An empty URL or any iteration type other than "id" or "index" yields an empty string.
        String newUrl = "";
        if (!TextUtils.isEmpty(pageUrl)) {
            if ("id".equals(iterationType)) {
                newUrl = pageUrl;
            } else if ("index".equals(iterationType)) {
                int c = 0;
                if (nbContents > 0) c = nbContents;
                else c = nbContent;

                // Example: URLPage "x?a=1", indexEnd 19 and nbContents 20 give
                // "x?a=1&from=20&get=20". Because the text added starts with "&", URLPage must
                // already contain a query string.
                newUrl = pageUrl + "&from="+(indexEnd+1)+"&get="+c;
            }
        }

        return newUrl;
    }

    /**
     * Has reached last page or page is not defined
     */
    public final boolean isLastPage() {
        // Defaults to true, so an empty URL or an unknown iteration type ends paging.
        boolean toReturn = true;
        if (!TextUtils.isEmpty(pageUrl)) {
            if ("id".equals(iterationType)) {
                toReturn = !hasNextPage;
            } else if ("index".equals(iterationType)) {
                // Example: indexEnd 49 with 50 available contents means the last index has been
                // reached.
                toReturn = indexEnd >= totalAvailableContents-1;
                // With no page size the next request would ask for zero items, so that case also
                // counts as the end.
                if (!toReturn && (nbContents == 0 && nbContent == 0)) {
                    toReturn = true;
                }
            }
        }

        return toReturn;
    }
}
