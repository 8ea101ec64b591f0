/*
 * Declares the getter and setter pairs for the nine persisted Perso fields. PersoRealmProxy
 * implements them against table rows, and its copy method reads a source object and writes a
 * managed one entirely through this interface. episodes has only a getter here.
 */
package unnamed;

import io.realm.RealmList;

public interface PersoAccessor {

    public boolean getIsInPlaylist();
    public void setIsInPlaylist(boolean value);
    public String getUserRating();
    public void setUserRating(String value);
    public boolean getIsInHistory();
    public void setIsInHistory(boolean value);
    public int getUserProgress();
    public void setUserProgress(int value);
    public long getPlaybackPosition();
    public void setPlaybackPosition(long value);
    public RealmList<ContentItem3> getEpisodes();
    public EpisodeReference getSelectedEpisode();
    public void setSelectedEpisode(EpisodeReference value);
    public String getContentID();
    public void setContentID(String value);
    public int getEpisodeNumber();
    public void setEpisodeNumber(int value);
}
