package unnamed;

/**
 * Promotional block with title, text, image URL and a button.
 */
public final class PromoBlock extends Page {
    @JsonKey("title") public String title;
    @JsonKey("button") public ButtonModel button;
    @JsonKey("text") public String text;
    @JsonKey("URLImage") public String urlImage;
}
