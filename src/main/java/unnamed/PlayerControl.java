package unnamed;

import java.util.ArrayList;

/**
 * The host of the live tabs (TabPagerAdapter hands it to each BaseListFragment): told of each loaded
 * programme list and of the programme picked in a list.
 */
public interface PlayerControl {
    void onProgramsLoaded(ArrayList<ChannelModel.Program> programs);

    void onProgramClick(ChannelModel.Program program);
}
