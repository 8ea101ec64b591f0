/*
 * Parses schedule XML into a list of ScheduleEvent objects, each opened by an EI element and
 * filled with an EventId, start time, duration, and name and synopsis DataHolders. parse walks the
 * pull-parser events once, tracking the current list index, the enclosing element in rootTag and
 * the leaf element in childTag. Each text node is written into the field that this pair selects.
 * Events sort by startTime through compareTo, while equality and hashing use eventId and name, so
 * both must be non-null.
 */
package unnamed;

import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Comparable is raw, so compareTo accepts any object but throws ClassCastException unless it is a
 * ScheduleEvent.
 */
public class ScheduleEvent implements Comparable {
    public EventId eventId;
    public long startTime;
    public long duration;
    public DataHolder name;
    public DataHolder synopsis;

    @Override
    public int compareTo(Object another) {
        long otherStart = ((ScheduleEvent) another).startTime;
        // Compares explicitly rather than subtracting, so large start times cannot overflow into a
        // wrong sign; the order is ascending.
        return this.startTime < otherStart ? -1 : (this.startTime == otherStart ? 0 : 1);
    }

    ScheduleEvent() {
    }

    // rootTag tracks the enclosing element (EI, eventid, name, synopsis), childTag the leaf whose text is read
    static List<ScheduleEvent> parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser xpp;
        String str = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        xpp = factory.newPullParser();
        List scheduleEventArray = new ArrayList();
        int currentIndex = 0;
        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String rootTag = null;
        String childTag = null;
        // XmlPullParser event codes: 1 is END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT.
        while (eventType != 1) {
            ScheduleEvent scheduleResult;
            DataHolder data;
            switch (eventType) {
                case 2:
                    str = xpp.getName();
                    // Each EI start appends a new event and makes it current; later eventid, name
                    // and synopsis elements attach to this last-added event.
                    if (str.equals("EI")) {
                        scheduleEventArray.add(new ScheduleEvent());
                        currentIndex = scheduleEventArray.size() - 1;
                        Logger.log(1, "CurrentIndex:" + String.valueOf(currentIndex));
                        rootTag = "EI";
                        break;
                    } else if (str.equals("eventid")) {
                        scheduleResult = (ScheduleEvent) scheduleEventArray.get(currentIndex);
                        // The EventId starts with null locator and id, which are filled from the
                        // following locator and id text.
                        EventId eventId = new EventId();
                        scheduleResult.eventId = eventId;
                        rootTag = "eventid";
                        break;
                    } else if (str.equals("locator")) {
                        childTag = "locator";
                        break;
                    } else if (str.equals("id")) {
                        childTag = "id";
                        break;
                    } else if (str.equals("startDate")) {
                        childTag = "startDate";
                        break;
                    } else if (str.equals("duration")) {
                        childTag = "duration";
                        break;
                    } else if (str.equals("name")) {
                        scheduleResult = (ScheduleEvent) scheduleEventArray.get(currentIndex);
                        data = new DataHolder();
                        scheduleResult.name = data;
                        rootTag = "name";
                        break;
                    } else if (str.equals("language")) {
                        childTag = "language";
                        break;
                    } else if (str.equals("text")) {
                        childTag = "text";
                        break;
                    } else if (str.equals("synopsis")) {
                        scheduleResult = (ScheduleEvent) scheduleEventArray.get(currentIndex);
                        data = new DataHolder();
                        scheduleResult.synopsis = data;
                        rootTag = "synopsis";
                        break;
                    }
                    break;
                case 3:
                    // Clearing childTag on every end tag keeps the whitespace between elements
                    // from overwriting a field. rootTag is not reset, so it keeps its value until
                    // another EI, eventid, name or synopsis starts.
                    childTag = null;
                    break;
                case 4:
                    Logger.log(1, "rootTag:" + rootTag + "ChildTag:" + childTag);
                    String value = xpp.getText();
                    // Text before the first EI, eventid, name or synopsis element, or outside a
                    // recognised leaf, is ignored.
                    if (rootTag == null || childTag == null) {
                        break;
                    }
                    if (rootTag.equals("EI")) {
                        break;
                    } else if (rootTag.equals("eventid") && childTag.equals("locator")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).eventId.locator = value;
                        break;
                    } else if (rootTag.equals("eventid") && childTag.equals("id")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).eventId.id = value;
                        break;
                    } else if (childTag.equals("startDate")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).startTime = Long.valueOf(value).longValue();
                        break;
                    } else if (childTag.equals("duration")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).duration = Long.valueOf(value).longValue();
                        break;
                    } else if (rootTag.equals("name") && childTag.equals("language")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).name.label = value;
                        break;
                    } else if (rootTag.equals("name") && childTag.equals("text")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).name.value = value;
                        break;
                    } else if (rootTag.equals("synopsis") && childTag.equals("language")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).synopsis.label = value;
                        break;
                    } else if (rootTag.equals("synopsis") && childTag.equals("text")) {
                        ((ScheduleEvent) scheduleEventArray.get(currentIndex)).synopsis.value = value;
                        break;
                    }
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        return scheduleEventArray;
    }

    @Override
    public int hashCode() {
        // Mask 16776960 (0x00FFFF00) keeps bits 8 to 23 of the eventId hash, and -16776961
        // (0xFF0000FF) keeps the top and bottom bytes of the name hash, so the two parts never
        // overlap.
        return (this.eventId.hashCode() & 16776960) | (this.name.hashCode() & -16776961);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        ScheduleEvent se;
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj.getClass() == ScheduleEvent.class) {
            se = (ScheduleEvent) obj;
            if (!(se.eventId.equals(this.eventId) && se.name.equals(this.name))) {
                equal = false;
            }
            return equal;
        } else {
            // For any other class this is Object.equals, which is false because obj is not this.
            return super.equals(obj);
        }
    }

    @Override
    public String toString() {
        return "Name : " + this.name.value + " Start Time : " + new Date(this.startTime) + " Duration : " + new Date(this.duration);
    }
}
