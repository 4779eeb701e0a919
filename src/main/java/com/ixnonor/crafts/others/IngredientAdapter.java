/*
 * Shows a list of strings as clickable rows in a RecyclerView. onCreateViewHolder inflates one row
 * layout per item, and IngredientViewHolder looks up that row's views. onBindViewHolder sets the
 * row's text and font, tints even rows and attaches a click listener. A click passes the row
 * string to MainActivity.showInterstitialOrNavigate, with '#' stripped and the third flag set to
 * true when the string contains '#'. Clicks only work when the constructor's context is a
 * MainActivity; otherwise the cast fails and the exception is printed.
 */
package com.ixnonor.crafts.others;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import jump.rope.training.R;

public class IngredientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> items;
    private int fontSize;
    private int textColor;
    private int selectedPosition;
    private int lastPosition;
    private ArrayList<Integer> ingredientIds;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Boolean isEnabled;
    private Resources resources;
    private String label;
    private Context context;
    private View emptyView;
    private boolean showDivider;
    RecyclerView recyclerView;
    /**
     * Reads the Roboto-Regular font from the app's assets on every call. Returns null when
     * createFromAsset throws, after printing the exception.
     */
    public Typeface loadTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }
    /**
     * Only items and context take their values from the arguments. The list is held by reference,
     * so whoever passed it shares it with the adapter.
     */
    public IngredientAdapter(ArrayList<String> items,
                             Context context) {
        this.items = items;
        fontSize=fontSize;
        textColor=textColor;
        selectedPosition=selectedPosition;
        lastPosition=lastPosition;
        ingredientIds=ingredientIds;
        regularTypeface = regularTypeface;
        boldTypeface = boldTypeface;
        isEnabled = isEnabled;
        resources = resources;
        label = label;
        this.context = context;
        emptyView = emptyView;
        showDivider = showDivider;
        recyclerView=recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ingredient_text_layout, parent, false);
        return new IngredientViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means RecyclerView only reuses a holder for the
        // same position. So the even-row background, which is never cleared on odd rows, cannot
        // show up on an odd row.
        return position;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holdere, final int position) {
        final IngredientViewHolder holder = (IngredientViewHolder) holdere;
        try {
            // The font is read from assets again on every bind, not cached.
            Typeface typeface = loadTypeface(context);
            holder.textView.setTypeface(typeface);
                holder.textView.setText(items.get(position));

            // Positions 0, 2, 4 and so on get the tinted background; odd positions keep the
            // layout's own background.
            if (position % 2 == 0) {
                holder.rowLayout.setBackgroundColor(Color.parseColor("#B5474747"));
            }
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // A string without '#' is passed unchanged with the third flag false. For
                        // example, "Salt#" becomes "Salt" and is passed with the third flag true.
                        if (items.get(position)!=null && !items.get(position).contains("#")){
                            ((MainActivity)context).showInterstitialOrNavigate(items.get(position),items.get(position),false,false);
                        }else {
                            if (items.get(position)!=null) {
                                String title=items.get(position).replace("#","");
                                ((MainActivity)context).showInterstitialOrNavigate(title,title,true,false);
                            }
                        }

                    }catch (Exception e){
                        // Any failure here, such as a context that is not a MainActivity, is
                        // printed, and the click has no effect.
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Holds the three row views, looked up once when the row is inflated so that each bind can
     * reuse them.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public RelativeLayout rowLayout;
        public ImageView plusImage;

        public IngredientViewHolder(View itemView) {
            super(itemView);
            plusImage=(ImageView)itemView.findViewById(R.id.imagePlus);
            textView=(TextView)itemView.findViewById(R.id.ingretextPOP);
            rowLayout=(RelativeLayout) itemView.findViewById(R.id.rel_ingretext);
        }
    }
    public void setItems(ArrayList<String> items) {
        // Only replaces the list reference; the RecyclerView redraws only after one of the
        // adapter's notify methods is called.
        this.items = items;
    }

}
