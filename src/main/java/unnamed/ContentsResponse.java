package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Pojo représentant une réponse contenant une liste de contenus
 */

public final class ContentsResponse {

    /**
     * La liste des médias
     */
    @SerializedName("contents")
    public List<ContentItem> contents;

}
