/*
 * Wraps one profile JSON object, reading its fields once in the constructor and keeping the object
 * itself for getProfileJson and toProfileFullString.
 */
package fr.evrenex.cansso.sdkandroid.response;

import org.json.JSONObject;

public class Profile {
    
    private final JSONObject profileJson;
    private final String profileId;
    private final int uidIcare;
    private final String profileToken;
    private final String avatar;
    private final JSONObject profileInformation;
    
    /**
     * profileObject must not be null, since its methods are called right away. When a key is
     * missing, the string fields get null, uidIcare gets -1 and profileInformation gets null.
     */
    public Profile(JSONObject profileObject){
        this.profileJson = profileObject;
        this.profileId = this.profileJson.optString("profileId",null);
        this.uidIcare = this.profileJson.optInt("uidIcare",-1);
        this.profileToken = this.profileJson.optString("profileToken",null);
        this.avatar = this.profileJson.optString("avatar",null);
        this.profileInformation = this.profileJson.optJSONObject("profileInformation");
    }
    
    public JSONObject getProfileJson() {
        return profileJson;
    }

    public JSONObject getProfileInformation(){
        return this.profileInformation;
    }
    public String getProfileId() {
        return profileId;
    }

    public int getUidIcare() {
        return uidIcare;
    }

    public String getProfileToken() {
        return profileToken;
    }

    public String getAvatar() {
        return avatar;
    }
    @Override
    public String toString() {
        // Lists only the extracted fields. A null profileInformation prints as empty, while other
        // null strings print as "null" through StringBuilder.append.
        return new StringBuilder().append("{profileId:").append(profileId).append(", uidIcare:").append(uidIcare).append(", profileToken:").append(profileToken).append(", avatar:").append(avatar).append(", profileInformation:").append(profileInformation != null ? profileInformation : "").append("}").toString();
    }
    public String toProfileFullString() {
        // Gives the whole stored JSON, including keys this class does not extract.
        return profileJson != null ? profileJson.toString() : "";
    }
}
