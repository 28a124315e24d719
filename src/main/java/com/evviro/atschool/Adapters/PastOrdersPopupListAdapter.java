/*
 * Fills a custom_popup row for each OrderBean in the list. The row shows the student name, the
 * scheduled and real pickup times, the pickup and drop-off addresses cut to three comma parts, the
 * cab number, the actual on-site, pickup and drop-off times, and a status line. getView reuses
 * views through the ViewHolder kept in the tag and fills every field except the status, then calls
 * setOrderStatus. setOrderStatus first calls setLayoutVisibility, then builds the status text from
 * the order status, the pickup leg status and the drop-off leg status, checked in that order.
 * getView, setOrderStatus and setLayoutVisibility each catch and log their own exceptions, so a
 * bad field leaves the row partly filled and the list keeps going.
 */
package com.evviro.atschool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;

import java.util.List;

public class PastOrdersPopupListAdapter extends ArrayAdapter<OrderBean> {

    private Context context;
    /**
     * The same list reference handed to ArrayAdapter; getCount and getView read it directly.
     */
    private List<OrderBean> mOrdersList;
    private String TAG = "PastOrdersPopupListAdapter : ";

    public PastOrdersPopupListAdapter(Context context, int resource, List<OrderBean> ordersList) {
        super(context, resource, ordersList);
        mOrdersList = ordersList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mOrdersList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder holder;
            if (convertView == null) {
                // The inflater comes from the context cast to Activity, so any other context fails
                // here; after logging, the row comes back null.
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_popup, parent, false);
                holder = new ViewHolder();
                holder.orderDueLayout = convertView.findViewById(R.id.layout_order_due);
                holder.orderCompleteLayout = convertView.findViewById(R.id.layout_order_complete);
                holder.callButtonsLayout = convertView.findViewById(R.id.layout_call_buttons);

                holder.orderTitle = convertView.findViewById(R.id.cp_student_name);
                holder.orderTime = convertView.findViewById(R.id.cp_order_time);
                holder.orderPickupAddress = convertView.findViewById(R.id.cp_order_address);
                holder.orderDropoffAddress = convertView.findViewById(R.id.cp_order_dropoff);
                holder.cabNumber = convertView.findViewById(R.id.cp_order_cab_number);
                holder.orderStatus = convertView.findViewById(R.id.cp_order_status);
                holder.orderMessage = convertView.findViewById(R.id.cp_edit_text_message);
                holder.cabOnSite = convertView.findViewById(R.id.cp_lbl_onsite);
                holder.cabOrderLoaded = convertView.findViewById(R.id.cp_lbl_pickup);
                holder.cabOrderDropoff = convertView.findViewById(R.id.cp_lbl_dropoff);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OrderBean currentOrder = mOrdersList.get(position);
            holder.orderTitle.setText(currentOrder.getStudentName());

            String pickupTime = currentOrder.getPickupTime();
            String realPickupTime = currentOrder.getRealPickupTime();

            // The real time is shown only when it is non-empty and differs from the scheduled one.
            // Example: pickup "0815" with real "0830" shows the scheduled time followed by the
            // real one in parentheses, while real "" or "0815" shows only the scheduled time. Both
            // are read with pattern HHmm and written with hh:mm a. A null real time throws, and
            // the throw is logged.
            if (!pickupTime.equals(realPickupTime) && !realPickupTime.equals("")) {
                pickupTime = Helper.parseDateTime(pickupTime, "HHmm", "hh:mm a");
                realPickupTime = Helper.parseDateTime(realPickupTime, "HHmm", "hh:mm a");
                holder.orderTime.setText(pickupTime + " (" + realPickupTime + ")");
            } else {
                pickupTime = Helper.parseDateTime(currentOrder.getPickupTime(), "HHmm", "hh:mm a");
                holder.orderTime.setText(pickupTime);
            }

            // split(",") on an empty address gives one empty part, so the field is cleared. An
            // address with more than three parts keeps only the first three, joined again with ",
            // ".
            if (currentOrder.getPickupAddress() != null) {
                String[] arrPickupAddress = currentOrder.getPickupAddress().split(",");

                if (arrPickupAddress.length <= 1) {
                    holder.orderPickupAddress.setText(arrPickupAddress[0]);
                } else if (arrPickupAddress.length <= 2) {
                    holder.orderPickupAddress.setText(arrPickupAddress[0] + ", " + arrPickupAddress[1]);
                } else if (arrPickupAddress.length <= 3) {
                    holder.orderPickupAddress.setText(arrPickupAddress[0] + ", " + arrPickupAddress[1] + ", " + arrPickupAddress[2]);
                } else {
                    holder.orderPickupAddress.setText(arrPickupAddress[0] + ", " + arrPickupAddress[1] + ", " + arrPickupAddress[2]);
                }
            } else {
                holder.orderPickupAddress.setText("");
            }

            // Drop-off text needs both a drop-off order and a non-empty address; otherwise the
            // field is cleared, so a recycled row shows no old text. The same three-part rule as
            // for pickup applies.
            if(currentOrder.getDropOffOrder() != null) {
                if(currentOrder.getDropOffOrder().getAddress() != null && !TextUtils.isEmpty(currentOrder.getDropOffOrder().getAddress())) {
                    String[] arrDropoffAddress = currentOrder.getDropOffOrder().getAddress().split(",");
                    if (arrDropoffAddress.length <= 1) {
                        holder.orderDropoffAddress.setText(arrDropoffAddress[0]);
                    } else if (arrDropoffAddress.length <= 2) {
                        holder.orderDropoffAddress.setText(arrDropoffAddress[0] + ", " + arrDropoffAddress[1]);
                    } else if (arrDropoffAddress.length <= 3) {
                        holder.orderDropoffAddress.setText(arrDropoffAddress[0] + ", " + arrDropoffAddress[1] + ", " + arrDropoffAddress[2]);
                    } else {
                        holder.orderDropoffAddress.setText(arrDropoffAddress[0] + ", " + arrDropoffAddress[1] + ", " + arrDropoffAddress[2]);
                    }
                } else {
                    holder.orderDropoffAddress.setText("");
                }
            } else {
                holder.orderDropoffAddress.setText("");
            }

            // Actual times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "hh:mm a". A missing
            // time hides its label; a recycled row may have them hidden from an earlier order.
            holder.cabOnSite.setVisibility(View.VISIBLE);
            holder.cabOrderLoaded.setVisibility(View.VISIBLE);
            holder.cabOrderDropoff.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(currentOrder.getActualOnsiteTime())) {
                String actualOnsiteTime = Helper.parseDateTime(currentOrder.getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                holder.cabOnSite.setText(Html.fromHtml("<b>On Site: </b>" + actualOnsiteTime));
            } else {
                holder.cabOnSite.setVisibility(View.GONE);
            }

            // The pickup label falls back in order: the actual loaded time as "Pickup", else the
            // leg's last update as "No Load", else the order's last update as "No Load", else the
            // label is hidden.
            if(!TextUtils.isEmpty(currentOrder.getActualLoadedTime())) {
                String actualLoadedTime = Helper.parseDateTime(currentOrder.getActualLoadedTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                holder.cabOrderLoaded.setText(Html.fromHtml("<b>Pickup: </b>" + actualLoadedTime));
            } else {
                if (!TextUtils.isEmpty(currentOrder.getLegLastUpdated())) {
                    String legLastUpdatedTime = Helper.parseDateTime(currentOrder.getLegLastUpdated(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                    holder.cabOrderLoaded.setText(Html.fromHtml("<b>No Load: </b>" + legLastUpdatedTime));
                } else {
                    if (!TextUtils.isEmpty(currentOrder.getOrderLastUpdated())) {
                        String orderLastUpdatedTime = Helper.parseDateTime(currentOrder.getOrderLastUpdated(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                        holder.cabOrderLoaded.setText(Html.fromHtml("<b>No Load: </b>" + orderLastUpdatedTime));
                    } else {
                        holder.cabOrderLoaded.setVisibility(View.GONE);
                    }
                }
            }

            // The drop-off label needs a drop-off order with a non-empty drop-off time; otherwise
            // it is hidden.
            if(currentOrder.getDropOffOrder() != null) {
                if (!TextUtils.isEmpty(currentOrder.getDropOffOrder().getDropOffTime())) {
                    String dropoffTime = Helper.parseDateTime(currentOrder.getDropOffOrder().getDropOffTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                    holder.cabOrderDropoff.setText(Html.fromHtml("<b>Dropoff: </b>" + dropoffTime));
                } else {
                    holder.cabOrderDropoff.setVisibility(View.GONE);
                }
            } else {
                holder.cabOrderDropoff.setVisibility(View.GONE);
            }

            // Only the first row's message field is set focusable; other rows keep whatever
            // focusability their view already had.
            if(position == 0) {
                holder.orderMessage.setFocusable(true);
            }

            String cabNumberText = context.getString(R.string.txt_cab);
            String cabNumber = currentOrder.getCabNumber();

            // A null, empty or "993" cab number shows the not-assigned string after the bold cab
            // label.
            if (cabNumber != null && !TextUtils.isEmpty(cabNumber) && !cabNumber.equals("993")) {
                holder.cabNumber.setText(Html.fromHtml("<b>" + cabNumberText + " </b>" + cabNumber));
            } else {
                holder.cabNumber.setText(Html.fromHtml("<b>" + cabNumberText + " </b>" + context.getString(R.string.txt_cab_not_assigned)));
            }

            // Status is set in its own method, which also resets the three layouts and the status
            // line's visibility for this row.
            setOrderStatus(holder, currentOrder);
        } catch (Exception e) {
            Logger.v(TAG + "getView", e);
        }

        return convertView;
    }

    /**
     * Sets the visibility of the holder's due, complete and call-button layouts.
     */
    private void setLayoutVisibility(ViewHolder holder, int orderDueVisibility, int orderCompleteVisibility, int callButtonsVisibility) {
        // If a layout reference is null, the throw is caught and logged, and any layouts not yet
        // reached keep their old visibility.
        try {
            holder.orderDueLayout.setVisibility(orderDueVisibility);
            holder.orderCompleteLayout.setVisibility(orderCompleteVisibility);
            holder.callButtonsLayout.setVisibility(callButtonsVisibility);
        } catch (Exception e) {
            Logger.v(TAG + "setLayoutVisibility", e);
        }
    }

    /**
     * Picks the status line in three tiers: the order status first, then the pickup leg status,
     * then the drop-off leg status. Every branch either sets text or hides the line. Example:
     * order status "Open", leg status "loaded" and drop-off leg status "onsite" skip the first
     * tier. They then fail the leg check, since loaded is excluded, and show "At Destination". A
     * null order status throws and is logged, and the line stays visible as reset below.
     */
    private void setOrderStatus(ViewHolder holder, OrderBean currentOrder) {
        try {
            // Every row shows only the complete layout; the due and call-button layouts are
            // hidden.
            setLayoutVisibility(holder, View.GONE, View.VISIBLE, View.GONE);
            // a recycled row may have its status hidden from an earlier order
            holder.orderStatus.setVisibility(View.VISIBLE);
            String orderStatusText = context.getString(R.string.txt_status);

            // Order status matches ignore case, and the spelling variants collapse to the labels
            // Completed, No Load and Cancel.
            if (currentOrder.getOrderStatus().equalsIgnoreCase("Complete") || currentOrder.getOrderStatus().equalsIgnoreCase("Completed")) {
                holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Completed"));

            } else if (currentOrder.getOrderStatus().equalsIgnoreCase("No Load")) {
                holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>No Load"));

            } else if (currentOrder.getOrderStatus().equalsIgnoreCase("Cancel") || currentOrder.getOrderStatus().equalsIgnoreCase("Canceled") || currentOrder.getOrderStatus().equalsIgnoreCase("Cancelled")) {
                holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Cancel"));

            } else if (currentOrder.getLegStatus() != null && !TextUtils.isEmpty(currentOrder.getLegStatus()) &&
                    (!currentOrder.getLegStatus().equalsIgnoreCase("Complete") && !currentOrder.getLegStatus().equalsIgnoreCase("Completed")) &&
                    (!currentOrder.getLegStatus().equalsIgnoreCase("loaded"))) {

                // This tier is reached only when the leg status is non-empty and is not Complete,
                // Completed or loaded; otherwise control falls to the drop-off tier below.
                String pickupTime = currentOrder.getPickupTime();

                // An open or accepted leg shows "Enroute to pickup" only when three conditions
                // hold: a cab is assigned, Helper.isOrderStatusAllowed passes, and
                // getIsCabAvailableForPickup equals "true" ignoring case. If any of them fails,
                // the line is hidden.
                if (currentOrder.getLegStatus().equalsIgnoreCase("Open") || currentOrder.getLegStatus().equalsIgnoreCase("accepted")) {
                    // A null cab number, or "993", counts as no cab.
                    if (!TextUtils.isEmpty(currentOrder.getCabNumber()) && !currentOrder.getCabNumber().equals("993")) {
                        String scheduledPickupTime = currentOrder.getPickupTime();
                        String realPickupTime = currentOrder.getRealPickupTime();
                        // The check uses the real pickup time when it is non-empty and differs
                        // from the schedule, else the scheduled one; pickupTime and
                        // scheduledPickupTime hold the same value.
                        realPickupTime = (!scheduledPickupTime.equals(realPickupTime) && !realPickupTime.equals("")) ? realPickupTime : pickupTime;

                        if (Helper.isOrderStatusAllowed(realPickupTime)) {
                            if (currentOrder.getIsCabAvailableForPickup().equalsIgnoreCase("true")) {
                                holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Enroute to pickup"));
                            } else {
                                holder.orderStatus.setVisibility(View.GONE);
                            }
                        } else {
                            holder.orderStatus.setVisibility(View.GONE);
                        }

                    } else {
                        holder.orderStatus.setVisibility(View.GONE);
                    }

                } else if (currentOrder.getLegStatus().equalsIgnoreCase("onsite") || currentOrder.getLegStatus().equalsIgnoreCase("on site")) {
                    holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>At Pickup"));

                } else if (currentOrder.getLegStatus().equalsIgnoreCase("loaded")) {
                    holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Loaded"));

                } else if (currentOrder.getLegStatus().equalsIgnoreCase("no load")) {
                    holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>No Load"));

                } else if (currentOrder.getLegStatus().equalsIgnoreCase("cancel") || currentOrder.getLegStatus().equalsIgnoreCase("Canceled") ||
                        currentOrder.getLegStatus().equalsIgnoreCase("Cancelled")) {
                    holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Cancel"));

                } else {
                    // Any other non-empty leg status not matched above shows Not Available.
                    holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Not Available"));
                }

            } else {
                // Drop-off tier: with a non-empty drop-off leg status, open or accepted shows
                // Loaded when the time check passes and hides the line otherwise. onsite shows At
                // Destination, and complete shows Completed. A missing drop-off order or leg
                // status shows Not Available.
                if(currentOrder.getDropOffOrder() != null && currentOrder.getDropOffOrder().getLegStatus() != null && !TextUtils.isEmpty(currentOrder.getDropOffOrder().getLegStatus())) {
                    if(currentOrder.getDropOffOrder().getLegStatus().equalsIgnoreCase("Open") || currentOrder.getDropOffOrder().getLegStatus().equalsIgnoreCase("accepted")) {
                        String pickupTime = currentOrder.getPickupTime();
                        String scheduledPickupTime = currentOrder.getPickupTime();
                        String realPickupTime = currentOrder.getRealPickupTime();

                        // Same choice between real and scheduled pickup time as in the pickup
                        // tier.
                        realPickupTime = (!scheduledPickupTime.equals(realPickupTime) && !realPickupTime.equals("")) ? realPickupTime : pickupTime;

                        if (Helper.isOrderStatusAllowed(realPickupTime)) {
                            holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Loaded"));
                        } else {
                            holder.orderStatus.setVisibility(View.GONE);
                        }
                    } else if(currentOrder.getDropOffOrder().getLegStatus().equalsIgnoreCase("onsite") || currentOrder.getDropOffOrder().getLegStatus().equalsIgnoreCase("on site")) {
                        holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>At Destination"));
                    } else if(currentOrder.getDropOffOrder().getLegStatus().equalsIgnoreCase("Complete") || currentOrder.getDropOffOrder().getLegStatus().equalsIgnoreCase("Completed")) {
                        holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b> Completed"));
                    } else {
                        holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Not Available"));
                    }
                } else {
                    holder.orderStatus.setText(Html.fromHtml("<b>" + orderStatusText + ": </b>Not Available"));
                }
            }
        } catch (Exception e) {
            Logger.v(TAG + "setOrderStatus", e);
        }
    }

    /**
     * Caches the row's child views, which are found once per inflated custom_popup view.
     */
    public class ViewHolder {
        LinearLayout orderDueLayout;
        LinearLayout orderCompleteLayout;
        LinearLayout callButtonsLayout;

        TextView orderTitle;
        TextView orderTime;
        TextView orderPickupAddress;
        TextView orderDropoffAddress;
        TextView cabNumber;
        EditText orderMessage;

        TextView cabOnSite;
        TextView cabOrderLoaded;
        TextView cabOrderDropoff;

        TextView orderStatus;
    }
}
