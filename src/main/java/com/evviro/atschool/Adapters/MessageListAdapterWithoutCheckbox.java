/*
 * Binds Message objects to chat rows in the same way as the checkbox adapter, but without any
 * selection UI. getItemViewType sends replies to the received layout and other messages to the
 * sent layout. getViewTypeCount keeps recycled rows matched to their layout. getView inflates a
 * row or reuses a tagged one, then fills the text, the sender and the time.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evviro.atschool.Models.Message;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

public class MessageListAdapterWithoutCheckbox extends ArrayAdapter<Message> {

  /**
   * The list given to the superclass; the count and every row are read from it by position.
   */
  private List<Message> mMessagesList;
  /**
   * Cast to Activity when a row is inflated, so the caller must pass an Activity.
   */
  private Context context;
  /**
   * The same prefix as the checkbox adapter, so log lines from both adapters read alike.
   */
  private String TAG = "MessageListAdapter : ";

  public MessageListAdapterWithoutCheckbox(Context context, int textViewResourceId,
                             List<Message> objects) {
    super(context, textViewResourceId, objects);
    this.mMessagesList = objects;
    this.context = context;
  }

  @Override
  public int getCount() {
    return mMessagesList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Replies map to type 1 and all other messages to type 0, matching the two layouts in getView.
    Message message = mMessagesList.get(position);
    if (message.isReply()) {
      return 1;
    }
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    // Must equal the number of distinct values getItemViewType returns, so that recycled rows are
    // never handed to the wrong layout.
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      int type = getItemViewType(position);
      if (type == 0) {
        ViewHolder.MessageViewHolder holder = null;

        if (convertView == null) {

          // create LayoutInflator for adding our custom row
          LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
          convertView = mInflater.inflate(R.layout.message_sent, parent, false);
          // MessageViewHolder is a non-static inner class, so it is created through a fresh
          // ViewHolder instance.
          holder = new ViewHolder().new MessageViewHolder();

          holder.message = convertView.findViewById(R.id.sent_message_text);
          holder.messageTime = convertView.findViewById(R.id.sent_message_time);

          convertView.setTag(holder);

        } else {
          // A reused row carries the holder built when it was inflated for this same type.
          holder = (ViewHolder.MessageViewHolder) convertView.getTag();
        }

        Message message = mMessagesList.get(position);
        holder.message.setText(message.getMessageString());
        // The sent time is parsed with the full date-time pattern and shown as a 12-hour clock
        // time.
        holder.messageTime.setText(Helper.parseDateTime(
            message.getMessageSentTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

      } else if (type == 1) {
        ViewHolder.ReplyViewHolder holder = null;

        if (convertView == null) {

          // create LayoutInflator for adding our custom row
          LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
          convertView = mInflater.inflate(R.layout.message_received, parent,
              false);
          holder = new ViewHolder().new ReplyViewHolder();

          holder.repliedBy = convertView.findViewById(R.id.rec_message_name);
          holder.replyMessage = convertView.findViewById(R.id.rec_message);
          holder.replyMessageTime = convertView.findViewById(R.id.rec_message_time);

          convertView.setTag(holder);

        } else {
          holder = (ViewHolder.ReplyViewHolder) convertView.getTag();
        }

        Message message = mMessagesList.get(position);

        // Reply rows show who replied, the text and the time, all taken from the same Message.
        holder.repliedBy.setText(message.getSentBy());
        holder.replyMessage.setText(message.getMessageString());
        holder.replyMessageTime.setText(Helper.parseDateTime(
            message.getMessageSentTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

      }
    } catch (Exception e) {
      // Any error during binding is only logged, and the row is returned as it stands.
      Logger.v(TAG + "getView", e);
    }

    return convertView;
  }

  public class ViewHolder {
    public class MessageViewHolder {
      TextView message;
      TextView messageTime;
    }

    public class ReplyViewHolder {
      TextView repliedBy;
      TextView replyMessage;
      TextView replyMessageTime;
    }
  }
}
