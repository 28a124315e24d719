/*
 * Shows the user's message thread on a screen with a navigation drawer, sends new messages and
 * deletes the user's own sent messages. A Timer started in onResume and cancelled in onPause posts
 * getUserMessages to the main thread every 15 seconds. Each successful fetch clears and refills
 * the one list shared with the adapter, hides the selection menu items and then marks messages
 * read on the server. A long press turns on selection mode (isCheckboxVisible), which pauses the
 * periodic fetch and shows checkboxes on non-reply messages; back or a successful delete turns it
 * off. Sending and deleting both post to the server and, on success, start a fresh fetch.
 */
package com.evviro.atschool.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evviro.atschool.Adapters.MessageListAdapter;
import com.evviro.atschool.Interfaces.INotification;
import com.evviro.atschool.Models.EventResponse;
import com.evviro.atschool.Models.InternetConnectivity;
import com.evviro.atschool.Models.Message;
import com.evviro.atschool.Models.RepEvent;
import com.evviro.atschool.R;
import com.evviro.atschool.Util.AppManager;
import com.evviro.atschool.Util.Helper;
import com.evviro.atschool.Util.Logger;
import com.evviro.atschool.Util.Notifications;
import com.evviro.atschool.Util.WebService;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesNavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private NavigationView navigationView;
    /**
     * Prefix for every Logger.v tag in this class; some calls append the method name to it.
     */
    private String TAG = "MessagesNavigationActivity : ";
    private INotification iNotify = null;

    private TextView noMessagesTextView;
    private ListView messageslistView;
    private EditText messageEditText;
    private ImageButton btnSendMessage;
    /**
     * Backing list handed to messageListAdapter; fetches, sends and selection changes mutate it in
     * place and then call notifyDataSetChanged, so assigning a new list here without a new adapter
     * would leave the adapter showing the old one.
     */
    private List<Message> mMessagesList;
    private MessageListAdapter messageListAdapter;
    private WebService webService;
    private Gson gson;
    /**
     * Created anew by each startTimer call, because pauseTimer cancels it and a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    private Timer timer = null;
    private TimerTask doAsynchronousTask = null;
    /**
     * True while selection mode is on; read by back handling, the periodic fetch and the item
     * click listener.
     */
    private boolean isCheckboxVisible = false;
    /**
     * Set in onCreateOptionsMenu; these three items are shown or hidden to follow selection mode
     * and the select-all state.
     */
    private MenuItem confirmDeleteMessagesMenuItem = null;
    private MenuItem selectAllMenuItem = null;
    private MenuItem deSelectAllMenuItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup shares one try, so a failure part-way leaves the later views and
        // listeners unset and is only logged.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_messages_navigation);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.txt_messages));
            setSupportActionBar(toolbar);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Drawer entries are addressed by position, so reordering the drawer menu resource
            // changes which entry is checked here and which is hidden below.
            navigationView.getMenu().getItem(4).setChecked(true);

            if (AppManager.userType.equals("std")) {
                navigationView.getMenu().getItem(1).setVisible(false);
            }

            View headerLayout = navigationView.getHeaderView(0); // 0-index header

            TextView repName = headerLayout.findViewById(R.id.nav_rep_name);
            TextView repUsername = headerLayout.findViewById(R.id.nav_rep_username);
            TextView appVersion = headerLayout.findViewById(R.id.nav_app_version);

            repName.setText(AppManager.repBean.getRepName());
            repUsername.setText(AppManager.repBean.getRepUserName());
            appVersion.setText("Version: " + Helper.getAppVersionNumber(MessagesNavigationActivity.this));

            if (iNotify == null) {
                iNotify = new Notifications(MessagesNavigationActivity.this);
            }

            if (noMessagesTextView == null) {
                noMessagesTextView = findViewById(R.id.no_messages);
            }

            if (messageslistView == null) {
                messageslistView = findViewById(R.id.mn_message_list);
            }

            if (messageEditText == null) {
                messageEditText = findViewById(R.id.mn_message_edittext);
            }

            if (btnSendMessage == null) {
                btnSendMessage = findViewById(R.id.mn_btn_send);
            }

            // This activity is the click listener only for the send button, so onClick does not
            // check which view was clicked.
            btnSendMessage.setOnClickListener(this);
            webService = new WebService(MessagesNavigationActivity.this);
            gson = new Gson();

            hideSoftKeyboard();
            mMessagesList = new ArrayList<>(AppManager.mMessagesList); // the screen's own list, which its refresh refills

            if (mMessagesList.size() == 0) {
                noMessagesTextView.setVisibility(View.VISIBLE);
            } else {
                noMessagesTextView.setVisibility(View.GONE);
            }

            // The adapter gets the same list object that later fetches refill, which is why
            // notifyDataSetChanged alone updates the rows.
            messageListAdapter = new MessageListAdapter(MessagesNavigationActivity.this, 0, mMessagesList);
            messageslistView.setAdapter(messageListAdapter);

            // A long press on any row enters selection mode; reply messages never get a checkbox,
            // so only the user's own sent messages can be selected.
            messageslistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        isCheckboxVisible = true;
                        for (int i = 0; i < mMessagesList.size(); i++) {
                            Message message = mMessagesList.get(i);
                            if (!message.isReply()) {
                                message.setCheckBoxVisible(true);
                            }
                        }
                        messageListAdapter.notifyDataSetChanged();
                        confirmDeleteMessagesMenuItem.setVisible(true);
                        // Only select-all is shown here; deselect-all appears after select-all is
                        // used.
                        selectAllMenuItem.setVisible(true);
                    } catch (Exception ex) {
                        Logger.v(TAG, ex);
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves selection mode, and goes to the orders
        // screen only when neither applies.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (isCheckboxVisible) {
                hideCheckBoxes();
            } else {
                gotoOrdersScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Each resume checks the drawer entry again and starts a new polling timer whose first
            // fetch runs at once.
            navigationView.getMenu().getItem(4).setChecked(true);
            startTimer();
        } catch (Exception ex) {
            Logger.v(TAG + "onResume", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground; the second cancel in onDestroy
        // has no effect on an already cancelled Timer.
        pauseTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messages_navigation, menu);

        confirmDeleteMessagesMenuItem = menu.findItem(R.id.confirm_delete_messages);
        selectAllMenuItem = menu.findItem(R.id.select_all);
        deSelectAllMenuItem = menu.findItem(R.id.de_select_all);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.confirm_delete_messages:
                try {
                    // Deleting needs a network connection; without one a dialog shows the reason
                    // and no request is made.
                    InternetConnectivity netInfo = Helper.isConnected(MessagesNavigationActivity.this);
                    if (!netInfo.isInternetAvailable()) {
                        iNotify.showMessageDialog("Error", netInfo.getReason(), "OK");
                    } else {
                        deleteSelectedMessages();
                    }
                } catch (Exception ex) {
                    Logger.v(TAG, ex);
                }
                break;

            case R.id.de_select_all:
                try {
                    selectAllMessages(false);
                } catch (Exception ex) {
                    Logger.v(TAG, ex);
                }
                break;

            case R.id.select_all:
                try {
                    selectAllMessages(true);
                } catch (Exception ex) {
                    Logger.v(TAG, ex);
                }
                break;

        }
        // True is returned for every item, handled or not.
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Orders is opened with CLEAR_TOP and this screen is finished, the same as back; the other
        // destinations are stacked above, so back from them returns here.
        if (id == R.id.nav_orders) {
            Intent intent = new Intent(MessagesNavigationActivity.this, OrdersNavigationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_past_orders) {
            Intent intent = new Intent(MessagesNavigationActivity.this, PastOrdersNavigationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_send_message) {
            Intent intent = new Intent(MessagesNavigationActivity.this, ContactDispatchNavigationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_change_password) {
            Intent intent = new Intent(MessagesNavigationActivity.this, ChangePasswordNavigationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            onLogOut();
        }

        // The drawer is closed for every selection, logout included.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void gotoOrdersScreen() {
        try {
            Intent intent = new Intent(MessagesNavigationActivity.this, OrdersNavigationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            Logger.v(TAG + "gotoOrdersScreen", ex);
        }
    }

    private void onLogOut() {
        try {
            // Logout goes ahead only if deleting the stored preferences reports success; otherwise
            // nothing happens.
            boolean isSuccess = Helper.deleteUserPreferences(MessagesNavigationActivity.this);
            if (isSuccess) {
                iNotify.showProgressDialog("Logging Out");
                Intent intent = new Intent(MessagesNavigationActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK makes the login screen the root of a fresh task, so
                // this and every other activity are removed from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
                iNotify.hideProgressDialog();
            }
        } catch (Exception ex) {
            Logger.v(TAG + "logout", ex);
        }
    }

    private void populateMessagesList() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.messages);
            String jsonString = Helper.inputStreamToString(inputStream);
            Type listType = new TypeToken<Collection<Message>>() {
            }.getType();
            mMessagesList = gson.fromJson(jsonString.toString(), listType);

            if (mMessagesList.size() == 0) {
                noMessagesTextView.setVisibility(View.VISIBLE);
            } else {
                noMessagesTextView.setVisibility(View.GONE);
            }

            messageListAdapter = new MessageListAdapter(MessagesNavigationActivity.this, R.layout.message_received, mMessagesList);
            messageslistView.setAdapter(messageListAdapter);
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    /**
     * Fetches the messages for the username kept in preferences, then rebuilds the shown list from
     * the response.
     */
    private void getUserMessages() {
        try {
            Map<String, String> parameters = new HashMap<>();

            String authHeaderString = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                    AppManager.repAuthenticate.getAuthPassword());
            String userName = Helper.getUserPreferences(MessagesNavigationActivity.this).getUsername();
            parameters.put("userName", userName);
            webService.getMethod("https://messaging.school-rides.example:8080/schools/findMessagesByUserName", parameters, authHeaderString,
                    new WebService.WebServiceInterface() {
                        @Override
                        public void OnCompletion(VolleyError error, String result) {
                            try {
                                // The error argument is never examined; only a non-empty result
                                // changes anything, so a null or empty result leaves the list and
                                // menus as they were.
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    Type listType = new TypeToken<Collection<Message>>() {
                                    }.getType();

                                    if (mMessagesList != null) {
                                        mMessagesList.clear();
                                    }

                                    List<Message> messages = gson.fromJson(result.toString(), listType);

                                    // The empty label follows the count of parsed messages before
                                    // Helper.setupMessagesList processes them.
                                    if (messages.size() == 0) {
                                        noMessagesTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        noMessagesTextView.setVisibility(View.GONE);
                                    }

                                    // the shown list is refilled, so the list keeps its scroll position
                                    mMessagesList.addAll(Helper.setupMessagesList(messages));
                                    // The adapter already holds mMessagesList, so this
                                    // notification is enough to redraw the refilled rows.
                                    messageListAdapter.notifyDataSetChanged();

                                    // The click listener is registered again on every successful
                                    // fetch, replacing the previous one.
                                    messageslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Toggles the checkbox of a sent message while selection mode is on
                                            try {
                                                Message message = mMessagesList.get(position);
                                                if (!message.isReply()) {
                                                    if (isCheckboxVisible) {
                                                        // Only the checkbox view of the clicked row is
                                                        // flipped.
                                                        CheckBox checkBox = view.findViewById(R.id.sent_checkbox);
                                                        if (checkBox.isChecked()) {
                                                            checkBox.setChecked(false);
                                                        } else {
                                                            checkBox.setChecked(true);
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                Logger.v(TAG, ex);
                                            }
                                        }
                                    });

                                    // Each successful fetch hides all three selection items; the
                                    // timer skips fetching during selection mode so polling does
                                    // not end a selection, but fetches started by send or delete
                                    // still run this.
                                    confirmDeleteMessagesMenuItem.setVisible(false);
                                    selectAllMenuItem.setVisible(false);
                                    deSelectAllMenuItem.setVisible(false);

                                    // Marking read is chained here, so it runs only after a
                                    // non-empty fetch.
                                    markMessagesAsRead();
                                }
                            } catch (Exception ex) {
                                Logger.v(TAG + "OnCompletion", ex);
                            }
                        }
                    }, false, "");
        } catch (Exception ex) {
            Logger.v(TAG + "getRepStudents", ex);
        }
    }

    private void sendMessage() {
        try {
            // The text is held in a final local so the send callback can build the local copy of
            // the message from it.
            final String message = messageEditText.getText().toString();
            if (TextUtils.isEmpty(message)) {
                // Blank input returns with no request and no feedback.
                return;
            }

            RepEvent repEvent = new RepEvent();
            repEvent.setMessage(messageEditText.getText().toString());
            repEvent.setIsForDispatcher("Y");
            repEvent.setUserName(AppManager.repBean.getRepUserName());
            repEvent.setSenderName(AppManager.repBean.getRepName());
            repEvent.setSenderType("ANDROID");
            repEvent.setDivision(AppManager.repAuthenticate.getDivision());

            // The RepEvent is serialized by Gson and parsed into a JSONObject because postMethod
            // takes a JSONObject body.
            JSONObject eventJson = new JSONObject(gson.toJson(repEvent));

            String authHeaderString = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                    AppManager.repAuthenticate.getAuthPassword());

            webService.postMethod("https://messaging.school-rides.example:8080/schools/sendEvent/", eventJson, authHeaderString,
                    new WebService.EventServiceInterface() {
                        @Override
                        public void OnCompletion(VolleyError error, EventResponse eventResponseObj) {
                            try {
                                // The status code is compared without regard to case; if the
                                // response object is null, the exception is caught and logged and
                                // nothing is shown.
                                if (eventResponseObj.getStatusCode().equalsIgnoreCase("success")) {
                                    Message sentMessage = new Message();
                                    sentMessage.setMessageString(message);
                                    // Date.toString produces text in the pattern EEE MMM dd
                                    // HH:mm:ss z yyyy, so that is passed as the source pattern,
                                    // with yyyy-MM-dd HH:mm:ss as the form stored as the sent
                                    // time.
                                    String todayDate = Helper.parseDateTime(Calendar.getInstance().getTime().toString(),
                                            "EEE MMM dd HH:mm:ss z yyyy", "yyyy-MM-dd HH:mm:ss");
                                    sentMessage.setMessageSentTime(todayDate);

                                    // The sent message appears at once; the fetch called just
                                    // below then clears the list and fills it from the server's
                                    // copy.
                                    mMessagesList.add(sentMessage);
                                    messageListAdapter.notifyDataSetChanged();
                                    messageEditText.setText("");
                                    hideSoftKeyboard();
                                    getUserMessages();
                                } else {
                                    Toast.makeText(MessagesNavigationActivity.this, "Problem sending message", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                Logger.v(TAG + "Cancel-OnServiceCompletion", ex);
                            }
                        }
                    }, true);
        } catch (Exception ex) {
            Logger.v(TAG + "sendMessage", ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Every click on the send button checks the connection first; with none, a dialog
            // shows the reason and nothing is sent.
            InternetConnectivity netInfo = Helper.isConnected(MessagesNavigationActivity.this);
            if (!netInfo.isInternetAvailable()) {
                iNotify.showMessageDialog("Error", netInfo.getReason(),
                        "OK");
                return;
            }
            sendMessage();
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    /**
     * Leaves selection mode by clearing both the visibility and the checked flag on sent messages,
     * so the next long press starts with nothing selected, and hides all three menu items.
     */
    private void hideCheckBoxes() {
        try {
            isCheckboxVisible = false;
            for (int i=0; i<mMessagesList.size(); ++i) {
                Message message = mMessagesList.get(i);
                if (!message.isReply()) {
                    message.setCheckBoxVisible(false);
                    message.setChecked(false);
                }
            }
            messageListAdapter.notifyDataSetChanged();
            confirmDeleteMessagesMenuItem.setVisible(false);
            selectAllMenuItem.setVisible(false);
            deSelectAllMenuItem.setVisible(false);
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    /**
     * Sets the checked flag on every sent message and swaps which of select-all and deselect-all
     * is visible, so only one of the two shows at a time.
     */
    private void selectAllMessages(boolean checked) {
        try {
            for (int i=0; i<mMessagesList.size(); ++i) {
                Message message = mMessagesList.get(i);
                if (!message.isReply()) {
                    message.setChecked(checked);
                }
            }

            messageListAdapter.notifyDataSetChanged();
            if (checked) {
                selectAllMenuItem.setVisible(false);
                deSelectAllMenuItem.setVisible(true);
            } else {
                selectAllMenuItem.setVisible(true);
                deSelectAllMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    /**
     * Collects the ids of checked sent messages and asks the server to delete them; for example,
     * with three sent messages of which two are checked, the body carries those two ids in list
     * order.
     */
    private void deleteSelectedMessages() {
        try {
            List<Object> messageIds = new ArrayList<>();
            for (int i=0; i<mMessagesList.size(); ++i) {
                Message message = mMessagesList.get(i);
                if (!message.isReply() && message.isChecked()) {
                    messageIds.add(message.getMessageId());
                }
            }

            // With nothing checked, a toast asks for a selection and no request is made.
            if (messageIds.size() == 0) {
                Toast.makeText(MessagesNavigationActivity.this, "Select messages to delete", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject eventJson = new JSONObject();
            //Add the selected message ids as values in ids array
            eventJson.put("ids",  new JSONArray(messageIds));

            String authHeaderString = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                    AppManager.repAuthenticate.getAuthPassword());

            webService.postMethod("https://messaging.school-rides.example:8080/schools/deleteEvent/", eventJson, authHeaderString,
                    new WebService.EventServiceInterface() {
                        @Override
                        public void OnCompletion(VolleyError error, EventResponse eventResponseObj) {
                            try {
                                if (eventResponseObj.getStatusCode().equalsIgnoreCase("success")) {
                                    // On success a fresh fetch is started and hideCheckBoxes
                                    // resets the current rows and menu items; the fetched rows
                                    // replace them when the fetch completes.
                                    getUserMessages();
                                    hideCheckBoxes();
                                } else {
                                    Toast.makeText(MessagesNavigationActivity.this,
                                            "Problem deleting messages", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                Logger.v(TAG + "Cancel-OnServiceCompletion", ex);
                            }
                        }
                    }, true);
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    private void hideSoftKeyboard() {
        try {
            // Sets the window's soft input state to always hidden; it is called on create and
            // after each successful send.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }

    private void startTimer() {
        try {
            // The Handler binds to the looper of the calling thread, which is the main thread
            // because this runs from onResume, so the posted fetch and its view updates run there
            // instead of on the Timer's background thread.
            final Handler handler = new Handler();

            timer = new Timer();
            doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Polling skips fetches during selection mode, because a fetch
                                // replaces the rows and hides the delete menu items.
                                if (!isCheckboxVisible) {
                                    getUserMessages();
                                }
                            } catch (Exception e) {
                                Logger.v(TAG + " onclick - handler - run", e);
                            }
                        }
                    });
                }
            };
            // A delay of 0 runs the first fetch at once; after that it runs every 15000 ms (15
            // seconds) with a fixed delay between runs.
            timer.schedule(doAsynchronousTask, 0, 15000);
        } catch (Exception e) {
            Logger.v(TAG + "startTimer", e);
        }
    }

    private void markMessagesAsRead() {
        try {
            Map<String, String> parameters = new HashMap<>();
            String authHeaderString = Helper.getAuthHeader(AppManager.repAuthenticate.getAuthUserName(),
                    AppManager.repAuthenticate.getAuthPassword());

            // The username comes from AppManager.repBean here, while the fetch reads it from
            // stored preferences.
            parameters.put("userName", AppManager.repBean.getRepUserName());
            webService.getMethod("https://messaging.school-rides.example:8080/schools/markMessagesReadByUserName/", parameters, authHeaderString,
                    new WebService.WebServiceInterface() {
                        @Override
                        public void OnCompletion(VolleyError e, String response) {
                            // The result is only logged; a null response counts as unsuccessful
                            // because equalsIgnoreCase(null) returns false.
                            if ("SUCCESS".equalsIgnoreCase(response)) {
                                Log.i("Message Read", "Successful");
                            } else {
                                Log.i("Message Read", "Un-Successful");
                            }
                        }
                    }, false, "");

        } catch (Exception e) {
            Logger.v(TAG, e);
        }
    }

    private void pauseTimer() {
        try {
            // The timer is null until the first resume; cancel stops future runs, and purge drops
            // the cancelled tasks from its queue.
            if(timer!=null) {
                timer.cancel();
                timer.purge();
            }
        } catch (Exception ex) {
            Logger.v(TAG + "pauseTimer", ex);
        }
    }
}
