/*
 * Binds a list of TV devices to rows whose root view renders the device itself. The adapter only
 * inflates the row, sets its height and passes the device on. One shared click listener is
 * attached to every row and receives the row view.
 */
package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.widget.OPDeviceDataView;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceItemViewHolder> {

    private Context context;
    private View.OnClickListener clickListener;
    private List<OPTVDevice> devices;
    /**
     * Chooses between the one-line and the two-line row height.
     */
    private boolean singleLine = false;

    /**
     * 设备列表的ViewHolder
     */
    public class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        public DeviceItemViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
        }

        /**
         * 绑定设备数据
         *
         * @param device 设备数据
         */
        public void bindDevice(OPTVDevice device) {
            // Rows whose root is not an OPDeviceDataView are left unbound.
            if (itemView instanceof OPDeviceDataView) {
                ((OPDeviceDataView) itemView).bindDevice(device);
            }
        }
    }

    public DeviceListAdapter(Context context, View.OnClickListener clickListener, List<OPTVDevice> devices) {
        this(context, clickListener, devices, false);
    }

    public DeviceListAdapter(Context context, View.OnClickListener clickListener, List<OPTVDevice> devices,
                             boolean singleLine) {
        this.singleLine = singleLine;
        this.context = context;
        this.clickListener = clickListener;
        this.devices = devices;
        // The stable ids are the positions (see getItemId), so an id names a slot rather than a
        // particular device.
        setHasStableIds(true);
    }

    @Override
    public DeviceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(2131493047, parent, false);
        ((RecyclerView.LayoutParams) v.getLayoutParams()).height = context.getResources().getDimensionPixelOffset(singleLine ? R.dimen.oneplus_contorl_list_item_height_one_line1 : R.dimen.oneplus_contorl_list_item_height_one_line2);
        return new DeviceItemViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(DeviceItemViewHolder holder, int position) {
        holder.bindDevice(devices.get(position));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Drops the context. onCreateViewHolder reads it, so call this only once no more rows will be
     * created.
     */
    public void releaseContext() {
        context = null;
    }
}
