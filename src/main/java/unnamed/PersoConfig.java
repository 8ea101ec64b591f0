package unnamed;

/**
 * Holds the URL read from the "URLPerso" key.
 */
public final class PersoConfig {
   @JsonKey("URLPerso") public String persoUrl;
}
