package unnamed;

/**
 * External product reference read from the "externalId" key.
 */
public final class ExternalProduct {
    @JsonKey("externalId") public String externalId;
}
