/*
 * LessonAdapter builds every row in code. onCreateViewHolder makes an empty vertical LinearLayout,
 * and onBindViewHolder clears it and fills it with TextViews chosen by titles[position]. titles
 * and viewTypes are both indexed by adapter position, while viewTypes holds indexes into lessons,
 * so these three lists must line up for every position shown. chapterCounts is read only at index
 * 0, for the heading's video count.
 */
package course;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * LessonExploreFragment's plan list. Row kinds come from titles: "lessonHeading" shows the plan
 * name, its description and the chapter count; "lessonNames" shows lesson viewTypes[pos] with its
 * description and chapter titles.
 */
public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    Activity activity;
    ArrayList<Lesson> lessons;
    String desc, name;
    ArrayList<String> titles;
    ArrayList<Integer> viewTypes, chapterCounts;

    public LessonAdapter(Context context, Activity activity, ArrayList<Lesson> lessons, String desc, String name,
                         ArrayList<String> titles, ArrayList<Integer> viewTypes, ArrayList<Integer> chapterCounts) {
        this.context = context;
        this.activity = activity;
        this.lessons = lessons;
        this.desc = desc;
        this.name = name;
        this.titles = titles;
        this.viewTypes = viewTypes;
        this.chapterCounts = chapterCounts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16dp is converted to pixels. At density 2.0 this gives 32 px of side padding and 16 px
        // top and bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        return new RecyclerView.ViewHolder(row) {};
    }

    private TextView text(LinearLayout row, String s, boolean bold) {
        TextView view = new TextView(context);
        view.setText(s);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        row.addView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // Holders are recycled, so the views from an earlier binding must be removed before new
        // ones are added; otherwise rows would pile up text.
        row.removeAllViews();
        if ("lessonHeading".equals(titles.get(position))) {
            text(row, name, true).setTextSize(20);
            text(row, desc, false);
            if (!chapterCounts.isEmpty()) {
                // Three lessons and chapterCounts [12] give "3 lessons · 12 videos". With an empty
                // chapterCounts, this line is left out instead of throwing.
                text(row, lessons.size() + " lessons · " + chapterCounts.get(0) + " videos", false);
            }
        } else {
            // The lesson index comes from viewTypes, not from position, so a viewTypes entry at or
            // past lessons.size() throws here.
            Lesson lesson = lessons.get(viewTypes.get(position));
            text(row, lesson.getTitle(), true).setTextSize(17);
            text(row, lesson.getDesc(), false);
            for (Chapter chapter : lesson.getChapters()) {
                text(row, "▶ " + chapter.getTitle(), false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is capped at one heading plus one row per lesson. With 4 titles and 2 lessons,
        // only 3 rows show, and the extra titles are never bound.
        return Math.min(titles.size(), lessons.size() + 1);
    }
}
