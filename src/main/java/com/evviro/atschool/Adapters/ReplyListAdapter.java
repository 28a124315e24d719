/*
 * Shows the replies to a message as message_received rows with the sender name, reply text and
 * reply time. getView reuses rows through a ViewHolder tag and converts the time from "yyyy-MM-dd
 * HH:mm:ss" to "hh:mm a" with Helper.parseDateTime. Any exception while binding is logged, and the
 * row is returned with the fields filled so far.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evviro.atschool.Models.MessageReply;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

/* This class is used to show the Replies to a Dispatch Message*/

public class ReplyListAdapter extends ArrayAdapter<MessageReply> {


    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    private Context context;
    private List<MessageReply>mMessageReplyList;
    private String TAG = "ReplyListAdapter : ";

    public ReplyListAdapter(Context context, int textViewResourceId,
                            List<MessageReply>items) {
        super(context, textViewResourceId, items);
        mMessageReplyList = items;
        this.context = context;
    }


    @Override
    public int getCount() {


        return mMessageReplyList.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            // The three TextViews are looked up once per inflated row and kept in the holder tag
            // for reuse.
            if (convertView == null) {

                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.message_received, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.repliedBy = convertView.findViewById(R.id.rec_message_name);
                viewHolder.replyMessage = convertView.findViewById(R.id.rec_message);
                viewHolder.replyMessageTime = convertView.findViewById(R.id.rec_message_time);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            MessageReply reply = mMessageReplyList.get(position);

            viewHolder.repliedBy.setText(reply.getReplySentBy());
            viewHolder.replyMessage.setText(reply.getMessageReply());
            // The output pattern keeps only the time of day, so the date part of the stored
            // timestamp is not shown.
            viewHolder.replyMessageTime.setText(Helper.parseDateTime(reply.getReplyMessageTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));


        } catch (Exception e) {
            Logger.v(TAG + "getView", e);
        }


        return convertView;
    }


    /**
     * View Holder for a reply row
     */
    public class ViewHolder {

        TextView repliedBy,replyMessage,replyMessageTime;
    }



}
