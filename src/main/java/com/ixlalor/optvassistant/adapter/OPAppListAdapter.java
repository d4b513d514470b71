package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.tv.call.api.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of TV apps. Each row shows the app's label and an icon that the listener loads.
 */
public class OPAppListAdapter extends RecyclerView.Adapter<OPAppListAdapter.AppViewHolder> {

    private Context context;
    private List<AppInfo> appList = new ArrayList<>();
    private OnAppClickListener listener;

    /**
     * The caller's list is kept by reference, not copied, so the caller must notify the adapter
     * after changing it. The listener must not be null, because every bind calls it.
     */
    public OPAppListAdapter(Context context, List<AppInfo> appList, OnAppClickListener listener) {
        this.context = context;
        this.appList = appList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int i) {
        AppInfo appInfo = appList.get(i);
        holder.title.setText(appInfo.getLable());
        // Icon loading is left to the listener, so this adapter holds no image-loading logic.
        listener.loadIcon(holder.icon, appInfo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAppClick(appInfo);
            }
        });
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(2131427409, viewGroup, false);
        return new AppViewHolder(view);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(2131230787);
            icon = itemView.findViewById(2131230784);
        }
    }

    public interface OnAppClickListener {
        void loadIcon(ImageView view, AppInfo info);

        void onAppClick(AppInfo info);
    }
}
