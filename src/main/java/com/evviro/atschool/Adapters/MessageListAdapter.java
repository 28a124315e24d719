/*
 * Binds a list of Message objects to chat rows that use two layouts. Sent messages get a selection
 * checkbox and replies show the sender's name. getItemViewType picks the layout from isReply, and
 * getViewTypeCount reports both kinds so the list recycles each row only into the same layout.
 * getView inflates a new row or reuses one, and caches its child views in a holder stored as the
 * row's tag. The checkbox writes its state back into the Message, so the checked flag lives in the
 * model and not in the recycled row.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evviro.atschool.Models.Message;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<Message> {

  /**
   * The same list handed to the superclass; getCount and getView read it directly by position.
   */
  private List<Message> mMessagesList;
  /**
   * Cast to Activity when rows are inflated, so the adapter must be built with an Activity
   * context.
   */
  private Context context;
  private String TAG = "MessageListAdapter : ";

  public MessageListAdapter(Context context, int textViewResourceId,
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
    // Returns 1 for replies and 0 for sent messages; both values must stay below getViewTypeCount.
    Message message = mMessagesList.get(position);
    if (message.isReply()) {
      return 1;
    }
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    // With two types the ListView keeps a separate recycle pool for each, so a non-null
    // convertView already has the layout for its position's type.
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
          // The holder classes are non-static inner classes of the inner ViewHolder, so an
          // enclosing ViewHolder instance must be created first.
          holder = new ViewHolder().new MessageViewHolder();

          holder.message = convertView.findViewById(R.id.sent_message_text);
          holder.messageTime = convertView.findViewById(R.id.sent_message_time);
          holder.checkBox = convertView.findViewById(R.id.sent_checkbox);

          convertView.setTag(holder);

        } else {
          // The tag was set when this row was first inflated for the same view type.
          holder = (ViewHolder.MessageViewHolder) convertView.getTag();
        }

        final Message message = mMessagesList.get(position);
        holder.message.setText(message.getMessageString());
        // The stored time is read with the full date-time pattern and shown with the 12-hour
        // "hh:mm a" pattern.
        holder.messageTime.setText(Helper.parseDateTime(
                message.getMessageSentTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

        // The new listener must be attached before setChecked below. On a recycled row the old
        // listener would otherwise fire with this message's state and write it into the message
        // the row showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            message.setChecked(isChecked);
          }
        });

        holder.checkBox.setChecked(message.isChecked());

        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier message.
        if (message.isCheckBoxVisible()) {
          holder.checkBox.setVisibility(View.VISIBLE);
        } else {
          holder.checkBox.setVisibility(View.GONE);
        }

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

        holder.repliedBy.setText(message.getSentBy());
        holder.replyMessage.setText(message.getMessageString());
        holder.replyMessageTime.setText(Helper.parseDateTime(
                message.getMessageSentTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

      }
    } catch (Exception e) {
      // A failure while binding is logged under the class tag and method name, and the row is
      // returned as far as it was filled.
      Logger.v(TAG + "getView", e);
    }

    return convertView;
  }

  public class ViewHolder {
    public class MessageViewHolder {
      TextView message;
      TextView messageTime;
      CheckBox checkBox;
    }

    public class ReplyViewHolder {
      TextView repliedBy;
      TextView replyMessage;
      TextView replyMessageTime;
    }
  }
}
