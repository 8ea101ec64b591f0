package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists one channel's programs in either upcoming or recent form. filteredItems is the list given
 * to the adapter, so the show methods clear and refill it.
 */
public class RecentItemsFragment extends Fragment
{
    /**
     * listener for fragment interaction events
     */
    public interface RecentItemsListener
    {
        void onItemSelected(final ChannelModel.Program action);
        void onItemRemoved(final ChannelModel.Program action);
    }

    /**
     * items data
     */
    public List<ChannelModel.Program> items = new ArrayList<>();    //items to be displayed
    /**
     * This instance goes to the adapter when it is created. The show methods only clear and refill
     * it and never reassign it.
     */
    final List<ChannelModel.Program> filteredItems = new ArrayList<>(); //items, filtered as needed
    public RecentItemsListener listener;  //action event listener interface
    public RecentItemsAdapter adapter;     //recycler view adapter
    public boolean isDirectMode;
    public boolean isNextMode;  //next items mode
    /**
     * Holds -1 when no item is highlighted. showRecentItems recomputes it on every call.
     */
    int selectedIndex = 0;  //current item selection index

    /**
     * base contexts
     */
    private View rootView;       //root view of the fragment
    private Context context;    //fragment context


    /**
     * Factory method to create a new ProgramLoaderFragment using the provided parameters.
     *
     * @return A new instance of fragment ProgramLoaderFragment.
     */
    public static ProgramLoaderFragment newInstance(boolean isDirect, boolean isNext)
    {
        final ProgramLoaderFragment fragment = new ProgramLoaderFragment();

        //initialize arguments
        final Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putBoolean("argument_is_direct", isDirect);
        args.putBoolean("argument_is_next", isNext);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = getContext();


        final Bundle args = getArguments();
        if (args != null)
        {
            isDirectMode = args.getBoolean("argument_is_direct");
            isNextMode = args.getBoolean("argument_is_next");
        }
    }


    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        // rootView is cached for the fragment's lifetime. A later call returns it without building
        // a new adapter or reapplying the direct and next modes.
        if (rootView == null)
        {
            //inflate contents from layout file
            rootView = inflater.inflate(R.layout.fragment_recent_items, container, false);
        }
        else
        {
            //do not recreate existing view on subsequent request
            return  rootView;
        }

        //validate activity
        if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached())
        {
            // The view comes back without list setup, so adapter stays null. The show methods then
            // only refill filteredItems.
            return rootView;
        }


        /** setup recycler view */
        final RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.timeline_programs);

        //disable change animation
        recyclerView.getItemAnimator().setChangeDuration(0);

        //default layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //create adapter with items
        adapter = new RecentItemsAdapter(filteredItems, isNextMode, selectedIndex, new RecentItemsAdapter.Listener()
        {
            @Override
            public void onItemSelected(final ChannelModel.Program action)
            {
                // With no listener, a selection is ignored completely and direct mode is kept.
                if (listener != null)
                {
                    listener.onItemSelected(action);

                    //leave direct mode unless in next mode
                    if (!isNextMode)
                    {
                        isDirectMode = false;
                    }
                }
            }
            @Override
            public void onItemRemoved(final ChannelModel.Program action)
            {
                if (listener != null)
                {
                    listener.onItemRemoved(action);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        //direct mode is active
        if (isDirectMode)
        {
            // showDirect runs before showUpcomingItems, so in next mode the adapter's item update
            // comes after it.
            adapter.showDirect();
        }

        //mode: next
        if (items != null && isNextMode)
        {
            //show upcoming items
            showUpcomingItems();
        }

        return rootView;
    }


    /**
     * Display upcoming items, the programs starting after now.
     */
    public final void showUpcomingItems()
    {
        // An empty items list leaves the display empty.
        filteredItems.clear();

        //allow items scheduled after now
        final long now = System.currentTimeMillis();
        final int count = items.size();
        for (int i = 0; i < count; i++)
        {
            final ChannelModel.Program program = items.get(i);
            final long timestamp = program.getStartTime();

            // A program must start strictly later than now to count as upcoming. A start equal to
            // now falls into the recent list, which uses <=.
            if (timestamp > now)
            {
                filteredItems.add(program);
            }
        }

        //update adapter items
        if (adapter != null)
        {
            // Upcoming lists never highlight an item, so the selection passed is -1.
            adapter.update(filteredItems, true, -1);
        }
    }



    /**
     * Display recent items, the past programs.
     *
     * @param currentProgram   current program to highlight, or null
     */
    public final void showRecentItems(final @Nullable ChannelModel.Program currentProgram)
    {
        filteredItems.clear();

        final long now = System.currentTimeMillis();
        final int count = items.size();
        for (int i = 0; i < count; i++)
        {
            final ChannelModel.Program program = items.get(i);
            final long startTimeMillis = program.getStartTime();

            //only allow items scheduled before now
            if (startTimeMillis <= now)
            {
                ExoplayerFragment.getTimeshiftDuration();

                //only keep items started within the last 8 hours
                final boolean isOld = System.currentTimeMillis() - 28800000L <= startTimeMillis;

                //handle (optional) filter
                if (program.filter != null)
                {
                    // A program with a filter needs both matches() and the 8-hour window. A
                    // program without a filter needs only the window.
                    if (program.filter.matches())
                    {
                        if (isOld)
                        {
                            filteredItems.add(program);
                        }
                    }
                }
                else if (isOld)
                {
                    filteredItems.add(program);
                }
            }
        }

        //reverse list ('now' as first item)
        Collections.reverse(filteredItems);

        //find the index of the current program
        selectedIndex = -1;

        final int filteredCount = filteredItems.size();
        for (int i = 0; i < filteredCount; i++)
        {
            final long timestamp = filteredItems.get(i).getStartTime();
            // Programs match by start timestamp, and the first match wins. In direct mode nothing
            // is highlighted and selectedIndex stays -1.
            if (currentProgram != null && timestamp == currentProgram.getStartTime() && !isDirectMode)
            {
                selectedIndex = i;
                break;
            }
        }

        //update adapter items
        if (adapter != null)
        {
            adapter.update(filteredItems, false, selectedIndex);
        }
    }

}
