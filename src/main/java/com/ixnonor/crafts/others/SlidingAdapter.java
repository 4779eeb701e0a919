/*
 * Shows VideoDetails items as cards, either in one horizontal row or in a two-column vertical
 * grid, with the mode picked by isHorizontal at construction. Binding puts the title into two text
 * views and loads the image from getPublishedDate. It sizes the image and the text container from
 * width and height and paints the container with a radial gradient whose two colours are parsed
 * from the description and url strings. It then sets each card's margins by its position. Items
 * with a non-empty video id get a card tap that calls MainActivity.handleCallback, after a pulse
 * when tapCount is above 100. Items without a video id get a next button that scrolls one step
 * and, in some cases, a tap on the author text that shows it in a dialog.
 */
package com.ixnonor.crafts.others;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import jump.rope.training.R;

import androidx.core.content.res.ResourcesCompat;
import analytics.AppConfig;

public class SlidingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RecyclerView recyclerView;
    private ArrayList<VideoDetails> items;
    private int height;
    private int width;
    /**
     * In horizontal mode, this is only the leading margin of the first card; in grid mode, it is
     * the base unit of every margin.
     */
    private int verticalMargin;
    /**
     * In horizontal mode, it gives the top, right and bottom margins of every card; grid mode does
     * not read it.
     */
    private int horizontalMargin;
    /**
     * May be null, meaning no position is blocked.
     */
    private ArrayList<Integer> blockedPositions;
    private Typeface titleTypeface;
    private Typeface textTypeface;
    /**
     * Above 100, a card tap pulses before calling handleCallback; at 100 or below, it calls
     * handleCallback at once.
     */
    private int tapCount;
    private Boolean enabled;
    private String label;
    private Context context;
    private boolean isHorizontal;
    private View itemView;
    private Resources resources;

    /**
     * keptTags is accepted but not kept; the lists are held by reference, so later changes by the
     * caller show up here.
     */
    public SlidingAdapter(ArrayList<VideoDetails> items,
                          int height,
                          int width,
                          int verticalMargin,
                          int horizontalMargin,
                          ArrayList<Integer> blockedPositions,
                          Typeface titleTypeface,
                          Typeface textTypeface,
                          Boolean enabled,
                          int tapCount,
                          Resources resources,
                          String label,
                          Context context,
                          ArrayList<String> keptTags,
                          View itemView,
                          boolean isHorizontal,
                          RecyclerView recyclerView) {
        this.items = items;
        this.height = height;
        this.width = width;
        this.verticalMargin = verticalMargin;
        this.horizontalMargin = horizontalMargin;
        this.blockedPositions = blockedPositions;
        this.titleTypeface = titleTypeface;
        this.textTypeface = textTypeface;
        this.tapCount = tapCount;
        this.enabled = enabled;
        this.resources = resources;
        this.label = label;
        this.context = context;
        this.itemView = itemView;
        this.isHorizontal = isHorizontal;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps hidden views, sizes and listeners from carrying over to
        // other positions when holders are reused.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

        // A blocked position keeps the freshly inflated layout as it is, with no text, image,
        // sizing or listeners.
        if (blockedPositions == null || !blockedPositions.contains(i)) {

            try {

                final SlidingViewHolder viewHolder = (SlidingViewHolder) holder;

                try {

                    // Visibility is never restored, which relies on the per-position view types. A
                    // null title throws, and the catch skips both setText and typeface steps.
                    if (items.get(i).getTitle().isEmpty()) {
                        viewHolder.mainText.setVisibility(View.GONE);
                    }

                    viewHolder.mainText.setText(items.get(i).getTitle());
                    // authorText also gets the title; the dialog branch later reads this text
                    // back.
                    viewHolder.authorText.setText(items.get(i).getTitle());
                    viewHolder.authorText.setTypeface(titleTypeface);
                    viewHolder.mainText.setTypeface(textTypeface);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Glide.with(context).load(items.get(i).getPublishedDate())
                            .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                            .into(viewHolder.mainImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (isHorizontal) {
                        // Example with width 300 and height 420: horizontal gives a 300×250 image
                        // and a 300×120 container, 50 px short of the card height. Vertical gives
                        // a 300×300 image plus a 120 container, filling all 420.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width - 50);
                        viewHolder.mainImage.setLayoutParams(layoutParams);
                        // The cast needs the container's params to be LinearLayout params; any
                        // other type throws, and the catch leaves the container as inflated.
                        layoutParams = (LinearLayout.LayoutParams) viewHolder.textContainer.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height - width;
                        viewHolder.textContainer.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                        viewHolder.mainImage.setLayoutParams(layoutParams);
                        layoutParams = (LinearLayout.LayoutParams) viewHolder.textContainer.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height - width;
                        viewHolder.textContainer.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ShapeDrawable shape = new ShapeDrawable(new RectShape());
                    // The centre sits at width/2 (integer division) and 80 px above the container.
                    // Example: height 420 and width 300 give a radius of (420-300+16)*1.2 = 163.2.
                    // Color.parseColor throws on text it cannot parse, and the catch then keeps
                    // the layout's background.
                    shape.getPaint().setShader(new RadialGradient(width / 2, -80, (height - width + 16) * 1.2f,
                            Color.parseColor(items.get(i).getDescription()),
                            Color.parseColor(items.get(i).getUrl()),
                            Shader.TileMode.CLAMP));
                    viewHolder.textContainer.setBackgroundDrawable(shape);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (isHorizontal) {
                        // Only the first card in the row gets a leading margin
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                        // Example with verticalMargin 16 and horizontalMargin 8: card 0 gets (16,
                        // 8, 8, 8) and every later card (0, 8, 8, 8), so the gaps between cards
                        // are 8.
                        if (i == 0) {
                            layoutParams.setMargins(verticalMargin, horizontalMargin, horizontalMargin, horizontalMargin);
                        } else {
                            layoutParams.setMargins(0, horizontalMargin, horizontalMargin, horizontalMargin);
                        }
                        viewHolder.cardView.setLayoutParams(layoutParams);
                    } else {
                        // Two-column grid: outer edges get double margins, the last row also gets a bottom margin
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                        // Example with verticalMargin 8 and 6 items: 0 and 2 get (16,16,8,0), 1
                        // and 3 get (8,16,16,0), 4 gets (16,16,8,16) and 5 gets (8,16,16,16).
                        // Since i == 0 and i == 1 are tested first, a list of two or fewer cards
                        // has no bottom margin.
                        if (i == 0) {
                            layoutParams.setMargins(verticalMargin * 2, verticalMargin * 2, verticalMargin, 0);
                        } else if (i == 1) {
                            layoutParams.setMargins(verticalMargin, verticalMargin * 2, verticalMargin * 2, 0);
                        } else if ((i == items.size() - 2 && i % 2 == 0) || (i == items.size() - 1 && i % 2 == 0)) {
                            layoutParams.setMargins(verticalMargin * 2, verticalMargin * 2, verticalMargin, verticalMargin * 2);
                        } else if (i == items.size() - 1) {
                            layoutParams.setMargins(verticalMargin, verticalMargin * 2, verticalMargin * 2, verticalMargin * 2);
                        } else if (i % 2 == 0) {
                            layoutParams.setMargins(verticalMargin * 2, verticalMargin * 2, verticalMargin, 0);
                        } else {
                            layoutParams.setMargins(verticalMargin, verticalMargin * 2, verticalMargin * 2, 0);
                        }
                        viewHolder.cardView.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-empty video id makes the card tappable. Without one, only the next button
                // and possibly the author text react, and a tap on the card does nothing.
                if (items.get(i).getVideoId() != null && !items.get(i).getVideoId().isEmpty())

                {
                    viewHolder.cardView.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                            try {
                                if (tapCount > 100) {
                                    YoYo.with(Techniques.Pulse).duration(300L).withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Called only after the pulse ends, so a tap that
                                            // cancels the animation never reaches handleCallback.
                                            try {
                                                ((MainActivity) context).handleCallback(items.get(i).getVideoId(), items.get(i).getTitle(), items.get(i));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    }).playOn(v);
                                } else {
                                    try {
                                        ((MainActivity) context).handleCallback(items.get(i).getVideoId(), items.get(i).getTitle(), items.get(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Runs at tap time, before an animated callback ends, so the event
                                // is logged even if handleCallback later fails.
                                AppConfig.trackEvent("Video Selected", items.get(i).getVideoId(), "category page", false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {
                            try {
                                // i is the bind-time position, so this scrolls to the position
                                // after the one that was bound.
                                recyclerView.smoothScrollToPosition(i + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Captured once at bind time from the title set above; the dialog shows this
                    // string, not the text view's later contents.
                    final String authorText = viewHolder.authorText.getText().toString();
                    // Example: titles such as "Rest Time" or "TIMER", matched in any case, get no
                    // dialog listener.
                    if (!authorText.toLowerCase().contains("time")) {
                        viewHolder.authorText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The context must be able to host a dialog; if it cannot,
                                    // show throws and the catch drops the tap.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(authorText);
                                    builder.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View sliderView;

        // The view-type argument is ignored; every position uses the layout chosen by
        // isHorizontal.
        if (isHorizontal) {
            sliderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sliding_childs, parent, false);
        } else {
            sliderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sliding_childs_vertical, parent, false);
        }

        return new SlidingViewHolder(sliderView);
    }

    /**
     * Looks up the card's views once per holder.
     */
    private static class SlidingViewHolder extends RecyclerView.ViewHolder {
        ImageView mainImage;
        ImageView nextButton;
        TextView mainText;
        TextView authorText;
        LinearLayout textContainer;
        CardView cardView;

        SlidingViewHolder(View itemView) {
            super(itemView);
            this.mainImage = (ImageView) itemView.findViewById(R.id.main_image);
            this.nextButton = (ImageView) itemView.findViewById(R.id.nextButton);
            this.mainText = (TextView) itemView.findViewById(R.id.mainText);
            this.authorText = (TextView) itemView.findViewById(R.id.authorText);
            this.textContainer = (LinearLayout) itemView.findViewById(R.id.relTexting);
            // If an id is absent from the inflated layout, its field is null, and the bind step
            // throws and catches for that card.
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
