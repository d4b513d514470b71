package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.widget.OPDeviceDataView;

import java.util.List;

public class OPDeviceListAdapter extends RecyclerView.Adapter<OPDeviceListAdapter.DeviceListHolder> {

    private View.OnClickListener listener;
    private Context context;
    private List<OPTVDevice> devices;
    private boolean compact = false;

    public OPDeviceListAdapter(Context context,
                               View.OnClickListener listener,
                               List<OPTVDevice> list) {
        this(context, listener, list, false);
    }

    /**
     * compact picks one of two row heights. It is read only when rows are inflated, so it is fixed
     * at construction.
     */
    public OPDeviceListAdapter(Context context,
                               View.OnClickListener listener,
                               List<OPTVDevice> list,
                               boolean compact) {
        this.compact = compact;
        this.context = context;
        this.listener = listener;
        this.devices = list;
        // Stable ids are on, but getItemId returns the position, so an id follows the slot, not
        // the device.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceListHolder deviceListHolder, int i) {
        deviceListHolder.bind(devices.get(i));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @NonNull
    @Override
    public DeviceListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent gives the view RecyclerView.LayoutParams, which the height
        // override below casts to.
        View view = LayoutInflater.from(context).inflate(2131427434, viewGroup, false);

        ((RecyclerView.LayoutParams) view.getLayoutParams()).height = context.getResources()
                .getDimensionPixelOffset(compact ? 2131100000 : 2131100001);

        return new DeviceListHolder(view, listener);
    }

    /**
     * Drops the Context. onCreateViewHolder needs it, so call this only once no more rows will be
     * inflated.
     */
    public void release() {
        context = null;
    }

    public class DeviceListHolder extends RecyclerView.ViewHolder {

        public DeviceListHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            // One listener is shared by all rows. It gets the row view, not the DeviceItem, so it
            // must find the item itself.
            itemView.setOnClickListener(listener);
        }

        public void bind(OPTVDevice item) {
            // A row whose root view is not an OPDeviceDataView is left unbound.
            if (itemView instanceof OPDeviceDataView) {
                ((OPDeviceDataView) itemView).bindDevice(item);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
