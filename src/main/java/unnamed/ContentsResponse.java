package unnamed;

import java.util.List;

/**
 * Pojo représentant une réponse contenant une liste de contenus
 */

public final class ContentsResponse {

    /**
     * La liste des médias
     */
    @ApiField(value = "contents")
    public List<ContentItem> contents;

}
