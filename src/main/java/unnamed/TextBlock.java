package unnamed;

/**
 * Page made of a title and a body text.
 */
public final class TextBlock extends Page {
    @JsonKey("title") public String title;
    @JsonKey("text") public String text;
}
