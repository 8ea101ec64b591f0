/*
 * Value type pairing a locator string with an integer date, parsed from a sequence of UI elements.
 * Equality and hashing use both fields, so instances can serve as map keys or set members.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class DateLocator {
    public String locator;
    public int date;

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj != this) {
            if (obj == null) {
                equal = false;
            } else if (obj.getClass() == getClass()) {
                DateLocator dateLocator = (DateLocator) obj;
                // Both objects need a non-null locator; equality requires the same class, equal
                // locator text and equal date.
                if (!(dateLocator.locator.equals(this.locator) && this.date == dateLocator.date)) {
                    equal = false;
                }
            } else {
                equal = false;
            }
        }
        return equal;
    }

    DateLocator() {
    }

    @Override
    public final int hashCode() {
        // The locator hash fills the high 16 bits and the low 16 bits of date fill the low half,
        // so dates 1 and 65537 with the same locator hash alike.
        return (this.locator.hashCode() << 16) | (65535 & this.date);
    }

    /**
     * Produces one entry per UI element in document order. On a parse exception the stack trace is
     * printed and an empty array is returned. Each UI element needs date and locator children, and
     * date must be a decimal integer.
     */
    static DateLocator[] parseDateLocators(String dataToParse) {
        List res = new ArrayList();
        List keys = new ArrayList();
        keys.add("date");
        keys.add("locator");
        try {
            res = XmlUtils.parseElements(XmlUtils.wrapXml(dataToParse), "UI", keys);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        DateLocator[] result = new DateLocator[res.size()];
        for (int i = 0; i < res.size(); i++) {
            Map item = (Map) res.get(i);
            result[i] = new DateLocator();
            result[i].date = Integer.valueOf(item.get("date").toString()).intValue();
            result[i].locator = item.get("locator").toString();
            Logger.log(1, "getLocater", result[i].locator);
            Logger.log(1, "MAp", new StringBuilder(String.valueOf(result[i].date)).append(" ").toString());
        }
        return result;
    }
}
