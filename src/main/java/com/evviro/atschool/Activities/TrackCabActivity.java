/*
 * Shows a live map of one taxi order: the cab's position, the pickup point and, once the rider is
 * loaded, the drop-off point, with the route between them and the status, ETA and driver and cab
 * details above the map. All order data is read from the shared AppManager.cabLocationETAModel, so
 * it must be filled before this screen opens. Once the map has loaded, showCabAndHome frames the
 * points and calls drawRoutes, whose first completion starts a 10-second Timer. Each tick runs
 * cabCoordinatesServiceCall, which updates the status flags, moves the cab marker and, after
 * serviceDuration has passed, calls drawRoutes again. The flags isMapRouteDrawing and
 * isMarkerAnimating stop a tick from sending a request while a route or marker update is still
 * running, and isOrderCompleted stops the timer.
 */
package com.evviro.atschool.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evviro.atschool.Interfaces.INotification;
import com.evviro.atschool.Models.CabLocationETAModel;
import com.evviro.atschool.Models.EventResponse;
import com.evviro.atschool.Models.HowLongRequest;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.MapDirections.DirectionsLatLngModel;
import com.evviro.atschool.Models.MapDirections.DirectionsModel;
import com.evviro.atschool.Models.RepEvent;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.DrawMapRoutes;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.MarshMallowPermission;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TrackCabActivity extends AppCompatActivity {

    /**
     * Prefixed to the tag or message of each log call in this class.
     */
    private static String TAG = "TrackCabActivity : ";
    private SupportMapFragment mapFragment;
    private GoogleMap gMap;
    /**
     * cabMarker is created once and then only moved or re-iconed; homeMarker is the pickup point;
     * destMarker is the drop-off point and is only added after pickup.
     */
    private Marker cabMarker, homeMarker, destMarker;
    private float currentZoom = 12.0f, userSelectedZoomLevel = 12.0f;
    /**
     * Distance from Helper.distance between the cab and the pickup point; it is set in
     * showCabAndHome. The camera listener clamps zoom only while it is above 0 and at most 5, so
     * it has no effect before the first framing.
     */
    private double distance = 0;
    /**
     * Set true while Helper.animateMarker moves the cab marker and false on its completion; a
     * timer tick skips the service call while this is true.
     */
    private boolean isMarkerAnimating = false;
    /**
     * Set true while DrawMapRoutes is working and reset when its callback finishes or fails, so
     * that route requests never overlap with polling requests.
     */
    private boolean isMapRouteDrawing = false;
    private boolean isFirstTime = true;
    /**
     * Switches the screen to the drop-off phase: the route to the destination, the drop-off leg
     * id, the red car icon and the post-pickup status table. It is only ever set to true.
     */
    private boolean isPickupCompleted = false;
    /**
     * Once true, the next timer tick cancels the timer instead of polling.
     */
    private boolean isOrderCompleted = false;
    private boolean isCabOnTrack = false;
    /**
     * While true, the timer stops adding to funcExecutionTime and the pickup marker title shows
     * the arrival time. A loaded or complete status clears it.
     */
    private boolean isCabOnSite = false;
    /**
     * Kept in a field because the permission grant arrives later in onRequestPermissionsResult,
     * which dials this stored number.
     */
    private String callNumber = "";
    /**
     * These three times are formatted as hh:mm a by Helper.parseDateTime and stay empty until the
     * order or the service supplies them.
     */
    private String onSiteTime = "";
    private String loadedTime = "";
    private String dropoffTime = "";
    private TextView orderStatus;
    private Button callDriver;
    private Button callDispatcher;
    private INotification iNotify;
    private Button searchCab;
    /**
     * polyline is the route to the pickup and dropOffPolyline the route to the destination;
     * drawRoutes removes and replaces both on each redraw.
     */
    private Polyline polyline, dropOffPolyline;
    /**
     * One bounding box per consecutive pair of polyline points, filled by createPointsBoundList
     * and searched by checkIfTaxiOnTrack.
     */
    private ArrayList<LatLngBounds> boundsList = null;
    private LatLng cabCenterCoordinates = null;
    private WebService webService;
    private Timer timer;
    private Gson gson;
    private CabLocationETAModel cabLocationETAModel;
    private MarshMallowPermission marshMallowPermission;
    /**
     * Initial leg status from the order bean; it only drives the setup in onCreate, and later
     * status changes come from the service response.
     */
    private String orderLegStatus = "";
    private Animation animBlink = null;
    /**
     * Milliseconds of polling since the last route draw, plus 10000 per tick unless the cab is on
     * site. A completed marker animation redraws the route once this reaches serviceDuration. Both
     * start at 0, so when polling starts without a route, as on showCabAndHome's fallback path,
     * the first finished animation (0 >= 0) triggers drawRoutes.
     */
    long funcExecutionTime = 0;
    long serviceDuration = 0;
    private TextView driverName;
    private TextView taxiModel;
    private TextView taxiNumber;
    private TextView tvDriverPhoto;
    private TextView tvTaxiPhoto;
    private ImageView taxiImage;
    private ImageView driverImage;
    private EditText cabETAEditText;

    /**
     * Wires up the views and buttons from the order in AppManager.cabLocationETAModel and sets the
     * first status line. Everything after setContentView runs in one try, so an exception such as
     * a missing order bean stops the rest of the setup and is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This will assign the current layout - editText views to the activity
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_track_cab);

            Toolbar myToolbar = findViewById(R.id.toolbar);
            myToolbar.setTitle("Track Taxi");
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            marshMallowPermission = new MarshMallowPermission(this);
            iNotify = new Notifications(this);
            webService = new WebService(this);
            gson = new Gson();
            cabLocationETAModel = new CabLocationETAModel();
            cabETAEditText = findViewById(R.id.tc_et_eta);
            cabETAEditText.setText("Please wait! Updating status in a while...");
            orderStatus = findViewById(R.id.tc_order_status);
            driverName = findViewById(R.id.taxiDriverName);
            taxiModel = findViewById(R.id.taxiModel);
            taxiImage = findViewById(R.id.taxiImage);
            taxiNumber = findViewById(R.id.taxiNumber);
            driverImage = findViewById(R.id.driverImage);
            tvDriverPhoto = findViewById(R.id.tvDriverImg);
            tvTaxiPhoto = findViewById(R.id.tvCabImg);

            // Played on the status line when the order is found to be completed.
            animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

            //get details for the trackable cab (additional details)
            getCabDetails(AppManager.cabLocationETAModel.getOrderBean().getCabNumber(), AppManager.cabLocationETAModel.getOrderBean().getDriverNumber());

            orderLegStatus = AppManager.cabLocationETAModel.getOrderBean().getLegStatus();

            // getOrderStatus is called here before either flag is set, so it uses the pre-pickup
            // table; the on-site and loaded branches below replace this text.
            orderStatus.setText(getOrderStatus(orderLegStatus));

            // Both spellings of on site are accepted here, as they are in the service response. If
            // the order has no actual on-site time, onSiteTime stays empty and the label shows
            // nothing after On Site.
            if (orderLegStatus.equalsIgnoreCase("onsite") || orderLegStatus.equalsIgnoreCase("on site")) {
                isCabOnSite = true;
                if (AppManager.cabLocationETAModel.getOrderBean().getActualOnsiteTime() != null)
                    onSiteTime = Helper.parseDateTime(AppManager.cabLocationETAModel.getOrderBean().getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                Spanned status = Html.fromHtml("<b><u>Status</u></b>: " + getOrderStatus(AppManager.cabLocationETAModel.getOrderBean().getLegStatus())
                        + " <b><u>On Site</u></b>: " + onSiteTime);
                orderStatus.setText(status);
            } else if (orderLegStatus.equalsIgnoreCase("complete")||orderLegStatus.equalsIgnoreCase("completed") || orderLegStatus.equalsIgnoreCase("loaded")) {
                isPickupCompleted = true;
                if (AppManager.cabLocationETAModel.getOrderBean().getActualOnsiteTime() != null)
                    onSiteTime = Helper.parseDateTime(AppManager.cabLocationETAModel.getOrderBean().getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                if (AppManager.cabLocationETAModel.getOrderBean().getActualLoadedTime() != null)
                    loadedTime = Helper.parseDateTime(AppManager.cabLocationETAModel.getOrderBean().getActualLoadedTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                Spanned status = Html.fromHtml("<b><u>Status</u></b>: " + getOrderStatus(AppManager.cabLocationETAModel.getOrderBean().getLegStatus()) +
                        " <b><u>On Site</u></b>: " + onSiteTime + " <b><u>Loaded</u></b>: " + loadedTime);
                orderStatus.setText(status);
            }

            // Tracking does not start here: it waits for the map's loaded callback set up in
            // initializeMap.
            initializeMap();

            callDriver = findViewById(R.id.tc_btn_call_driver);

            callDispatcher = findViewById(R.id.tc_btn_call_dispatcher);

            // The button is hidden when the order has no driver number. The click handler checks
            // again because it reads the number anew at click time.
            if (TextUtils.isEmpty(AppManager.cabLocationETAModel.getOrderBean().getDriverPhoneNumber()))
                callDriver.setVisibility(View.GONE);

            callDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored in callNumber rather than a local, so the permission callback can
                    // dial it after a grant.
                    callNumber = AppManager.cabLocationETAModel.getOrderBean().getDriverPhoneNumber();
                    if (!TextUtils.isEmpty(callNumber))
                    requestCall(callNumber);
                    else
                        Toast.makeText(TrackCabActivity.this, "Driver cell number is not associated with this order. Please call dispatcher", Toast.LENGTH_LONG).show();

                }
            });

            callDispatcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the dispatcher number is empty, a toast is shown and no dial is
                    // attempted.
                    callNumber = AppManager.cabLocationETAModel.getOrderBean().getDispatchPhoneNumber();
                    if (!TextUtils.isEmpty(callNumber))
                        requestCall(callNumber);
                    else
                        Toast.makeText(TrackCabActivity.this,"Dispatcher cell number not available",Toast.LENGTH_LONG).show();
                }
            });


            // All four photo views and labels open the same zoom popup with the drawable the image
            // view holds at that moment. Before Picasso has loaded the image, this may be no
            // drawable at all.
            driverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)   {
                    showPopupWindow(driverImage.getDrawable());
                }
            });

            taxiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)   {
                    showPopupWindow(taxiImage.getDrawable());
                }
            });

            tvDriverPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupWindow(driverImage.getDrawable());
                }
            });

            tvTaxiPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupWindow(taxiImage.getDrawable());
                }
            });
        } catch (Exception ex) {
            Logger.v(TAG + "onCreateView", ex);
        }
    }

    /**
     * Holds the most recent popup so the cancel button can dismiss it; each showPopupWindow call
     * replaces it.
     */
    private  PopupWindow popupWindow;

    /**
     * Shows the given drawable enlarged in a full-width popup built from zoomed_image_popup, with
     * a cancel button that dismisses it.
     */
    private void showPopupWindow(Drawable drawable)   {
        try {

            popupWindow = new PopupWindow(this);

            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

            // inflate the layout of the popup window
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout popupView = (LinearLayout)inflater.inflate(R.layout.zoomed_image_popup, null);

            // set the inflated view to the popup window
            popupWindow.setContentView(popupView);

            // retrieve display dimensions
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // visible focusable popup window
            int popup_width = ViewGroup.LayoutParams.MATCH_PARENT;
            int popup_height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Full screen width and content height; the display size read above is not applied to
            // the popup.
            popupWindow.setWidth(popup_width);
            popupWindow.setHeight(popup_height);
            // Focusable together with outside-touchable lets the back key or a tap outside the
            // popup dismiss it.
            popupWindow.setFocusable(true);

            // allows taps outside popup to dismiss it
            popupWindow.setOutsideTouchable(true);

            ImageView zoomedImage = popupView.findViewById(R.id.zoomed_img);
            zoomedImage.setImageDrawable(drawable);

            final ImageButton btnCancel = popupView.findViewById(R.id.popup_btn_cancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        closePopupWindow();
                    } catch (Exception ex) {
                        Logger.v(TrackCabActivity.TAG + "btnCancel", ex);
                    }
                }
            });

            popupWindow.setBackgroundDrawable(null);

            popupWindow.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
        } catch (Exception ex) {
            Logger.v(TrackCabActivity.TAG + "showPopupWindow", ex);
        }
    }

    /**
     * Dismisses only a popup that is showing, so a second call, or a call before any popup exists,
     * does nothing.
     */
    private void closePopupWindow() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception ex) {
            Logger.v(TrackCabActivity.TAG + "closePopupWindow", ex);
        }
    }



    /**
     * showCabAndHome - focus in on the cab and home location
     *
     * @param cabCoordinates
     * @param homeAddressCoordinates
     * @param destAddressCoordinates
     */
    private void showCabAndHome(LatLng cabCoordinates, LatLng homeAddressCoordinates, LatLng destAddressCoordinates) {
        try {

            // Any null or zero latitude or longitude takes the fallback: a fixed camera at zoom
            // 15, an empty status line and polling started directly without a route. A pre-pickup
            // order with no drop-off order passes a null destination, so it always ends up here.
            if (cabCoordinates == null || cabCoordinates.latitude == 0 || cabCoordinates.longitude == 0 ||
                    homeAddressCoordinates == null || homeAddressCoordinates.latitude == 0 || homeAddressCoordinates.longitude == 0 ||
                    destAddressCoordinates == null || destAddressCoordinates.latitude == 0 || destAddressCoordinates.longitude == 0) {
                LatLng defaultLatLng = new LatLng(41.8781, -87.6298);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(defaultLatLng).zoom(15f).build();
                gMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                orderStatus.setText("");
                getCabCoordinates();
                return;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            builder.include(cabCoordinates);
            builder.include(homeAddressCoordinates);
            builder.include(destAddressCoordinates);

            LatLngBounds bounds = builder.build();
            // moveCamera rather than animateCamera, so the first view snaps into place; drawRoutes
            // later animates to the route bounds.
            gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));

            //find distance between two markers (taxi, pick-up address)
            distance = Helper.distance(cabCoordinates.latitude, cabCoordinates.longitude,homeAddressCoordinates.latitude, homeAddressCoordinates.longitude);

            //get the route coordinates for the order
            drawRoutes(cabCoordinates, homeAddressCoordinates, destAddressCoordinates);

        } catch (Exception ex) {
            Logger.v("MapException", ex);
        }
    }

    /**
     * getCabCoordinates - Calling the timer task on a timely basis {10 secs} to get the cab current coordinates and ETA
     */
    private void getCabCoordinates() {
        try {
            final Handler handler = new Handler();
            if (timer == null)
                timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (!isOrderCompleted) {
                                    // A tick that finds a route draw or a marker animation in
                                    // progress sends no request, but still counts time below.
                                    if (!isMapRouteDrawing && !isMarkerAnimating)
                                        cabCoordinatesServiceCall();
                                    // While the cab is on site the clock stops, so the route is
                                    // not redrawn until the cab has moved on.
                                    if (!isCabOnSite)
                                    funcExecutionTime += 10000;
                                } else {
                                    // The Timer field stays non-null after it is cancelled, so
                                    // drawRoutes's null check never starts polling again.
                                    if (timer != null) {
                                        timer.cancel();
                                        timer.purge();
                                    }
                                }
                                Logger.i("TrackCab", "-------- getCabCoordinates Call -----------");
                            } catch (Exception ex) {
                                Logger.v(TAG + " onclick - handler - run", ex);
                            }
                        }
                    });
                }
            };

            // The first run happens at once (delay 0), then every 10000 ms.
            timer.schedule(doAsynchronousTask, 0, 10000);//repeat every 10 secs
        } catch (Exception ex) {
            Logger.v(TAG + "getCabCoordinates", ex);
        }
    }

    /**
     * onOptionsItemSelected - handles the cancel order menu action
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cancel_order) {

            InternetConnectivity internetConnectionModel = Helper.isConnected(TrackCabActivity.this);
            if (!internetConnectionModel.isInternetAvailable()) {
                iNotify.showMessageDialog("Error", internetConnectionModel.getReason(), "OK");
            } else {
                cancelOrder();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just the pop back stack.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        // The timer is not stopped here, so polling and map updates go on while the screen is in
        // the background until onDestroy.
        super.onPause();

    }

    /**
     * initializeMap - initialize the google map fragment
     */
    private void initializeMap() {
        try {
            if (gMap == null) {
                mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        try {
                            gMap = googleMap;
                            gMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                                @Override
                                public void onCameraMove() {
                                    CameraPosition currentPlace = gMap.getCameraPosition();
                                }
                            });
                            // The first framing waits for the map to load because a
                            // newLatLngBounds camera update needs the map view to have been laid
                            // out.
                            gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {
                                    // After pickup, the map is framed only when a drop-off order
                                    // exists; otherwise nothing is framed and polling is not
                                    // started from here.
                                    if (isPickupCompleted) {
                                       if (AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder() != null)
                                        showCabAndHome(AppManager.cabLocationETAModel.getCabLatLng(), AppManager.cabLocationETAModel.getOrderBean().getOrderLatLng(), AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder().getOrderLatLng());
                                    } else
                                        showCabAndHome(AppManager.cabLocationETAModel.getCabLatLng(), AppManager.cabLocationETAModel.getOrderBean().getOrderLatLng(), AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder() == null ? null : AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder().getOrderLatLng());
                                }
                            });
                            // Records the zoom on each camera change. When the cab is within a
                            // distance of 5 or less, any zoom below 14 is recorded as 14. For
                            // example, a distance of 3 at zoom 12 records 14, and at zoom 16
                            // records 16.
                            gMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition cameraPosition) {

                                    userSelectedZoomLevel = cameraPosition.zoom;
                                    if (distance <= 5 && distance > 0) {
                                        if (cameraPosition.zoom > 14)
                                            userSelectedZoomLevel = cameraPosition.zoom;
                                        else
                                            userSelectedZoomLevel = 14;
                                    }
                                    Logger.i("Camera Zoom Level", "" + userSelectedZoomLevel);

                                }
                            });

                        } catch (Exception ex) {
                            Logger.v(TrackCabActivity.TAG + "onMapReady", ex);
                        }
                    }
                });
            }

        } catch (Exception ex) {
            Logger.v(TAG + "initializeMap", ex);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }


    /* Callback method on permission process can be handled only on runtime of program
     *
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean callPermissionGranted = (requestCode == MarshMallowPermission.PERMISSION_REQUEST_CODE_CALL
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);


        if (callPermissionGranted) {
            callPhoneNumber(callNumber);
        } else {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Moves the marker from one point to the next in steps. The car_pin icon is rotated once to
     * the bearing of this segment. Then, every 16 ms, a runnable places the marker at the linear
     * blend of the two points and redraws the route polyline. When t reaches 1, it chains to
     * nextTurnAnimation.
     */
    private void animateCarMove(final Marker marker, final LatLng beginLatLng, final LatLng endLatLng, final long duration) {

        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        Bitmap mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car_pin);

        // getAngle gives radians clockwise from north; Matrix.postRotate takes degrees, so the
        // value is converted. For example, π/2 becomes 90 degrees.
        double angle = getAngle(beginLatLng, endLatLng);
        angle = angle * 180 / Math.PI;
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true)));

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // t is the fraction of the duration that has passed. With the 16 ms duration used
                // by nextMoveAnimation, a move lasts about one or two frames.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lat = (endLatLng.latitude - beginLatLng.latitude) * t + beginLatLng.latitude;
                double lng = (endLatLng.longitude - beginLatLng.longitude) * t + beginLatLng.longitude;
                // The longitude step takes the short way across ±180. From 179 to -179 the raw
                // difference is -358, which becomes +2, so the marker crosses the antimeridian
                // instead of circling the globe.
                double differenceLng = endLatLng.longitude - beginLatLng.longitude;
                if (Math.abs(differenceLng) > 180)
                    differenceLng = differenceLng - Math.signum(differenceLng) * 360;
                lng = (differenceLng) * t + beginLatLng.longitude;

                LatLng newPos = new LatLng(lat, lng);
                marker.setPosition(newPos);
                //removing old polyLine and drawing a new one
                if (polyline != null)
                    polyline.remove();

                polyline.getPoints().remove(newPos);

                // The route is rebuilt as a new polyline, 10 px wide in colorRoute, from the
                // previous polyline's points.
                PolylineOptions options = new PolylineOptions();
                options.addAll(polyline.getPoints());
                options.width(10);
                options.color(getBaseContext().getResources().getColor(R.color.colorRoute));
                polyline = gMap.addPolyline(options);

                // the duration is not to its end, line and marker will keep moving
                if (t < 1.0) {
                    // post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    nextTurnAnimation();
                }
            }
        });
    }

    /**
     * The path the move and turn chain follows, and the index of the vertex the marker has most
     * recently reached.
     */
    private List<LatLng> mPathPolygonPoints;
    private int mIndexCurrentPoint;

    /**
     * Advances to the next vertex and rotates the car from the bearing of the incoming segment to
     * that of the outgoing one over 10 ms. It needs a previous, current and next point, so the
     * chain ends when the index reaches size - 1.
     */
    private void nextTurnAnimation() {
        mIndexCurrentPoint++;
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            LatLng prevLatLng = mPathPolygonPoints.get(mIndexCurrentPoint - 1);
            LatLng currLatLng = mPathPolygonPoints.get(mIndexCurrentPoint);
            LatLng nextLatLng = mPathPolygonPoints.get(mIndexCurrentPoint + 1);
            float beginAngle = (float) (getAngle(prevLatLng, currLatLng) * 180.0 / Math.PI);
            float endAngle = (float) (getAngle(currLatLng, nextLatLng) * 180.0 / Math.PI);
            animateCarTurn(cabMarker, beginAngle, endAngle, 10);
        }
    }

    /**
     * Rotates the marker's icon linearly from startAngle to endAngle, rebuilding the rotated
     * bitmap every 16 ms, and then chains to nextMoveAnimation. deltaAngle is the plain
     * difference, so from 170 to -170 it is -340 and the icon turns through 340 degrees.
     */
    private void animateCarTurn(final Marker marker, final float startAngle, final float endAngle, final long duration) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        final float deltaAngle = endAngle - startAngle;

        final Bitmap mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car_pin);

        Matrix matrix = new Matrix();
        matrix.postRotate(startAngle);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix, true)));

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                float angle = startAngle + (deltaAngle) * t;

                Matrix matrix2 = new Matrix();
                matrix2.postRotate(angle);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(mMarkerIcon, 0, 0, mMarkerIcon.getWidth(), mMarkerIcon.getHeight(), matrix2, true)));

                // The duration is not to its end, marker will keep rotating
                if (t < 1.0) {
                    // POST again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    nextMoveAnimation();
                }
            }
        });

    }

    /**
     * Starts the move along the segment from the current vertex to the next, if one is left.
     */
    private void nextMoveAnimation() {
        if (mIndexCurrentPoint < mPathPolygonPoints.size() - 1) {
            animateCarMove(cabMarker, mPathPolygonPoints.get(mIndexCurrentPoint), mPathPolygonPoints.get(mIndexCurrentPoint + 1), 16);
        }
    }

    /**
     * Initial great-circle bearing from begin to end, in radians from -π to π, clockwise from
     * north. From (0,0) to (0,1): the latitude terms are 0, so atan2(sin(1°), 0) = π/2, which is
     * due east.
     */
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        double f1 = Math.PI * beginLatLng.latitude / 180;
        double f2 = Math.PI * endLatLng.latitude / 180;
        double dl = Math.PI * (endLatLng.longitude - beginLatLng.longitude) / 180;
        return Math.atan2(Math.sin(dl) * Math.cos(f2) , Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl));
    }

    /**
     * Sets the marker's rotation to Location.bearingTo, measured from endLatLng toward
     * beginLatLng, in degrees east of true north.
     */
    public void rotatemarker(Marker marker, LatLng beginLatLng, LatLng endLatLng) {
        Location startPoint = new Location("service Provider");
        startPoint.setLatitude(beginLatLng.latitude);
        startPoint.setLongitude(beginLatLng.longitude);

        Location endPoint = new Location("service Provider");
        endPoint.setLatitude(endLatLng.latitude);
        endPoint.setLongitude(endLatLng.longitude);

        marker.setRotation(endPoint.bearingTo(startPoint));

    }


    /**
     * requestCall - check the call permission and dial the number
     */
    private void requestCall(String phoneNumber) {
        try {
            // if marsh mallow, check for permission
            if (MarshMallowPermission.isMarshMallowOrAbove()) {

                int callPermission = ActivityCompat.checkSelfPermission(TrackCabActivity.this, Manifest.permission.CALL_PHONE);
                if (callPermission != PackageManager.PERMISSION_GRANTED) {
                    // The grant callback dials callNumber, not this phoneNumber argument, so
                    // callers must store the number in callNumber first, as both click handlers
                    // do.
                    marshMallowPermission.requestPermissionForCall();
                } else {
                    // have permission to call, make a call
                    callPhoneNumber(phoneNumber);
                }
            } else {
                // no marsh mallow, make a call directly
                callPhoneNumber(phoneNumber);
            }
        } catch (Exception ex) {
            Logger.v(TAG + "requestCall", ex);
        }
    }


    /**
     * callPhoneNumber - open the dialer with the given number
     */
    private void callPhoneNumber(String number) {
        // ACTION_DIAL opens the dialer with the tel: number filled in; the user places the call.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (SecurityException ex) {
            Logger.v(TrackCabActivity.TAG + "requestCall", ex);
        }

    }


    /**
     * cancelOrder - cancel the order from track cab screen after alerting the rep using dialog
     */
    private void cancelOrder() {
        try {

            AlertDialog.Builder dialogAlert = new AlertDialog.Builder(TrackCabActivity.this);
            dialogAlert.setMessage("Are you sure you want to cancel the order?");
            dialogAlert.setTitle("Warning");
            dialogAlert.setCancelable(true);
            dialogAlert.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialogAlert.create().dismiss();
                    } catch (Exception ex) {
                        Logger.v(" Notifications : showMessageDialog -  ", ex);
                    }
                }
            });

            dialogAlert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        RepEvent repEvent = new RepEvent();
                        repEvent.setOrderNumber(AppManager.cabLocationETAModel.getOrderBean().getOrderNumber());
                        repEvent.setStudentName(AppManager.cabLocationETAModel.getOrderBean().getStudentName());
                        repEvent.setOrderDate(AppManager.cabLocationETAModel.getOrderBean().getOrderDate());
                        repEvent.setPickupTime(AppManager.cabLocationETAModel.getOrderBean().getPickupTime());
                        repEvent.setMessage("Cancel");
                        repEvent.setIsForDispatcher("N");
                        repEvent.setUserName(AppManager.repBean.getRepUserName());
                        repEvent.setSenderName(AppManager.repBean.getRepName());

                        // The RepEvent is serialized with Gson and parsed back into a JSONObject,
                        // because WebService.postMethod takes a JSONObject body.
                        JSONObject jsonObject = new JSONObject(gson.toJson(repEvent));
                        String authHeader = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());
                        // Basic auth comes from the stored rep credentials through
                        // Helper.getAuthHeader.
                        webService.postMethod("https://sch.fleetco.example:8080/schools/sendEvent/", jsonObject, authHeader, new WebService.EventServiceInterface() {
                            @Override
                            public void OnCompletion(VolleyError error, EventResponse response) {
                                try {
                                    if (response.getStatusCode().equalsIgnoreCase("")) {
                                        Toast.makeText(TrackCabActivity.this, "Message sent to dispatcher for order cancelling", Toast.LENGTH_SHORT).show();
                                        onSupportNavigateUp();
                                        finish();
                                    } else
                                        Toast.makeText(TrackCabActivity.this, "Problem cancelling order", Toast.LENGTH_SHORT).show();

                                } catch (Exception ex) {
                                    Logger.v(TAG + "Cancel-OnServiceCompletion", ex);
                                }
                            }

                        }, true);
                    } catch (Exception ex) {
                        Logger.v(TrackCabActivity.TAG + " Notifications : showMessageDialog - negative Button ", ex);
                    }
                }
            });

            dialogAlert.create().show();

        } catch (Exception ex) {
            Logger.v(TrackCabActivity.TAG, ex);
        }
    }


    /**
     * drawRoutes - get the polyline points from google api for cab to home
     *
     * @param cabCoordinates
     * @param addressCoordinates
     * @param dropOffAddressCoordinates
     */
    private void drawRoutes(LatLng cabCoordinates, final LatLng addressCoordinates, final LatLng dropOffAddressCoordinates) {


        try {

            // Pauses polling ticks until the callback below finishes or fails.
            isMapRouteDrawing = true;

            DirectionsLatLngModel directionsLatLngModel = new DirectionsLatLngModel();
            directionsLatLngModel.setAddressCoordinates(addressCoordinates);
            directionsLatLngModel.setCabCoordinates(cabCoordinates);
            directionsLatLngModel.setDropoffAddressCoordinates(dropOffAddressCoordinates);
            directionsLatLngModel.setPickupCompleted(isPickupCompleted);

            // DrawMapRoutes is started with execute() and reports back through
            // GetRoutesInterface.onCompletion, where all map changes happen.
            new DrawMapRoutes(this, directionsLatLngModel, new GetRoutesInterface() {
                @Override
                public void onCompletion(boolean isSuccess, DirectionsModel directionsModel) {

                    try {
                        // remove if already contains routes
                        if (polyline != null)
                            polyline.remove();

                        if (dropOffPolyline != null)
                            dropOffPolyline.remove();

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        if (isPickupCompleted) {
                            polyline = gMap.addPolyline(directionsModel.getPickupPolylineModel().getPolylineOptions());
                            dropOffPolyline = gMap.addPolyline(directionsModel.getDropoffPolylineModel().getPolylineOptions());
                        }
                        else
                            polyline = gMap.addPolyline(directionsModel.getPickupPolylineModel().getPolylineOptions());

                        // One usage ping is sent per route draw that gets this far.
                        sendGoogleAPIStats();


                        // The camera bounds cover only the pickup route's points, even after
                        // pickup.
                        List<LatLng> points = directionsModel.getPickupPolylineModel().getPolylineOptions().getPoints();

                        for (int i = 0; i < points.size(); i++) {
                            builder.include(points.get(i));
                        }

                        LatLngBounds bounds = builder.build();

                        String cabNumber = AppManager.cabLocationETAModel.getOrderBean().getCabNumber();

                        // This local String hides the double field distance, so the field keeps
                        // the value from showCabAndHome.
                        String distance = "";
                        String duration = "";
                        // After pickup the ETA comes from the second leg of the drop-off route;
                        // before pickup, from the first leg of the pickup route.
                        if (isPickupCompleted) {
                            distance = directionsModel.getDropoffPolylineModel().getRoutes().get(0).getLegs().get(1).getDistance().getText();
                            duration = directionsModel.getDropoffPolylineModel().getRoutes().get(0).getLegs().get(1).getDuration().getText();
                        } else {
                            distance = directionsModel.getPickupPolylineModel().getRoutes().get(0).getLegs().get(0).getDistance().getText();
                            duration = directionsModel.getPickupPolylineModel().getRoutes().get(0).getLegs().get(0).getDuration().getText();
                        }

                        // "1 hour 5 mins", "2 days 3 hours": each number with its unit, in minutes
                        int durationMinutes = 0;
                        // The duration text is split on spaces into number and unit pairs. "1 hour
                        // 5 mins" gives 1×60 + 5×1 = 65, and "2 days 3 hours" gives 2×1440 + 3×60
                        // = 3060. Any unit other than day or hour counts as minutes. A word where
                        // a number should be throws, and the catch below resets the drawing flag.
                        String[] durationParts = duration.split(" ");
                        for (int i = 0; i + 1 < durationParts.length; i += 2)
                            durationMinutes += Integer.parseInt(durationParts[i]) * (durationParts[i + 1].startsWith("day") ? 1440 : durationParts[i + 1].startsWith("hour") ? 60 : 1);

                        // A close cab gets a shorter redraw interval of half its ETA. 3 mins gives
                        // 3/2 = 1 in integer math, so 60000 ms; 1 min gives 0 ms, which redraws
                        // after every finished marker animation. Anything longer uses 120000 ms.
                        // funcExecutionTime restarts at 0 in both cases.
                        if(durationMinutes <= 3) {
                            durationMinutes = durationMinutes / 2;
                            serviceDuration = durationMinutes * 60 * 1000;
                            funcExecutionTime = 0;
                        }
                        else {
                            serviceDuration = 2 * 60 * 1000;
                            funcExecutionTime = 0;
                        }

                        // While on site, the arrival message set by the service call stays in
                        // place of the ETA.
                        if(!isCabOnSite)
                        cabETAEditText.setText(Helper.getCabETAMessage(cabNumber, distance, duration));

                        // The ETA time from Helper.getCabETATime becomes the title of the pickup
                        // or destination marker.
                        String durationTime = Helper.getCabETATime(duration);
                        //add marker for cab(car icon) and home
                        addMarkers(cabCoordinates, addressCoordinates, dropOffAddressCoordinates, durationTime);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,200);

                        isMapRouteDrawing = false;

                        // Only the first draw, before any Timer exists, moves the camera to the
                        // route and starts polling; later redraws leave the camera where the user
                        // put it.
                        if (timer == null) {
                             gMap.animateCamera(cameraUpdate);
                            getCabCoordinates();
                        }


                    } catch (Exception ex) {
                        Logger.v(TAG + "drawRoutes - onCompletion", ex);
                        // Any failure, such as missing legs or a null model, still clears the flag
                        // so that polling can resume.
                        isMapRouteDrawing = false;
                    }
                }
            }).execute();
        } catch (Exception ex) {
            Logger.v(TAG + "drawRoutes", ex);
        }
    }

    /**
     * addMarkers - add marker for home and cab location using latlng coordinates
     *
     * @param cabCoordinates
     * @param homeAddressCoordinates
     * @param dropOffAddressCoordinates
     * @param cabETAMessage
     */
    private void addMarkers(LatLng cabCoordinates, LatLng homeAddressCoordinates, LatLng dropOffAddressCoordinates, String cabETAMessage) {
        try {

            Bitmap mMarkerIcon = null;

            // On site is checked first, so a cab at the pickup is pink even though pickup is not
            // yet done; after pickup it is red, and before pickup yellow.
            if (isCabOnSite) {
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car_pink);
            }
            else if (isPickupCompleted) {
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car_red);
            } else {
                mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car_yellow);
            }

            //if marker already exists change the icon accordingly
            if (cabMarker == null) {

                cabMarker = gMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mMarkerIcon)).position(cabCoordinates)
                        .title(AppManager.cabLocationETAModel.getOrderBean().getCabNumber()));
                cabMarker.showInfoWindow();
            } else {
                cabMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mMarkerIcon));
            }

            // After pickup, the pickup marker is removed and set to null, so it is rebuilt with
            // home_pin on every call. The destination marker is added once.
            if (isPickupCompleted) {


                if (homeMarker != null)
                    homeMarker.remove();

                homeMarker = null;

                if (destMarker == null) {
                    String destination = "";

                    mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.place_pin);

                    if (AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder() != null) {
                        // The address is shortened by commas: one part is used as it is, two are
                        // joined with ", ", and three are joined with the third upper-cased. Parts
                        // keep their leading spaces, so "Main St, Town, st" becomes "Main St,
                        // Town,  ST". With four or more parts the snippet stays empty.
                        String[] destFullAddress = AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder().getAddress().split(",");
                        int length = destFullAddress.length;
                        if (length <= 1)
                            destination = destFullAddress[0];
                        else if (length <= 2)
                            destination = destFullAddress[0] + ", " + destFullAddress[1];
                        else if (length <= 3)
                            destination = destFullAddress[0] + ", " + destFullAddress[1] + ", " + destFullAddress[2].toUpperCase();
                    }

                    destMarker = gMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mMarkerIcon))
                            .position(dropOffAddressCoordinates).title(cabETAMessage).snippet(destination));
                    destMarker.showInfoWindow();
                }
                if (homeMarker == null) {
                    String home = "";

                    mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.home_pin);

                    String[] homeFullAddress = AppManager.cabLocationETAModel.getOrderBean().getPickupAddress().split(",");
                    int length = homeFullAddress.length;
                    if (length <= 1)
                        home = homeFullAddress[0];
                    else if (length <= 2)
                        home = homeFullAddress[0] + ", " + homeFullAddress[1];
                    else if (length <= 3)
                        home = homeFullAddress[0] + ", " + homeFullAddress[1] + ", " + homeFullAddress[2].toUpperCase();

                    homeMarker = gMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mMarkerIcon))
                            .position(homeAddressCoordinates).snippet(home));
                    homeMarker.showInfoWindow();

                } else {
                    homeMarker.setTitle(cabETAMessage);
                    homeMarker.showInfoWindow();
                }

            } else {
                if (homeMarker == null) {
                    String home = "";

                    // The pickup icon is read as a BitmapDrawable and scaled to 200 by 200 px
                    // before the marker is created.
                    Bitmap image = ((BitmapDrawable)getResources().getDrawable(R.drawable.home_pin)).getBitmap();
                    mMarkerIcon = Bitmap.createScaledBitmap(image, 200, 200, false);

                    String[] homeFullAddress = AppManager.cabLocationETAModel.getOrderBean().getPickupAddress().split(",");
                    int length = homeFullAddress.length;
                    if (length <= 1)
                        home = homeFullAddress[0];
                    else if (length <= 2)
                        home = homeFullAddress[0] + ", " + homeFullAddress[1];
                    else if (length <= 3)
                        home = homeFullAddress[0] + ", " + homeFullAddress[1] + ", " + homeFullAddress[2].toUpperCase();

                    homeMarker = gMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mMarkerIcon))
                            .position(homeAddressCoordinates).title(cabETAMessage).snippet(home));
                    homeMarker.showInfoWindow();

                } else if (isCabOnSite) {
                    homeMarker.setTitle(onSiteTime);
                    homeMarker.showInfoWindow();
                } else {
                    homeMarker.setTitle(cabETAMessage);
                    homeMarker.showInfoWindow();
                }
            }
        } catch (Exception ex) {
            Logger.v(TAG + "addMarkers", ex);
        }

    }


    /**
     * cabCoordinatesServiceCall - Service method called every 10 sec to get the cab location
     */
    private void cabCoordinatesServiceCall() {
        try {

            HowLongRequest howLongEventRequest = new HowLongRequest();

            howLongEventRequest.setCabNumber(AppManager.cabLocationETAModel.getOrderBean().getCabNumber());

            // After pickup the request names the drop-off order's leg; before pickup it names this
            // order's own leg.
            if (isPickupCompleted) {
                if (AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder() != null)
                    howLongEventRequest.setSfdcLegId(AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder().getOrderLegId());
            } else
                howLongEventRequest.setSfdcLegId(AppManager.cabLocationETAModel.getOrderBean().getOrderLegId());

            // Street, city and state are sent only when the pickup address splits into exactly
            // three comma-separated parts.
            String[] homeFullAddress = AppManager.cabLocationETAModel.getOrderBean().getPickupAddress().split(",");

            if (homeFullAddress.length == 3) {
                howLongEventRequest.setStreet(homeFullAddress[0]);
                howLongEventRequest.setCity(homeFullAddress[1]);
                howLongEventRequest.setState(homeFullAddress[2]);
            }

            howLongEventRequest.setLatitude(AppManager.cabLocationETAModel.getOrderBean().getLatitude());
            howLongEventRequest.setLongitude(AppManager.cabLocationETAModel.getOrderBean().getLongitude());

            // The request is sent only if it has a three-part address or both coordinates;
            // otherwise the tick does nothing.
            if (homeFullAddress.length == 3 || (!TextUtils.isEmpty(howLongEventRequest.getLatitude()) && !TextUtils.isEmpty(howLongEventRequest.getLongitude()))) {

                JSONObject jsonObject = new JSONObject(gson.toJson(howLongEventRequest));

                String authHeader = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());
                webService.postMethod("https://sch.fleetco.example:8080/schools/cabLocAndETA", jsonObject, authHeader, new WebService.EventServiceInterface() {
                    @Override
                    public void OnCompletion(VolleyError error, EventResponse response) {
                        try {
                            // Only a status code equal to SUCCESS, compared case-sensitively, is
                            // handled; any other reply leaves the screen as it was.
                            if (response.getStatusCode().equals("SUCCESS")) {

                                // Photos are requested only while the image view is still empty,
                                // so each tick retries until one has loaded.
                                if (taxiImage.getDrawable() == null)
                                {
                                    String taxiBaseURL =  "https://dispatch.fleetco.example:8080";
                                    String completeURL = taxiBaseURL + response.getCabImagePath() ;
                                    Picasso.get().load(completeURL).into(taxiImage);
                                }
                                if (driverImage.getDrawable() == null)
                                {
                                    String taxiBaseURL =  "https://dispatch.fleetco.example:8080";
                                    String completeURL = taxiBaseURL + response.getDriverImagePath() ;
                                    Picasso.get().load(completeURL).into(driverImage);
                                }

                                // A reply without coordinates still loads photos but returns
                                // before the status and the marker are touched.
                                if (TextUtils.isEmpty(response.getLatitude()) || TextUtils.isEmpty(response.getLongitude()))
                                    return;

                                if(response.getLegStatus().equalsIgnoreCase("onsite")|| response.getLegStatus().equalsIgnoreCase("on site")) {
                                    try {
                                        // The arrival message replaces the ETA text, and
                                        // drawRoutes will not overwrite it while isCabOnSite is
                                        // true.
                                        cabETAEditText.setText("Cab " + AppManager.cabLocationETAModel.getOrderBean().getCabNumber() + " has arrived");
                                        isCabOnSite = true;
                                        if (response.getActualOnsiteTime() != null)
                                            onSiteTime = Helper.parseDateTime(response.getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        Spanned status = Html.fromHtml("<b><u>Status</u></b>: " + getOrderStatus(response.getLegStatus()) + " <b><u>On Site</u></b>: " + onSiteTime);
                                        orderStatus.setText(status);
                                    } catch (Exception ex) {
                                        Logger.v(TAG + "onsite", ex);
                                    }
                                } else if(response.getLegStatus().equalsIgnoreCase("loaded")|| response.getLegStatus().equalsIgnoreCase("complete")||response.getLegStatus().equalsIgnoreCase("completed")) {
                                    try {
                                        // Loaded or complete moves the order into the drop-off
                                        // phase and ends the on-site state, so the clock for route
                                        // redraws runs again.
                                        isPickupCompleted = true;
                                        isCabOnSite = false;
                                        if (response.getActualOnsiteTime() != null)
                                            onSiteTime = Helper.parseDateTime(response.getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        if (response.getActualLoadedTime() != null)
                                            loadedTime = Helper.parseDateTime(response.getActualLoadedTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        Spanned status = Html.fromHtml("<b><u>Status</u></b>: " + getOrderStatus(response.getLegStatus()) + " <b><u>On Site</u></b>: " + onSiteTime +
                                                " <b><u>Loaded</u></b>: " + loadedTime);
                                        orderStatus.setText(status);
                                    } catch (Exception ex) {
                                        Logger.v(TAG + "loaded", ex);
                                    }
                                } else if (isPickupCompleted) {
                                    try {
                                        if (response.getActualOnsiteTime() != null)
                                            onSiteTime = Helper.parseDateTime(response.getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        if (response.getActualLoadedTime() != null)
                                            loadedTime = Helper.parseDateTime(response.getActualLoadedTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        Spanned status = Html.fromHtml("<b><u>Status</u></b>: " + getOrderStatus(response.getLegStatus()) + " <b><u>On Site</u></b>: " + onSiteTime +
                                                " <b><u>Loaded</u></b>: " + loadedTime);
                                        orderStatus.setText(status);
                                    } catch (Exception ex) {
                                        Logger.v(TAG + "pickup-complete", ex);
                                    }
                                } else {
                                    orderStatus.setText(getOrderStatus(response.getLegStatus()));
                                }

                                // Complete only counts as order completion once pickup is done. A
                                // complete reply in the pickup phase sets isPickupCompleted in the
                                // branch above first, so one reply can mark both pickup and order
                                // done.
                                if(isPickupCompleted && (response.getLegStatus().equalsIgnoreCase("complete")||response.getLegStatus().equalsIgnoreCase("completed")))
                                {
                                    try {

                                        isOrderCompleted = true;
                                        orderStatus.startAnimation(animBlink);
                                        cabETAEditText.setVisibility(View.GONE);
                                        if (response.getActualOnsiteTime() != null)
                                            onSiteTime = Helper.parseDateTime(response.getActualOnsiteTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        if (response.getActualLoadedTime() != null)
                                            loadedTime = Helper.parseDateTime(response.getActualLoadedTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        if (response.getActualDropoffTime() != null)
                                            dropoffTime = Helper.parseDateTime(response.getActualDropoffTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                                        Spanned status = Html.fromHtml("<b><u>Status</u></b>: " + getOrderStatus(response.getLegStatus()) + " <br/><b><u>On Site</u></b>: " + onSiteTime +
                                                " <br/><b><u>Loaded</u></b>: " + loadedTime + " <br/><b><u>DropOff</u></b>: " + dropoffTime);
                                        // The OK button of this dialog leaves the screen through
                                        // onSupportNavigateUp.
                                        showMessageDialog("Order Completed", status, "OK");
                                    }
                                    catch(Exception ex) {
                                        Logger.v(TAG + "dropoff-complete", ex);
                                    }
                                }

                                // A coordinate that is not a number throws here and is logged by
                                // the outer catch, so the marker is not moved on that tick.
                                LatLng cabCoordinates = new LatLng(Double.parseDouble(response.getLatitude()), Double.parseDouble(response.getLongitude()));
                                cabCenterCoordinates = cabCoordinates;

                                // Creates the cab marker if addMarkers has not yet made one, as on
                                // showCabAndHome's fallback path.
                                if (cabMarker == null) {
                                    Bitmap mMarkerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car_pin);
                                    cabMarker = gMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mMarkerIcon)).position(cabCoordinates)
                                            .title(AppManager.cabLocationETAModel.getOrderBean().getCabNumber()));
                                }

                                // A position that arrives while an animation is still running is
                                // dropped; only a completed animation can lead to a redraw.
                                if (!isMarkerAnimating) {
                                    isMarkerAnimating = true;
                                    Helper.animateMarker(gMap, cabMarker, cabCoordinates, false, new CheckMarkerAnimation() {
                                        @Override
                                        public void onAnimationComplete(boolean isComplete) {
                                            if (isComplete) {
                                                isMarkerAnimating = false;

                                                // Uses the coordinates from this reply. With a
                                                // 120000 ms interval, the redraw comes after 12
                                                // ticks counted off site.
                                                if(funcExecutionTime >= serviceDuration) {
                                                    if (isPickupCompleted) {
                                                        if (AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder() != null)
                                                            drawRoutes(cabCoordinates, AppManager.cabLocationETAModel.getOrderBean().getOrderLatLng(), AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder().getOrderLatLng());
                                                    } else
                                                        drawRoutes(cabCoordinates, AppManager.cabLocationETAModel.getOrderBean().getOrderLatLng(), AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder() == null ? null : AppManager.cabLocationETAModel.getOrderBean().getDropOffOrder().getOrderLatLng());
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            Logger.v(TAG + "cabCoordinatesServiceCall", ex);
                        }

                    }

                }, false);
            }
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }



    /**
     * createPointsBoundList - builds the bounds of each polyline segment
     */
    private void createPointsBoundList(final Polyline polyline) {
        boundsList = new ArrayList<>();
        try {

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {

                    int i = 0;

                    while (i < polyline.getPoints().size() - 1) {

                        if (i == polyline.getPoints().size() - 1)
                            Logger.i("Polyline Point Count", "" + i);

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(polyline.getPoints().get(i));
                        // The pre-increment makes each pass pair point i with point i + 1 and then
                        // step i forward by one.
                        builder.include(polyline.getPoints().get(++i));

                        LatLngBounds bounds = builder.build();

                        boundsList.add(bounds);
                    }
                }
            });
        } catch (Exception ex) {
            Logger.v(TAG + "createPointsBoundList", ex);
        }
    }


    /**
     * checkIfTaxiOnTrack
     *
     * @param latLng
     * @param boundsList
     * @return
     */
    private boolean checkIfTaxiOnTrack(LatLng latLng, ArrayList<LatLngBounds> boundsList) {
        boolean isTaxiOnTrack = false;
        try {

            for (int i = 0; i < boundsList.size(); i++) {
                if (boundsList.get(i).contains(latLng)) {
                    isTaxiOnTrack = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.v(TAG + "checkIfTaxiOnTrack", ex);
        }
        return isTaxiOnTrack;
    }

    /**
     * getOrderStatus
     *
     * @return
     */
    private String getOrderStatus(String orderLegStatus) {
        String statusText = "Not Available";
        try {

            if (!isPickupCompleted) {
                // Before pickup, open and accepted mean on the way to the pickup, on site means at
                // the pickup, and loaded or complete mean on the way to the destination.
                if (orderLegStatus.equalsIgnoreCase("Open") || orderLegStatus.equalsIgnoreCase("accepted"))
                    statusText = "Enroute to pickup";
                else if (orderLegStatus.equalsIgnoreCase("onsite") || orderLegStatus.equalsIgnoreCase("on site"))
                    statusText = "At Pickup";
                else if (orderLegStatus.equalsIgnoreCase("loaded")|| orderLegStatus.equalsIgnoreCase("complete")||orderLegStatus.equalsIgnoreCase("completed"))
                    statusText = "Enroute to destination";
                else if (orderLegStatus.equalsIgnoreCase("no load"))
                    statusText = "No Load";
                else if (orderLegStatus.equalsIgnoreCase("cancel"))
                    statusText = "Cancel";
            } else {
                // After pickup, open and accepted mean on the way to the destination, on site
                // means at the destination, and complete means finished.
                if (orderLegStatus.equalsIgnoreCase("Open") || orderLegStatus.equalsIgnoreCase("accepted"))
                    statusText = "Enroute to destination";
                else if (orderLegStatus.equalsIgnoreCase("onsite") || orderLegStatus.equalsIgnoreCase("on site"))
                    statusText = "At Destination";
                else if (orderLegStatus.equalsIgnoreCase("no load"))
                    statusText = "No Load";
                else if (orderLegStatus.equalsIgnoreCase("cancel"))
                    statusText = "Cancel";
                else if(orderLegStatus.equalsIgnoreCase("complete")||orderLegStatus.equalsIgnoreCase("completed"))
                    statusText = "Completed";
            }
        } catch (Exception ex) {
            Logger.v(TAG, ex);
            statusText = "";
        }

        return statusText;
    }


    /**
     * showMessageDialog - alert dialog used for error / messages, exit buttons
     *
     * @param title
     * @param message
     * @param buttonText
     */
    private void showMessageDialog(String title, Spanned message, String buttonText) {
        try {
            AlertDialog.Builder dialogAlert = new AlertDialog.Builder(TrackCabActivity.this);
            dialogAlert.setMessage(message);
            dialogAlert.setTitle(title);
            dialogAlert.setCancelable(true);
            dialogAlert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialogAlert.create().dismiss();
                        onSupportNavigateUp();
                    } catch (Exception ex) {
                        Logger.v(" Notifications : showMessageDialog -  ", ex);
                    }
                }
            });
            dialogAlert.create().show();

        } catch (Exception ex) {
            Logger.v(TrackCabActivity.TAG, ex);
        } finally {
            TAG = "";
        }
    }

    /**
     * getCabDetails - get details of trackable cab(images,description,etc.)
     *
     * @param cabNumber
     * @param driverNumber
     */
    private void getCabDetails(String cabNumber, String driverNumber) {

        try {

            Map<String, String> params = new HashMap<>();
            params.put("command", "getCabAndDriverInfoForTracking");
            params.put("cn", cabNumber);
            params.put("dn", driverNumber);
            String authHeader = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());

            webService.getMethod("https://dispatch.fleetco.example:8080/svc/servlet/OnlineOrderServices", params, authHeader, new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String response) {
                    try {
                        // A null reply, or one containing the order-not-found error, leaves the
                        // views untouched.
                        if (response != null && !response.contains("ERROR: Order not found")) {

                            if (response.equals("||\r\n"))
                                Log.e("ERROR", "Error - cab location not found");
                            else {
                                // String.split drops trailing empty strings, so a reply whose last
                                // fields are empty can give fewer than 12 parts and be skipped by
                                // the check below.
                                String[] cabAndDriverInfo = response.split("\\|");
                                try {
                                    // Fields used: 1 driver phone, 3 driver photo path, 4 and 5
                                    // driver name, 6 and 7 cab model, 10 cab photo path; each
                                    // photo path is appended to the fixed host base.
                                    if (cabAndDriverInfo.length >= 12) {

                                        String driverNameText = cabAndDriverInfo[4] + " " + cabAndDriverInfo[5];
                                        if (!driverNameText.trim().isEmpty())
                                            driverName.setText("Driver:" + driverNameText);
                                        else
                                            driverName.setVisibility(View.INVISIBLE);

                                        String taxiModelText = cabAndDriverInfo[6] + " " + cabAndDriverInfo[7];
                                        if (!taxiModelText.trim().isEmpty())
                                            taxiModel.setText(" " + taxiModelText);
                                        else
                                            taxiModel.setVisibility(View.INVISIBLE);

                                        TextView taxiDriverCellPhone = findViewById(R.id.taxiDriverCellPhone);
                                        taxiDriverCellPhone.setText(cabAndDriverInfo[1]);
                                        if (!cabAndDriverInfo[1].isEmpty())
                                            taxiDriverCellPhone.setVisibility(View.VISIBLE);

                                        // The cab number comes from the argument, not from the
                                        // reply.
                                        if (!cabNumber.isEmpty())
                                            taxiNumber.setText("#" + cabNumber);
                                        else
                                            taxiNumber.setVisibility(View.INVISIBLE);

                                        if(cabAndDriverInfo[10].isEmpty())
                                            tvTaxiPhoto.setVisibility(View.INVISIBLE);
                                        if(cabAndDriverInfo[3].isEmpty())
                                            tvDriverPhoto.setVisibility(View.INVISIBLE);


                                        String taxiBaseURL =  "https://dispatch.fleetco.example:8080";
                                        String taxiImageURL = taxiBaseURL + cabAndDriverInfo[10] ;
                                        Picasso.get().load(taxiImageURL).into(taxiImage);

                                        String driverBaseURL =  "https://dispatch.fleetco.example:8080";
                                        String driverImageURL = driverBaseURL + cabAndDriverInfo[3] ;
                                        Picasso.get().load(driverImageURL).into(driverImage);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.v(TrackCabActivity.TAG, ex.getMessage());
                    }


                }
            }, false, "");
        }catch (Exception ex) {
            Log.v(TrackCabActivity.TAG, ex.getMessage());
        }


    }

    /**
     * sendGoogleAPIStats - updates the Google API stats to CD
     */
    private void sendGoogleAPIStats() {
        try {

            Map<String, String> params = new HashMap<String, String>();
            params.put("command", "googleApiStats");
            params.put("type", "Directions");
            params.put("src", "Android.cabTracking");

            String authHeader = ""; //No Auth header
            webService.getMethod("https://dispatch.fleetco.example:8080/svc/servlet/OnlineOrderServices", params, authHeader, new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String response) {
                    try {
                        if (response != null && response.replaceAll("\r\n", "").equalsIgnoreCase("SUCCESS")) {
                            Logger.i(TAG, "API stat sent to CD");
                        }
                    } catch (Exception ex) {
                        Log.v(TrackCabActivity.TAG, ex.getMessage());
                    }
                }
            }, false, "");
        }catch (Exception ex) {
            Logger.v(TrackCabActivity.TAG, ex);
        }
    }


    /**
     * Interface - GetRoutesInterface - callback called after the polyline points received.
     */
    public interface GetRoutesInterface {
        void onCompletion(boolean isDirectionProcessCompleted, DirectionsModel directionsModel);
    }

    /**
     * Carries a completion flag and a cab position.
     */
    public interface GetCabCoordinatesInterface {
        void onCompletion(boolean isDirectionProcessCompleted, LatLng cabCoordinates);
    }

    /**
     * Interface - CheckMarkerAnimation - callback called after the check takes place if the marker is animating.
     */
    public interface CheckMarkerAnimation {
        void onAnimationComplete(boolean isAnimationComplete);
    }
}
