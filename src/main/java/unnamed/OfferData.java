package unnamed;

public final class OfferData {
    @JsonName(value = "channel")
    public String channel;
    @JsonName(value = "prop4")
    public String prop4;
    @JsonName(value = "prop5")
    public String prop5;
    @JsonName(value = "prop6")
    public String prop6;
    @JsonName(value = "prop10")
    public String prop10;
    @JsonName(value = "prop11")
    public String prop11;
    @JsonName(value = "prop12")
    public String prop12;
    @Exported
    @JsonName(value = "eVar14")
    public String eVar14;
    @Exported
    @JsonName(value = "eVar16")
    public String eVar16;
    @Exported
    @JsonName(value = "eVar17")
    public String eVar17;
    @Exported
    @JsonName(value = "eVar18")
    public String eVar18;
    @Exported
    @JsonName(value = "eVar19")
    public String eVar19;
    @Exported
    @JsonName(value = "eVar30")
    public String eVar30;
    @Exported
    @JsonName(value = "eVar31")
    public String eVar31;
    @Exported
    @JsonName(value = "eVar35")
    public String eVar35;
    @Exported
    @JsonName(value = "eVar37")
    public String eVar37;
    @Exported
    @JsonName(value = "eVar38")
    public String eVar38;
    @Exported
    @JsonName(value = "eVar39")
    public String eVar39;
    @JsonName(value = "pageName")
    public String pageName;
    @Exported
    @JsonName(value = "pageType")
    public String pageType;
    @Exported
    @JsonName(value = "events")
    public String events;
}
