package unnamed;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One bound of a recording: its title and the chapters it may start or end at.
 */
public final class RecordTime {
    public String title;
    public final ArrayList<Chapter> items = new ArrayList<>();

    public static void populateFromJson(@NonNull final RecordTime obj, @NonNull final JSONObject json) {
        obj.title = json.optString("title");
        obj.items.clear();
        Chapter.parseList(obj.items, json.optJSONArray("items"));
    }
}
