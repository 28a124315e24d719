/*
 * Renders each OrderBean as a row with a time (or the student's name in time-sorted mode), a
 * shortened pickup address, a cab line and a status line. getView fills the first three fields and
 * then calls setOrderStatus. setOrderStatus checks the order's own status first, then the pickup
 * leg's status, and last the drop-off leg's status. Each label starts with a bold prefix from
 * string resources and is rendered through Html.fromHtml. Rows are recycled through a tagged
 * holder, so each call resets every field it may have changed before.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

public class OrdersSubListAdapter extends ArrayAdapter<OrderBean> {

  /**
   * The list given to the superclass; every row is read from it by position.
   */
  private List<OrderBean> mSubOrdersList;
  private Context context;
  private String TAG = "OrdersSubListAdapter : ";
  /**
   * True when the parent groups orders by time; the group title then already shows the time, so
   * each row shows the student's name instead.
   */
  private boolean isTimeSorted;

  public OrdersSubListAdapter(Context context, int textViewResourceId,
                              List<OrderBean> objects, boolean isTimeSorted) {
    super(context, textViewResourceId, objects);
    this.mSubOrdersList = objects;
    this.context = context;
    this.isTimeSorted = isTimeSorted;
  }

  @Override
  public int getCount() {
    return mSubOrdersList.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {

      ViewHolder holder = null;

      if (convertView == null) {

        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        convertView = mInflater.inflate(R.layout.sub_order_item, parent, false);
        holder = new ViewHolder();

        holder.subOrderTime = convertView.findViewById(R.id.suborder_item_time);
        holder.subOrderPickupAddress = convertView.findViewById(R.id.suborder_item_pickup_address);
        holder.subOrderCabNumber = convertView.findViewById(R.id.suborder_item_cab_number);
        holder.subOrderStatus = convertView.findViewById(R.id.suborder_item_order_status);

        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      OrderBean orderBean = mSubOrdersList.get(position);

      String pickupAddress = null, cabNumber = null;

      if(isTimeSorted){
        holder.subOrderTime.setText(orderBean.getStudentName());
      } else {
        String time = orderBean.getPickupTime();
        String realTime = orderBean.getRealPickupTime();
        // One time is shown when the real pickup time equals the scheduled time or is empty.
        // Otherwise both are shown, for example "0800" and "0815" become "08:00 AM (08:15 AM)".
        if(time.equals(realTime) || realTime.equals("")){
          holder.subOrderTime.setText(Helper.parseDateTime(
                  orderBean.getPickupTime(), "HHmm", "hh:mm a"));
        } else {
          String txtTime = Helper.parseDateTime(
                  time, "HHmm", "hh:mm a");
          String txtRealTime = Helper.parseDateTime(
                  realTime, "HHmm", "hh:mm a");
          String fullTime = txtTime + " ("+txtRealTime+")";
          holder.subOrderTime.setText(fullTime);

        }
      }
      if (orderBean.getPickupAddress() != null) {
        pickupAddress = orderBean.getPickupAddress();
        // The address is split on commas and at most the first three parts are kept, joined with
        // ", ". For example "A,B,C,D" shows "A, B, C", and an empty address splits to one empty
        // part and shows blank.
        String[] addressArr = pickupAddress.split(",");
        if (addressArr.length <= 1) {
          holder.subOrderPickupAddress.setText(addressArr[0]);
        } else if (addressArr.length <= 2) {
          holder.subOrderPickupAddress.setText(addressArr[0] + ", "
                  + addressArr[1]);
        } else if (addressArr.length <= 3) {
          holder.subOrderPickupAddress.setText(addressArr[0] + ", "
                  + addressArr[1] + ", " + addressArr[2]);
        } else {
          holder.subOrderPickupAddress.setText(addressArr[0] + ", "
                  + addressArr[1] + ", " + addressArr[2]);
        }
      } else {
        // Cleared explicitly so a recycled row does not keep the previous order's address.
        holder.subOrderPickupAddress.setText("");
      }

      // Only the "Cab" label comes from resources; the number or the not-assigned text follows it
      // in plain weight.
      String cabLabel = context.getString(R.string.txt_cab);

      // A cab number of "993" is handled exactly like an empty one and shows the not-assigned
      // text.
      if (!TextUtils.isEmpty(orderBean.getCabNumber())
              && !orderBean.getCabNumber().equals("993")) {
        cabNumber = "<b>" + cabLabel + " </b>" + orderBean.getCabNumber();
        holder.subOrderCabNumber.setText(Html.fromHtml(cabNumber));
      } else {
        cabNumber = "<b>" + cabLabel + " </b>"
                + context.getString(R.string.txt_cab_not_assigned);
        holder.subOrderCabNumber.setText(Html.fromHtml(cabNumber));
      }

      // Status is set last, from the same bean, after the time, address and cab fields.
      setOrderStatus(holder, orderBean);
    } catch (Exception e) {
      Logger.v(TAG + "getView", e);
    }

    return convertView;
  }

  /**
   * Sets the order status of an order list item.
   */
  private void setOrderStatus(ViewHolder holder, OrderBean orderBean) {

    try {
      String orderStatus = null;
      // The prefix is localized, but the status words after it are fixed English strings.
      String statusLabel = context.getString(R.string.txt_status);

      // a recycled row may have its status hidden from an earlier order
      holder.subOrderStatus.setVisibility(View.VISIBLE);

      // Final states of the whole order are checked first, ignoring case, and take precedence over
      // any leg status. Complete or Completed shows Completed, No Load shows No Load, and any of
      // the three cancel spellings shows Cancel.
      if (orderBean.getOrderStatus().equalsIgnoreCase("Complete") || orderBean.getOrderStatus().equalsIgnoreCase("Completed")) {
        orderStatus = "<b>" + statusLabel + ": </b>Completed";
        holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
      } else if (orderBean.getOrderStatus().equalsIgnoreCase("No Load")) {
        orderStatus = "<b>" + statusLabel + ": </b>No Load";
        holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
      } else if (orderBean.getOrderStatus().equalsIgnoreCase("Cancel") || orderBean.getOrderStatus().equalsIgnoreCase("Canceled") || orderBean.getOrderStatus().equalsIgnoreCase("Cancelled")) {
        orderStatus = "<b>" + statusLabel + ": </b>Cancel";
        holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
      } else {

        // The pickup leg decides the status only while it is non-empty and not Complete, Completed
        // or loaded. Once the pickup leg has finished, the drop-off leg branch below is used
        // instead.
        if (orderBean.getLegStatus() != null
                && !TextUtils.isEmpty(orderBean.getLegStatus()) && !orderBean.getLegStatus().equalsIgnoreCase("Complete") && !orderBean.getLegStatus().equalsIgnoreCase("Completed") && !orderBean.getLegStatus().equalsIgnoreCase("loaded")) {

          // An open or accepted pickup shows "Enroute to pickup" only if a real cab is assigned,
          // the effective pickup time passes Helper.isOrderStatusAllowed and the cab-available
          // flag says true. In every other case the status line is hidden.
          if (orderBean.getLegStatus().equalsIgnoreCase("Open") || orderBean.getLegStatus().equalsIgnoreCase("accepted")) {

            if (!TextUtils.isEmpty(orderBean.getCabNumber()) && !orderBean.getCabNumber().equals("993")) {
              String pickupTime = orderBean.getPickupTime();
              String scheduledPickupTime = orderBean.getPickupTime();
              String realPickupTime = orderBean.getRealPickupTime();
              // The effective pickup time is the real time when it is non-empty and differs from
              // the schedule. For example scheduled "0800" and real "0815" gives "0815", while
              // real "" keeps "0800".
              if(!scheduledPickupTime.equals(realPickupTime) && !realPickupTime.equals("")){
                pickupTime = realPickupTime;
              }
              if (Helper.isOrderStatusAllowed(pickupTime)) {
                // The availability flag is a string compared to "true" ignoring case, so "TRUE"
                // also counts.
                if (orderBean.getIsCabAvailableForPickup().equalsIgnoreCase(
                        "true")) {
                  orderStatus = "<b>" + statusLabel + ": </b>Enroute to pickup";

                  holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
                } else {
                  holder.subOrderStatus.setVisibility(View.GONE);
                }
              } else {

                holder.subOrderStatus.setVisibility(View.GONE);
              }
            } else {

              holder.subOrderStatus.setVisibility(View.GONE);
            }
          } else if (orderBean.getLegStatus().equalsIgnoreCase("onsite") || orderBean.getLegStatus().equalsIgnoreCase("on site")) {
            // "onsite" and "on site" are both accepted, in any case, for the pickup leg.
            orderStatus = "<b>" + statusLabel + ": </b>At Pickup";

            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          } else if (orderBean.getLegStatus().equalsIgnoreCase("loaded")) {
            orderStatus = "<b>" + statusLabel + ": </b>Loaded";

            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          } else if (orderBean.getLegStatus().equalsIgnoreCase("no load")) {
            orderStatus = "<b>" + statusLabel + ": </b>No Load";

            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          } else if (orderBean.getLegStatus().equalsIgnoreCase("cancel") || orderBean.getLegStatus().equalsIgnoreCase("Canceled") || orderBean.getLegStatus().equalsIgnoreCase("Cancelled")) {
            orderStatus = "<b>" + statusLabel + ": </b>Cancel";

            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          } else {
            // Any other non-empty pickup leg status falls through to Not Available.
            orderStatus = "<b>" + statusLabel + ": </b>Not Available";

            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          }

        } else if (orderBean.getDropOffOrder() != null
                && orderBean.getDropOffOrder().getLegStatus() != null
                && !TextUtils.isEmpty(orderBean.getDropOffOrder()
                .getLegStatus())) {

          // An open or accepted drop-off leg is shown as Loaded. It uses the same effective-time
          // check as the pickup leg but does not check the cab, and the line is hidden when the
          // time check fails.
          if (orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Open") || orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("accepted")) {

            String pickupTime = orderBean.getPickupTime();
            String scheduledPickupTime = orderBean.getPickupTime();
            String realPickupTime = orderBean.getRealPickupTime();
            if(!scheduledPickupTime.equals(realPickupTime) && !realPickupTime.equals("")){
              pickupTime = realPickupTime;
            }
            if (Helper.isOrderStatusAllowed(pickupTime)) {
              orderStatus = "<b>" + statusLabel + ": </b>Loaded";

              holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
            } else {

              holder.subOrderStatus.setVisibility(View.GONE);
            }

          } else if (orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("onsite") || orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("on site")) {
            // Reaching the drop-off site is shown as At Destination.
            orderStatus = "<b>" + statusLabel + ": </b>At Destination";

            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          } else if (orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Complete") || orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Completed")) {
            orderStatus = "<b>" + statusLabel + ": </b> Completed";
            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          } else {
            // Any other drop-off leg status shows Not Available.
            orderStatus = "<b>" + statusLabel + ": </b>Not Available";

            holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
          }
        } else {
          // Reached when neither leg has a usable status.
          orderStatus = "<b>" + statusLabel + ": </b>Not Available";

          holder.subOrderStatus.setText(Html.fromHtml(orderStatus));
        }
      }

    } catch (Exception e) {
      // Failures are logged with the bare class tag, and the status line keeps whatever was set
      // before the error.
      Logger.v(TAG, e);
    }
  }

  /**
   * View holder class.
   */
  public class ViewHolder {

    /**
     * One holder is built per inflated row and stored as its tag; these four fields are all that
     * getView and setOrderStatus touch.
     */
    TextView subOrderTime;
    TextView subOrderPickupAddress;
    TextView subOrderCabNumber;
    TextView subOrderStatus;

  }


}
