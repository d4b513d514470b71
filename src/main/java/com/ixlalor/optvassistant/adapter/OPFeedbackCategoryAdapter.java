package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import com.ixlalor.optvassistant.R;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.optvassistant.vod.model.bean.response.FeedbackCategory;

import java.util.List;

public class OPFeedbackCategoryAdapter extends RecyclerView.Adapter<OPFeedbackCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private List<FeedbackCategory> categories;
    /**
     * -1 means no category is chosen. getSelectedPosition returns it as is, so callers must check
     * for it.
     */
    private int selectedPosition = -1;

    public OPFeedbackCategoryAdapter(Context context, List<FeedbackCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.nameView.setText(categories.get(position).getName());
        // Only the row matching selectedPosition is drawn as selected, so at most one is selected
        // at a time.
        holder.nameView.setSelected(selectedPosition == position);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // A full refresh, so the previously selected row also rebinds and drops its
                // selected state.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131427436, parent, false);
        return new CategoryViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The id comes from the support library's R, so the row layout must use R.id.text.
            nameView = itemView.findViewById(R.id.text);
        }
    }
}
