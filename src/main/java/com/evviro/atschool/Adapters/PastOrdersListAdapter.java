/*
 * Shows past orders grouped per UserOrderBean. Each row has the entry's title, an icon and a
 * nested ListView that a PastOrdersSubListAdapter fills from that entry's mListOrderBean. getView
 * reuses row views through the ViewHolder kept in the view tag. It picks the icon and title style
 * from AppManager.userType and isRep, then passes the nested list to Helper. Tapping an inner item
 * posts its OrderBean on the default EventBus, where registered OrderBean subscribers receive it.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Models.UserOrderBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PastOrdersListAdapter extends ArrayAdapter<UserOrderBean> {

    private Context context;
    /**
     * The same list reference handed to ArrayAdapter; getCount and getView both read it directly.
     */
    private List<UserOrderBean> mPastOrdersList;
    private String TAG = "PastOrdersListAdapter : ";

    public PastOrdersListAdapter(Context context, int resource, List<UserOrderBean> pastOrdersList) {
        super(context, resource, pastOrdersList);
        mPastOrdersList = pastOrdersList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mPastOrdersList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                // Inflation goes through the context cast to Activity, so any other context throws
                // here; the catch below logs it and the still-null convertView is returned.
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.order_list_item, parent, false);
                holder = new ViewHolder();
                holder.orderImg = convertView.findViewById(R.id.order_img);
                holder.studentName = convertView.findViewById(R.id.order_item_student_name);
                holder.subListView = convertView.findViewById(R.id.order_item_list);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserOrderBean userOrderBean = mPastOrdersList.get(position);
            holder.studentName.setText(userOrderBean.title);

            // isRep matters only when AppManager.userType is "d": a rep entry gets the rep icon
            // and its title wrapped in a blue font tag, and every other case gets the profile icon
            // and the plain title.
            if (AppManager.userType.equals("d")) {
                if(userOrderBean.isRep) {
                    holder.orderImg.setBackgroundResource(R.drawable.rep_icon);
                    holder.studentName.setText(Html.fromHtml("<font color=\"blue\">" + userOrderBean.title + "</font>"));
                } else {
                    holder.orderImg.setBackgroundResource(R.drawable.profile_feed);
                    holder.studentName.setText(userOrderBean.title);
                }
            } else {
                holder.orderImg.setBackgroundResource(R.drawable.profile_feed);
                holder.studentName.setText(userOrderBean.title);
            }

            // A new sub adapter is built on every bind, so a recycled row never keeps the previous
            // entry's inner orders.
            PastOrdersSubListAdapter subListAdapter = new PastOrdersSubListAdapter(context, R.layout.sub_order_item, userOrderBean.mListOrderBean);
            holder.subListView.setAdapter(subListAdapter);
            holder.subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes this row's own mListOrderBean, which the listener captured, not
                    // the outer list.
                    final OrderBean orderBean = userOrderBean.mListOrderBean.get(position);
                    EventBus.getDefault().post(orderBean);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });

            // Runs after setAdapter, so it works on this row's inner items.
            Helper.setListViewHeightBasedOnChildren(holder.subListView);
        } catch (Exception e) {
            Logger.v(TAG + "getView", e);
        }

        return convertView;
    }

    /**
     * Caches the three child views, which are looked up once per inflated row.
     */
    public class ViewHolder {
        ImageView orderImg;
        TextView studentName;
        ListView subListView;
    }
}
