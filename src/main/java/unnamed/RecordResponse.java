/*
 * Reply to a recording request: the record URL, record and programme information, record settings,
 * an error and a list of suppressions, filled by Gson or by populateFromJson. populateFromJson
 * works one section at a time. Each nested JSON object that is present creates the matching field
 * if it is null and then overwrites its values, while a missing section leaves the previous object
 * untouched. The first four nested sections each have their own try, so a failure there skips only
 * the rest of that section. The suppressions section and anything else rely on the outer try.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecordResponse {

    @SerializedName("recordUrl")
    public String recordUrl;

    @SerializedName("recordInformation")
    public RecordInformation recordInformation;

    @SerializedName("programInformation")
    public ProgramInformation programInformation;

    @SerializedName("recordSettings")
    public RecordSettings recordSettings;

    @SerializedName("error")
    public RecordError error;

    @SerializedName("suppressions")
    public ContentsResponse suppressions;

    public static void populateFromJson(@NonNull final RecordResponse obj, @NonNull final JSONObject json) {

        try {
            // recordUrl is overwritten on each call, and a missing key gives an empty string.
            obj.recordUrl = json.optString("recordUrl");

            final JSONObject recordInformation = json.optJSONObject("recordInformation");
            if (recordInformation != null) {
                if (obj.recordInformation == null) {
                    obj.recordInformation = new RecordInformation();
                }
                final RecordInformation information = obj.recordInformation;
                try {
                    // JSON keys map to differently named fields: isScheduled to scheduled,
                    // canBeModify to modifiable, idDiffusion to diffusionId and EpgId to epgId.
                    // Missing numeric keys give 0, and missing booleans give false.
                    information.scheduled = recordInformation.optBoolean("isScheduled");
                    information.modifiable = recordInformation.optBoolean("canBeModify");
                    information.date = recordInformation.optString("date");
                    information.logoUrl = recordInformation.optString("URLLogo");
                    information.diffusionId = recordInformation.optInt("idDiffusion");
                    information.epgId = recordInformation.optInt("EpgId");
                    information.channelName = recordInformation.optString("channelName");
                    information.startTime = recordInformation.optInt("startTime");
                    information.endTime = recordInformation.optInt("endTime");
                    information.duration = recordInformation.optInt("duration");
                } catch (final Exception e) {
                }
            }

            final JSONObject programInformation = json.optJSONObject("programInformation");
            if (programInformation != null) {
                if (obj.programInformation == null) {
                    obj.programInformation = new ProgramInformation();
                }
                final ProgramInformation program = obj.programInformation;
                try {
                    program.title = programInformation.optString("title");
                    program.subtitle = programInformation.optString("subtitle");
                } catch (final Exception e) {
                }
            }

            final JSONObject recordSettings = json.optJSONObject("recordSettings");
            if (recordSettings != null) {
                if (obj.recordSettings == null) {
                    obj.recordSettings = new RecordSettings();
                }
                final RecordSettings settings = obj.recordSettings;
                try {
                    final JSONObject startTime = recordSettings.optJSONObject("startTime");
                    if (startTime != null) {
                        // A start or end time that is present always gets a new RecordTime, while
                        // the enclosing settings object is reused. An absent time keeps the old
                        // one.
                        settings.startTime = new RecordTime();
                        RecordTime.populateFromJson(settings.startTime, startTime);
                    }
                    final JSONObject endTime = recordSettings.optJSONObject("endTime");
                    if (endTime != null) {
                        settings.endTime = new RecordTime();
                        RecordTime.populateFromJson(settings.endTime, endTime);
                    }
                } catch (final Exception e) {
                }
            }

            final JSONObject error = json.optJSONObject("error");
            if (error != null) {
                if (obj.error == null) {
                    obj.error = new RecordError();
                }
                final RecordError recordError = obj.error;
                try {
                    recordError.code = error.optInt("code");
                    recordError.errorText = error.optString("errorText");
                    recordError.explicationText = error.optString("explicationText");
                    final JSONObject button = error.optJSONObject("button");
                    if (button != null) {
                        if (recordError.button == null) {
                            // An existing button is reused and refilled by
                            // ButtonModel.parseButton.
                            recordError.button = new ButtonModel();
                        }
                        ButtonModel.parseButton(recordError.button, button);
                    }
                } catch (final Exception e) {
                }
            }

            JSONObject contents = json.optJSONObject("suppressions");
            if (contents != null) {
                if (obj.suppressions == null) {
                    obj.suppressions = new ContentsResponse();
                }
                final ContentsResponse suppressions = obj.suppressions;
                if (suppressions != null && contents != null) {
                    final JSONArray array = contents.optJSONArray("contents");
                    if (array != null) {
                        final int length = array.length();
                        // For a non-empty array the list is created or cleared before the loop, so
                        // suppressions.contents is non-null whenever an item is added.
                        if (length > 0) {
                            if (suppressions.contents == null) {
                                suppressions.contents = new ArrayList<>();
                            } else {
                                suppressions.contents.clear();
                            }
                        }
                        for (int i = 0; i < length; i++) {
                            final JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                // Each item is read field by field here. idDiffusion and EpgId are
                                // kept as strings, unlike the int fields in RecordInformation, and
                                // startTime and endTime default to 0.
                                final ContentItem content = new ContentItem();
                                content.title = item.optString("title");
                                content.subtitle = item.optString("subtitle");
                                content.logoUrl = item.optString("URLLogo");
                                content.imageUrl = item.optString("URLImage");
                                content.startTime = item.optInt("startTime");
                                content.endTime = item.optInt("endTime");
                                content.idDiffusion = item.optString("idDiffusion");
                                content.epgId = item.optString("EpgId");
                                content.day = item.optString("day");
                                content.channelName = item.optString("channelName");
                                suppressions.contents.add(content);
                            }
                        }
                    } else if (suppressions.contents != null) {
                        // A missing contents array empties the existing list but keeps the
                        // ContentsResponse.
                        suppressions.contents.clear();
                    }
                }
            }

        } catch (final Exception e) {
        }

    }

}
