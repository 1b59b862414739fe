package altenor.obfuscated.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldevo.support.R;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.viewholder.ChatViewHolder;
import altenor.obfuscated.viewholder.HiddenViewHolder;
import altenor.obfuscated.viewholder.ReceivedImageHolder;
import altenor.obfuscated.viewholder.ReceivedTextHolder;
import altenor.obfuscated.viewholder.SentImageHolder;
import altenor.obfuscated.viewholder.SentTextHolder;
import altenor.obfuscated.viewholder.StartChatHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * the chat screen's rows: the user's and the staff's messages and images; a closed ticket ends
 * with a "start a new chat" row; other status changes are hidden
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {

    private static final int TYPE_HIDDEN = 0;
    private static final int TYPE_SENT_TEXT = 1;
    private static final int TYPE_RECEIVED_TEXT = 2;
    private static final int TYPE_SENT_IMAGE = 3;
    private static final int TYPE_RECEIVED_IMAGE = 4;
    private static final int TYPE_START_CHAT = 5;

    private final Activity activity;
    private List<Event> events = new ArrayList<>();

    public ChatAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Event event = events.get(position);
        boolean local = event.getOrigin() == Event.Origin.LOCAL;
        switch (event.getType()) {
            case "message":
                return local ? TYPE_SENT_TEXT : TYPE_RECEIVED_TEXT;
            case "attachment":
                return local ? TYPE_SENT_IMAGE : TYPE_RECEIVED_IMAGE;
            case "change_status":
                String status = event.getStatus();
                return "confirmed".equals(status) || "closed".equals(status) ? TYPE_START_CHAT : TYPE_HIDDEN;
            default:
                return TYPE_HIDDEN;
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case TYPE_SENT_TEXT:
                return new SentTextHolder(activity, inflater.inflate(R.layout.dk__chat_row_sent_text, parent, false));
            case TYPE_RECEIVED_TEXT:
                return new ReceivedTextHolder(activity, inflater.inflate(R.layout.dk__chat_row_received_text, parent, false));
            case TYPE_SENT_IMAGE:
                return new SentImageHolder(activity, inflater.inflate(R.layout.dk__chat_row_sent_image, parent, false));
            case TYPE_RECEIVED_IMAGE:
                return new ReceivedImageHolder(activity, inflater.inflate(R.layout.dk__chat_row_received_image, parent, false));
            case TYPE_START_CHAT: {
                View view = inflater.inflate(R.layout.dk__chat_row_start_chat, parent, false);
                view.findViewById(R.id.dk__chat_start_new_chat).setOnClickListener((View.OnClickListener) activity);
                return new StartChatHolder(activity, view);
            }
            default:
                return new HiddenViewHolder(activity, inflater.inflate(R.layout.dk__chat_row_hidden, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        int type = getItemViewType(position);
        boolean sent = type == TYPE_SENT_TEXT || type == TYPE_SENT_IMAGE
                || (type == TYPE_START_CHAT && position == events.size() - 1);
        holder.bind(events.get(position), sent);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
