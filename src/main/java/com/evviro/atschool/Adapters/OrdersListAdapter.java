/*
 * Builds one row for each group of orders: an icon, a title, and a nested ListView of that group's
 * OrderBean items drawn by OrdersSubListAdapter. The isTimeSorted flag picks the mode. In time
 * mode the title is a four-digit HHmm time shown in 12-hour form with a clock icon, and the sub
 * rows show student names. Otherwise the title is a student name, with a rep icon and blue text
 * for rep groups when the user type is "d". Tapping a sub row posts its OrderBean on the default
 * EventBus, and each nested list is resized after its adapter is set.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evviro.atschool.Activities.OrdersNavigationActivity;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Models.UserOrderBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrdersListAdapter extends ArrayAdapter<UserOrderBean> {

  /**
   * The same list passed to the superclass; each element holds one group's title, rep flag and
   * order list.
   */
  private List<UserOrderBean> mScheduledOrdersList;
  private Context context;
  private String TAG = "OrdersListAdapter : ";
  /**
   * Fixed for the adapter's lifetime and handed on to every sub-list adapter it creates.
   */
  private boolean isTimeSorted;

  public OrdersListAdapter(Context context, int textViewResourceId,
                           List<UserOrderBean> objects, boolean isTimeSorted) {
    super(context, textViewResourceId, objects);
    this.mScheduledOrdersList = objects;
    this.context = context;
    this.isTimeSorted = isTimeSorted;
  }

  @Override
  public int getCount() {
    return mScheduledOrdersList.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {

      ViewHolder holder = null;

      if (convertView == null) {

        // create LayoutInflator for adding our custom row
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        convertView = mInflater.inflate(R.layout.order_list_item, parent, false);
        holder = new ViewHolder();

        holder.orderImg = convertView.findViewById(R.id.order_img);
        holder.studentName = convertView.findViewById(R.id.order_item_student_name);
        holder.subListView = convertView.findViewById(R.id.order_item_list);

        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      final UserOrderBean userOrderBean = mScheduledOrdersList.get(position);
      holder.studentName.setText(userOrderBean.title);
      if(isTimeSorted){
        holder.orderImg.setBackgroundResource(R.drawable.ic_clock);
        // In time mode the title holds an "HHmm" time, for example "0730", which is shown with the
        // "hh:mm a" pattern.
        holder.studentName.setText(Helper.parseDateTime(userOrderBean.title, "HHmm", "hh:mm a"));
        // Passing true makes the sub rows show student names instead of pickup times.
        OrdersSubListAdapter adapter = new OrdersSubListAdapter(context, R.layout.sub_order_item, userOrderBean.mListOrderBean, true);
        holder.subListView.setAdapter(adapter);
      }else {

        // Only user type "d" separates rep groups; for other types every group gets the profile
        // icon and plain title.
        if (AppManager.userType.equals("d")) {
          if (userOrderBean.isRep) {
            holder.orderImg.setBackgroundResource(R.drawable.rep_icon);
            // The title is wrapped in an HTML font tag and rendered by Html.fromHtml to colour it
            // blue.
            holder.studentName.setText(Html.fromHtml("<font color=\"blue\">" + userOrderBean.title + "</font>"));
          } else {
            holder.orderImg.setBackgroundResource(R.drawable.profile_feed);
            holder.studentName.setText(userOrderBean.title);
          }
        } else {
          holder.orderImg.setBackgroundResource(R.drawable.profile_feed);
          holder.studentName.setText(userOrderBean.title);
        }
        // An empty group that is not a rep group makes the host activity call getRepStudents. This
        // path needs the context to be an OrdersNavigationActivity, and it runs on every bind of
        // such a row.
        if (userOrderBean.mListOrderBean.size() == 0 && !userOrderBean.isRep) {
          ((OrdersNavigationActivity) context).getRepStudents();
        }
        OrdersSubListAdapter adapter = new OrdersSubListAdapter(context, R.layout.sub_order_item, userOrderBean.mListOrderBean, false);
        holder.subListView.setAdapter(adapter);
      }

      // The click position indexes the group's own order list, the same list the sub adapter
      // draws, so the posted bean matches the tapped row.
      holder.subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          OrderBean bean = userOrderBean.mListOrderBean.get(position);
          EventBus.getDefault().post(bean);
        }
      });

      // Setting a click listener makes the whole row clickable, so taps on it are consumed here.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });

      // Called after setAdapter, because the height is computed from the nested list's children.
      Helper.setListViewHeightBasedOnChildren(holder.subListView);
    } catch (Exception e) {
      Logger.v(TAG + "getView", e);
    }
    return convertView;
  }

  /**
   * Cached on the row's tag so reused rows skip the findViewById lookups.
   */
  public class ViewHolder {

    ImageView orderImg;
    TextView studentName;
    ListView subListView;

  }
}
