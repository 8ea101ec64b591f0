package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Type;

public final class FilterStateDeserializer implements cpl {
    private cph gson = new cph();

    @Override
    public final Object a(cpm json, Type typeOfT) throws cpq

    {
        FilterLabels deserialized = this.gson.a(json, FilterLabels.class);

        if (TextUtils.isEmpty(deserialized.openedName)) {
            deserialized.openedName = GsonHolder.getStringProperty(json, "filterState");
        }

        if (TextUtils.isEmpty(deserialized.closedName)) {
            deserialized.closedName = GsonHolder.getStringProperty(json, "filterState");
        }

        return deserialized;
    }
}
