/*
 * Binds each sub-order of a past order into a sub_order_item row showing the pickup time, a
 * shortened pickup address, the cab number and a status line. getView reuses rows through
 * ViewHolder tags and fills in the time, address and cab text itself. It then hands the row to
 * setOrderStatus, which picks the status text from the order status, then the pickup leg status,
 * then the drop-off order's leg status. Both methods read the same OrderBean list that was handed
 * to the ArrayAdapter superclass. Both also catch and log every exception instead of letting it
 * reach the list view.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

/* This class is for setting the SubOrders List of an order in OrderHistory*/

public class PastOrdersSubListAdapter extends ArrayAdapter<OrderBean> {

    /**
     * Must be an Activity, because getView casts it to reach the layout inflater; it also supplies
     * the localized cab and status labels.
     */
    private Context context;
    /**
     * getCount and getView read this reference directly rather than going through the superclass.
     */
    private List<OrderBean> mSubOrdersList;
    /**
     * Prefix for Logger output; getView appends its own method name to it.
     */
    private String TAG = "PastOrdersSubListAdapter : ";

    public PastOrdersSubListAdapter(Context context, int textViewResourceId,
                                    List<OrderBean> items) {
        super(context, textViewResourceId, items);
        mSubOrdersList = items;
        this.context = context;
    }


    @Override
    public int getCount() {


        return mSubOrdersList.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The whole bind is wrapped, so any exception is logged and the row is returned with only
        // the fields set so far, which may still show a reused row's old values.
        try {
            // A fresh row is inflated and its four TextViews are looked up once; storing the
            // holder as the tag spares those lookups when the row is reused.
            if (convertView == null) {

                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.sub_order_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.subOrderTime = convertView.findViewById(R.id.suborder_item_time);
                viewHolder.subOrderPickupAddress = convertView.findViewById(R.id.suborder_item_pickup_address);
                viewHolder.subOrderCabNumber = convertView.findViewById(R.id.suborder_item_cab_number);
                viewHolder.subOrderStatus = convertView.findViewById(R.id.suborder_item_order_status);


                convertView.setTag(viewHolder);
            } else {
                // A reused row carries the holder that was set when it was first inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }


            OrderBean orderBean = mSubOrdersList.get(position);

            // This is the scheduled time; getRealPickupTime may hold a different time, and the two
            // are compared below.
            String mPickupTimeFromServer = orderBean.getPickupTime();
            //Use this pickup time for checking status with current time
            String pickupTimeRealLocalTime = orderBean.getRealPickupTime();


            //true : when Actual Pickup time and RealLocalTime are different
            //i.e whether driver has updated the Actual Pickup Time
            if (!mPickupTimeFromServer.equals(pickupTimeRealLocalTime) && !pickupTimeRealLocalTime.equals(""))

            {
                // Both times are shown when the real time is non-empty and differs, e.g. pickup
                // 0830 with real 0845 gives the formatted 0830 time followed by the 0845 time in
                // parentheses; Helper.parseDateTime converts each from HHmm to hh:mm a.
                String mPickupTimeFormatted = Helper.parseDateTime(mPickupTimeFromServer, "HHmm", "hh:mm a") + " (" + Helper.parseDateTime(pickupTimeRealLocalTime, "HHmm", "hh:mm a") + ")";


                viewHolder.subOrderTime.setText(mPickupTimeFormatted);

            } else {
                // Only the scheduled time is shown when the real time is empty or the same.
                viewHolder.subOrderTime.setText(Helper.parseDateTime(orderBean.getPickupTime(), "HHmm",
                        "hh:mm a"));

            }


            /**
             * 3 Lines Pickup Address
             */

            if (orderBean.getPickupAddress() != null) {
                // The address is split on commas and at most the first three parts are rejoined
                // with ", ", so "A,B,C,D" shows "A, B, C"; each part keeps any space that followed
                // its comma.
                String[] mAddress = orderBean.getPickupAddress().split(",");

                if (mAddress.length <= 1) {
                    viewHolder.subOrderPickupAddress.setText(mAddress[0]);
                } else if (mAddress.length <= 2) {
                    viewHolder.subOrderPickupAddress.setText(mAddress[0] + ", " + mAddress[1]);
                } else if (mAddress.length <= 3) {
                    viewHolder.subOrderPickupAddress.setText(mAddress[0] + ", " + mAddress[1] + ", " + mAddress[2]);
                } else {
                    viewHolder.subOrderPickupAddress.setText(mAddress[0] + ", " + mAddress[1] + ", " + mAddress[2]);
                }
            } else {
                // Clears the text so a reused row does not keep an earlier address.
                viewHolder.subOrderPickupAddress.setText("");
            }
            String cabLabel = context.getString(R.string.txt_cab);


            // A cab number counts as assigned only when it is non-empty and not "993";
            // setOrderStatus applies the same test.
            if ((!TextUtils.isEmpty(orderBean.getCabNumber()) && (!orderBean.getCabNumber().equals("993")))) {
                // Html.fromHtml renders the localized cab label in bold before the number.
                viewHolder.subOrderCabNumber.setText(Html.fromHtml("<b>" + cabLabel + " </b>" + orderBean.getCabNumber()));

            } else {
                viewHolder.subOrderCabNumber.setText(Html.fromHtml("<b>" + cabLabel + " </b>" + context.getString(R.string.txt_cab_not_assigned)));
            }


            //show order status
            setOrderStatus(viewHolder, orderBean);


        } catch (Exception e) {
            Logger.v(TAG + "getView", e);
        }


        return convertView;
    }


    /**
     * Precedence is as follows: a Complete, No Load or Cancel order status wins, matched
     * case-insensitively and with spelling variants. Otherwise a non-empty pickup leg status that
     * is not Complete, Completed or loaded decides. Otherwise a non-empty drop-off leg status
     * decides, and if none applies the text is "Not Available". Some branches hide the view
     * instead of setting text.
     */
    private void setOrderStatus(ViewHolder viewHolder, OrderBean suborder) {
        try {

            // a recycled row may have its status hidden from an earlier order
            viewHolder.subOrderStatus.setVisibility(View.VISIBLE);

            // This localized label is rendered in bold before every status value.
            String statusLabel = context.getString(R.string.txt_status);

            // Both spellings give the same "Completed" text, and since the match ignores case,
            // "COMPLETE" matches too.
            if (suborder.getOrderStatus().equalsIgnoreCase("Complete") || suborder.getOrderStatus().equalsIgnoreCase("Completed")) {
                viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Completed"));
            } else if (suborder.getOrderStatus().equalsIgnoreCase("No Load")) {
                viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>No Load"));
            } else if (suborder.getOrderStatus().equalsIgnoreCase("Cancel") || suborder.getOrderStatus().equalsIgnoreCase("Canceled") || suborder.getOrderStatus().equalsIgnoreCase("Cancelled")) {
                viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Cancel"));

            }

            //if order status is not completed and the pickup leg is not completed or loaded then Status is the pickup Leg Status
            else if (suborder.getLegStatus() != null && !TextUtils.isEmpty(suborder.getLegStatus()) && !suborder.getLegStatus().equalsIgnoreCase("Complete") && !suborder.getLegStatus().equalsIgnoreCase("Completed") && !suborder.getLegStatus().equalsIgnoreCase("loaded")) {
                // An open or accepted pickup leg shows "Enroute to pickup" only when a cab is
                // assigned, the pickup time passes Helper.isOrderStatusAllowed and the cab is
                // flagged available; every other outcome hides the status.
                if (suborder.getLegStatus().equalsIgnoreCase("Open") || suborder.getLegStatus().equalsIgnoreCase("accepted")) {

                    //if order status is accepted and cab not assigned then status should nt visible
                    if (!TextUtils.isEmpty(suborder.getCabNumber()) && !suborder.getCabNumber().equals("993")) {

                        //order's pickup time
                        String mPickupTimeFromServer = suborder.getPickupTime();
                        //Use this pickup time for checking status with current time
                        String pickupTimeRealLocalTime = suborder.getRealPickupTime();


                        // This uses the same rule as getView: the real pickup time when it is
                        // non-empty and differs from the scheduled one, otherwise the scheduled
                        // time.
                        String effectivePickupTime;
                        //true : when Updated Pickup time and RealLocalTime are different
                        //i.e whether driver has updated the Actual Pickup Time
                        if (!mPickupTimeFromServer.equals(pickupTimeRealLocalTime) && !pickupTimeRealLocalTime.equals(""))
                            effectivePickupTime = pickupTimeRealLocalTime;
                            //Others use PickupTime
                        else
                            effectivePickupTime = mPickupTimeFromServer;


                        // isCabAvailableForPickup is a string, compared with "true" while ignoring
                        // case.
                        if (Helper.isOrderStatusAllowed(effectivePickupTime) && suborder.getIsCabAvailableForPickup().equalsIgnoreCase("true")) {
                            viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Enroute to pickup"));
                        } else {
                            viewHolder.subOrderStatus.setVisibility(View.GONE);
                        }

                    } else {
                        viewHolder.subOrderStatus.setVisibility(View.GONE);
                    }
                } else if (suborder.getLegStatus().equalsIgnoreCase("onsite") || suborder.getLegStatus().equalsIgnoreCase("on site")) {
                    // Both "onsite" and "on site" are accepted.
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>At Pickup"));
                } else if (suborder.getLegStatus().equalsIgnoreCase("loaded")) {
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Loaded"));
                } else if (suborder.getLegStatus().equalsIgnoreCase("no load")) {
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>No Load"));
                } else if (suborder.getLegStatus().equalsIgnoreCase("cancel") || suborder.getLegStatus().equalsIgnoreCase("Canceled") || suborder.getLegStatus().equalsIgnoreCase("Cancelled")) {
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Cancel"));
                } else {
                    // Any other non-empty pickup leg status falls through to "Not Available".
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Not Available"));
                }


            } else if (suborder.getDropOffOrder() != null && suborder.getDropOffOrder().getLegStatus() != null && !TextUtils.isEmpty(suborder.getDropOffOrder().getLegStatus())) {
                // This branch is reached when the pickup leg status is empty, Complete, Completed
                // or loaded. An open or accepted drop-off leg then shows "Loaded", gated only by
                // Helper.isOrderStatusAllowed on the effective pickup time, with no cab check.
                if (suborder.getDropOffOrder().getLegStatus().equalsIgnoreCase("Open") || suborder.getDropOffOrder().getLegStatus().equalsIgnoreCase("accepted")) {


                    //order's pickup time
                    String mPickupTimeFromServer = suborder.getPickupTime();
                    //Use this pickup time for checking status with current time
                    String pickupTimeRealLocalTime = suborder.getRealPickupTime();


                    // The pickup times are used even for the drop-off leg, chosen by the same rule
                    // as above.
                    String effectivePickupTime;
                    //true : when Updated Pickup time and RealLocalTime are different
                    //i.e whether driver has updated the Actual Pickup Time
                    if (!mPickupTimeFromServer.equals(pickupTimeRealLocalTime) && !pickupTimeRealLocalTime.equals(""))
                        effectivePickupTime = pickupTimeRealLocalTime;
                        //Others use PickupTime
                    else
                        effectivePickupTime = mPickupTimeFromServer;


                    //at drop-off
                    if (Helper.isOrderStatusAllowed(effectivePickupTime)) {
                        viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Loaded"));
                    } else {
                        viewHolder.subOrderStatus.setVisibility(View.GONE);
                    }


                } else if (suborder.getDropOffOrder().getLegStatus().equalsIgnoreCase("onsite") || suborder.getDropOffOrder().getLegStatus().equalsIgnoreCase("on site")) {
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>At Destination"));
                } else if (suborder.getDropOffOrder().getLegStatus().equalsIgnoreCase("Complete") || suborder.getDropOffOrder().getLegStatus().equalsIgnoreCase("Completed")) {
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b> Completed"));
                } else {
                    viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Not Available"));

                }
            }else {
                // This is reached when neither leg has a usable status, including when there is no
                // drop-off order.
                viewHolder.subOrderStatus.setText(Html.fromHtml("<b>" + statusLabel + ": </b>Not Available"));

            }



        } catch (Exception e) {
            // Logged with the bare tag, and the status view keeps whatever was set before the
            // exception.
            Logger.v(TAG, e);
        }
    }


    /**
     * View Holder for a sub order row
     */
    public class ViewHolder {

        /**
         * These are filled once per inflated row in getView and reused with that row;
         * setOrderStatus also toggles the visibility of subOrderStatus.
         */
        TextView subOrderTime,subOrderPickupAddress,subOrderCabNumber,subOrderStatus;
    }



}
