/*
 * Gson model for a titled group of FAQ entries, plus a manual org.json parser that builds groups
 * from a JSON array. The parser creates each group's FaqEntry questions and appends the groups to
 * a list the caller owns.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description for a group of questions.
 */
public final class QuestionGroup {
    /**
     * Group title.
     */
    @SerializedName("groupTitle")
    public String groupTitle;

    /**
     * An array of contained child questions.
     */
    @SerializedName("questions")
    public List<FaqEntry> questions;

    /**
     * Loads groups from list of JSON objects.
     *
     * @param out a list to collect new models in.
     * @param jArray JSON array with models.
     */
    public final static void parseGroups(ArrayList<QuestionGroup> out, JSONArray jArray) {
        // A null output list makes the call a no-op, and a null array counts as empty.
        if (out != null) {
            try {
                int count = jArray == null ? 0 : jArray.length();
                for (int i = 0; i < count; ++i) {
                    // Elements are not null-checked. For a non-object element the optString call
                    // throws, the inner catch absorbs it, and a group with null fields is still
                    // added.
                    JSONObject jGroup = jArray.optJSONObject(i);
                    QuestionGroup group = new QuestionGroup();
                    try {
                        group.groupTitle = jGroup.optString("groupTitle");
                        JSONArray jQuestions = jGroup.optJSONArray("questions");
                        // A missing or empty questions array leaves questions null.
                        int questCount = jQuestions == null ? 0 : jQuestions.length();
                        if (questCount > 0) {
                            if (group.questions == null) {
                                group.questions = new ArrayList<>();
                            } else {
                                group.questions.clear();
                            }
                            for (int j = 0; j < questCount; ++j) {
                                JSONObject jQuest = jQuestions.optJSONObject(j);
                                // Question entries that are not JSON objects are skipped.
                                if (jQuest == null) continue;
                                FaqEntry question = new FaqEntry();
                                // Each question repeats its group's title; optString yields an
                                // empty string for a missing key.
                                question.groupTitle = jGroup.optString("groupTitle");
                                question.questionTitle = jQuest.optString("questionTitle");
                                question.answerUrl = jQuest.optString("URLAnswer");
                                group.questions.add(question);
                            }
                        } else if (group.questions != null) {
                            group.questions.clear();
                        }
                    } catch (Exception ignore) { }
                    // The group is added even after a parsing failure, with the fields set before
                    // it. An exception outside the inner try ends the loop but keeps the groups
                    // already added.
                    out.add(group);
                }
            } catch (Exception ignore) { }
        }
    }
}
