/*
 * Shows a rep's order history for a chosen date range and lets the user narrow it by student name.
 * The date buttons open pickers that write yyyy-MM-dd text into two labels. The fetch button
 * checks connectivity, then getOrdersHistory sends the username and both label texts. On success
 * it writes the returned student lists into the shared AppManager.repBean, and
 * populateSortingLists rebuilds the order list, the status counts, the distinct name list and the
 * list adapter from that bean. Search-view events filter nameSearchListAdapter, and
 * populateSearchList rebuilds the visible rows from the filter's results. An OrderBean posted on
 * EventBus opens a popup showing just that order.
 */
package com.evviro.atschool.Activities;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evviro.atschool.Adapters.PastOrdersListAdapter;
import com.evviro.atschool.Adapters.PastOrdersPopupListAdapter;
import com.evviro.atschool.Adapters.SearchableCursorAdapter;
import com.evviro.atschool.Interfaces.INotification;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Models.OrderCount;
import com.evviro.atschool.Models.RepBean;
import com.evviro.atschool.Models.UserOrderBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own listener for drawer items, list rows, the three buttons and date picks,
 * so each callback below branches on the id or view it receives.
 */
public class PastOrdersNavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener,
        View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, DatePickerDialog.OnDateSetListener{

    /**
     * Prefix for Logger calls; most methods append their own name so the log shows where an
     * exception was caught.
     */
    private String TAG = "PastOrdersNavigationActivity : ";
    private NavigationView navigationView;
    private SearchView searchView;
    /**
     * Starts as an empty bean, so the populateSortingLists call in onCreate works on that bean's
     * student lists. After a successful fetch it refers to the same object as AppManager.repBean.
     */
    private RepBean repBean = new RepBean();
    // the search list is built once the adapter's filter has its results
    private final Filter.FilterListener populateOnFilter = new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int count) {
            // Passes the adapter whose filter just finished; populateSearchList then replaces this
            // field with a new adapter over the filtered names.
            populateSearchList(nameSearchListAdapter);
        }
    };
    private PastOrdersListAdapter listAdapter;
    /**
     * Distinct rep names from the current orders, rebuilt on every populateSortingLists call.
     */
    private ArrayList<String> repList = new ArrayList<String>();
    /**
     * Distinct student names from the current orders; it backs both nameSearchListAdapter and the
     * suggestion cursor built in onCreateOptionsMenu.
     */
    private ArrayList<String> searchList = new ArrayList<String>();
    /**
     * Its filter drives the name search; both populateSortingLists and populateSearchList replace
     * it with a fresh adapter.
     */
    private ArrayAdapter<String> nameSearchListAdapter;
    private Gson gson;
    private PastOrdersPopupListAdapter ordersPopupListAdapter;
    private OrderBean orderBean;
    private int subListItemPosition;
    /**
     * Every order converted from repBean's student lists; it is the source that the displayed rows
     * are built from.
     */
    private List<OrderBean> mScheduledOrdersList;
    /**
     * The most recent popup; getOrdersHistory does nothing while it is showing.
     */
    private PopupWindow popupWindow;
    private ListView listView;
    private INotification iNotify =  null;
    private WebService webService;
    /**
     * The rows currently bound to listView, in display order.
     */
    private List<UserOrderBean> mNameSortList= new ArrayList<UserOrderBean>();
    /**
     * True while the search text is non-empty; it is cleared when the text becomes empty.
     */
    private boolean isSearched = false;
    private AutoCompleteTextView acSearch;
    /**
     * Index of the first visible row, updated on every scroll event.
     */
    int listPosition = 0 ;
    private  int count = 0;
    private DatePickerDialog datePicker  = null;
    private TextView lblFromDate = null;
    private TextView lblToDate = null;
    /**
     * Shared by every date helper; each one reapplies the yyyy-MM-dd pattern before parsing or
     * formatting, so the labels and the request use one text format.
     */
    private SimpleDateFormat dateFormatter = null;
    private Button btnFromDate = null;
    private Button btnToDate = null;
    private Button btnGetOrdersHistory =null;
    /**
     * Per-status totals for the current orders, read by setOrderCount.
     */
    private OrderCount orderCount;
    private TextView lblOrderCount = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is logged and swallowed, so the screen keeps whatever was wired
        // before the exception.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_past_orders_navigation);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.txt_orders_history));
            setSupportActionBar(toolbar);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Menu index 1 is checked so the drawer highlights this screen; onResume repeats this
            // for when the user returns from another screen.
            navigationView.getMenu().getItem(1).setChecked(true);

            View navHeader=navigationView.getHeaderView(0);
            TextView nav_rep_name=navHeader.findViewById(R.id.nav_rep_name);
            TextView nav_rep_username = navHeader.findViewById(R.id.nav_rep_username);
            TextView nav_rep_app_version = navHeader.findViewById(R.id.nav_app_version);

            // The drawer header reads the logged-in rep from AppManager.repBean, so that bean must
            // be populated before this activity starts.
            nav_rep_name.setText(AppManager.repBean.getRepName());
            nav_rep_username.setText(AppManager.repBean.getRepUserName());
            nav_rep_app_version.setText("Version: "+ Helper.getAppVersionNumber(PastOrdersNavigationActivity.this));

            // All these fields start null, so on first creation every one of these branches runs.
            if (iNotify == null )
                iNotify = new Notifications(this);

            if (webService == null)
                webService =  new WebService(this);

            if (lblFromDate == null)
                lblFromDate = findViewById(R.id.past_orders_from_date);

            if (lblToDate == null)
                lblToDate = findViewById(R.id.past_orders_to_date);

            // The formatter is built here, before setCurrentDate below, because that method and
            // the date pickers dereference it.
            if (dateFormatter == null)
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

            if (btnFromDate == null)
                btnFromDate=findViewById(R.id.btn_from_date);

            if (btnToDate == null)
                btnToDate=findViewById(R.id.btn_to_date);

            if (btnGetOrdersHistory == null)
                btnGetOrdersHistory =findViewById(R.id.btnGetOrdersHistory);

            if (lblOrderCount == null)
                lblOrderCount = findViewById(R.id.past_orders_count_lbl);

            //register to eventbus
            EventBus.getDefault().register(this);

            // All three buttons route to onClick, which switches on the view id.
            btnFromDate.setOnClickListener(this);
            btnToDate.setOnClickListener(this);
            btnGetOrdersHistory.setOnClickListener(this);


            listView  = findViewById(R.id.scheduled_order_list);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {


                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int top = (listView == null || listView.getChildCount() == 0) ?
                            0 : listView.getChildAt(0).getTop();
                    listPosition = firstVisibleItem;



                }
            });

            listView.setOnItemClickListener(this);

            // create empty list for orders list
            mScheduledOrdersList = new ArrayList<OrderBean>();

            //populate sorting lists
            populateSortingLists();

            gson = new Gson();

            // Fills both labels with today, so the range check in getOrdersHistory passes and
            // showDatePickerDialog has a parseable starting date.
            setCurrentDate();

        }
        catch (Exception e)
        {
            Logger.v(TAG,e);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it EventBus would keep delivering
        // OrderBean events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first. Otherwise back goes to the orders screen through
        // gotoOrdersScreen instead of just finishing this activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            gotoOrdersScreen();
        }

    }

    @Override
    protected void onResume() {
        try{
            super.onResume();
            navigationView.getMenu().getItem(1).setChecked(true);
        }
        catch (Exception e)
        {
            Logger.v(TAG+"onResume", e);
        }

    }

    @Override
    public void onClick(View v) {

        try
        {

            // The two date buttons open a picker bound to their own label, so the chosen date is
            // written into that label.
            switch (v.getId())
            {

                case R.id.btn_from_date:
                    showDatePickerDialog(lblFromDate);
                    break;
                case R.id.btn_to_date:
                    showDatePickerDialog(lblToDate);
                    break;

                case R.id.btnGetOrdersHistory:
                    // If there is no connectivity, the reason is shown in a dialog and no request
                    // is made.
                    InternetConnectivity internetConnectivity = Helper.isConnected(PastOrdersNavigationActivity.this);
                    if (!internetConnectivity.isInternetAvailable())
                    {
                        iNotify.showMessageDialog("Error",internetConnectivity.getReason(),"OK");
                        return;
                    }

                    getOrdersHistory();
                    break;

            }

        }
        catch (Exception e)
        {
            Logger.v(TAG+"onClick",e);
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The orders item finishes this activity through gotoOrdersScreen; messages, contact and
        // change-password start on top of it.
        if (id ==  R.id.nav_orders) {
            gotoOrdersScreen();
        }
        else if (id ==R.id.nav_send_message) {

            gotocontactDispatchScreen();

        } else if (id ==R.id.nav_messages) {
            gotoMessageScreen();

        } else if (id == R.id.nav_change_password) {
            startActivity(new Intent(this, ChangePasswordNavigationActivity.class));
        }  else if (id == R.id.nav_logout) {
            onLogOut();

        }

        // The drawer is closed for every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void gotoOrdersScreen() {
        try{
            Intent orderslistIntent = new Intent(this, OrdersNavigationActivity.class);
            // With CLEAR_TOP, an existing orders screen in the back stack is brought forward and
            // the activities above it are removed; finish() removes this screen in either case.
            orderslistIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(orderslistIntent);
            finish();
        }
        catch (Exception e)
        {
            Logger.v(TAG+"gotoOrdersScreen",e);
        }

    }

    private void gotoMessageScreen() {
        Intent messagesIntent = new Intent(this, MessagesNavigationActivity.class);
        startActivity(messagesIntent);

    }

    private void gotocontactDispatchScreen() {

        Intent contactDispatchIntent = new Intent(this, ContactDispatchNavigationActivity.class);
        startActivity(contactDispatchIntent);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {

            UserOrderBean subList_bean = null;

            if (isSearched)
            {
                subList_bean = mNameSortList.get(position);

            }
            else
            {
                subList_bean = mNameSortList.get(position);
            }

        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }

    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
            // The shared main menu is reused, so the notification and orders items are hidden on
            // this screen.
            MenuItem item = menu.findItem(R.id.notification_menu);
            item.setVisible(false);
            MenuItem menuItem = menu.findItem(R.id.menu_orders);
            menuItem.setVisible(false);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setQueryHint(getString(R.string.txt_search));
            // The suggestion cursor is built once, from searchList with an empty query, so it
            // offers every distinct student name known when the menu is created.
            searchView.setSuggestionsAdapter(new SearchableCursorAdapter(this, getCursorByQuery(searchList,""), searchList));
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    try{
                        nameSearchListAdapter.getFilter().filter(searchView.getQuery(), populateOnFilter);
                        searchView.clearFocus();
                    }
                    catch (Exception e)
                    {
                        Logger.v(TAG,e);
                    }

                    return true;
                }
            });

            SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    try{
                        nameSearchListAdapter.getFilter().filter(query, populateOnFilter);
                        System.out.println("on query submit: "+query);
                    }
                    catch (Exception e)
                    {
                        Logger.v(TAG,e);
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    try{
                        nameSearchListAdapter.getFilter().filter(text);
                        if (!text.equals(""))
                        {
                            isSearched = true;
                        }

                        if (text.equals(""))
                        {
                            isSearched = false;
                            populateSortingLists();
                        }
                        System.out.println("on text change text: "+text);
                    }
                    catch (Exception e)
                    {
                        Logger.v(TAG,e);
                    }
                    return true;
                }

            };

            // Searchable settings are looked up for this activity's component, and the field is
            // kept expanded instead of shown as an icon.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(listener);

        }
        catch (Exception e)
        {
            Logger.v(TAG+"onCreateOptionsMenu",e);
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Case-insensitive prefix match using US-locale lowercasing; for example, query "an" keeps
     * "Anna" and "ANDY" but not "Diana", and an empty query keeps every entry. Returns null if
     * building fails.
     */
    Cursor getCursorByQuery(List<String> textList,String query) {

        MatrixCursor cursor = null;
        try {

            List<String> filterList = new ArrayList<String>();

            for (String value : textList) {
                if (value.toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US))) {
                    filterList.add(value);
                }
            }

            // SearchView suggestion cursors need an _id column; each row gets its index in the
            // filtered list, and the name goes in the text column.
            String[] cols = new String[] { "_id", "text" };
            Object[] values = new Object[] { 0, "default" };

            cursor = new MatrixCursor(cols);

            for (int i = 0; i < filterList.size(); i++) {
                values[0] = i;
                values[1] = filterList.get(i);
                cursor.addRow(values);
            }

        }
        catch (Exception e)
        {
            Logger.v(TAG+"getCursorByQuery",e);
        }

        return cursor;
    }

    private void onLogOut() {

        try
        {
            // Logout proceeds only when the stored preferences were deleted; otherwise nothing
            // happens.
            if (Helper.deleteUserPreferences(PastOrdersNavigationActivity.this))
            {
                iNotify.showProgressDialog("Logging Out");
                Intent intent = new Intent(PastOrdersNavigationActivity.this, LoginActivity.class);
                // Starts login as a new task and clears the current one, so back cannot return to
                // this screen; the EXIT extra is set to true for the login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
                iNotify.hideProgressDialog();
            }

        }
        catch (Exception ex)
        {
            Logger.v(TAG+"logout",ex);
        }

    }

    private void getOrdersHistory() {
        try{

            // With local JSON mode on, no request is made and the list is left as it is.
            if (AppManager.isLocalJson){
                return;
            }

            // No fetch is started while an order popup is open.
            if (popupWindow != null && popupWindow.isShowing())
            {
                return;
            }

            // Called before the credentials and username are read from AppManager below.
            Helper.getUserPreferences(this);

            Map<String,String> params = new HashMap<String,String>();
            // The request sends the username as "u", plus "from" and "to" taken verbatim from the
            // labels in yyyy-MM-dd form.
            params.put("u",AppManager.repBean.getRepUserName());

            // Either label being empty stops the request; setCurrentDate normally keeps both
            // labels filled.
            if (TextUtils.isEmpty(lblFromDate.getText().toString()) || TextUtils.isEmpty(lblToDate.getText().toString()))
                return;

            params.put("from",lblFromDate.getText().toString());
            params.put("to",lblToDate.getText().toString());

            // Builds the auth header from the stored credentials in AppManager.repAuthenticate.
            String authHeaderString = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),AppManager.repAuthenticate.getAuthPassword());

            // GET with the query params and auth header; the last two arguments request a progress
            // indicator with the given message while the call runs.
            webService.getMethod("https://orders.example:8080/schools/reps/search/findByUsernameHistory", params, authHeaderString,new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String response) {

                    try{

                        // Gson returns null for a null response, which takes the error-dialog
                        // branch.
                        RepBean historyRepBean= gson.fromJson(response,RepBean.class);

                        if (historyRepBean != null)
                        {

                            // Pointing repBean at AppManager.repBean means the new student lists
                            // are written into the shared bean. Both lists are cleared before
                            // populateSortingLists rebuilds them from it.
                            repBean = AppManager.repBean;
                            mNameSortList.clear();
                            mScheduledOrdersList.clear();
                            repBean.setmStudentLists(historyRepBean.getmStudentLists());
                            populateSortingLists();

                        }
                        else
                        {
                            iNotify.showMessageDialog("Error!","Error retrieving new orders","Ok");
                        }

                    }
                    catch (Exception ex)
                    {
                        Logger.v(TAG+"OnCompletion",ex);
                    }

                }

            },true,"Updating Orders");

        }
        catch (Exception ex)
        {
            Logger.v(TAG+"onRefresh",ex);
        }
    }

    private void closePopupWindow()
    {
        try
        {
            // Dismisses only a popup that exists and is showing, so a repeated cancel does
            // nothing.
            if (popupWindow != null && popupWindow.isShowing())
            {
                // Close the Popup Window

                popupWindow.dismiss();

            }

        }
        catch (Exception ex)
        {
            Logger.v(TAG+"closePopupWindow",ex);
        }
    }

    /**
     * Uses EventBus's default thread mode, so this runs on the poster's thread; because it builds
     * a popup, posts must come from the main thread.
     */
    @Subscribe
    public void onEvent(OrderBean orderBean) {
        try
        {
            this.orderBean = orderBean;
            showPopupWindow(this.orderBean);
        }
        catch (Exception e)
        {
            Logger.v(TAG+"onEvent",e);
        }


    }

    private void showPopupWindow(OrderBean orderBean)
    {
        try{
            // Sets layout for popup window use
            popupWindow = new PopupWindow(PastOrdersNavigationActivity.this);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout viewGroup = (LinearLayout) layoutInflater.inflate(R.layout.list_popup, null);
            popupWindow.setContentView(viewGroup);

            // Getting screen width dimension
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Sets the width for popup window equals to device width.
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // The popup adapter gets a one-element list holding the order from the event.
            List<OrderBean> ordersList = new ArrayList<OrderBean>();
            ordersList.add(orderBean);

            // Gets the list view for the sub list in the popup window.
            ListView popupListView = viewGroup.findViewById(R.id.popup_list);
            ordersPopupListAdapter = new PastOrdersPopupListAdapter(PastOrdersNavigationActivity.this, R.layout.custom_popup, ordersList);
            popupListView.setAdapter(ordersPopupListAdapter);

            // Hooks the listener for the cancel button in the popup window

            ImageButton btnCancel = viewGroup.findViewById(R.id.popup_btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close the window when clicked
                    try
                    {
                        closePopupWindow();
                    }
                    catch (Exception e)
                    {
                        Logger.v(TAG+"btnCancel",e);
                    }

                }
            });



            // Setting background to transparent
            popupWindow.setBackgroundDrawable(null);

            // Displaying the popup at the specified location, + offsets.
            popupWindow.showAtLocation(viewGroup, Gravity.CENTER_VERTICAL, 0, 0);

        }
        catch (Exception e)
        {
            Logger.v(TAG+"showPopupWindow",e);
        }
    }

    private void populateSearchList(ArrayAdapter<String> adapter) {
        try
        {

            // Copies the adapter's current items, which after filtering are only the matching
            // names.
            List<String> filterList = new ArrayList<String>();
            iNotify.showProgressDialog("Updating Orders");

            for (int i = 0; i < adapter.getCount(); i++) {

                filterList.add(adapter.getItem(i));
            }

            // The HashSet removes duplicate names but drops their order.
            Set<String> hs = new HashSet<>();
            hs.addAll(filterList);
            filterList.clear();
            filterList.addAll(hs);

            // Later filters start from this narrower list, until clearing the search text rebuilds
            // the full list through populateSortingLists.
            nameSearchListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filterList);

            // The displayed rows come from the full order list matched against the filtered names.
            mNameSortList = Helper.sortStudentList(mScheduledOrdersList, filterList, false);
            listAdapter = new PastOrdersListAdapter(this, R.layout.order_list_item, mNameSortList);
            listView.setAdapter(listAdapter);

            // The progress dialog is hidden on both the success and the exception path, so it
            // never stays up after this method.
            iNotify.hideProgressDialog();

        }
        catch (Exception es)
        {
            Logger.v(TAG+"populateSearchList",es);
            iNotify.hideProgressDialog();
        }
    }

    private void populateSortingLists()
    {
        try
        {
            iNotify.showProgressDialog("Updating Orders");
            // Rebuilds every order from the current repBean, replacing the previous list object.
            mScheduledOrdersList = Helper.convertToOrdersList(repBean.getmStudentLists());
            orderCount = Helper.getOrderStatusCounts(mScheduledOrdersList);
            setOrderCount();
            mNameSortList.clear();
            searchList.clear();
            repList.clear();
            // One name per order is collected, so duplicates appear here until the set pass below.
            for (OrderBean orderBean: mScheduledOrdersList)
            {
                searchList.add(orderBean.getStudentName());
                repList.add(orderBean.getRepName());
            }

            // Deduplicating through a HashSet loses the original order, so the displayed order
            // depends on the Helper sorts that follow.
            Set<String> hs = new HashSet<>();
            hs.addAll(searchList);
            searchList.clear();
            searchList.addAll(hs);
            nameSearchListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, searchList);

            Set<String> hsRepName = new HashSet<>();
            hsRepName.addAll(repList);
            repList.clear();
            repList.addAll(hsRepName);

            // Rows are first built from the orders matched against the distinct names, then
            // reordered by Helper.sortByList.
            mNameSortList = Helper.sortStudentList(mScheduledOrdersList, searchList, false);
            mNameSortList = Helper.sortByList(mNameSortList,true);
            listAdapter = new PastOrdersListAdapter(PastOrdersNavigationActivity.this, R.layout.order_list_item, mNameSortList);
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            iNotify.hideProgressDialog();
        }
        catch (Exception e)
        {
            Logger.v(TAG+"populateSortingLists",e);
            iNotify.hideProgressDialog();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Returns true for every item without acting on it; search is handled by the SearchView
        // listeners set in onCreateOptionsMenu.
        return true;
    }

    /**
     * Opens a picker on the date currently in the given label. If that text does not parse, the
     * exception is logged, both labels are reset to today and no dialog is shown.
     */
    public void showDatePickerDialog(View v) throws ParseException {

        final Calendar c = Calendar.getInstance();

        String date = ((TextView)v).getText().toString();
        try
        {
            dateFormatter.applyPattern("yyyy-MM-dd");
            c.setTime( dateFormatter.parse(date) );

            int fYear=c.get(Calendar.YEAR);
            int fMonth=c.get(Calendar.MONTH);
            int fDay=c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {

                    // DatePicker months are zero-based, so 1 is added. Month and day are
                    // zero-padded to two digits, e.g. month 2 becomes 3 and then "03", while day
                    // 12 stays "12".
                    month =month+1;

                    String strMonth;
                    String strDay;

                    if (month <10)
                        strMonth= "0"+month;
                    else
                        strMonth = ""+ month;


                    if (day <10)
                        strDay= "0"+day;
                    else
                        strDay = ""+ day;


                    String date = new StringBuilder().append(year)
                            .append("-").append(strMonth)
                            .append("-").append(strDay).toString();
                    dateFormatter.applyPattern("yyyy-MM-dd");

                    // A new "to" date must not be before the "from" date or after now; either case
                    // shows a toast and leaves the label unchanged. A picked date parses to
                    // midnight, so choosing today passes the "after now" check.
                    if (v.getId() == lblToDate.getId()){

                        try
                        {
                            Date newDate = dateFormatter.parse(date);
                            Date txtDate = dateFormatter.parse(lblFromDate.getText().toString());
                            Date toCompareToday = Calendar.getInstance().getTime();
                            if (newDate.compareTo(txtDate) >= 0)
                            {
                                if (newDate.after(toCompareToday))
                                {
                                    Toast.makeText(PastOrdersNavigationActivity.this, "To Date cannot be in the future", Toast.LENGTH_SHORT).show();
                                    return;

                                }
                            }
                            else {
                                Toast.makeText(PastOrdersNavigationActivity.this, "To Date Must be greater than or equal to 'From' Date",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        catch (Exception ex)
                        {
                            // If either date fails to parse, the pick is dropped and the label
                            // keeps its old text.
                            return ;
                        }

                    }else if (v.getId() == lblFromDate.getId()){
                        try
                        {
                            Date newDate = dateFormatter.parse(date);
                            Date txtDate = dateFormatter.parse(lblToDate.getText().toString());
                            if (newDate.compareTo(txtDate) <= 0)
                            {

                            }
                            else {
                                Toast.makeText(PastOrdersNavigationActivity.this, "From Date Must be less than or equal to 'To' Date",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        catch (Exception ex)
                        {
                            return ;
                        }

                    }

                    ((TextView)v).setText(date);


                }

            };

             // The picker opens on the label's parsed date; Calendar.MONTH is zero-based, which
             // matches what DatePickerDialog expects.
             datePicker=new DatePickerDialog(this,
                    myDateListener, fYear,
                    fMonth, fDay);
            datePicker.show();

        }
        catch (Exception ex){
            Logger.v(TAG, ex);
            setCurrentDate();
        }
    }

    private void setCurrentDate() {
        try
        {
            Calendar newCalendar = Calendar.getInstance();
            // Both labels get today's date, so the default range covers a single day.
            dateFormatter.applyPattern("yyyy-MM-dd");
            String date = dateFormatter.format(newCalendar.getTime());

            lblFromDate.setText(date);
            lblToDate.setText(date);
        }
        catch (Exception ex)
        {
            Logger.v(TAG, ex);
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        month =month+1;

        String strMonth;
        String strDay;

        if (month <10)
            strMonth= "0"+month;
        else
            strMonth = ""+ month;


        if (day <10)
            strDay= "0"+day;
        else
            strDay = ""+ day;


        String date = new StringBuilder().append(year)
                .append("-").append(strMonth)
                .append("-").append(strDay).toString();
        dateFormatter.applyPattern("yyyy-MM-dd");

        try
        {
            // Dates that compare earlier than the current time minus the fixed millisecond offset
            // are discarded, as is any date that fails to parse.
            if (dateFormatter.parse(date).compareTo(new Date(System.currentTimeMillis()-(100*60*20))) < 0 ){
                return;
            }
        }
        catch (Exception ex)
        {
            return;
        }

        lblFromDate.setText(date);
    }

    private void setOrderCount(){

        try
        {
            // Only non-zero counts are added, each with a bold, underlined label; for example,
            // completed 4 and open 2 produce two entries, and all-zero counts leave the label
            // empty.
            String text = "";
            if (orderCount.completedCount != 0  ) {
                text = "<b><u>Completed: </u></b>: "+orderCount.completedCount;
            }

            if (orderCount.cancelCount !=0 ){
                text = text +" <b><u>Canceled: </u></b>: "+ orderCount.cancelCount ;
            }

            if (orderCount.openCount !=0 ){
                text = text + " <b><u>Open: </u></b>: "+ orderCount.openCount ;
            }

            if (orderCount.noLoadCount !=0 ){
                text = text + " <b><u>NoLoad: </u></b>: "+ orderCount.noLoadCount ;
            }

            if (orderCount.onSiteCount !=0){
                text = text + " <b><u>OnSite: </u></b>: "+ orderCount.onSiteCount ;
            }

            if (orderCount.loadedCount !=0 ){
                text = text +" <b><u>Loaded: </u></b>: "+ orderCount.loadedCount ;
            }

            // Html.fromHtml turns the b and u tags into styled spans for the TextView.
            Spanned styledText = Html.fromHtml(text);
            lblOrderCount.setText(styledText);
        }
        catch (Exception ex)
        {
            Logger.v(TAG,ex);
        }


    }
}
