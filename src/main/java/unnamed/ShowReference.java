package unnamed;

/**
 * Field accessors for SelectedEpisode (EpisodeReference), the reference of an episode within its
 * show and season; SelectedEpisodeRealmProxy implements them over its row.
 */
public interface ShowReference {

    public String getShowId();
    public void setShowId(String value);
    public String getSeasonId();
    public void setSeasonId(String value);
    public String getEpisodeId();
    public void setEpisodeId(String value);
}
