/*
 * Shows feedback categories as a single-choice list of texts. Callers read the chosen index back
 * through getSelectedPosition.
 */
package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.vod.model.bean.response.FeedbackCategory;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.CategoryViewHolder> {

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public CategoryViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.text);
        }

    }

    private Context context;
    private List<FeedbackCategory> categories;
    /**
     * -1 means no category is chosen, and getSelectedPosition returns it unchanged.
     */
    private int selectedPosition = -1;

    public FeedbackAdapter(Context context, List<FeedbackCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public FeedbackAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(2131493050, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.textView.setText(categories.get(position).getName());
        // Only one index is stored, so at most one text view is marked selected, and holders are
        // reset on every bind.
        holder.textView.setSelected(selectedPosition == position);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap stores the bound position and rebinds all rows so the previous choice is
                // cleared. Tapping the chosen row again keeps it selected.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
