package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.databases.room.MessageBoardDatabase;
import com.ixlalor.optvassistant.databases.room.model.OPMessage;
import com.ixlalor.optvassistant.ui.presenter.OPMessageBoardPresenter;
import com.ixlalor.optvassistant.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A TV's message board on the phone (extras deviceId, deviceName): the messages sent to it, oldest
 * first, with the status the server last gave. The write button opens the write panel, whose sent
 * message comes back here to be stored; on each resume the server is asked for the statuses still
 * open.
 */
public class OPMessageBoardActivity extends BaseBarActivity implements View.OnClickListener {
    private static final int REQUEST_WRITE = 1;

    private final OPMessageBoardPresenter presenter = new OPMessageBoardPresenter();
    private final MessageAdapter adapter = new MessageAdapter();
    private String deviceId;
    private String deviceName;
    private TextView emptyView;
    /** The stored messages as last shown; null until the database first answers. */
    private List<OPMessage> shown;
    private boolean statusWanted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_board);
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("deviceName");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitleText(deviceName);
        emptyView = findViewById(R.id.empty_view);
        RecyclerView list = findViewById(R.id.message_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.write_message).setOnClickListener(this);

        MessageBoardDatabase.getInstance(this).getMessageDao().getMessages(deviceId).observe(this, messages -> {
            shown = messages;
            adapter.messages = messages;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            queryStatus();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        statusWanted = true;
        queryStatus();
    }

    /**
     * Once per resume, when there are messages: the status changes land in the database, and so on
     * this screen.
     */
    private void queryStatus() {
        if (statusWanted && shown != null && !shown.isEmpty()) {
            statusWanted = false;
            presenter.queryMsgStatus(shown);
        }
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(this, OPWriteMessagePanelActivity.class)
                .putExtra("deviceId", deviceId)
                .putExtra("deviceName", deviceName)
                .putExtra("messageBoard", true), REQUEST_WRITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE && resultCode == RESULT_OK && data != null) {
            OPMessage message = (OPMessage) data.getSerializableExtra("message");
            if (message != null) {
                presenter.saveMessages(Collections.singletonList(message));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    private static int statusText(int status) {
        switch (status) {
            case 1:
                return R.string.message_waiting;
            case 3:
                return R.string.msgboard_status_received;
            default:
                return R.string.msgboard_status_read;
        }
    }

    private static class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
        private List<OPMessage> messages = new ArrayList<>();

        static class Holder extends RecyclerView.ViewHolder {
            final TextView text;
            final TextView time;
            final TextView status;

            Holder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.message_text);
                time = itemView.findViewById(R.id.message_time);
                status = itemView.findViewById(R.id.message_status);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_op_message, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            OPMessage message = messages.get(position);
            holder.text.setText(message.getMessage());
            holder.time.setText(TimeFormatUtils.formatRelativeTime(holder.itemView.getContext(), message.getTime()));
            holder.status.setText(statusText(message.getStatus()));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
