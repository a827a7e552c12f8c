/*
 * Shows one stored chat as a list, read from ChatDatabase on a background task and rebuilt into a
 * new ChatAdapter on each load; the chat is picked by the title passed in the launching intent. A
 * reply bar appears only while NotiService_Sticky.notifications holds an entry for that title.
 * Sending goes through that entry and then stores the text as a new message. A long press starts
 * an action mode that shares selectedMessages and allMessages with the adapter, and select-all and
 * deletion work on those lists. A shared-preferences counter decides when back navigation shows an
 * interstitial ad, and broadcasts with the USER_ACTION action reach other screens and, through the
 * registered receiver, reload this list.
 */
package mibevan.whatsdelete.bussiness.AppActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import adapters.ChatAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import database.ChatDatabase;
import database.ChatMessage;

import mibevan.whatsdelete.bussiness.MainActivity;
import mibevan.whatsdelete.bussiness.AdsHelper.BannerAdHelper;
import mibevan.whatsdelete.bussiness.NotiService.NotiService_Sticky;

import java.util.ArrayList;
import java.util.List;

import app.storage.StoragePaths;

import notification.NotificationEntry;

import utils.ChatMediaHelper;
import utils.RecyclerItemClickListener;

import com.bumptech.glide.request.target.Target;

import xcoders.whatsdelete.bussiness.R;

import com.bumptech.glide.load.engine.GlideException;


public class OpenSingleChatActivity extends AppCompatActivity {
    /**
     * Read from the "Check_Back" extra; when true, back starts SplashActivity and leaves the ad
     * counter untouched.
     */
    boolean checkBack;
    BannerAdHelper adsHelper;
    private FrameLayout banner_ad_container;
    /**
     * Null until a background load with a non-empty title assigns it; the click, layout and
     * selection code index it by adapter position.
     */
    List<ChatMessage> chatList;
    RecyclerView rw_chat_list;
    RelativeLayout rl_back;
    RelativeLayout rl_title;
    TextView tv_title;
    CircleImageView iv_dp;
    /**
     * Public and static, so code outside this activity can reach the date view assigned in
     * initViews.
     */
    public static TextView tv_date;
    EditText reply_text;
    ImageView ivSend;
    RelativeLayout rl_reply;
    /**
     * Entry used to send replies; updateReplyVisibility refreshes it, and null means the reply bar
     * is hidden.
     */
    NotificationEntry replySender;
    ChatAdapter chatAdapter;
    private ProgressDialog progressDialog = null;
    ImageView img_move_top;
    ChatDatabase chatStore;
    /**
     * Key for every database call, the notification lookup and the icon file name; stays empty
     * when the intent has no extras.
     */
    String title = "";
    boolean selectionMode = false;

    /**
     * After snapshotMessages this refers to the same list object as chatList, so both are indexed
     * by the same positions.
     */
    List<ChatMessage> allMessages = new ArrayList<>();

    /**
     * Replaced with a new list when the action mode starts or ends; refreshAdapterSelection hands
     * the current list to the adapter.
     */
    List<ChatMessage> selectedMessages = new ArrayList<>();
    ActionMode actionMode;
    Menu actionMenu;
    /**
     * Registered on the application context in initViews and unregistered in onDestroy.
     */
    BroadcastReceiver userActionReceiver;


    @Override
    public void onBackPressed() {
        // Counter trace with checkBack false, starting at 0: backs one to four raise it to 4, the
        // fifth sees 4, shows the ad, resets to 0 and increments to 1, so later ads come every
        // fourth back.
        if (checkBack) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            finish();
            startActivity(intent);
        } else {
            int counter = getAdCounter();
            if (counter == 4) {
                adsHelper.showInterstitialAd();
                resetAdCounter();
            }
            incrementAdCounter();
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled before the layout is inflated so vector drawables in the layout can load from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        try {
            // Any failure while colouring the status bar is ignored so the screen still opens.
            applyStatusBarColor();
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_open_single_chat);
        // Must follow setContentView, since initViews looks up views in the inflated layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregistered on the application context because that is where initViews registered it.
        if (userActionReceiver != null) getApplicationContext().unregisterReceiver(userActionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-reads the notification map, since an entry for this title may have appeared or gone
        // while the activity was paused.
        updateReplyVisibility();
        super.onResume();
    }


    private void initViews() {
        rw_chat_list = findViewById(R.id.rw_Chat_List);
        rl_back = findViewById(R.id.rl_back);
        rl_title = findViewById(R.id.rl_title);
        tv_title = findViewById(R.id.tv_title);
        iv_dp = findViewById(R.id.iv_Dp);
        tv_date = findViewById(R.id.tv_date);
        reply_text = findViewById(R.id.ed_reply);
        ivSend = findViewById(R.id.iv_send);
        rl_reply = findViewById(R.id.rl_edittext);
        progressDialog = new ProgressDialog(OpenSingleChatActivity.this);
        img_move_top = findViewById(R.id.img_move_top);
        banner_ad_container = findViewById(R.id.f_bannerad);
        chatStore = new ChatDatabase(this);

        Bundle bundle = getIntent().getExtras();
        // A missing or unreadable extra leaves title empty and checkBack false.
        if (bundle != null) try {
            title = bundle.getString("title");
            checkBack = bundle.getBoolean("Check_Back", false);
        } catch (Exception ignored) {
        }

        adsHelper = new BannerAdHelper(this);
        // The banner loads only when the stored purchase state is not "Purchased".
        if (!ChatMediaHelper.getPurchaseState(OpenSingleChatActivity.this).equals("Purchased")) {
            adsHelper.setAdMode(1);
            adsHelper.loadBannerAd(banner_ad_container);
        }
        // Clears the unread count for this chat, then broadcasts so other screens can refresh
        // their counts.
        chatStore.updateUnreadCount(title, 0);
        sendUserActionBroadcast();
        rl_back.setOnClickListener(this::onBackClicked);
        // Starts an asynchronous load; the list fills in later, when onPostExecute runs.
        loadMessages();
        tv_title.setText("" + title);
        updateReplyVisibility();

        if (getApplicationContext() != null) {
            // Any USER_ACTION broadcast, including those this activity sends, reloads the whole
            // list.
            getApplicationContext().registerReceiver(userActionReceiver = new BroadcastReceiver() {
                @Override @SuppressLint("UnspecifiedRegisterReceiverFlag")
                public void onReceive(Context context, Intent intent) {
                    loadMessages();
                }
            }, new IntentFilter("mibevan.whatsdelete.bussiness.USER_ACTION"));
        }

        ivSend.setOnClickListener(
              this :: sendReply);
        rw_chat_list.addOnItemTouchListener(new RecyclerItemClickListener(this, rw_chat_list, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In selection mode a tap only toggles the item; otherwise the message text is
                // checked against five marker strings in this order, and the first match moves
                // MainActivity's pager.
                if (selectionMode) {
                    toggleSelection(position);
                } else
                    if (chatList.get(position).getMessage().contains("\uD83D\uDCF7")) {
                        switchToPhotoTab();
                    } else if (chatList.get(position).getMessage().contains("\uD83C\uDFA5")) {
                        switchToVideoTab();
                    } else if (chatList.get(position).getMessage().contains("\uD83C\uDFA4")) {
                        switchToAudioTab();
                    } else if (chatList.get(position).getMessage().contains("\uD83D\uDCC4")) {
                        switchToDocumentTab();
                    } else if (chatList.get(position).getMessage().contains("\uD83C\uDFB5")) {
                        switchToMusicTab();
                    }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!selectionMode) {
                    selectedMessages = new ArrayList<>();
                    selectionMode = true;
                    actionMode = startActionMode(selectionCallback);
                }
                // Runs after the mode is started, so the first long press also selects the pressed
                // item.
                toggleSelection(position);
            }
        }));


        rw_chat_list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only when the list's bottom edge moves up, such as when the keyboard opens,
                // and passes the last index to smoothScrollToPosition.
                if (bottom < oldBottom) {
                    rw_chat_list.smoothScrollToPosition(chatList.size() - 1);
                }
            }
        });

        // Loads the contact icon from iconCacheDir as the title followed by ".png"; when that
        // fails the logo drawable is shown.
        com.bumptech.glide.Glide.with(OpenSingleChatActivity.this).
              load(StoragePaths.iconCacheDir.getAbsoluteFile() + "/" + title + ".png").
              listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                  @Override
                  public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                      // Posted so the logo is set after Glide finishes its own failure handling on
                      // the target.
                      new Handler().post(new Runnable() {
                          @Override
                          public void run() {
                              iv_dp.setImageResource(R.drawable.logo);
                          }
                      });
                      // Returning false lets Glide carry on with its own handling of the target
                      // before the posted runnable runs.
                      return false;
                  }

                  @Override
                  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                      return false;
                  }
              }).into(iv_dp);

    }

    /**
     * Same as onBackPressed. After finish() only the plain back of the superclass runs, so one tap
     * runs the counter step once.
     */
    private void onBackClicked(View view) {
        if (checkBack) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            finish();
            startActivity(intent);
        } else {
            int counter = getAdCounter();
            if (counter == 4) {
                adsHelper.showInterstitialAd();
                resetAdCounter();
            }
            incrementAdCounter();
            finish();
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Checks run in order: no notification entry ends the session, empty text is refused, then the
     * reply is sent, stored and the list reloaded.
     */
    private void sendReply(View view) {
        String message = reply_text.getText().toString();
        try {
            // Tested before the text, so a missing entry hides the reply bar even when text was
            // typed.
            if (replySender == null) {
                rl_reply.setVisibility(View.GONE);
                Toast.makeText(this, "Session Expired", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only an exact empty string is refused; text of spaces is sent, and it is trimmed
            // only when stored.
            if (message.equals("")) {
                Toast.makeText(this, "Enter some text first!", Toast.LENGTH_SHORT).show();
                return;
            }
            // A CanceledException here skips storing and clearing, and the catch below reports it.
            replySender.reply(getApplicationContext(), "" + message);
            try {
                if (title != null) {
                    // Stored trimmed under the trimmed title with the flag "1"; a database error
                    // is ignored, so the field is still cleared and the list reloaded.
                    chatStore.insertMessage(title.trim(), message.trim(), "1");
                }
            } catch (Exception ignored) {
            }
            reply_text.setText("");
            loadMessages();
        } catch (PendingIntent.CanceledException ex) {
            Toast.makeText(this, "No", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void loadMessages() {
        // Each call runs a new task: the query and snapshot run in the background, and the adapter
        // and layout manager are rebuilt on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // With an empty title no query runs, and chatList keeps its previous value.
                if (!title.equals("")) {
                    chatList = chatStore.getMessages(title);
                }
                // Runs after the query so allMessages refers to the freshly loaded list.
                snapshotMessages();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // The adapter receives the current selectedMessages, so a reload during selection
                // keeps the highlighted items.
                chatAdapter = new ChatAdapter(OpenSingleChatActivity.this, chatList,allMessages, selectedMessages);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OpenSingleChatActivity.this);
                rw_chat_list.setLayoutManager(linearLayoutManager);
                rw_chat_list.setItemAnimator(new DefaultItemAnimator());
                rw_chat_list.setAdapter(chatAdapter);
                // scrollToPosition receives the last index; with an empty list that is -1.
                rw_chat_list.scrollToPosition(chatList.size() - 1);
                updateReplyVisibility();
                super.onPostExecute(unused);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    private void updateReplyVisibility() {
        // Looked up by title in the static map of NotiService_Sticky; the bar follows whether an
        // entry exists.
        replySender = NotiService_Sticky.notifications.get(title);
        if (replySender != null) {
            rl_reply.setVisibility(View.VISIBLE);
        } else {
            rl_reply.setVisibility(View.GONE);
        }
    }

    private void sendUserActionBroadcast() {
        Log.e("BC_", "SENT");
        // Uses the same action as userActionReceiver, so once it is registered this activity
        // reloads its own list too.
        Intent intent = new Intent("mibevan.whatsdelete.bussiness.USER_ACTION");
        sendBroadcast(intent);
    }

    // Call this method when an action is performed
    private void incrementAdCounter() {
        int counter = getAdCounter();
        SharedPreferences.Editor editor = getSharedPreferences("first_ad", Context.MODE_PRIVATE).edit();
        editor.putInt("Value", counter + 1);
        editor.apply();
    }

    // Call this method to get the current value of the counter
    private int getAdCounter() {
        SharedPreferences prefs = getSharedPreferences("first_ad", Context.MODE_PRIVATE);
        return prefs.getInt("Value", 0);
    }

    // Call this method to reset the counter to 0
    private void resetAdCounter() {
        SharedPreferences.Editor editor = getSharedPreferences("first_ad", Context.MODE_PRIVATE).edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

    public void applyStatusBarColor() {
        // setStatusBarColor is available only from Lollipop, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_battery_bar_chat));
        }
    }

    /**
     * These helpers only move MainActivity's static pager to a fixed page index; they do not start
     * MainActivity.
     */
    private void switchToPhotoTab() {
        MainActivity.viewPager.setCurrentItem(0);
    }

    private void switchToVideoTab() {
        MainActivity.viewPager.setCurrentItem(1);
    }

    private void switchToAudioTab() {
        MainActivity.viewPager.setCurrentItem(4);
    }

    private void switchToDocumentTab() {
        MainActivity.viewPager.setCurrentItem(6);
    }

    private void switchToMusicTab() {
        MainActivity.viewPager.setCurrentItem(5);
    }

    private ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete_single_activity, menu);
            // Kept so the menu stays reachable while the mode is active.
            actionMenu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete asks for confirmation, then deletes the selected messages in the background
            // and tidies up the chat on the main thread.
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(OpenSingleChatActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(OpenSingleChatActivity.this);
                }
                String msg = "Are you sure you to erase chat ?";
                builder.setTitle(Html.fromHtml("")).setMessage(msg).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @SuppressLint("StaticFieldLeak")
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    for (int i = 0; i < selectedMessages.size(); i++) {
                                        // Each selected message is deleted by its row id. The
                                        // first exception ends the loop, and messages not yet
                                        // handled stay stored.
                                        chatStore.deleteMessage(selectedMessages.get(i).getId());
                                    }
                                } catch (Exception ignored) {

                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // When no message is left for the title, the chat and its title
                                // entry are removed, other screens are notified and the activity
                                // closes.
                                if (chatStore.getMessageCount(title) == 0) {
                                    chatStore.deleteChat(title);
                                    chatStore.deleteTitle(title);
                                    sendUserActionBroadcast();
                                    finish();
                                    onBackPressed();
                                } else {
                                    Toast.makeText(OpenSingleChatActivity.this, "No", Toast.LENGTH_SHORT).show();
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // Ending the mode runs onDestroyActionMode, which clears the
                                // selection and reloads the list.
                                if (actionMode != null)
                                    actionMode.finish();
                                chatAdapter.notifyDataSetChanged();
                                Toast.makeText(OpenSingleChatActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Shown before the background deletion starts and dismissed in
                                // onPostExecute; it cannot be cancelled meanwhile.
                                progressDialog.setMessage("Please wait...");
                                progressDialog.show();
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                            }
                        }.execute();


                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                // Buttons are fetched after show(), because an AlertDialog creates them only when
                // it is shown.
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

                return true;
            } else if (item.getItemId() == R.id.select_all) {
                // Select-all returns false, and the mode stays open.
                selectAll();
                return false;
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets the selection state and reloads, so the rebuilt adapter shows no selection.
            actionMode = null;
            selectionMode = false;
            selectedMessages = new ArrayList<>();
            loadMessages();
        }
    };

    public void snapshotMessages() {
        // Copies the reference, not the list, so later changes to either name affect both.
        allMessages = chatList;
    }

    /**
     * Position indexes allMessages directly, as onItemClick indexes chatList.
     * The mode title holds the selected count, and an empty title ends the mode.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            // Tapping an item already in selectedMessages removes it; otherwise it is added.
            if (selectedMessages.contains(allMessages.get(position))) {
                selectedMessages.remove(allMessages.get(position));
            } else {
                selectedMessages.add(allMessages.get(position));
            }
            if (selectedMessages.size() > 0) {
                actionMode.setTitle("" + selectedMessages.size());
            } else {
                actionMode.setTitle("");
            }

            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            // Runs even after finish() ended the mode, so the adapter redraws with the lists held
            // at this point.
            refreshAdapterSelection();
        }

    }

    /**
     * Writes the adapter's list fields directly and redraws every row.
     */
    public void refreshAdapterSelection() {
        chatAdapter.selectedItems=selectedMessages;
        chatAdapter.allItems=allMessages;
        chatAdapter.notifyDataSetChanged();
    }

    public void selectAll(){
        if (actionMode != null) {
            // The loop is bounded by chatList but indexes allMessages, which is the same list
            // after snapshotMessages; items already selected are skipped, so none is added twice.
            for (int i=0; i<chatList.size(); i++){
                if (!selectedMessages.contains(allMessages.get(i))) {
                    selectedMessages.add(allMessages.get(i));
                }
            }

            if (selectedMessages.size() > 0) {
                // Example: with 10 messages and 3 selected, 7 are added and the title reads "10",
                // the size of chatList.
                actionMode.setTitle("" + chatList.size());
            } else {
                actionMode.setTitle("");
            }
            refreshAdapterSelection();
        }
    }
}
