/*
 * Shows each OrderBean of a list as a popup row with its pickup time, student name, shortened
 * addresses, timing log, status and action buttons, and sends order events or cab-location
 * requests from those buttons. getView fills a cached ViewHolder and calls setOrderStatus, which
 * picks the status text and which of the three row layouts stay visible. The cancel and message
 * buttons post a RepEvent through the shared WebService and hand the reply to orderUpdateCallback.
 * The track button posts a location request and, on success, leaves the result in
 * AppManager.cabLocationETAModel before opening TrackCabActivity. Call buttons go through
 * callDispatcher, which stores the number in phoneNumber so that onRequestPermissionsResult can
 * dial it once permission arrives.
 */
package com.evviro.atschool.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evviro.atschool.Activities.OrdersNavigationActivity;
import com.evviro.atschool.Activities.TrackCabActivity;
import com.evviro.atschool.Interfaces.INotification;
import com.evviro.atschool.Models.CabTracking;
import com.evviro.atschool.Models.EventResponse;
import com.evviro.atschool.Models.HowLongRequest;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Models.RepEvent;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.MarshMallowPermission;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * The Context handed in must be an Activity, because both the constructor and getView cast it to
 * one. The permission callback below dials whatever number callDispatcher stored last.
 */
public class OrdersPopupListAdapter extends ArrayAdapter<OrderBean> implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Prefix for Logger messages; each catch block appends the name of the method or action that
     * failed.
     */
    private String TAG = "OrdersPopupListAdapter : ";
    /**
     * The same list reference given to the ArrayAdapter superclass; getCount and getView read it
     * directly by position.
     */
    private List<OrderBean> mOrdersList;
    private Context context;
    private Gson gson;
    /**
     * When true the title line shows the pickup time and the second line the student name; when
     * false the two swap.
     */
    private boolean isTimeSorted;
    /**
     * Created once in the constructor and shared by the cancel, message and cab-tracking requests.
     */
    private WebService webService = null;
    private MarshMallowPermission marshMallowPermission;
    /**
     * Shows the error dialog when a button is pressed without an internet connection.
     */
    private INotification iNotify = null;

    /**
     * Receives the server reply to the cancel and message posts, whatever that reply is.
     */
    private OrdersNavigationActivity.OrderUpdateInterface orderUpdateCallback;
    /**
     * Only one pending number is kept, so a second call tap before the permission result replaces
     * the first number.
     */
    private String phoneNumber; // number to call once the call permission is granted.

    /**
     * Builds the WebService, Notifications, Gson and MarshMallowPermission helpers up front; a
     * Context that is not an Activity fails with a ClassCastException at the MarshMallowPermission
     * line.
     */
    public OrdersPopupListAdapter(Context context, int resourceId,
                                  List<OrderBean> orderList, boolean isTimeSorted, OrdersNavigationActivity.OrderUpdateInterface orderUpdateCallback) {
        super(context, resourceId, orderList);
        this.mOrdersList = orderList;
        this.context = context;
        this.isTimeSorted = isTimeSorted;
        webService = new WebService(context);
        iNotify = new Notifications(this.context);
        this.orderUpdateCallback = orderUpdateCallback;
        gson = new Gson();
        marshMallowPermission = new MarshMallowPermission((Activity) context);
    }

    /**
     * Counts the rows from mOrdersList itself, so the count follows that list rather than any copy
     * held elsewhere.
     */
    @Override
    public int getCount() {
        return mOrdersList.size();
    }


    /**
     * Holds the views of one inflated row so a recycled row skips the findViewById lookups; it is
     * stored as the row's tag.
     */
    public class ViewHolder {

        /**
         * These three layouts are shown or hidden together by setLayoutVisibility, driven by the
         * order status.
         */
        LinearLayout orderDueLayout;
        LinearLayout orderCompleteLayout;
        LinearLayout callButtonsLayout;

        TextView orderTitle;
        TextView orderTime;
        TextView orderPickupAddress;
        TextView orderDropoffAddress;
        TextView cabNumber;
        TextView orderStatus;
        EditText orderMessage;
        CheckBox cbSendMsgToDriver;
        Button btnCancel;
        Button trackCab;
        Button btnSubmit;

        // order status logs
        TextView cabOnSite;
        TextView cabOrderLoaded;
        TextView cabOrderDropoff;

        /**
         * Both call buttons go through callDispatcher; the driver button is hidden when the order
         * has no driver number.
         */
        Button callDriver;
        Button callDispatcher;
    }

    /**
     * Every listener is attached again on each bind and captures the final orderBean and
     * viewHolder, so a recycled row acts on the order it now shows. Any exception is logged and
     * the row is returned as far as it was filled; if inflation itself failed with no recycled
     * view, null is returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder viewHolder;
        final OrderBean orderBean;
        try {
            // reuse views
            if (rowView != null) {
                // A recycled row already carries the ViewHolder set as its tag when it was first
                // inflated.
                viewHolder = (ViewHolder) rowView.getTag();
            } else {
                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params without adding the row to it; the ListView adds it.
                final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(R.layout.custom_popup, parent, false);
                // configure view holder
                viewHolder = new ViewHolder();

                viewHolder.orderDueLayout = rowView.findViewById(R.id.layout_order_due);
                viewHolder.orderCompleteLayout = rowView.findViewById(R.id.layout_order_complete);
                viewHolder.callButtonsLayout = rowView.findViewById(R.id.layout_call_buttons);

                viewHolder.orderTitle = rowView.findViewById(R.id.cp_student_name);
                viewHolder.orderTime = rowView.findViewById(R.id.cp_order_time);
                viewHolder.orderPickupAddress = rowView.findViewById(R.id.cp_order_address);
                viewHolder.orderDropoffAddress = rowView.findViewById(R.id.cp_order_dropoff);

                viewHolder.cabNumber = rowView.findViewById(R.id.cp_order_cab_number);
                viewHolder.orderStatus = rowView.findViewById(R.id.cp_order_status);

                viewHolder.orderMessage = rowView.findViewById(R.id.cp_edit_text_message);
                viewHolder.cbSendMsgToDriver = rowView.findViewById(R.id.cp_cb_msg_for_driver);

                viewHolder.btnCancel = rowView.findViewById(R.id.cp_btn_cancel);
                viewHolder.trackCab = rowView.findViewById(R.id.cp_btn_trackTaxi);
                viewHolder.btnSubmit = rowView.findViewById(R.id.cp_btn_send);

                // order status logs.

                viewHolder.cabOnSite = rowView.findViewById(R.id.cp_lbl_onsite);
                viewHolder.cabOrderLoaded = rowView.findViewById(R.id.cp_lbl_pickup);
                viewHolder.cabOrderDropoff = rowView.findViewById(R.id.cp_lbl_dropoff);
                viewHolder.callDriver = rowView.findViewById(R.id.cp_btn_call_driver);
                viewHolder.callDispatcher = rowView.findViewById(R.id.cp_btn_call_dispatcher);

                // Stored so the reuse branch above can recover the cached views.
                rowView.setTag(viewHolder);
            }


            orderBean = mOrdersList.get(position);


            // Times arrive as "HHmm" and are shown as "hh:mm a"; both getPickupTime and
            // getRealPickupTime must be non-null here, or the outer catch logs the failure.
            if (isTimeSorted) {

                String pickupTime = orderBean.getPickupTime();
                String orderActualTime = orderBean.getRealPickupTime();

                // Only the scheduled time is shown when the real time matches it or is empty; for
                // example scheduled "0745" and real "0800" give "07:45 AM (08:00 AM)", while real
                // "" gives "07:45 AM".
                if (pickupTime.equals(orderActualTime) || orderActualTime.equals("")) {
                    String finalPickTime = Helper.parseDateTime(orderBean.getPickupTime(), "HHmm", "hh:mm a");
                    viewHolder.orderTitle.setText(finalPickTime);
                } else {
                    String finalPickTime = Helper.parseDateTime(orderBean.getPickupTime(), "HHmm", "hh:mm a") +
                            " (" +
                            Helper.parseDateTime(orderActualTime, "HHmm", "hh:mm a") +
                            ")";
                    viewHolder.orderTitle.setText(finalPickTime);
                }

                viewHolder.orderTime.setText(orderBean.getStudentName());
            } else {
                // Same time formatting as above, with the name on the title line and the time on
                // the second line.
                viewHolder.orderTitle.setText(orderBean.getStudentName());

                String pickupTime = orderBean.getPickupTime();
                String orderActualTime = orderBean.getRealPickupTime();
                if (pickupTime.equals(orderActualTime) || orderActualTime.equals("")) {
                    String finalPickTime = Helper.parseDateTime(orderBean.getPickupTime(), "HHmm", "hh:mm a");
                    viewHolder.orderTime.setText(finalPickTime);
                } else {
                    String finalPickTime = Helper.parseDateTime(orderBean.getPickupTime(), "HHmm", "hh:mm a") +
                            " (" +
                            Helper.parseDateTime(orderActualTime, "HHmm", "hh:mm a") +
                            ")";
                    viewHolder.orderTime.setText(finalPickTime);
                }
            }


            // The address is split on commas and at most the first three pieces are kept; the
            // pieces keep their leading spaces. For example "12 Oak St, Springfield, il, 62701"
            // splits into four pieces, the third is two letters once trimmed, and the row shows
            // "12 Oak St,  Springfield,  IL" with the postcode dropped.
            if (orderBean.getPickupAddress() != null) {
                String finalAddress = "";
                String address = orderBean.getPickupAddress();
                String[] splitWords = address.split(",");

                // An address with no comma gives a single piece and is shown unchanged; an empty
                // address gives one empty piece.
                if (splitWords.length <= 1) {
                    finalAddress = splitWords[0];
                    viewHolder.orderPickupAddress.setText(finalAddress);
                } else if (splitWords.length <= 2) {
                    finalAddress = splitWords[0] + ", " + splitWords[1];
                    viewHolder.orderPickupAddress.setText(finalAddress);
                } else if (splitWords.length <= 3) {
                    // A third piece of exactly two characters after trimming is taken as a state
                    // code and uppercased, its leading space kept.
                    if (splitWords[2].trim().length() == 2) {
                        String state = splitWords[2].toUpperCase();
                        finalAddress = splitWords[0] + ", " + splitWords[1] + ", " + state;
                        viewHolder.orderPickupAddress.setText(finalAddress);
                    } else {
                        finalAddress = splitWords[0] + ", " + splitWords[1] + ", " + splitWords[2];
                        viewHolder.orderPickupAddress.setText(finalAddress);
                    }
                } else {
                    // Four or more pieces follow the three-piece rule and everything after the
                    // third piece is dropped.
                    if (splitWords[2].trim().length() == 2) {
                        String state = splitWords[2].toUpperCase();
                        finalAddress = splitWords[0] + ", " + splitWords[1] + ", " + state;
                        viewHolder.orderPickupAddress.setText(finalAddress);
                    } else {
                        finalAddress = splitWords[0] + ", " + splitWords[1] + ", " + splitWords[2];
                        viewHolder.orderPickupAddress.setText(finalAddress);
                    }
                }

            } else {
                viewHolder.orderPickupAddress.setText("");
            }

            // The drop-off address gets the same shortening; a missing drop-off order or a blank
            // address clears the text.
            if (orderBean.getDropOffOrder() != null) {
                if (orderBean.getDropOffOrder().getAddress() != null && !TextUtils.isEmpty(orderBean.getDropOffOrder().getAddress())) {
                    String finalDropOffAddress = "";
                    String dropOffAddress = orderBean.getDropOffOrder().getAddress();
                    String[] splitWords = dropOffAddress.split(",");
                    if (splitWords.length <= 1) {
                        finalDropOffAddress = splitWords[0];
                        viewHolder.orderDropoffAddress.setText(finalDropOffAddress);
                    } else if (splitWords.length <= 2) {
                        finalDropOffAddress = splitWords[0] + ", " + splitWords[1];
                        viewHolder.orderDropoffAddress.setText(finalDropOffAddress);
                    } else if (splitWords.length <= 3) {
                        if (splitWords[2].trim().length() == 2) {
                            String state = splitWords[2].toUpperCase();
                            finalDropOffAddress = splitWords[0] + ", " + splitWords[1] + ", " + state;
                            viewHolder.orderDropoffAddress.setText(finalDropOffAddress);
                        } else {
                            finalDropOffAddress = splitWords[0] + ", " + splitWords[1] + ", " + splitWords[2];
                            viewHolder.orderDropoffAddress.setText(finalDropOffAddress);
                        }
                    } else {
                        if (splitWords[2].trim().length() == 2) {
                            String state = splitWords[2].toUpperCase();
                            finalDropOffAddress = splitWords[0] + ", " + splitWords[1] + ", " + state;
                            viewHolder.orderDropoffAddress.setText(finalDropOffAddress);
                        } else {
                            finalDropOffAddress = splitWords[0] + ", " + splitWords[1] + ", " + splitWords[2];
                            viewHolder.orderDropoffAddress.setText(finalDropOffAddress);
                        }
                    }
                } else {
                    viewHolder.orderDropoffAddress.setText("");
                }
            } else {
                viewHolder.orderDropoffAddress.setText("");
            }

            // logs for "onsite", "load" and "no load"

            // a recycled row may have them hidden from an earlier order
            viewHolder.cabOnSite.setVisibility(View.VISIBLE);
            viewHolder.cabOrderLoaded.setVisibility(View.VISIBLE);
            viewHolder.cabOrderDropoff.setVisibility(View.VISIBLE);

            // Log timestamps arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "hh:mm a"; an empty
            // value hides that label.
            if (!TextUtils.isEmpty(orderBean.getActualOnsiteTime())) {
                String onSite = Helper.parseDateTime(orderBean.getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                viewHolder.cabOnSite.setText(Html.fromHtml("<b>On Site: </b>" + onSite));
            } else {
                viewHolder.cabOnSite.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(orderBean.getActualLoadedTime())) {
                String pickup = Helper.parseDateTime(orderBean.getActualLoadedTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                viewHolder.cabOrderLoaded.setText(Html.fromHtml("<b>Pickup: </b>" + pickup));
            } else {

                // With no loaded time, a "No Load" order or leg status shows a "No Load" time
                // taken from the leg's last update, then the order's last update, and hides the
                // label when both are empty. The leg status check puts the literal first so a null
                // leg status is allowed, while getOrderStatus must be non-null.
                if (orderBean.getOrderStatus().equalsIgnoreCase("No Load") || "No Load".equalsIgnoreCase(orderBean.getLegStatus())) {

                    if (!TextUtils.isEmpty(orderBean.getLegLastUpdated())) {
                        String noLoad = Helper.parseDateTime(orderBean.getLegLastUpdated(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                        viewHolder.cabOrderLoaded.setText(Html.fromHtml("<b>No Load: </b>" + noLoad));
                    } else if (!TextUtils.isEmpty(orderBean.getOrderLastUpdated())) {
                        String noLoad = Helper.parseDateTime(orderBean.getOrderLastUpdated(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                        viewHolder.cabOrderLoaded.setText(Html.fromHtml("<b>No Load: </b>" + noLoad));
                    } else {
                        viewHolder.cabOrderLoaded.setVisibility(View.GONE);
                    }

                } else {
                    viewHolder.cabOrderLoaded.setVisibility(View.GONE);
                }
            }

            // The drop-off time comes from the drop-off order; without one the label stays hidden.
            if (orderBean.getDropOffOrder() != null) {
                if (!TextUtils.isEmpty(orderBean.getDropOffOrder().getDropOffTime())) {
                    String dropOff = Helper.parseDateTime(orderBean.getDropOffOrder().getDropOffTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                    viewHolder.cabOrderDropoff.setText(Html.fromHtml("<b>Dropoff: </b>" + dropOff));
                } else {
                    viewHolder.cabOrderDropoff.setVisibility(View.GONE);
                }
            } else {
                viewHolder.cabOrderDropoff.setVisibility(View.GONE);
            }


            if (position == 0) { // to focus on text area only for the first order.
                viewHolder.orderMessage.setFocusable(true);
            }

            // An assigned cab is a non-empty number other than "993"; otherwise the not-assigned
            // text is shown and the driver checkbox is disabled, which also makes the message
            // button send IsForDriver "N".
            String cabText = context.getString(R.string.txt_cab);

            if (orderBean.getCabNumber() != null && !TextUtils.isEmpty(orderBean.getCabNumber()) && !orderBean.getCabNumber().equals("993")) {
                viewHolder.cabNumber.setText(Html.fromHtml("<b>" + cabText + " </b>" + orderBean.getCabNumber()));
                viewHolder.cbSendMsgToDriver.setEnabled(true);
            } else {
                String unAssigned = context.getString(R.string.txt_cab_not_assigned);
                viewHolder.cabNumber.setText(Html.fromHtml("<b>" + cabText + " </b>" + unAssigned));
                viewHolder.cbSendMsgToDriver.setEnabled(false);
            }

            // The status text set here is read again by the track button, which treats a status
            // containing "Not Available" as a special case.
            setOrderStatus(viewHolder, orderBean);

            // Checks the connection first, then asks for confirmation; nothing is sent unless the
            // confirming button is pressed.
            viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        InternetConnectivity connectivity = Helper.isConnected(OrdersPopupListAdapter.this.getContext());
                        if (!connectivity.isInternetAvailable()) {
                            iNotify.showMessageDialog("Error", connectivity.getReason(), "OK");
                            return;
                        }


                        final AlertDialog.Builder dialogAlert = new AlertDialog.Builder(OrdersPopupListAdapter.this.context);
                        dialogAlert.setMessage("Are you sure you want to cancel the order?");
                        dialogAlert.setTitle("Warning");
                        dialogAlert.setCancelable(true);
                        // The button labelled "NO" sends nothing; an AlertDialog closes itself
                        // when any of its buttons is pressed.
                        dialogAlert.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogAlert.create().dismiss();
                                } catch (Exception e) {
                                    Logger.v(" Notifications : showMessageDialog -  ", e);
                                }
                            }
                        });

                        // The button labelled "Yes" sends the cancel as a RepEvent whose message
                        // is the text "Cancel", with order details from the bean and sender
                        // details from AppManager.repBean.
                        dialogAlert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {


                                    RepEvent repEvent = new RepEvent();
                                    repEvent.setOrderNumber(orderBean.getOrderNumber());
                                    repEvent.setStudentName(orderBean.getStudentName());
                                    repEvent.setOrderDate(orderBean.getOrderDate());
                                    repEvent.setPickupTime(orderBean.getPickupTime());
                                    repEvent.setMessage("Cancel");
                                    repEvent.setIsForDispatcher("N");
                                    repEvent.setUserName(AppManager.repBean.getRepUserName());
                                    repEvent.setSenderName(AppManager.repBean.getRepName());
                                    repEvent.setSenderType("ANDROID");
                                    repEvent.setDivision(orderBean.getDivision());
                                    repEvent.setIsPublic(orderBean.getIsPublic());

                                    // Gson writes the RepEvent to a JSON string, which is parsed
                                    // back into the JSONObject that WebService.postMethod takes.
                                    JSONObject jsonObject = new JSONObject(gson.toJson(repEvent));

                                    // The auth header is built from the stored user name and
                                    // password on each press, so it follows whatever
                                    // AppManager.repAuthenticate holds at that moment.
                                    final String authKey = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                                            AppManager.repAuthenticate.getAuthPassword());

                                    WebService.EventServiceInterface serviceInterface = new WebService.EventServiceInterface() {
                                        @Override
                                        public void OnCompletion(VolleyError error, EventResponse response) {
                                            try {
                                                OrdersPopupListAdapter.this.orderUpdateCallback.OnCompletion(response);
                                            } catch (Exception e) {
                                                Logger.v(TAG + "Cancel-OnServiceCompletion", e);
                                            }
                                        }
                                    };

                                    webService.postMethod("https://api.schoolrides.example:8080/schools/sendEvent/", jsonObject, authKey, serviceInterface, true);

                                } catch (Exception e) {
                                    Logger.v(TAG + " Notifications : showMessageDialog - negative Button ", e);
                                }
                            }
                        });
                        dialogAlert.create().show();
                    } catch (Exception e) {
                        Logger.v(TAG + "btnCancel", e);
                    }
                }
            });

            // Checks the connection, handles a status shown as not available, works out the
            // effective pickup time, checks whether tracking is allowed for it, then asks the
            // server for the cab's location and ETA.
            viewHolder.trackCab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        InternetConnectivity connectivity = Helper.isConnected(OrdersPopupListAdapter.this.getContext());
                        if (!connectivity.isInternetAvailable()) {
                            iNotify.showMessageDialog("Error", connectivity.getReason(), "OK");
                            return;
                        }

                        // The driver's number is offered when the order has one, otherwise the
                        // dispatch number stored on the order itself.
                        if (viewHolder.orderStatus.getText().toString().contains("Not Available")) {

                            if (!TextUtils.isEmpty(orderBean.getDriverPhoneNumber())) {
                                showContactDispatchDialog("Status Not Available", "Status of Cab# " + orderBean.getCabNumber() + " not available",
                                        orderBean.getDriverPhoneNumber(), "Call Driver");
                            } else {
                                showContactDispatchDialog("Status Not Available", "Status of Cab# " + orderBean.getCabNumber() + " not available",
                                        orderBean.getDispatchPhoneNumber(), "Call Dispatcher");
                            }
                            return;
                        }

                        // The effective pickup time is the real time when it is non-empty and
                        // differs from the scheduled one; scheduled "0745" with real "0800" gives
                        // "0800", with real "" it gives "0745".
                        String pickupTime = orderBean.getPickupTime();
                        String scheduledPickupTime = orderBean.getPickupTime();
                        String actualPickupTime = orderBean.getRealPickupTime();


                        if (!scheduledPickupTime.equals(actualPickupTime) && !actualPickupTime.equals("")) {
                            pickupTime = actualPickupTime;
                        }

                        // Helper.checkTrackingAvailable decides from that time alone; when it
                        // refuses, its message is shown as a toast and no request is sent.
                        CabTracking tracking = Helper.checkTrackingAvailable(pickupTime);

                        if (!tracking.isCabTrackingAvailable()) {
                            Toast.makeText(context, tracking.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            HowLongRequest howLongRequest = new HowLongRequest();
                            howLongRequest.setCabNumber(orderBean.getCabNumber());

                            howLongRequest.setSfdcLegId(orderBean.getOrderLegId());

                            String address = orderBean.getPickupAddress() == null ? "" : orderBean.getPickupAddress();
                            // Street, city and state are filled only for exactly three comma
                            // pieces, untrimmed; "12 Oak St, Springfield, IL" fills all three,
                            // while four pieces fill none and the request relies on coordinates.
                            String[] splitWords = address.split(",");

                            if (splitWords.length == 3) {
                                howLongRequest.setStreet(splitWords[0]);
                                howLongRequest.setCity(splitWords[1]);
                                howLongRequest.setState(splitWords[2]);
                            }

                            howLongRequest.setLatitude(orderBean.getLatitude());
                            howLongRequest.setLongitude(orderBean.getLongitude());

                            // neither a full address nor coordinates to locate the pickup
                            if (splitWords.length != 3 && (TextUtils.isEmpty(howLongRequest.getLatitude()) || TextUtils.isEmpty(howLongRequest.getLongitude()))) {

                                // With no usable location the user is offered a call instead: the
                                // message depends on whether a cab number is set, and the fallback
                                // number here is the dispatch number from AppManager.repBean
                                // rather than the one on the order.
                                if (TextUtils.isEmpty(howLongRequest.getCabNumber())) {
                                    if (!TextUtils.isEmpty(orderBean.getDriverPhoneNumber())) {
                                        showContactDispatchDialog("Taxi Not Available", "No Taxi associated with this order",
                                                orderBean.getDriverPhoneNumber(), "Call Driver");
                                    } else {
                                        showContactDispatchDialog("Taxi Not Available", "No Taxi associated with this order",
                                                AppManager.repBean.getDispatchPhoneNumber(), "Call Dispatcher");
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(orderBean.getDriverPhoneNumber())) {

                                        showContactDispatchDialog("Taxi ETA Not Available", " ETA and tracking for Taxi " + howLongRequest.getCabNumber() +
                                                        " not available",
                                                orderBean.getDriverPhoneNumber(), "Call Driver");
                                    } else {
                                        showContactDispatchDialog("Taxi ETA Not Available", " ETA and tracking for Taxi " + howLongRequest.getCabNumber() +
                                                        " not available",
                                                AppManager.repBean.getDispatchPhoneNumber(), "Call Dispatcher");
                                    }
                                }
                                return;
                            }

                            // Serialized the same way as the RepEvent, through a Gson string
                            // parsed into a JSONObject.
                            JSONObject howLongJsonObject = new JSONObject(gson.toJson(howLongRequest));

                            final String authHowLong = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                                    AppManager.repAuthenticate.getAuthPassword());

                            WebService.EventServiceInterface eventServiceInterface = new WebService.EventServiceInterface() {
                                @Override
                                public void OnCompletion(VolleyError error, EventResponse response) {
                                    try {

                                        // A null response throws here and is logged by the catch
                                        // below. "SUCCESS" is matched exactly and "error" ignoring
                                        // case; any other status code does nothing.
                                        if (response.getStatusCode().equals("SUCCESS")) {

                                            // Opening the tracking screen needs both cab
                                            // coordinates from the response and the order's own
                                            // LatLng.
                                            if (!TextUtils.isEmpty(response.getLatitude()) && !TextUtils.isEmpty(response.getLongitude())
                                                    && orderBean.getOrderLatLng() != null) {


                                                // The Intent carries no extras; the cab position,
                                                // server message and order are left in the shared
                                                // AppManager.cabLocationETAModel for the next
                                                // screen.
                                                AppManager.cabLocationETAModel.setLongitude(response.getLongitude());
                                                AppManager.cabLocationETAModel.setLatitude(response.getLatitude());
                                                AppManager.cabLocationETAModel.setMessage(response.getMessage());
                                                // Writes the leg status from the response onto the
                                                // bean held in the list; the row is not redrawn
                                                // here.
                                                orderBean.setLegStatus(response.getLegStatus());
                                                AppManager.cabLocationETAModel.setOrderBean(orderBean);

                                                Intent intent = new Intent(OrdersPopupListAdapter.this.context, TrackCabActivity.class);
                                                OrdersPopupListAdapter.this.context.startActivity(intent);
                                            } else if (orderBean.getOrderLatLng() == null) {
                                                Toast.makeText(OrdersPopupListAdapter.this.context, "Address location not available", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The response succeeded but without cab
                                                // coordinates: the call dialog and a toast with the
                                                // server message are both shown.
                                                if (!TextUtils.isEmpty(orderBean.getDriverPhoneNumber())) {
                                                    showContactDispatchDialog("Taxi ETA Not Available", " ETA and tracking for Taxi " + orderBean.getCabNumber() +
                                                                    " not available",
                                                            orderBean.getDriverPhoneNumber(), "Call Driver");
                                                } else {
                                                    showContactDispatchDialog("Taxi ETA Not Available", " ETA and tracking for Taxi " + orderBean.getCabNumber() +
                                                                    " not available",
                                                            AppManager.repBean.getDispatchPhoneNumber(), "Call Dispatcher");

                                                }
                                                // The empty-string prefix gives makeText a String
                                                // even when the message is null.
                                                Toast.makeText(OrdersPopupListAdapter.this.context, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (response.getStatusCode().equalsIgnoreCase("error")) {
                                            // An error status gets the same call dialog as a
                                            // missing location, plus a fixed toast.
                                            if (!TextUtils.isEmpty(orderBean.getDriverPhoneNumber())) {

                                                showContactDispatchDialog("Taxi ETA Not Available", " ETA and tracking for Taxi " + orderBean.getCabNumber() +
                                                                " not available",
                                                        orderBean.getDriverPhoneNumber(), "Call Driver");
                                            } else {
                                                showContactDispatchDialog("Taxi ETA Not Available", " ETA and tracking for Taxi " + orderBean.getCabNumber() +
                                                                " not available",
                                                        AppManager.repBean.getDispatchPhoneNumber(), "Call Dispatcher");
                                            }
                                            Toast.makeText(OrdersPopupListAdapter.this.context, "Taxi ETA and tracking not available ",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Logger.v(TAG + "Cancel-OnServiceCompletion", e);
                                    }
                                }
                            };

                            webService.postMethod("https://api.schoolrides.example:8080/schools/cabLocAndETA", howLongJsonObject, authHowLong, eventServiceInterface, true);
                        }
                    } catch (Exception e) {
                        Logger.v(TAG, e);
                    }
                }
            });

            // Checks the connection and that a message was typed, then sends it as a RepEvent with
            // the same order and sender fields as the cancel event.
            viewHolder.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {


                        InternetConnectivity connectivity = Helper.isConnected(OrdersPopupListAdapter.this.getContext());
                        if (!connectivity.isInternetAvailable()) {
                            iNotify.showMessageDialog("Error", connectivity.getReason(), "OK");
                            return;
                        }


                        String message = viewHolder.orderMessage.getText().toString();
                        if (TextUtils.isEmpty(message)) {
                            Toast.makeText(OrdersPopupListAdapter.this.context, "Please write your message before sending a message", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        RepEvent repEvent = new RepEvent();
                        repEvent.setOrderNumber(orderBean.getOrderNumber());
                        repEvent.setStudentName(orderBean.getStudentName());
                        repEvent.setOrderDate(orderBean.getOrderDate());
                        repEvent.setPickupTime(orderBean.getPickupTime());
                        repEvent.setMessage(viewHolder.orderMessage.getText().toString());
                        repEvent.setIsForDispatcher("N");
                        repEvent.setUserName(AppManager.repBean.getRepUserName());
                        repEvent.setSenderName(AppManager.repBean.getRepName());
                        repEvent.setSenderType("ANDROID");
                        repEvent.setDivision(orderBean.getDivision());
                        repEvent.setIsPublic(orderBean.getIsPublic());


                        // The driver flag is "Y" only when the checkbox is both enabled and
                        // checked; for an unassigned cab the box is disabled, so a check left on
                        // from before still sends "N".
                        if (viewHolder.cbSendMsgToDriver.isEnabled()) {
                            if (viewHolder.cbSendMsgToDriver.isChecked()) {
                                repEvent.setIsForDriver("Y");
                            } else {
                                repEvent.setIsForDriver("N");
                            }
                        } else {
                            repEvent.setIsForDriver("N");
                        }

                        // This local Gson shadows the field; the serialization is the same.
                        Gson gson = new Gson();
                        JSONObject jsonObject = new JSONObject(gson.toJson(repEvent));

                        final String authKey = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                                AppManager.repAuthenticate.getAuthPassword());

                        // As with the cancel, the reply is passed on unchecked and any failure in
                        // the callback is logged.
                        WebService.EventServiceInterface serviceInterface = new WebService.EventServiceInterface() {
                            @Override
                            public void OnCompletion(VolleyError error, EventResponse response) {
                                try {
                                    OrdersPopupListAdapter.this.orderUpdateCallback.OnCompletion(response);
                                } catch (Exception e) {
                                    Logger.v(TAG + "Message-OnServiceCompletion", e);
                                }
                            }
                        };

                        webService.postMethod("https://api.schoolrides.example:8080/schools/sendEvent/", jsonObject, authKey, serviceInterface, true);
                    } catch (Exception e) {
                        Logger.v(TAG + "btnCancel", e);
                    }
                }
            });


            // An empty dispatch number on the order falls back to the chain inside callDispatcher.
            viewHolder.callDispatcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        callDispatcher(orderBean.getDispatchPhoneNumber());
                    } catch (Exception e) {
                        Logger.v(TAG + "callDispatcher - onClick", e);
                    }
                }
            });

            // Visibility is set on every bind because a recycled row may carry the state of
            // another order.
            if (TextUtils.isEmpty(orderBean.getDriverPhoneNumber())) {
                viewHolder.callDriver.setVisibility(View.GONE);
            } else {
                viewHolder.callDriver.setVisibility(View.VISIBLE);
            }

            // The driver's number goes through the same routine, so an empty one would fall back
            // to the dispatch number.
            viewHolder.callDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        callDispatcher(orderBean.getDriverPhoneNumber());
                    } catch (Exception e) {
                        Logger.v(TAG + "callDriver - onClick", e);
                    }
                }
            });

            // Checking the box blinks the message field and changes its hint; unchecking restores
            // the default hint and stops the blink.
            viewHolder.cbSendMsgToDriver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (isChecked) {

                            // The alpha runs from 0 to 1 and reverses on each repeat; 10 repeats
                            // make 11 runs of 600 ms, about 6.6 seconds, ending fully visible.
                            Animation anim = new AlphaAnimation(0.0f, 1.0f);
                            anim.setDuration(600); //You can manage the time of the blink with this parameter
                            anim.setRepeatMode(Animation.REVERSE);
                            anim.setRepeatCount(10);
                            viewHolder.orderMessage.startAnimation(anim);
                            viewHolder.orderMessage.setHint("Type message for driver and dispatcher");
                        } else {
                            viewHolder.orderMessage.setHint(R.string.hint_edit_order_time);
                            viewHolder.orderMessage.clearAnimation();
                        }
                    } catch (Exception e) {
                        Logger.v(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.v(TAG + "getView", e);
        }
        return rowView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean isGranted = false;
        // Only the call request code is handled; a result for any other code falls to the
        // "Permission Denied" toast.
        if (requestCode == MarshMallowPermission.PERMISSION_REQUEST_CODE_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            }
        }

        if (isGranted) {
            // TextUtils.isEmpty already returns true for null, so the second test never changes
            // the outcome.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber != null) {
                callPhoneNumber(phoneNumber);
            } else {
                Toast.makeText(context, "Error calling phone number", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the number to call: the one passed in, else the dispatch number from
     * AppManager.repBean, else a fixed number; for example an empty driver number with a dispatch
     * number set dials the dispatch number.
     */
    private void callDispatcher(String preferredNumber) {
        try {
            String phoneNumber = preferredNumber;

            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = AppManager.repBean.getDispatchPhoneNumber();
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    phoneNumber = "3125550100";
                }
            }
            // Stored before the permission check so a permission result that arrives later dials
            // this same number.
            this.phoneNumber = phoneNumber;

            // With permission already held the dialer opens at once; otherwise requestCall asks
            // for it and dialing waits for onRequestPermissionsResult.
            if (marshMallowPermission.checkPermissionForCall()) {
                callPhoneNumber(phoneNumber);
            } else {
                requestCall(phoneNumber);
            }

        } catch (Exception e) {
            Logger.v(TAG, e);
        }
    }


    /**
     * On Marshmallow and above, a missing CALL_PHONE permission triggers the request and returns;
     * the permission result then dials the stored number. Below Marshmallow, or with permission
     * granted, it dials directly.
     */
    private void requestCall(String phoneNumber) {
        try {

            if (MarshMallowPermission.isMarshMallowOrAbove()) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    marshMallowPermission.requestPermissionForCall();
                } else {
                    callPhoneNumber(phoneNumber);
                }
            } else {
                callPhoneNumber(phoneNumber);
            }

        } catch (Exception e) {
            Logger.v(TAG + "requestCall", e);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call. Only
     * a SecurityException is caught here.
     */
    private void callPhoneNumber(String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));

            context.startActivity(intent);

        } catch (SecurityException e) {
            Logger.v(TAG + "requestCall", e);
        }
    }


    /*
     * Shows a dialog with a button to call the given number.
     */
    private void showContactDispatchDialog(String title, String message, final String number, final String btnText) {
        try {

            final AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
            dialogAlert.setMessage(message);
            dialogAlert.setTitle(title);
            dialogAlert.setCancelable(true);
            // The call button passes the number through callDispatcher, so an empty number still
            // reaches the fallback chain and the permission check.
            dialogAlert.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {

                        callDispatcher(number);
                        dialogAlert.create().dismiss();

                    } catch (Exception e) {
                        Logger.v(" Notifications : showMessageDialog -  ", e);
                    }
                }
            });


            dialogAlert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        dialogAlert.create().dismiss();
                    } catch (Exception e) {
                        Logger.v(" Notifications : showMessageDialog -  ", e);
                    }
                }
            });
            dialogAlert.create().show();

        } catch (Exception e) {
            Logger.v(TAG + "showContactDispatchDialog", e);
        }
    }


    /**
     * Arguments are View visibility constants, in the order due layout, complete layout, call
     * buttons layout.
     */
    private void setLayoutVisibility(ViewHolder viewHolder, int orderDueVisibility, int orderCompleteVisibility, int callButtonsVisibility) {
        try {

            viewHolder.orderDueLayout.setVisibility(orderDueVisibility);
            viewHolder.orderCompleteLayout.setVisibility(orderCompleteVisibility);
            viewHolder.callButtonsLayout.setVisibility(callButtonsVisibility);

        } catch (Exception e) {
            Logger.v(TAG + "setLayoutVisibility", e);
        }
    }

    /**
     * Checks the order status first, then the pickup leg status, then the drop-off leg status, and
     * falls back to "Not Available", the text the track button looks for. Each branch sets the
     * status text and which layouts show.
     */
    private void setOrderStatus(ViewHolder viewHolder, final OrderBean orderBean) {


        try {
            String statusTxt = context.getString(R.string.txt_status);
            // a recycled row may have its status and layouts hidden from an earlier order
            viewHolder.orderStatus.setVisibility(View.VISIBLE);
            // Starts from everything visible, so any branch below that leaves visibility alone
            // keeps all three layouts shown.
            setLayoutVisibility(viewHolder, View.VISIBLE, View.VISIBLE, View.VISIBLE);
            // getOrderStatus must be non-null; a null is logged by the catch and the row keeps the
            // defaults set just above.
            if (orderBean.getOrderStatus().equalsIgnoreCase("Complete") || orderBean.getOrderStatus().equalsIgnoreCase("Completed")) {
                viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Completed"));
                setLayoutVisibility(viewHolder, View.GONE, View.VISIBLE, View.VISIBLE);

            } else if (orderBean.getOrderStatus().equalsIgnoreCase("No Load")) {
                viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>No Load"));
                setLayoutVisibility(viewHolder, View.GONE, View.VISIBLE, View.VISIBLE);

            } else if (orderBean.getOrderStatus().equalsIgnoreCase("Cancel") || orderBean.getOrderStatus().equalsIgnoreCase("Canceled") || orderBean.getOrderStatus().equalsIgnoreCase("Cancelled")) {
                viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Cancel"));
                setLayoutVisibility(viewHolder, View.VISIBLE, View.VISIBLE, View.VISIBLE);
            } else if (orderBean.getLegStatus() != null && !TextUtils.isEmpty(orderBean.getLegStatus()) &&
                    !orderBean.getLegStatus().equalsIgnoreCase("Complete") && !orderBean.getLegStatus().equalsIgnoreCase("Completed")
                    && !orderBean.getLegStatus().equalsIgnoreCase("loaded")) {

                // "Open" or "accepted" shows "Enroute to pickup" only for an assigned cab when
                // Helper.isOrderStatusAllowed accepts the effective pickup time and
                // getIsCabAvailableForPickup is "true" ignoring case; in every other case the
                // status line is hidden. Only the due layout stays visible.
                if (orderBean.getLegStatus().equalsIgnoreCase("Open") || orderBean.getLegStatus().equalsIgnoreCase("accepted")) {


                    if (!TextUtils.isEmpty(orderBean.getCabNumber()) && !orderBean.getCabNumber().equals("993")) {
                        String pickupTime = orderBean.getPickupTime();
                        String scheduledPickupTime = orderBean.getPickupTime();
                        String actualPickupTime = orderBean.getRealPickupTime();

                        if (!scheduledPickupTime.equals(actualPickupTime) && !actualPickupTime.equals("")) {
                            pickupTime = actualPickupTime;
                        }
                        if (Helper.isOrderStatusAllowed(pickupTime) && orderBean.getIsCabAvailableForPickup().equalsIgnoreCase("true")) {
                            viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Enroute to pickup"));
                        } else {
                            viewHolder.orderStatus.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.orderStatus.setVisibility(View.GONE);
                    }


                    setLayoutVisibility(viewHolder, View.VISIBLE, View.GONE, View.GONE);
                } else if (orderBean.getLegStatus().equalsIgnoreCase("onsite") || orderBean.getLegStatus().equalsIgnoreCase("on site")) {
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>At Pickup"));
                    setLayoutVisibility(viewHolder, View.VISIBLE, View.GONE, View.GONE);
                } else if (orderBean.getLegStatus().equalsIgnoreCase("loaded")) {
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Loaded"));
                    setLayoutVisibility(viewHolder, View.VISIBLE, View.GONE, View.GONE);
                } else if (orderBean.getLegStatus().equalsIgnoreCase("no load")) {
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>No Load"));
                    setLayoutVisibility(viewHolder, View.GONE, View.VISIBLE, View.VISIBLE);
                } else if (orderBean.getLegStatus().equalsIgnoreCase("cancel") || orderBean.getLegStatus().equalsIgnoreCase("Canceled") ||
                        orderBean.getLegStatus().equalsIgnoreCase("Cancelled")) {
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Cancel"));
                    // A cancelled leg hides both the due and complete layouts and leaves only the
                    // call buttons.
                    setLayoutVisibility(viewHolder, View.GONE, View.GONE, View.VISIBLE);
                } else {
                    // An unrecognised leg status leaves all three layouts visible from the reset
                    // above.
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Not Available"));
                }


            } else if (orderBean.getDropOffOrder() != null && orderBean.getDropOffOrder().getLegStatus() != null && !TextUtils.isEmpty(orderBean.getDropOffOrder().getLegStatus())) {

                // Reached when the pickup leg status is null, empty, complete or loaded; the
                // drop-off leg then decides the status, and "Open" or "accepted" there shows
                // "Loaded" when the effective pickup time is allowed.
                if (orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Open") || orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("accepted")) {

                    String pickupTime = orderBean.getPickupTime();
                    String scheduledPickupTime = orderBean.getPickupTime();
                    String actualPickupTime = orderBean.getRealPickupTime();

                    if (!scheduledPickupTime.equals(actualPickupTime) && !actualPickupTime.equals("")) {
                        pickupTime = actualPickupTime;
                    }


                    if (Helper.isOrderStatusAllowed(pickupTime)) {
                        viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Loaded"));
                    } else {
                        viewHolder.orderStatus.setVisibility(View.GONE);
                    }
                    // Whether or not the status line is shown, only the due layout stays visible.
                    setLayoutVisibility(viewHolder, View.VISIBLE, View.GONE, View.GONE);
                } else if (orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("onsite") || orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("on site")) {
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>At Destination"));
                    setLayoutVisibility(viewHolder, View.VISIBLE, View.GONE, View.GONE);
                } else if (orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Complete") || orderBean.getDropOffOrder().getLegStatus().equalsIgnoreCase("Completed")) {
                    // Completed at the drop-off hides the due layout and shows the complete layout
                    // with the call buttons.
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b> Completed"));
                    setLayoutVisibility(viewHolder, View.GONE, View.VISIBLE, View.VISIBLE);
                } else {
                    // An unrecognised drop-off leg status shows "Not Available" with all layouts
                    // left visible.
                    viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Not Available"));
                }
            } else {
                // With no order, leg or drop-off status to go on, the status reads "Not
                // Available", which routes the track button to the call dialog.
                viewHolder.orderStatus.setText(Html.fromHtml("<b>" + statusTxt + ": </b>Not Available"));
            }
        } catch (Exception e) {
            Logger.v(TAG + "setOrderStatus", e);
        }


    }
}
