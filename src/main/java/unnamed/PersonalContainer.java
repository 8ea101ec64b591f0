package unnamed;

public final class PersonalContainer {

    @cpz(a = "perso")
    public ContentItem3 personalData;
}
