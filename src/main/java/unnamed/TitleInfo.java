package unnamed;

/**
 * Title description.
 */
public final class TitleInfo {
    /**
     * Maps the JSON key "title"; this is null until something sets it.
     */
    @JsonKey("title")
    public String title;
}
