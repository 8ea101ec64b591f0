/*
 * Shows a channel's programs as clickable timeline cards, with the start time above the title, a
 * subtitle caption and an image. setPrograms replaces the whole list, notifying a removal of the
 * old range and then an insertion of the new one. One shared click listener finds the card's
 * holder through the view tag and reports the program at the holder's current adapter position.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class ProgramListAdapter extends RecyclerView.Adapter {
    private final ArrayList<ContentItem> programs = new ArrayList<>();
    private final ProgramClickListener clickListener;
    /**
     * One instance serves every card. The tag set in onCreateViewHolder leads back to the holder.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            try {
                // getAdapterPosition can be NO_POSITION (-1) during layout changes. The failed get
                // is then caught and the tap ignored, as is a tap with no listener.
                int position = ((TimeViewHolder) view.getTag()).getAdapterPosition();
                if (ProgramListAdapter.this.clickListener != null) {
                    ProgramListAdapter.this.clickListener.onProgramClick(ProgramListAdapter.this.programs.get(position));
                }
            } catch (Exception e) {
            }
        }
    };

    public interface ProgramClickListener {
        void onProgramClick(ContentItem contentItem);
    }

    public ProgramListAdapter(ProgramClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setPrograms(List<ContentItem> programList) {
        // With 4 old and 6 new programs, this sends remove(0, 4) and then insert(0, 6). A null or
        // empty list leaves the adapter empty after the removal.
        int size = getItemCount();
        this.programs.clear();
        notifyItemRangeRemoved(0, size);
        if (programList != null && programList.size() > 0) {
            this.programs.addAll(programList);
            notifyItemRangeInserted(0, getItemCount());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimeViewHolder holder = new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_card, parent, false));
        // The tag lets the shared click listener find this holder.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this.itemClickListener);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
            ContentItem program = this.programs.get(position);
            if (program != null) {
                timeViewHolder.itemView.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Enabled cards get the thumbnail_anim press animation on Lollipop and later;
                    // null entries get it removed.
                    timeViewHolder.itemView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(timeViewHolder.context, R.animator.thumbnail_anim));
                }
                // startTime is in seconds, so it is multiplied by 1000 for the formatter, and
                // every colon becomes "h" (a formatted 20:45 becomes 20h45).
                String startDateStr = timeViewHolder.timeFormat.format(Long.valueOf(((long) program.startTime) * 1000)).replace(":", "h");
                if (!TextUtils.isEmpty(startDateStr)) {
                    // The start time and the title share one text view, split by a newline.
                    timeViewHolder.titleView.setText(startDateStr + "\n" + program.title);
                } else {
                    timeViewHolder.titleView.setText(program.title);
                }
                timeViewHolder.captionView.setText(program.subtitle);
                if (TextUtils.isEmpty(program.subtitle)) {
                    timeViewHolder.captionView.setVisibility(View.GONE);
                } else {
                    timeViewHolder.captionView.setVisibility(View.VISIBLE);
                }
                // The image URL is requested at 320x180, and the decode is scaled down by
                // App.scaleFactor to match.
                String imageUrl = program.buildImageUrl(timeViewHolder.context, "320x180", false);
                if (!TextUtils.isEmpty(imageUrl)) {
                    timeViewHolder.image.setVisibility(View.VISIBLE);
                    Picasso.with(timeViewHolder.context).load(imageUrl).resize((int) (320.0f / App.scaleFactor), (int) (180.0f / App.scaleFactor)).centerCrop().into(timeViewHolder.image, null);
                    return;
                }
                // Without a URL the image view is hidden instead of showing an empty frame.
                timeViewHolder.image.setVisibility(View.GONE);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                timeViewHolder.itemView.setStateListAnimator(null);
            }
            // A null entry gives a disabled card with cleared texts and image.
            timeViewHolder.itemView.setEnabled(false);
            timeViewHolder.titleView.setText("");
            timeViewHolder.image.setImageBitmap(null);
            timeViewHolder.captionView.setText("");
        } catch (Exception e) {
        }
    }

    @Override
    public final int getItemCount() {
        return this.programs.size();
    }
}
