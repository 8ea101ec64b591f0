package unnamed;

import java.lang.reflect.Type;

public final class PlaybackItemDeserializer implements cpl {
    private cph gson = new cph();

    @Override
    public final Object a(cpm json, Type typeOfT) throws cpq

    {
        ContentItem deserialized = this.gson.a(json, ContentItem.class);

        boolean hasSeasonNumber = false;
        if (json != null && json instanceof cpp) {
            cpp obj = json.g();
            if (obj.a("seasonNumber")) {
                hasSeasonNumber = true;
            }
        }

        if (!hasSeasonNumber) {
            deserialized.seasonNumber = -1;
        }

        return deserialized;
    }
}
