package com.teldevo.support.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.teldevo.support.R;

import altenor.obfuscated.adapter.ChatAdapter;
import altenor.obfuscated.core.SupportSession;
import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.dialog.RetryDialog;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.task.AttachmentUploadTask;
import altenor.obfuscated.ticket.Task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * the chat screen of the current ticket: lists its events, sends texts and images,
 * retries or deletes failed ones, and marks the staff's messages read while shown
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EventStore.Listener {

    private EventStore eventStore;
    private ChatAdapter chatAdapter;
    private RecyclerView chatList;
    private EditText chatInput;
    private boolean shown;

    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadEvents();
        }
    };

    public static void startChatActivity(Activity activity) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk__activity_chat);
        setTitle(R.string.dk__title_chat);
        setupToolbar();
        chatList = (RecyclerView) findViewById(R.id.dk__chat_list);
        chatInput = (EditText) findViewById(R.id.dk__chat_input);
        findViewById(R.id.dk__chat_send).setOnClickListener(this);
        findViewById(R.id.dk__chat_attach).setOnClickListener(this);
        chatAdapter = new ChatAdapter(this);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(chatAdapter);
        eventStore = new EventStore(this);
        eventStore.addListener(this);
        registerReceiver(connectReceiver, new IntentFilter("connectSuccessful"));
        reloadEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = true;
        SupportSession.getInstance().setOfflineMode(true);
        markRead();
    }

    @Override
    protected void onPause() {
        shown = false;
        SupportSession.getInstance().setOfflineMode(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        eventStore.removeListener(this);
        unregisterReceiver(connectReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean hasChatAction() {
        return false;
    }

    @Override
    protected boolean hasSubmitAction() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dk__chat_send) {
            String text = chatInput.getText().toString().trim();
            if (text.length() > 0) {
                SupportSession.getInstance().setDeviceToken(text);
                chatInput.setText("");
            }
        } else if (id == R.id.dk__chat_attach) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 101);
        } else if (id == R.id.dk__chat_start_new_chat) {
            TicketActivity.open(this);
        } else if (v.getTag() instanceof Long) {
            // the failed icon of a message: retry, delete or cancel
            RetryDialog.newInstance((Long) v.getTag()).show(getSupportFragmentManager(), ChatActivity.class.getSimpleName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            final String ticketId = SupportSession.getInstance().getDeviceToken();
            final Context context = getApplicationContext();
            Task.create(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AttachmentUploadTask(context, uri, ticketId).upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }

    /**
     * sends the failed message again in place of the failed one
     */
    public void retryMessage(long eventId) {
        SupportSession.getInstance().setPollInterval(eventId);
        SupportSession.getInstance().setSyncInterval(eventId);
    }

    public void deleteMessage(long eventId) {
        SupportSession.getInstance().setSyncInterval(eventId);
    }

    private void reloadEvents() {
        chatAdapter.setEvents(eventStore.listAllEvents());
        if (chatAdapter.getItemCount() > 0) {
            chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    private void markRead() {
        Set<String> ticketIds = new HashSet<>();
        for (Event event : eventStore.pendingRemoteEvents()) {
            ticketIds.add(event.getJson().optString("ticket_id"));
        }
        for (String ticketId : ticketIds) {
            eventStore.updateTicketStatus(ticketId);
        }
    }

    @Override
    public void onTicketStatusChanged(String ticketId) {
        reloadEvents();
    }

    @Override
    public void onEventsAdded(List<Event> events) {
        reloadEvents();
        if (shown) {
            markRead();
        }
    }

    @Override
    public void onEventAdded(Event event) {
        reloadEvents();
    }

    @Override
    public void onEventChanged(Event event) {
        reloadEvents();
    }
}
