/*
 * Shows the day's orders for the signed-in user as a list that can be viewed sorted by student
 * name, by pickup time or, for "d" users, by rep. It also offers student search, pull-to-refresh
 * and a two-minute polling timer, plus a bell icon whose badge counts unread messages. onResume
 * fetches the user's data into AppManager.repBean, and init then hands off to
 * populateSortingLists, which rebuilds the sort lists in AppManager and rebinds the list view.
 * onRefreshList and the timer replace the student lists and run the same rebuild. The sort flags,
 * search flag and AppManager's static lists are shared by the click, search, refresh and popup
 * paths, so each path picks its list from the same flags. An OrderBean posted on EventBus opens a
 * popup for that single order.
 */
package com.evviro.atschool.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evviro.atschool.Adapters.OrdersListAdapter;
import com.evviro.atschool.Adapters.OrdersPopupListAdapter;
import com.evviro.atschool.Adapters.SearchableCursorAdapter;
import com.evviro.atschool.Interfaces.INotification;
import com.evviro.atschool.Models.EventResponse;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.Message;
import com.evviro.atschool.Models.OrderBean;
import com.evviro.atschool.Models.RepBean;
import com.evviro.atschool.Models.UserLoginBean;
import com.evviro.atschool.Models.UserOrderBean;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrdersNavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AdapterView.OnItemClickListener, View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Prefix joined to a method name in each Logger.v call, so logged exceptions show which
     * handler raised them.
     */
    private String TAG = "OrdersNavigationActivity : ";

    //UI
    private Button btnRepSort = null;
    /**
     * The three sort buttons act as tabs: onClick paints the chosen one colorPrimary and the other
     * two grey, then swaps the list adapter.
     */
    private Button btnStudentSort = null;
    private Button btnTimeSort = null;

    //Search
    private SearchView searchView;

    //Variables
    private boolean isTimeSort = false;
    /**
     * With isTimeSort and isRepSort both false the name-sorted list is shown; onClick keeps at
     * most one of them true, and populateSortingLists and onItemClick test time first, then rep.
     */
    private boolean isRepSort = false;
    /**
     * Remembered so that every rebuild in populateSortingLists reapplies the first-name or
     * last-name order chosen from the options menu.
     */
    private boolean isSortByFirstName = true;
    /**
     * These three are refilled from the scheduled orders on each rebuild and deduplicated through
     * a HashSet, so their element order is unspecified; searchList also backs the search
     * suggestions.
     */
    private ArrayList<String> repList = new ArrayList<>();
    private ArrayList<String> searchList = new ArrayList<>();
    private ArrayList<String> timeSortList = new ArrayList<>();
    /**
     * Its size becomes the badge count drawn on the bell icon.
     */
    private List<Message> mUnReadMessagesList = new ArrayList<>();
    private INotification iNotify = null;
    private WebService webService;
    private Gson gson;
    private OrdersListAdapter listAdapter;
    /**
     * Orders converted from AppManager.repBean's student lists; every sort list and search result
     * is derived from this list.
     */
    private List<OrderBean> mScheduledOrdersList;
    private ListView listView;
    /**
     * Search results for the name and time views; they are separate from the AppManager lists with
     * the same names and are only read while isSearched is true.
     */
    private List<UserOrderBean> mNameSortList = new ArrayList<>();
    private List<UserOrderBean> mTimeSortList = new ArrayList<>();
    /**
     * True while the search field holds non-empty text; onItemClick uses it to choose between the
     * search lists and the full lists.
     */
    private boolean isSearched = false;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set when getRepStudents starts a request and cleared in its callback; while it is set, timer
     * ticks skip onRefreshList so the two fetches do not overlap.
     */
    private boolean isRepStudentServiceCalled = false;
    /**
     * startTimer creates a fresh Timer and task on each resume, and pauseTimer cancels them.
     */
    private Timer timer = null;
    private TimerTask doAsynchronousTask = null;
    /**
     * Index of the first visible row, updated on scroll, so a refresh can scroll back to the same
     * place.
     */
    int listPosition = 0;

    /**
     * Holds the first/last-name sort options; it is set in onCreateOptionsMenu, and the sort
     * buttons' handler shows or hides it, so that handler relies on the menu having been built.
     */
    private MenuItem sortByNameOrdersMenuItem = null;

    /**
     * Kept so permission results can be forwarded to the popup adapter that asked for them.
     */
    private OrdersPopupListAdapter ordersPopupListAdapter;
    /**
     * The order most recently received on EventBus and shown in the popup.
     */
    private OrderBean orderBean;
    private PopupWindow popupWindow;
    private NavigationView navigationView;

    //Search
    private ArrayAdapter<String> timeSearchListAdapter, nameSearchListAdapter;
    private AutoCompleteTextView acSearch;
    /**
     * Shown when the converted order list is empty and hidden otherwise.
     */
    private TextView noScheduleOrder;
    private int subListItemPosition;
    /**
     * Registered on the application context and unregistered from that same context in onDestroy.
     */
    private BroadcastReceiver receiver;
    // the search list is built once the adapter's filter has its results
    private final Filter.FilterListener populateOnFilter = new Filter.FilterListener() {
        // Runs once the names adapter has finished filtering; by then the adapter holds only the
        // matches, which populateSearchList turns into the visible list. The match count is not
        // used.
        @Override
        public void onFilterComplete(int count) {
            populateSearchList(nameSearchListAdapter);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try, so any exception is logged and every later step of
        // onCreate is skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_orders_navigation);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.txt_todays_orders));
            setSupportActionBar(toolbar);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            // The helpers and views are created only when their fields are still null.
            if (iNotify == null) {
                iNotify = new Notifications(this);
            }

            if (webService == null) {
                webService = new WebService(this);
            }

            if (noScheduleOrder == null) {
                noScheduleOrder = findViewById(R.id.no_schedule_order);
            }

            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Marks the first drawer entry as the current screen; onResume repeats this after the
            // user returns from another drawer screen.
            navigationView.getMenu().getItem(0).setChecked(true);
            // For "std" users the second drawer entry is hidden.
            if (AppManager.userType.equals("std")) {
                navigationView.getMenu().getItem(1).setVisible(false);
            }
            // The drawer header shows the authenticated rep's name, username and the app version.
            View hView = navigationView.getHeaderView(0);
            TextView nav_user = hView.findViewById(R.id.nav_rep_name);
            TextView nav_rep_username = hView.findViewById(R.id.nav_rep_username);
            TextView nav_app_version = hView.findViewById(R.id.nav_app_version);
            String repName = AppManager.repAuthenticate.getName();
            String username = AppManager.repAuthenticate.getUserName();
            String versionName = Helper.getAppVersionNumber(this);
            nav_user.setText(repName);
            nav_rep_username.setText(username);
            nav_app_version.setText("Version: "+versionName);

            // Registration lets onEvent receive posted OrderBean objects; onDestroy must
            // unregister, or the bus would keep this activity referenced.
            EventBus.getDefault().register(this);

            if (btnRepSort == null) {
                btnRepSort = findViewById(R.id.btnRepSort);
            }

            if (btnStudentSort == null) {
                btnStudentSort = findViewById(R.id.btnNameSort);
            }

            if (btnTimeSort == null) {
                btnTimeSort = findViewById(R.id.btnTimeSort);
            }

            btnStudentSort.setText(getString(R.string.txt_student_sort));
            btnTimeSort.setText(getString(R.string.txt_time_sort));
            btnRepSort.setText(getString(R.string.txt_rep_sort));

            btnStudentSort.setOnClickListener(this);
            btnTimeSort.setOnClickListener(this);
            btnRepSort.setOnClickListener(this);
            // The rep sort tab is hidden for "r", "std" and "parent", and stays visible for "d"
            // and any other type value; populateSortingLists builds the rep list only for "d".
            if (AppManager.userType.equals("r") || AppManager.userType.equals("std") || AppManager.userType.equals("parent")) {
                btnRepSort.setVisibility(View.GONE);
            }

            gson = new Gson();
            // Starts over the still-empty searchList; populateSortingLists replaces it once data
            // arrives.
            nameSearchListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, searchList);

            swipeContainer = findViewById(R.id.swipe_container);
            // The spinner is cleared at once because onRefreshList runs its request without a
            // progress display; the refresh itself can still be skipped, for local JSON mode or
            // while the popup is open.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (swipeContainer.isRefreshing()) {
                        swipeContainer.setRefreshing(false);
                    }
                    onRefreshList();
                }
            });

            listView = findViewById(R.id.scheduled_order_list);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Pull-to-refresh is allowed only when the list is scrolled fully to the top.
                    // For example, first visible row 0 with top 0 enables it, while top -12
                    // disables it, so the pull gesture scrolls the list instead.
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                    swipeContainer.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                    listPosition = firstVisibleItem;
                }
            });
            listView.setOnItemClickListener(this);

            // Posted from every onCreate; reposting under the same id replaces the earlier
            // notification.
            initNotification();

        } catch (Exception e) {
            Logger.v(TAG + "onCreate", e);
        }
    }

    /**
     * Posts an ongoing notification with Accept and Reject buttons that send broadcasts with those
     * action strings; registerActionReceiver then catches those broadcasts and shows a toast.
     */
    private void initNotification(){
        Intent acceptIntent = new Intent("Accept");
        Intent rejectIntent = new Intent("Reject");
        // Both broadcast PendingIntents use request code 1, but their actions differ, so Android
        // treats them as separate PendingIntents rather than reusing one.
        PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(this, 1, acceptIntent, 0);
        PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(this, 1, rejectIntent, 0);
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(), OrdersNavigationActivity.class).putExtra("notification", "1");
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_bell) // required
                .setContentTitle("Accept Order")
                .setContentText("Please accept your assigned school ride within 5 minutes, otherwise your ride will be taken away.")
                .addAction(R.drawable.ic_bell, "Accept", acceptPendingIntent)
                .addAction(R.drawable.ic_bell,"Reject",rejectPendingIntent);


        // The loop joins events with the platform line separator; for example {"A","B"} gives "A",
        // a newline, then "B". With the one entry here, line is just that entry, so the empty
        // branch does not run.
        String[] events = new String[]{"Please accept your assigned school ride within 5 minutes, otherwise your ride will be taken away."};
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        String line = "No more information.";
        if(events.length == 0){
            line = "No more information.";
        }else {
            line = events[0];
            for(int i = 1; i < events.length ; i++)
                line = line+System.getProperty("line.separator") + events[i];
        }
        bigTextStyle.bigText(line);
        builder.setStyle(bigTextStyle);
        // getNotification is the older name for build() on the compat builder; the timestamp is
        // set on the result afterwards.
        Notification notification = builder.getNotification();
        notification.when = when;
        // The receiver is registered before the notification is posted, so taps on its buttons
        // reach it.
        registerActionReceiver(getApplicationContext());
        // FLAG_NO_CLEAR stops the user from swiping the notification away or clearing it with
        // "clear all".
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, notification);
    }

    /**
     * Registers a runtime receiver for the "Accept" and "Reject" actions on the given context; it
     * receives broadcasts only until it is unregistered, which onDestroy does on the application
     * context that onCreate passes here.
     */
    public void registerActionReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction("Accept");
        filter.addAction("Reject");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only these two actions, so other broadcasts do not reach this
                // branch.
                if (intent.getAction().equals("Accept")) {
                    Toast.makeText(context, "Accepted !!", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("Reject")) {
                    Toast.makeText(context, "Rejected !!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    /**
     * Called after getRepStudents stores a fresh repBean; it clears the order list and rebuilds
     * every sort list and the adapter from that bean.
     */
    private void init() {
        try {
            mScheduledOrdersList = new ArrayList<>();
            populateSortingLists();
        } catch (Exception e) {
            Logger.v(TAG, e);
        }
    }

    /**
     * Each resume refetches orders and messages and restarts polling; with no connection only an
     * error dialog is shown and no timer starts.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            navigationView.getMenu().getItem(0).setChecked(true);
            // Any popup left open before leaving the screen is dismissed so it cannot show stale
            // order data.
            closePopupWindow();
            InternetConnectivity internetConnectivity = Helper.isConnected(this);
            if (!internetConnectivity.isInternetAvailable()) {
                iNotify.showMessageDialog("Error", internetConnectivity.getReason(), "OK");
            } else {
                getRepStudents();
                getUserMessages();
                // The first tick fires at once, but it reaches onRefreshList only after the
                // Handler posts it to the main thread; by then getRepStudents has set the busy
                // flag, so that tick is skipped unless the fetch has already finished.
                startTimer();
            }
        } catch (Exception e) {
            Logger.v(TAG + "onResume", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden; the next onResume builds a new Timer.
        pauseTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseTimer();
        EventBus.getDefault().unregister(this);
        // The receiver exists only if initNotification ran, so this is guarded against a failed
        // onCreate.
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each tab builds a new adapter over the matching AppManager list, resets the suggestions to
     * all names, and sets the flags that onItemClick and later rebuilds read.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnTimeSort:
                    btnTimeSort.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnRepSort.setBackgroundColor(getResources().getColor(R.color.grey));
                    btnStudentSort.setBackgroundColor(getResources().getColor(R.color.grey));

                    listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mTimeSortList, true);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    // An empty query is a prefix of every name, so the suggestions reset to the
                    // full deduplicated name list.
                    searchView.setSuggestionsAdapter(new SearchableCursorAdapter(this, getCursorByQuery(searchList, ""), searchList));
                    searchView.setQueryHint("Search Student");
                    isTimeSort = true;
                    isRepSort = false;
                    // The first/last-name sort options only apply to the name view, so they are
                    // hidden in the time and rep views.
                    sortByNameOrdersMenuItem.setVisible(false);
                    break;
                case R.id.btnNameSort:
                    btnStudentSort.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnTimeSort.setBackgroundColor(getResources().getColor(R.color.grey));
                    btnRepSort.setBackgroundColor(getResources().getColor(R.color.grey));

                    listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mNameSortList, false);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    searchView.setSuggestionsAdapter(new SearchableCursorAdapter(this, getCursorByQuery(searchList, ""), searchList));
                    searchView.setQueryHint(getString(R.string.txt_search));
                    isTimeSort = false;
                    isRepSort = false;
                    sortByNameOrdersMenuItem.setVisible(true);
                    break;
                case R.id.btnRepSort:
                    btnStudentSort.setBackgroundColor(getResources().getColor(R.color.grey));
                    btnTimeSort.setBackgroundColor(getResources().getColor(R.color.grey));
                    btnRepSort.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mRepSortList, false);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    searchView.setSuggestionsAdapter(new SearchableCursorAdapter(this, getCursorByQuery(searchList, ""), searchList));
                    searchView.setQueryHint(getString(R.string.txt_search));
                    isTimeSort = false;
                    isRepSort = true;
                    sortByNameOrdersMenuItem.setVisible(false);
                    break;
            }
        } catch (Exception e) {
            Logger.v(TAG + "onClick", e);
        }
    }

    /**
     * The orders entry refreshes this screen in place, the other entries open their own screens on
     * top of it, and logout clears the task; the drawer closes in every case, and returning true
     * marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_orders) {
            closePopupWindow();
            onRefreshList();
        } else if (id == R.id.nav_past_orders) {
            startActivity(new Intent(OrdersNavigationActivity.this, PastOrdersNavigationActivity.class));
        } else if (id == R.id.nav_send_message) {
            startActivity(new Intent(OrdersNavigationActivity.this, ContactDispatchNavigationActivity.class));
        } else if (id == R.id.nav_messages) {
            startActivity(new Intent(OrdersNavigationActivity.this, MessagesNavigationActivity.class));
        } else if (id == R.id.nav_change_password) {
            startActivity(new Intent(OrdersNavigationActivity.this, ChangePasswordNavigationActivity.class));
        } else if (id == R.id.nav_logout) {
            onLogOut();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Resolves the tapped row to its order using the same flags that chose the visible list. While
     * searching it reads the local search lists, where only time and name views exist; otherwise
     * it reads the time, rep or name list from AppManager, in that order of precedence.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            UserOrderBean userOrderBean = null;
            if (isSearched) {
                if (isTimeSort) {
                    userOrderBean = mTimeSortList.get(position);
                } else {
                    userOrderBean = mNameSortList.get(position);
                }
            } else {
                if (isTimeSort) {
                    userOrderBean = AppManager.mTimeSortList.get(position);
                } else if (isRepSort) {
                    userOrderBean = AppManager.mRepSortList.get(position);
                } else {
                    userOrderBean = AppManager.mNameSortList.get(position);
                }
            }
        } catch (Exception e) {
            Logger.v(TAG, e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** The Menu Layout */
    private int count = 0;
    /**
     * Runs again after each invalidateOptionsMenu, which re-renders the bell with the current
     * unread count and reassigns searchView and the name-sort menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main, menu);
            menu.findItem(R.id.notification_menu).setIcon(buildCounterDrawable(count, R.drawable.ic_bell));
            sortByNameOrdersMenuItem = menu.findItem(R.id.menu_orders);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setQueryHint("Search Student");
            // The suggestions start from every deduplicated student name.
            searchView.setSuggestionsAdapter(new SearchableCursorAdapter(this, getCursorByQuery(searchList, ""), searchList));
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // Filters the names adapter by the text now in the query field and rebuilds
                    // the list when filtering completes; returning true stops SearchView's default
                    // suggestion handling.
                    nameSearchListAdapter.getFilter().filter(searchView.getQuery(), populateOnFilter);
                    searchView.clearFocus();
                    return true;
                }
            });
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Keeps the search field expanded in the toolbar instead of collapsed to an icon.
            searchView.setIconifiedByDefault(false);
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    // ArrayAdapter's filter keeps items whose lowercase text, or any
                    // space-separated word in it, starts with the typed text; for example "jo"
                    // matches "John Smith" and "Mary Jones". Typing only updates the adapter and
                    // the flag; the list is rebuilt on submit or on a suggestion click.
                    if (isTimeSort) {
                        nameSearchListAdapter.getFilter().filter(newText);
                    } else {
                        nameSearchListAdapter.getFilter().filter(newText);
                    }
                    if (!newText.equals("")) {
                        isSearched = true;
                    }
                    // Clearing the query ends search mode and rebuilds the full lists and names
                    // adapter from the current data.
                    if (newText.equals("")) {
                        isSearched = false;
                        populateSortingLists();
                    }
                    System.out.println("on text change text: " + newText);
                    return true;
                }

                // Submitting filters with populateOnFilter, so the list shows the matching
                // students once filtering completes.
                public boolean onQueryTextSubmit(String query) {
                    if (isTimeSort) {
                        nameSearchListAdapter.getFilter().filter(query, populateOnFilter);
                    } else {
                        nameSearchListAdapter.getFilter().filter(query, populateOnFilter);
                    }
                    System.out.println("on query submit: " + query);
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        } catch (Exception e) {
            Logger.v(TAG + "onCreateOptionsMenu", e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Search Results */
    Cursor getCursorByQuery(List<String> wordList, String query) {
        MatrixCursor mc = null;
        try {
            List<String> matches = new ArrayList<>();
            for (String word : wordList) {
                if (word.toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US))) {
                    matches.add(word);
                }
            }
            String[] columnName = new String[]{"_id", "text"};
            Object[] objectArray = new Object[2];
            objectArray[0] = 0;
            objectArray[1] = "default";

            mc = new MatrixCursor(columnName);
            for (int i = 0; i < matches.size(); i++) {
                objectArray[0] = i;
                objectArray[1] = matches.get(i);
                mc.addRow(objectArray);
            }
        } catch (Exception e) {
            Logger.v(TAG + "getCursorByQuery", e);
        }
        return mc;
    }

    /**
     * The first/last-name options re-sort AppManager's name list and rebind it, and set the flag
     * that later rebuilds reapply.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_orders_by_first_name:
                isSortByFirstName = true;
                AppManager.mNameSortList = Helper.sortByList(AppManager.mNameSortList, true);
                listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mNameSortList, false);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                return true;
            case R.id.menu_orders_by_last_name:
                isSortByFirstName = false;
                AppManager.mNameSortList = Helper.sortByList(AppManager.mNameSortList, false);
                listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mNameSortList, false);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                return true;
            // The bell opens the messages screen.
            case R.id.notification_menu:
                startActivity(new Intent(OrdersNavigationActivity.this, MessagesNavigationActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Results are forwarded to the popup adapter that made the request; they are dropped if no
     * popup has been opened yet.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ordersPopupListAdapter != null) {
            ordersPopupListAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Logout proceeds only if the stored preferences were deleted. The intent flags clear the task
     * so Back cannot return here, and the shared AppManager data is cleared after this screen
     * finishes.
     */
    private void onLogOut() {
        try {
            boolean isSuccess = Helper.deleteUserPreferences(this);
            if (isSuccess) {
                iNotify.showProgressDialog("Logging Out");
                Intent intent = new Intent(OrdersNavigationActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
                AppManager.clearData();
                iNotify.hideProgressDialog();
            }
        } catch (Exception e) {
            Logger.v(TAG + "logout", e);
        }
    }

    /** Search Student List Adapters */
    private void populateSearchList(ArrayAdapter<String> adapter) {
        try {
            ArrayList<String> searchList = new ArrayList<>();
            ArrayList<String> timeSortList = new ArrayList<>();
            iNotify.showProgressDialog("Updating 2 Orders");
            for (int i = 0; i < adapter.getCount(); i++) {
                String str = adapter.getItem(i);
                searchList.add(str);
                timeSortList.add(str);
            }

            // Duplicates are dropped through a HashSet; for example, matches ["Ana","Ana","Raj"]
            // leave two entries in unspecified order, and the order on screen comes from the
            // Helper sorting below.
            Set<String> hs = new HashSet<>();
            hs.addAll(searchList);
            searchList.clear();
            searchList.addAll(hs);
            nameSearchListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, searchList);

            hs = new HashSet<>();
            hs.addAll(timeSortList);
            timeSortList.clear();
            timeSortList.addAll(hs);

            timeSearchListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, timeSortList);
            // The search lists are derived from the scheduled orders and the matched names, then
            // bound according to the time flag; the rep view has no search list, so it falls back
            // to the name list here.
            mNameSortList = Helper.sortStudentList(mScheduledOrdersList, searchList, false);
            mTimeSortList = Helper.sortSearchStudentList(mNameSortList, searchList, true);
            if (isTimeSort) {
                listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, mTimeSortList, true);
                listView.setAdapter(listAdapter);
            } else {
                listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, mNameSortList, false);
                listView.setAdapter(listAdapter);
            }
            iNotify.hideProgressDialog();
        } catch (Exception e) {
            Logger.v(TAG + "populateSearchList", e);
            iNotify.hideProgressDialog();
        }
    }

    /** Web Services */
    public void getRepStudents() {
        try {
            isRepStudentServiceCalled = true;
            UserLoginBean userLoginBean = Helper.getUserPreferences(this);
            Map<String, String> params = new HashMap<>();
            params.put("u", AppManager.repAuthenticate.getUserName());
            params.put("did", userLoginBean.getDeviceId());
            String authHeader = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());

            // An empty or unrecognised user type leaves the endpoint as an empty string.
            String endpoint = "";
            if (!TextUtils.isEmpty(AppManager.userType)) {
                if (AppManager.userType.equals("r")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByUsername";
                } else if (AppManager.userType.equals("d")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByDistrict";
                } else if (AppManager.userType.equals("std")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByStudent";
                } else if (AppManager.userType.equals("parent")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByParent";
                }
            }
            webService.getMethod(endpoint, params, authHeader,
                    new WebService.WebServiceInterface() {
                        @Override
                        public void OnCompletion(VolleyError error, String result) {
                            try {
                                // The flag is cleared before the result is checked, so an empty
                                // response still re-enables polling.
                                isRepStudentServiceCalled = false;
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    AppManager.repBean = gson.fromJson(result, RepBean.class);
                                    AppManager.repBean.setRepUserName(AppManager.repAuthenticate.getUserName());
                                    AppManager.repBean.setRepName(AppManager.repAuthenticate.getName());
                                    init();
                                }
                            } catch (Exception e) {
                                Logger.v(TAG + "OnCompletion", e);
                            }
                        }
                    },true,"Updating 3 Orders");
        } catch (Exception e) {
            Logger.v(TAG  + "getRepStudents", e);
        }
    }

    /**
     * Central rebuild. It converts the bean's student lists to orders, toggles the empty-state
     * text, and clears AppManager's lists and the three string lists. It then collects names, reps
     * and pickup times, deduplicates them, builds the name and time lists (plus the rep list for
     * "d"), and binds whichever list the flags select.
     */
    private void populateSortingLists() {
        try {
            iNotify.showProgressDialog("Updating 1 Orders");
            mScheduledOrdersList = Helper.convertToOrdersList(AppManager.repBean.getmStudentLists());
            if (mScheduledOrdersList.size() == 0) {
                noScheduleOrder.setVisibility(View.VISIBLE);
            } else {
                noScheduleOrder.setVisibility(View.GONE);
            }
            // These are cleared before being reassigned below; for any type other than "d" the rep
            // list stays empty after this call.
            AppManager.mNameSortList.clear();
            AppManager.mTimeSortList.clear();
            AppManager.mRepSortList.clear();
            searchList.clear();
            repList.clear();
            timeSortList.clear();
            for (OrderBean orderBean : mScheduledOrdersList) {
                searchList.add(orderBean.getStudentName());
                repList.add(orderBean.getRepName());
                timeSortList.add(orderBean.getPickupTime());
            }
            Set<String> hs = new HashSet<>();
            hs.addAll(searchList);
            searchList.clear();
            searchList.addAll(hs);
            nameSearchListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, searchList);

            hs = new HashSet<>();
            hs.addAll(timeSortList);
            timeSortList.clear();
            timeSortList.addAll(hs);
            timeSearchListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, timeSortList);

            hs = new HashSet<>();
            hs.addAll(repList);
            repList.clear();
            repList.addAll(hs);
            AppManager.mNameSortList = Helper.sortStudentList(mScheduledOrdersList, searchList, false);
            // The name list is reordered by first or last name according to the last menu choice.
            if (isSortByFirstName) {
                AppManager.mNameSortList = Helper.sortByList(AppManager.mNameSortList, true);
            } else {
                AppManager.mNameSortList = Helper.sortByList(AppManager.mNameSortList, false);
            }
            AppManager.mTimeSortList = Helper.sortStudentList(mScheduledOrdersList, timeSortList, true);

            if (AppManager.userType.equals("d")) {
                AppManager.mRepSortList = Helper.sortStudentListForDistrict(mScheduledOrdersList, searchList);
                AppManager.mRepSortList = Helper.sortDistrictStudentListByRep(AppManager.mRepSortList, repList);
            }

            // The time flag takes precedence over the rep flag, and the name list is the default.
            if (isTimeSort) {
                listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mTimeSortList, true);
                listView.setAdapter(listAdapter);
            } else if (isRepSort) {
                listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mRepSortList, false);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            } else {
                listAdapter = new OrdersListAdapter(this, R.layout.order_list_item, AppManager.mNameSortList, false);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
            // The progress dialog is hidden on both the success and exception paths, since it was
            // shown at the start.
            iNotify.hideProgressDialog();
        } catch (Exception e) {
            Logger.v(TAG + "populateSortingLists", e);
            iNotify.hideProgressDialog();
        }
    }

    /** Popup Window */
    public interface OrderUpdateInterface {
        void OnCompletion(EventResponse eventResponse);
    }

    /**
     * Shows one order in a full-width, content-height popup. Being focusable and touchable
     * outside, it is dismissed by a tap elsewhere. The adapter receives the time-sort flag, and a
     * "SUCCESS" status closes the popup while any other status toasts the server message and
     * leaves it open.
     */
    private void showPopupWindow(final OrderBean orderBean) {
        try {
            popupWindow = new PopupWindow(this);
            ColorDrawable popupBackgroundColor = new ColorDrawable(getResources().getColor(android.R.color.white));
            popupWindow.setBackgroundDrawable(popupBackgroundColor);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_popup, null);
            popupWindow.setContentView(layout);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            List<OrderBean> orderBeans = new ArrayList<>();
            orderBeans.add(orderBean);
            ListView popupListView = layout.findViewById(R.id.popup_list);
            if (isTimeSort) {
                ordersPopupListAdapter = new OrdersPopupListAdapter(this, R.layout.custom_popup, orderBeans, true, new OrderUpdateInterface() {
                    @Override
                    public void OnCompletion(EventResponse eventResponse) {
                        try {
                            // Only the exact status "SUCCESS" counts as sent; anything else shows
                            // the returned message.
                            if (eventResponse.getStatusCode().equals("SUCCESS")) {
                                iNotify.showToast("Message sent Successfully");
                                closePopupWindow();
                            } else {
                                iNotify.showToast(eventResponse.getMessage());
                            }
                        } catch (Exception e) {
                            Logger.v(TAG + "PopupListAdapter", e);
                        }
                    }
                });
                popupListView.setAdapter(ordersPopupListAdapter);
            } else {
                ordersPopupListAdapter = new OrdersPopupListAdapter(this, R.layout.custom_popup, orderBeans, false, new OrderUpdateInterface() {
                    @Override
                    public void OnCompletion(EventResponse eventResponse) {
                        try {
                            if (eventResponse.getStatusCode().equals("SUCCESS")) {
                                iNotify.showToast("Message sent Successfully");
                                closePopupWindow();
                            } else {
                                iNotify.showToast(eventResponse.getMessage());
                            }
                        } catch (Exception e) {
                            Logger.v(TAG + "PopupListAdapter", e);
                        }
                    }
                });
                popupListView.setAdapter(ordersPopupListAdapter);
            }

            // The cancel button only dismisses the popup; nothing is sent.
            final ImageButton btnCancel = layout.findViewById(R.id.popup_btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        closePopupWindow();
                    } catch (Exception e) {
                        Logger.v(TAG + "btnCancel", e);
                    }
                }
            });

            popupWindow.setBackgroundDrawable(null);
            // Shown vertically centred with zero offsets.
            popupWindow.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);
        } catch (Exception e) {
            Logger.v(TAG + "showPopupWindow", e);
        }
    }

    /**
     * Does nothing when no popup has been created or it is already dismissed.
     */
    private void closePopupWindow() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            Logger.v(TAG + "closePopupWindow", e);
        }
    }

    /** Subscribers */
    @Subscribe
    public void onEvent(OrderBean orderBean) {
        try {
        this.orderBean = orderBean;
        showPopupWindow(this.orderBean);
        } catch (Exception e) {
            Logger.v(TAG + "onEvent", e);
        }
    }

    /** Swipe Refresh */
    private void onRefreshList() {
        try {
            if (AppManager.isLocalJson) {
                return;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                return;
            }
            // Unlike getRepStudents, the username here comes from the stored preferences, not from
            // the authenticated rep.
            UserLoginBean userLoginBean = Helper.getUserPreferences(this);
            Map<String, String> params = new HashMap<>();
            params.put("u", userLoginBean.getUsername());
            params.put("did", userLoginBean.getDeviceId());
            String authHeader = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());

            String endpoint = "";
            if (!TextUtils.isEmpty(AppManager.userType)) {
                if (AppManager.userType.equals("r")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByUsername";
                } else if (AppManager.userType.equals("d")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByDistrict";
                } else if (AppManager.userType.equals("std")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByStudent";
                } else if (AppManager.userType.equals("parent")) {
                    endpoint = "https://sch.schoolrides.example:8080/schools/reps/search/findByParent";
                }
            }
            webService.getMethod(endpoint, params, authHeader, new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String result) {
                    try {
                        RepBean repBean = gson.fromJson(result, RepBean.class);
                        if (repBean != null) {
                            if (AppManager.repBean.getmStudentLists() != null) {
                                AppManager.repBean.getmStudentLists().clear();
                            }
                            if (AppManager.mNameSortList != null) {
                                AppManager.mNameSortList.clear();
                            }
                            if (AppManager.mTimeSortList != null) {
                                AppManager.mTimeSortList.clear();
                            }
                            if (AppManager.mRepSortList != null) {
                                AppManager.mRepSortList.clear();
                            }
                            if (mScheduledOrdersList != null) {
                                mScheduledOrdersList.clear();
                            }
                            AppManager.repBean.setmStudentLists(repBean.getmStudentLists());
                            populateSortingLists();

                            // A saved position of 0 already matches the top row that a new adapter
                            // starts at, so no scroll is needed.
                            if (listPosition != 0) {
                                listView.setSelection(listPosition);
                            }
                        } else {
                            iNotify.showMessageDialog("Error!", "Error retrieving new orders", "Ok");
                        }
                    } catch (Exception e) {
                        Logger.v(TAG + "OnCompletion", e);
                    }
                }
            },false,"");
        } catch (Exception e) {
            Logger.v(TAG + "onRefresh", e);
        }
    }

    /**
     * Fetches the user's messages, parses them as a generic collection (TypeToken keeps the
     * element type that erasure would lose), processes them through Helper, and counts unread
     * ones. It then sets the badge count and invalidates the menu so onCreateOptionsMenu redraws
     * the bell.
     */
    private void getUserMessages() {
        try {
            Map<String, String> params = new HashMap<>();
            String authHeader = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(), AppManager.repAuthenticate.getAuthPassword());
            UserLoginBean userLoginBean = Helper.getUserPreferences(this);
            params.put("userName", userLoginBean.getUsername());
            webService.getMethod("https://sch.schoolrides.example:8080/schools/findMessagesByUserName", params, authHeader, new WebService.WebServiceInterface() {
                @Override
                public void OnCompletion(VolleyError error, String result) {
                    try {
                        if (result != null && !TextUtils.isEmpty(result)) {
                            Type listType = new TypeToken<Collection<Message>>() {
                            }.getType();
                            if (AppManager.mMessagesList != null) {
                                AppManager.mMessagesList.clear();
                            }
                            if (mUnReadMessagesList != null) {
                                mUnReadMessagesList.clear();
                            }
                            AppManager.mMessagesList = gson.fromJson(result, listType);
                            AppManager.mMessagesList = Helper.setupMessagesList(AppManager.mMessagesList);
                            mUnReadMessagesList = Helper.getUnReadMessages(AppManager.mMessagesList);
                            count = mUnReadMessagesList.size();
                            invalidateOptionsMenu();
                        }
                    } catch (Exception e) {
                        Logger.v(TAG + "OnCompletion", e);
                    }
                }
            },false,"");
        } catch (Exception e) {
            Logger.v(TAG + "getUserMessages", e);
        }
    }

    /**
     * Timer callbacks run on a background thread, so each tick posts to a Handler created on the
     * main thread in onResume, because onRefreshList touches views. The first run starts at once
     * and repeats every 60000*2 = 120000 ms, two minutes.
     */
    private void startTimer() {
        try {
            final Handler handler = new Handler();
            timer = new Timer();
            doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (!isRepStudentServiceCalled) {
                                    onRefreshList();
                                }
                            } catch (Exception e) {
                                Logger.v(TAG + " onclick - handler - run", e);
                            }
                        }
                    });
                }
            };
            timer.schedule(doAsynchronousTask, 0, 60000 * 2);
        } catch (Exception e) {
            Logger.v(TAG + "startTimer", e);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why startTimer always builds a new one;
     * purge drops the cancelled task. A tick already posted to the handler can still run.
     */
    private void pauseTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        } catch (Exception e) {
            Logger.v(TAG + "pauseTimer", e);
        }
    }

    /** BadgeDrawable */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = null;
        Bitmap bitmap = null;
        try {
            view = LayoutInflater.from(this).inflate(R.layout.counter_menu_layout, null);
            view.setBackgroundResource(backgroundImageId);

            if (count == 0) {
                view.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.counterValuePanel).setVisibility(View.VISIBLE);
                TextView textView = view.findViewById(R.id.count);
                textView.setText("" + count);
            }


            // An inflated view with no parent has no size until it is measured and laid out, and
            // without these steps the drawing cache would be empty.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            // The cache is turned off after the copy so the view drops its cached bitmap.
            view.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            Logger.v(TAG, e);
        }
        return new BitmapDrawable(getResources(), bitmap);
    }

}
