/*
 * Lists apps as rows of label and icon. Both icon loading and taps are handed to the listener
 * given at construction.
 */
package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.R;
import com.ixlalor.tv.call.api.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    public interface AppClickListener{
        void onAppClick(AppInfo app);
        void loadIcon(ImageView imageView, AppInfo app);
    }
    /**
     * The empty list is replaced by the constructor argument, which is kept as given and read by
     * position.
     */
    private List<AppInfo> apps=new ArrayList<>();
    private AppClickListener listener;
    private Context context;
    public AppListAdapter(Context context, List<AppInfo> apps, AppClickListener listener){
        this.context=context;
        this.apps=apps;
        this.listener=listener;
    }
    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(2131493020,parent,false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // The listener is called without a null check, so one must be supplied. loadIcon runs on
        // every bind, including for recycled holders.
        AppInfo app=apps.get(position);
        holder.labelView.setText(app.getLable());
        listener.loadIcon(holder.iconView,app);
        // A new click handler is made on each bind and captures this row's app, so a recycled
        // holder reports the app it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClick(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
    static class AppViewHolder extends RecyclerView.ViewHolder{
        TextView labelView;
        ImageView iconView;
        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView=(TextView) itemView.findViewById(R.id.app_label);
            iconView=(ImageView) itemView.findViewById(R.id.app_icon);
        }
    }
}
