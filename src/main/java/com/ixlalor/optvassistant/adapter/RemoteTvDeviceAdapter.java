/*
 * Lists remote TV devices with a name, a status text and a mark on the selected device, and
 * reports taps to a listener. updateDevices replaces the contents through DiffUtil, so only
 * changed rows are notified and rebound. The adapter keeps and edits the list passed to its
 * constructor, so that list must support clear and addAll.
 */
package com.ixlalor.optvassistant.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.msgboard.RemoteTvDevice;
import com.ixlalor.optvassistant.network.api.DeviceStatusLabels;

import java.util.List;

public class RemoteTvDeviceAdapter extends RecyclerView.Adapter<RemoteTvDeviceAdapter.DeviceViewHolder> {

    /**
     * Compares two device lists for DiffUtil. The device id decides whether two rows are the same
     * device, and equals decides whether that device's data has changed.
     */
    public static class DiffCallback extends DiffUtil.Callback{
        private List<RemoteTvDevice> oldList;
        private List<RemoteTvDevice> newList;
        public DiffCallback(List<RemoteTvDevice> oldList,List<RemoteTvDevice> newList){
            this.oldList=oldList;
            this.newList=newList;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // equals is called on the old device's id, so that id must not be null.
            return oldList.get(oldItemPosition).getDeviceId().equals(newList.get(newItemPosition).getDeviceId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(RemoteTvDevice device);
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView statusText;
        public ImageView selectedIcon;
        public ImageView icon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.title);
            statusText = itemView.findViewById(R.id.status_text);
            selectedIcon = itemView.findViewById(R.id.icon_selected);
            icon=itemView.findViewById(R.id.icon);
        }

    }

    private List<RemoteTvDevice> devices;
    /**
     * When false, no row shows the selection mark, whatever selectedDeviceId holds.
     */
    private boolean highlightSelected;
    private String selectedDeviceId;

    private OnDeviceClickListener listener;

    public RemoteTvDeviceAdapter(List<RemoteTvDevice> devices, boolean highlightSelected, String selectedDeviceId, OnDeviceClickListener listener) {
        this.devices = devices;
        this.highlightSelected = highlightSelected;
        this.selectedDeviceId = selectedDeviceId;
        this.listener = listener;
    }

    @Override
    @SuppressLint("CheckResult")
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        final RemoteTvDevice device = devices.get(position);
        // The mark shows only on the row whose id equals selectedDeviceId, and a null id marks no
        // row. Both branches set the visibility because holders are recycled.
        if (highlightSelected && selectedDeviceId != null && selectedDeviceId.equals(device.getDeviceId())) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(device.getDeviceName());
        // The status is used as an index into labelIds and must lie in 0..labelIds.length-1, or the
        // bind throws.
        holder.statusText.setText(DeviceStatusLabels.DeviceStatusTexts.labelIds[device.getDeviceStatus()]);
        holder.itemView.setClickable(true);

        // Every row uses the same icon resource.
        holder.icon.setImageResource(2131231175);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeviceClick(device);
                }
            }
        });
    }



    @Override
    public RemoteTvDeviceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, since the adapter stores none.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131493154, parent, false);
        return new DeviceViewHolder(view);
    }

    public void updateDevices(List<RemoteTvDevice> newDevices){
        // The diff must be computed before clear, because DiffCallback holds this same list as its
        // old list. Clearing first would diff against an empty list. newDevices must be a
        // different list object, or clear would empty it too.
        DiffUtil.DiffResult diffResult=DiffUtil.calculateDiff(new DiffCallback(devices,newDevices));
        this.devices.clear();
        this.devices.addAll(newDevices);
        // The updates are sent after the list is replaced, so RecyclerView rebinds changed rows
        // from the new contents.
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
