/*
 * Builds the JSON text of the messages a cast session receives: load requests for three kinds of
 * source, bare commands, commands with a parameter, and channel changes. Each builder picks a
 * fixed template string whose values are written as {name} placeholders, then swaps each
 * placeholder for its value with String.replace. The text is never parsed, so the template decides
 * the quoting. A placeholder inside quotes becomes a JSON string, and one outside becomes a bare
 * literal such as a number, true or false. All methods are static and keep no state.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Has no fields; each call builds a new string from its arguments alone.
 */
public final class JsonTemplates {

    /**
     * Builds a load message for the live platform. hasStartTime decides whether a timeFragment
     * block is present, and a subTitles value equal to the text "null" turns preferredSubtitle
     * into a JSON null, which gives four templates in all. Credentials are filled in next, then
     * content, start, language and the flags. Example: language "fra", subTitles "fra", content 42
     * and hasStartTime false give "language": "fre", a preferredSubtitle object with "language":
     * "fra", "content": "42" and no timeFragment.
     */
    public static String buildLoadJson(String passToken, String passId, String microEligibility, int content, long start, String language, boolean audioDescription, String subTitles, boolean closedCaption, boolean hasStartTime) {
        String json;
        // The template from this first choice is kept only when subtitles are wanted; otherwise
        // the block below overwrites json.
        if (hasStartTime) {
            json = "{\n" +
                    "    \"type\": \"load\",\n" +
                    "    \"param\": {\n" +
                    "        \"credentials\": {\n" +
                    "            \"microEligibility\": \"{microEligibility}\",\n" +
                    "            \"passToken\": \"{passToken}\",\n" +
                    "            \"passId\": \"{passId}\"\n" +
                    "        },\n" +
                    "        \"config\": {\n" +
                    "            \"content\": \"{content}\",\n" +
                    "            \"env\": \"prod\",\n" +
                    "            \"platform\": \"live\",\n" +
                    "            \"context\": \"mycanal\",\n" +
                    "            \"params\": {\n" +
                    "                \"autoplay\": true,\n" +
                    "                \"preferredLanguage\": {\n" +
                    "                    \"language\": \"{language}\",\n" +
                    "                    \"audioDescription\": {audioDescription}\n" +
                    "                },\n" +
                    "                \"preferredSubtitle\": {\n" +
                    "                    \"language\": \"{subTitles}\",\n" +
                    "                    \"closedCaption\": {closedCaption}\n" +
                    "                },\n" +
                    "                \"timeFragment\": {\n" +
                    "                    \"start\": {start}\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "}";
        } else {
            json = "{\n" +
                    "    \"type\": \"load\",\n" +
                    "    \"param\": {\n" +
                    "        \"credentials\": {\n" +
                    "            \"microEligibility\": \"{microEligibility}\",\n" +
                    "            \"passToken\": \"{passToken}\",\n" +
                    "            \"passId\": \"{passId}\"\n" +
                    "        },\n" +
                    "        \"config\": {\n" +
                    "            \"content\": \"{content}\",\n" +
                    "            \"env\": \"prod\",\n" +
                    "            \"platform\": \"live\",\n" +
                    "            \"context\": \"mycanal\",\n" +
                    "            \"params\": {\n" +
                    "                \"autoplay\": true,\n" +
                    "                \"preferredLanguage\": {\n" +
                    "                    \"language\": \"{language}\",\n" +
                    "                    \"audioDescription\": {audioDescription}\n" +
                    "                },\n" +
                    "                \"preferredSubtitle\": {\n" +
                    "                    \"language\": \"{subTitles}\",\n" +
                    "                    \"closedCaption\": {closedCaption}\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "}";
        }
        //Aucuns soustitres a afficher
        if (subTitles.equals("null")) {
            // This compares against the four-letter text null sent by the caller, not a null
            // reference. subTitles must itself be non-null, or equals throws.
            if (hasStartTime) {
                json = "{\n" +
                        "    \"type\": \"load\",\n" +
                        "    \"param\": {\n" +
                        "        \"credentials\": {\n" +
                        "            \"microEligibility\": \"{microEligibility}\",\n" +
                        "            \"passToken\": \"{passToken}\",\n" +
                        "            \"passId\": \"{passId}\"\n" +
                        "        },\n" +
                        "        \"config\": {\n" +
                        "            \"content\": \"{content}\",\n" +
                        "            \"env\": \"prod\",\n" +
                        "            \"platform\": \"live\",\n" +
                        "            \"context\": \"mycanal\",\n" +
                        "            \"params\": {\n" +
                        "                \"autoplay\": true,\n" +
                        "                \"preferredLanguage\": {\n" +
                        "                    \"language\": \"{language}\",\n" +
                        "                    \"audioDescription\": {audioDescription}\n" +
                        "                },\n" +
                        "                \"preferredSubtitle\": null,\n" +
                        "                \"timeFragment\": {\n" +
                        "                    \"start\": {start}\n" +
                        "                }\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";
            } else {
                json = "{\n" +
                        "    \"type\": \"load\",\n" +
                        "    \"param\": {\n" +
                        "        \"credentials\": {\n" +
                        "            \"microEligibility\": \"{microEligibility}\",\n" +
                        "            \"passToken\": \"{passToken}\",\n" +
                        "            \"passId\": \"{passId}\"\n" +
                        "        },\n" +
                        "        \"config\": {\n" +
                        "            \"content\": \"{content}\",\n" +
                        "            \"env\": \"prod\",\n" +
                        "            \"platform\": \"live\",\n" +
                        "            \"context\": \"mycanal\",\n" +
                        "            \"params\": {\n" +
                        "                \"autoplay\": true,\n" +
                        "                \"preferredLanguage\": {\n" +
                        "                    \"language\": \"{language}\",\n" +
                        "                    \"audioDescription\": {audioDescription}\n" +
                        "                },\n" +
                        "                \"preferredSubtitle\": null\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";
            }
        }

        // TextUtils.isEmpty covers both null and "", and String.replace throws on a null
        // replacement. An absent credential is therefore written as "" instead of failing.
        if (!TextUtils.isEmpty(passId)) {
            json = json.replace("{passId}", passId);
        } else {
            json = json.replace("{passId}", "");
        }

        // Each replacement runs on the text left by the ones before it. A value that itself
        // contains a later placeholder, such as {content}, would be rewritten too.
        if (!TextUtils.isEmpty(passToken)) {
            json = json.replace("{passToken}", passToken);
        } else {
            json = json.replace("{passToken}", "");
        }

        if (!TextUtils.isEmpty(microEligibility)) {
            json = json.replace("{microEligibility}", microEligibility);
        } else {
            json = json.replace("{microEligibility}", "");
        }

        // content is an int but sits inside quotes in the template, so it reaches the receiver as
        // a JSON string: 42 becomes "42".
        json = json.replace("{content}", String.valueOf(content));

        // A start of zero or below is replaced by the current time in epoch milliseconds. In the
        // templates without timeFragment, the {start} replacement below finds nothing and has no
        // effect.
        if (start <= 0) {
            start = System.currentTimeMillis();
        }

        json = json.replace("{start}", String.valueOf(start));

        // The match is on the substring anywhere in the code, not only on whole values. It is
        // applied only to the audio language; subTitles passes through unchanged.
        language = language.replace("fra", "fre"); // use "fre" instead of "fra" for French
        json = json.replace("{language}", language);
        // Booleans sit outside quotes, so they become the JSON literals true or false.
        json = json.replace("{audioDescription}", String.valueOf(audioDescription));
        // The "null" templates contain neither {subTitles} nor {closedCaption}, so in that case
        // this line and the next change nothing.
        json = json.replace("{subTitles}", subTitles);
        json = json.replace("{closedCaption}", String.valueOf(closedCaption));

        // Returns indented, multi-line JSON text exactly as laid out in the chosen template.
        return json;
    }

    /**
     * Builds a load message whose platform comes from type. "hapi" in any letter case selects the
     * hapi templates, and any other value selects atg. Unlike buildLoadJson, content is a string,
     * every template carries timeFragment, and start is written as given, with no substitution for
     * zero or below. Example: type "HAPI", subTitles "null" and start 0 give platform hapi,
     * "preferredSubtitle": null and "start": 0.
     */
    public static String buildHapiLoadJson(String passToken, String passId, String microEligibility, String content, long start, String language, boolean audioDescription, String subTitles, boolean closedCaption, String type) {
        String json;
        // type must be non-null, because toLowerCase is called on it directly.
        if (type.toLowerCase().equalsIgnoreCase("hapi")) {
            json = "{\n" +
                    "    \"type\": \"load\",\n" +
                    "    \"param\": {\n" +
                    "        \"credentials\": {\n" +
                    "            \"microEligibility\": \"{microEligibility}\",\n" +
                    "            \"passToken\": \"{passToken}\",\n" +
                    "            \"passId\": \"{passId}\"\n" +
                    "        },\n" +
                    "        \"config\": {\n" +
                    "            \"content\": \"{content}\",\n" +
                    "            \"env\": \"prod\",\n" +
                    "            \"platform\": \"hapi\",\n" +
                    "            \"context\": \"mycanal\",\n" +
                    "            \"params\": {\n" +
                    "                \"autoplay\": true,\n" +
                    "                \"preferredLanguage\": {\n" +
                    "                    \"language\": \"{language}\",\n" +
                    "                    \"audioDescription\": {audioDescription}\n" +
                    "                },\n" +
                    "                \"preferredSubtitle\": {\n" +
                    "                    \"language\": \"{subTitles}\",\n" +
                    "                    \"closedCaption\": {closedCaption}\n" +
                    "                },\n" +
                    "                \"timeFragment\": {\n" +
                    "                    \"start\": {start}\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "}";
            // Overwrites the subtitle-bearing template just built, in the same way the atg branch
            // does below.
            if (subTitles.equals("null")) {
                json = "{\n" +
                        "    \"type\": \"load\",\n" +
                        "    \"param\": {\n" +
                        "        \"credentials\": {\n" +
                        "            \"microEligibility\": \"{microEligibility}\",\n" +
                        "            \"passToken\": \"{passToken}\",\n" +
                        "            \"passId\": \"{passId}\"\n" +
                        "        },\n" +
                        "        \"config\": {\n" +
                        "            \"content\": \"{content}\",\n" +
                        "            \"env\": \"prod\",\n" +
                        "            \"platform\": \"hapi\",\n" +
                        "            \"context\": \"mycanal\",\n" +
                        "            \"params\": {\n" +
                        "                \"autoplay\": true,\n" +
                        "                \"preferredLanguage\": {\n" +
                        "                    \"language\": \"{language}\",\n" +
                        "                    \"audioDescription\": {audioDescription}\n" +
                        "                },\n" +
                        "                \"preferredSubtitle\": null,\n" +
                        "                \"timeFragment\": {\n" +
                        "                    \"start\": {start}\n" +
                        "                }\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";
            }
        } else {
            // Any type other than hapi lands here, including an empty string.
            json = "{\n" +
                    "    \"type\": \"load\",\n" +
                    "    \"param\": {\n" +
                    "        \"credentials\": {\n" +
                    "            \"microEligibility\": \"{microEligibility}\",\n" +
                    "            \"passToken\": \"{passToken}\",\n" +
                    "            \"passId\": \"{passId}\"\n" +
                    "        },\n" +
                    "        \"config\": {\n" +
                    "            \"content\": \"{content}\",\n" +
                    "            \"env\": \"prod\",\n" +
                    "            \"platform\": \"atg\",\n" +
                    "            \"context\": \"mycanal\",\n" +
                    "            \"params\": {\n" +
                    "                \"autoplay\": true,\n" +
                    "                \"preferredLanguage\": {\n" +
                    "                    \"language\": \"{language}\",\n" +
                    "                    \"audioDescription\": {audioDescription}\n" +
                    "                },\n" +
                    "                \"preferredSubtitle\": {\n" +
                    "                    \"language\": \"{subTitles}\",\n" +
                    "                    \"closedCaption\": {closedCaption}\n" +
                    "                },\n" +
                    "                \"timeFragment\": {\n" +
                    "                    \"start\": {start}\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "}";
            //Aucuns soustitres a afficher
            if (subTitles.equals("null")) {
                // Same shape as the template above, with preferredSubtitle written as a JSON null
                // and no subtitle placeholders left to fill.
                json = "{\n" +
                        "    \"type\": \"load\",\n" +
                        "    \"param\": {\n" +
                        "        \"credentials\": {\n" +
                        "            \"microEligibility\": \"{microEligibility}\",\n" +
                        "            \"passToken\": \"{passToken}\",\n" +
                        "            \"passId\": \"{passId}\"\n" +
                        "        },\n" +
                        "        \"config\": {\n" +
                        "            \"content\": \"{content}\",\n" +
                        "            \"env\": \"prod\",\n" +
                        "            \"platform\": \"atg\",\n" +
                        "            \"context\": \"mycanal\",\n" +
                        "            \"params\": {\n" +
                        "                \"autoplay\": true,\n" +
                        "                \"preferredLanguage\": {\n" +
                        "                    \"language\": \"{language}\",\n" +
                        "                    \"audioDescription\": {audioDescription}\n" +
                        "                },\n" +
                        "                \"preferredSubtitle\": null,\n" +
                        "                \"timeFragment\": {\n" +
                        "                    \"start\": {start}\n" +
                        "                }\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";
            }
        }

        // Same null-or-empty handling as buildLoadJson, so a missing credential becomes an empty
        // quoted string.
        if (!TextUtils.isEmpty(microEligibility)) {
            json = json.replace("{microEligibility}", microEligibility);
        } else {
            json = json.replace("{microEligibility}", "");
        }

        if (!TextUtils.isEmpty(passId)) {
            json = json.replace("{passId}", passId);
        } else {
            json = json.replace("{passId}", "");
        }

        if (!TextUtils.isEmpty(passToken)) {
            json = json.replace("{passToken}", passToken);
        } else {
            json = json.replace("{passToken}", "");
        }

        // content is a String here and is not checked. A null content makes String.replace throw
        // NullPointerException.
        json = json.replace("{content}", content);

        // There is no fallback to the current time here, so a start of 0 is sent as 0.
        json = json.replace("{start}", String.valueOf(start));

        // Same substring rewrite as in buildLoadJson, so an audio language of "fra" is sent as
        // "fre".
        language = language.replace("fra", "fre"); // use "fre" instead of "fra" for French
        json = json.replace("{language}", language);
        json = json.replace("{audioDescription}", String.valueOf(audioDescription));
        json = json.replace("{subTitles}", subTitles);
        json = json.replace("{closedCaption}", String.valueOf(closedCaption));

        return json;
    }

    /**
     * Builds a load message for the pfv platform. It has no credentials block and always includes
     * timeFragment, and the pfv argument fills the content field as a quoted string. The two
     * templates differ only in preferredSubtitle, chosen by the text "null" as in the other load
     * builders.
     */
    public static String buildPfvJson(String pfv, long start, String language, boolean audioDescription, String subTitles, boolean closedCaption) {
        String json;
        //Aucuns soustitres a afficher
        if (subTitles.equals("null")) {
            json = "{\n" +
                    "    \"type\": \"load\",\n" +
                    "    \"param\": {\n" +
                    "        \"config\": {\n" +
                    "            \"content\": \"{content}\",\n" +
                    "            \"env\": \"prod\",\n" +
                    "            \"platform\": \"pfv\",\n" +
                    "            \"context\": \"mycanal\",\n" +
                    "            \"params\": {\n" +
                    "                \"autoplay\": true,\n" +
                    "                \"preferredLanguage\": {\n" +
                    "                    \"language\": \"{language}\",\n" +
                    "                    \"audioDescription\": {audioDescription}\n" +
                    "                },\n" +
                    "                \"preferredSubtitle\": null,\n" +
                    "                \"timeFragment\": {\n" +
                    "                    \"start\": {start}\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "}";
        } else {
            json = "{\n" +
                    "    \"type\": \"load\",\n" +
                    "    \"param\": {\n" +
                    "        \"config\": {\n" +
                    "            \"content\": \"{content}\",\n" +
                    "            \"env\": \"prod\",\n" +
                    "            \"platform\": \"pfv\",\n" +
                    "            \"context\": \"mycanal\",\n" +
                    "            \"params\": {\n" +
                    "                \"autoplay\": true,\n" +
                    "                \"preferredLanguage\": {\n" +
                    "                    \"language\": \"{language}\",\n" +
                    "                    \"audioDescription\": {audioDescription}\n" +
                    "                },\n" +
                    "                \"preferredSubtitle\": {\n" +
                    "                    \"language\": \"{subTitles}\",\n" +
                    "                    \"closedCaption\": {closedCaption}\n" +
                    "                },\n" +
                    "                \"timeFragment\": {\n" +
                    "                    \"start\": {start}\n" +
                    "                }\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "}";
        }

        // pfv must be non-null for the same reason as content in buildHapiLoadJson.
        json = json.replace("{content}", pfv);

        // start is written as given, so a value of zero or below reaches the receiver unchanged.
        json = json.replace("{start}", String.valueOf(start));

        // Only the audio language is rewritten; with subTitles "fra" the subtitle language stays
        // "fra".
        language = language.replace("fra", "fre"); // use "fre" instead of "fra" for French
        json = json.replace("{language}", language);
        json = json.replace("{audioDescription}", String.valueOf(audioDescription));
        json = json.replace("{subTitles}", subTitles);
        json = json.replace("{closedCaption}", String.valueOf(closedCaption));

        return json;
    }

    /**
     * Builds a message that carries only a type. For example, action "pause" gives a type field of
     * "pause" inside an object with newlines and indentation.
     */
    public static String buildActionJson(String action) {
        String json = "{\n" +
                "    \"type\": \"{action}\"\n" +
                "}";
        json = json.replace("{action}", action);
        return json;
    }

    /**
     * The value is written without quotes, so the caller must pass ready-made JSON. Value "true"
     * gives "param": true, while a string must arrive already quoted, as "\"fr\"".
     */
    public static String buildActionParamJson(String action, String value) {
        String json = "{\n" +
                "    \"type\": \"{action}\",\n" +
                "    \"param\": {value}\n" +
                "}";
        json = json.replace("{action}", action);
        // The action has already been replaced, so a value containing the text {action} is left as
        // it is.
        json = json.replace("{value}", value);
        return json;
    }

    /**
     * Builds a channel-change message in which content becomes the bare number epgId. hasStartTime
     * adds a timeFragment with time as its start. Example: content 7, time 1000 and hasStartTime
     * true give "epgId": 7 and "start": 1000.
     */
    public static String buildZapToJson(int content, long time, boolean hasStartTime) {
        String json;
        if (hasStartTime) {
            json = "{\n" +
                    "    \"type\": \"zapTo\",\n" +
                    "    \"param\": {\n" +
                    "            \"epgId\": {content},\n" +
                    "            \"timeFragment\": {\n" +
                    "                \"start\": {start}\n" +
                    "            }\n" +
                    "        }\n" +
                    "}";
        } else {
            // Without a start time the template has no {start}, so the later replacement finds
            // nothing and time is ignored.
            json = "{\n" +
                    "    \"type\": \"zapTo\",\n" +
                    "    \"param\": {\n" +
                    "            \"epgId\": {content}\n" +
                    "        }\n" +
                    "}";
        }
        json = json.replace("{content}", String.valueOf(content));
        // time is written as given; unlike buildLoadJson, there is no fallback for zero or
        // negative values.
        json = json.replace("{start}", String.valueOf(time));
        return json;
    }


}
