package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class returns a list of Program relative to a list of channels.
 */
public final class EpgListBuilder {
    private static final String TAG = EpgListBuilder.class.getSimpleName();

    /**
     * Create a program list. The list returned depends of the mode : next => gives the next programs.
     * something else : gives the current programs
     * first : also adds a first entry for each channel
     *
     * If fromChannels => we use the order of the cached channels and fall back to the given channels
     *
     * @param context      the context
     * @param channelList  the channels to build the programs from
     * @param mode         type of program to add to the list(current, first, next)
     * @param fromChannels indicate if the list must be produced from the channels or from the global program list
     * @param isFav        indicate if only the favourite channels are used
     */
    @NonNull
    public static ArrayList<ChannelModel.Program> getPrograms(Context context, List<Channel3> channelList, String mode, boolean fromChannels, boolean isFav) {
        // ... we create the list to update
        ArrayList<ChannelModel.Program> result = new ArrayList<>();

        // ... we get the global program
        CacheManager cacheManagerInstance = CacheManager.getInstance(context);
        ChannelManager cascheManager = ((cacheManagerInstance != null) ? cacheManagerInstance.cache : null);
        ArrayList<ChannelModel.Program> programList = null;

        if (cascheManager != null) {
            // "next" reads the next programs; any other mode, including null, reads the current
            // ones.
            if (mode != null && mode.equals("next")) {
                programList = cascheManager.getNextPrograms();
            } else {
                programList = cascheManager.getCurrentPrograms();
            }

            // if the epg is the fav epg
            if (isFav) {
                // Sets the selected flags on the shared cached channel objects. The flags stay set
                // for later readers and are not reset when isFav is false.
                markSelectedChannels(context, cascheManager);
            }

            // we go through the program global list and the channels list to create an ordered list of program
            // if fromChannels then we use the first program according to the channel list
            if (mode != null && mode.equals("first")) {
                if (isFav) {
                    for (ChannelInfo2 channel : cascheManager.channels) {
                        if (channel.selected) {
                            if (!addFromChannels(result, channelList, channel.id)) {
                                // Falls back to an entry with zero times, built only from the
                                // cached name and label.
                                addChannelEntry(result, context, channel.id);
                            }
                        }
                    }
                } else {
                    if (fromChannels) {
                        for (ChannelInfo2 channel : cascheManager.channels) {
                            if (!addFromChannels(result, channelList, channel.id)) {
                                addChannelEntry(result, context, channel.id);
                            }
                        }
                    } else {
                        for (Channel3 chan : channelList) {
                            addLiveProgram(result, chan);
                        }
                    }
                }
            }

            // In favourites mode, channels with no program in the list are skipped without any
            // fallback.
            if (isFav) {
                for (ChannelInfo2 channel : cascheManager.channels) {
                    if (channel.selected) {
                        addFromCache(result, programList, channel.id);
                    }
                }
            } else {
                if (fromChannels) {
                    for (ChannelInfo2 channel : cascheManager.channels) {
                        if (!addFromCache(result, programList, channel.id)) {
                            addFromChannels(result, channelList, channel.id);
                        }
                    }
                } else {
                    for (Channel3 chan : channelList) {
                        // The program is matched by epgId and kept only if its programId appears
                        // as an idDiffusion in the channel's contents.
                        ChannelModel.Program program = findByChannelId(programList, chan.epgId);
                        if (program != null && matches(program, chan)) {
                            result.add(program);
                        } else {
                            StringBuilder errorInfo = new StringBuilder("Channel ").append(chan.name).append(" (").append(chan.epgId).append(") ");
                            errorInfo.append("can't be added as a live tv program because it's content is unknown in our");
                            errorInfo.append(" global channel program.");
                        }
                    }
                }
            }
        }

        // Never null; empty when there is no cache.
        return result;
    }

    /**
     * Marks the cached channels that are in the favourite channel list as selected
     */
    private static void markSelectedChannels(@NonNull Context context, @NonNull ChannelManager cache) {
        List<ChannelInfo2> channels = cache.channels;

        int[] favChannelIds = AppPreferences.getFavChannelIds(context);

        List<Integer> idList = new LinkedList<>();
        //Conversion int[] to List<Integer>
        for (int i : favChannelIds) {
            idList.add(i);
        }

        for (ChannelInfo2 p : channels) {
            if (idList.contains(p.id)) {
                p.selected = true;
            } else {
                p.selected = false;
            }
        }
    }

    /**
     * Add the live corresponding to the channel
     */
    private static void addLiveProgram(List<ChannelModel.Program> programs, Channel3 channel) {
        programs.add(new ChannelModel.Program(channel));
    }

    /**
     * Lookup a Program from the programList matching the given channel id and add it to the result
     */
    private static boolean addFromCache(List<ChannelModel.Program> result, List<ChannelModel.Program> programList, int channelId) {
        boolean found = false;
        ChannelModel.Program program = findByChannelId(programList, channelId);
        if (program != null) {
            result.add(program);
            found = true;
        }

        return found;
    }

    /**
     * Add a Program to the list, retrieving the data from the first Channel having the same epgId
     */
    private static boolean addFromChannels(List<ChannelModel.Program> result, List<Channel3> channelsList, int channelId) {
        Channel3 currentChannel = null;
        // The first channel whose epgId matches wins.
        for (Channel3 channel : channelsList) {
            if (channel.epgId == channelId) {
                currentChannel = channel;
                break;
            }
        }

        boolean found = false;
        if (currentChannel != null) {
            addLiveProgram(result, currentChannel);
            found = true;
        }

        return found;
    }

    /**
     * Add a Program matching a channel id, built only from the cached channel name and label.
     */
    private static void addChannelEntry(List<ChannelModel.Program> result, Context context, int channelId) {
        result.add(new ChannelModel.Program(
                channelId,
                CacheManager.getInstance(context).cache.getNameById(channelId),
                CacheManager.getInstance(context).cache.getLabelById(channelId),
                0L,
                0L,
                0L,
                null
        ));
    }

    /**
     * A channel with no contents never matches.
     */
    private static boolean matches(ChannelModel.Program program, Channel3 chan) {
        String programChannelId = Long.toString(program.id);
        boolean matching = false;

        for (ContentItem cnt : chan.contents) {
            if (programChannelId.equals(cnt.idDiffusion)) {
                matching = true;
                break;
            }
        }

        return matching;
    }

    /**
     * Look for a program matching a channelId
     */
    @Nullable
    private static ChannelModel.Program findByChannelId(List<ChannelModel.Program> programList, int channelId) {
        // The first program with the channel id wins. programList must not be null.
        Iterator<ChannelModel.Program> iterator = programList.iterator();
        ChannelModel.Program program = null;
        while (iterator.hasNext()) {
            ChannelModel.Program currentProgram = iterator.next();
            if (currentProgram.channelId == channelId) {
                program = currentProgram;
                break;
            }
        }

        return program;
    }
}
