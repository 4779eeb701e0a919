/*
 * Shows exercise names as plain numbered text rows, building each row in code rather than from a
 * layout. The list is held by reference, so changes its owner makes appear after a notify call.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The exercises of a pack in PackListActivity, one numbered row each.
 */
public class ExerciseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> exercises;

    public ExerciseListAdapter(Context context, List<String> exercises) {
        this.context = context;
        this.exercises = exercises;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Padding is 16 dp converted to pixels: at density 2.0 that is 32 px at the sides and 16
        // px above and below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setTextSize(16);
        return new RecyclerView.ViewHolder(row) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText((position + 1) + ". " + exercises.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound.
        return exercises == null ? 0 : exercises.size();
    }
}
