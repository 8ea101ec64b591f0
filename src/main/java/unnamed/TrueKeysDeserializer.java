package unnamed;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public final class TrueKeysDeserializer implements cpl {
    @Override
    public final Object a(cpm json, Type type)
            throws cpq

    {
        StringList result = new StringList();
        result.items = new ArrayList<String>();

        if (json != null && json instanceof cpp) {
            cpp jsonObject = json.g();
            for (Map.Entry<String, cpm> entry : jsonObject.a.entrySet()) {
                cpm jsonElement = entry.getValue();
                if (jsonElement != null
                        && jsonElement instanceof cpr
                        && jsonElement.i().a instanceof Boolean
                        && jsonElement.i().f()) {
                    String key = entry.getKey();
                    result.items.add(key);
                }
            }
        }

        return result;
    }
}
