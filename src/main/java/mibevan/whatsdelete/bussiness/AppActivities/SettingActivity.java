/*
 * Presents a settings screen of eight on/off switches, each stored as a boolean in its own private
 * SharedPreferences file, plus a button that erases every stored chat table through ChatDatabase.
 * onCreate inflates the layout and calls setupViews, which binds all views, loads a banner ad
 * unless the purchase state reads "Purchased", paints each switch, icon and label from its stored
 * value, and only then attaches the change listeners. Each listener writes the new value back with
 * apply() and recolours its icon and label. The duplication and hidden-data switches first ask for
 * confirmation in a dialog that cannot be cancelled. After an erase the screen sends two broadcast
 * actions, and the options menu offers Up navigation and a help dialog.
 */
package mibevan.whatsdelete.bussiness.AppActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import base.BaseActivity;

import database.ChatDatabase;
import mibevan.whatsdelete.bussiness.AdsHelper.BannerAdHelper;
import utils.ChatMediaHelper;
import xcoders.whatsdelete.bussiness.R;

/**
 * Settings screen whose state lives entirely in the fields below. setupViews fills those fields,
 * so no other method may read them before onCreate has run it.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Opens the confirm-and-erase dialog that empties all five chat tables cleared below.
     */
    Button clearAllButton;
    /**
     * Database handle created in setupViews and used only by the erase action.
     */
    ChatDatabase chatHelper;
    /**
     * The six media switches read as on when nothing is stored, and their listeners save each
     * change at once, without confirmation.
     */
    public SwitchCompat imageSwitch;
    public SwitchCompat videoSwitch;
    public SwitchCompat audioSwitch;
    public SwitchCompat documentSwitch;
    public SwitchCompat voiceSwitch;
    public SwitchCompat statusSwitch;
    /**
     * Duplication and hidden data read as off when nothing is stored, and they save true only
     * after the user taps Ok in a confirmation dialog.
     */
    public SwitchCompat duplicationSwitch;
    public SwitchCompat hiddenDataSwitch;
    /**
     * One preferences file per switch. Each listener reopens its file by name before writing, so
     * the file name and key used on load must match the ones used on save, or the switch would
     * load a different value than it saved.
     */
    SharedPreferences imagePrefs, videoPrefs, audioPrefs, documentPrefs, voicePrefs, statusPrefs, duplicationPrefs, hiddenDataPrefs;
    /**
     * Labels take the same on/off colour as their icon; there is one label per switch.
     */
    TextView duplicationText, imageText, videoText, voiceText, statusText, audioText, documentText, hiddenDataText;
    /**
     * micIcon follows audioSwitch and audioIcon follows voiceSwitch. When changing either block,
     * edit the icon used there rather than the one with the similar name.
     */
    ImageView duplicationIcon, imageIcon, videoIcon, micIcon, statusIcon, audioIcon, documentIcon, hiddenDataIcon;
    /**
     * Created on every visit, but asked to load an ad only when the purchase state is not
     * "Purchased".
     */
    BannerAdHelper adsHelper;
    /**
     * View the banner ad is loaded into.
     */
    private FrameLayout bannerContainer;

    /**
     * Sends an implicit broadcast with the USER_ACTION action once the chat tables have been
     * emptied. Only the action string links it to any receiver, so the string must match exactly
     * on both sides.
     */
    private void sendUserActionBroadcast() {
        Log.e("BC_","SENT");
        Intent intent = new Intent("mibevan.whatsdelete.bussiness.USER_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Companion broadcast with the USER_ACTION_OTHER action, sent immediately after the first one
     * in the erase handler. Both methods log under the same tag.
     */
    private void sendUserActionOtherBroadcast() {
        Log.e("BC_","SENT");
        Intent intent_other = new Intent("mibevan.whatsdelete.bussiness.USER_ACTION_OTHER");
        sendBroadcast(intent_other);
    }

    /**
     * Called once from onCreate after setContentView, because every findViewById here needs the
     * inflated activity_setting layout. Order matters inside: each switch is set from its stored
     * value before any listener is attached, so these first setChecked calls neither rewrite
     * preferences nor open the confirmation dialogs.
     */
    public void setupViews() {
        // Assumes the theme provides an action bar. These calls show the Up arrow with a custom
        // drawable, and its taps arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.svg_back_icon);
        // Created here and kept in a field so the erase dialog's callback can use it later.
        chatHelper = new ChatDatabase(SettingActivity.this);
        clearAllButton = findViewById(R.id.clear_all_messages);
        imageSwitch = findViewById(R.id.btnimage);
        videoSwitch = findViewById(R.id.btnvideo);
        audioSwitch = findViewById(R.id.btnaudio);
        documentSwitch = findViewById(R.id.btndocument);
        voiceSwitch = findViewById(R.id.btnvoice);
        statusSwitch = findViewById(R.id.btnstatus);
        hiddenDataSwitch = findViewById(R.id.toggle_hidden_data);
        duplicationSwitch = findViewById(R.id.toggle_duplication);
        duplicationText = findViewById(R.id.tv_dup);
        imageText = findViewById(R.id.tv_img);
        videoText = findViewById(R.id.tv_vid);
        voiceText = findViewById(R.id.tv_vn);
        statusText = findViewById(R.id.tv_status);
        audioText = findViewById(R.id.tv_aud);
        documentText = findViewById(R.id.tv_doc);
        hiddenDataText = findViewById(R.id.tv_dup_hidden);
        duplicationIcon = findViewById(R.id.img_dup);
        documentIcon = findViewById(R.id.img_doc);
        imageIcon = findViewById(R.id.img_imgs);
        videoIcon = findViewById(R.id.img_vid);
        micIcon = findViewById(R.id.img_mic);
        statusIcon = findViewById(R.id.img_status);
        audioIcon = findViewById(R.id.img_aud);
        hiddenDataIcon = findViewById(R.id.img_dup_hidden);
        //ads init
        bannerContainer = findViewById(R.id.f_bannerad);
        // The helper is built even for purchasers; only the load call below depends on the
        // purchase state.
        adsHelper = new BannerAdHelper(SettingActivity.this);

        //set ads
        if (!ChatMediaHelper.getPurchaseState(SettingActivity.this).equals("Purchased")) {
            // The comparison is an exact, case-sensitive equals, so any other returned text counts
            // as not purchased and a banner is requested.
            adsHelper.loadBannerAd(bannerContainer);
        }

        // Erasing cannot be undone, so the click only opens a Yes/No dialog and the work happens
        // in the Yes handler.
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                // From Lollipop on, the dialog uses the platform Material light alert theme; older
                // devices get the default theme. Every dialog in this class repeats the same
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(SettingActivity.this);
                }
                // Only "Yes" erases. The negative button has an empty handler, so choosing it just
                // dismisses the dialog.
                builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase all chat history?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("StaticFieldLeak")
                    public void onClick(DialogInterface dialog, int which) {
                        // Five tables are cleared in a fixed order, and the two broadcasts go out
                        // only after all five calls return. If any call throws, the remaining
                        // clears and both broadcasts are skipped.
                        try {
                            chatHelper.clearChatList();
                            chatHelper.clearMessages();
                            chatHelper.clearMediaMessages();
                            chatHelper.clearOtherChatList();
                            chatHelper.clearOtherMessages();
                            // The first broadcast follows the chat list, message and media tables;
                            // the second follows the "other" chat list and message tables.
                            sendUserActionBroadcast();
                            sendUserActionOtherBroadcast();
                        } catch (Exception e) {
                        }
                        // The dialog callback already runs on the UI thread, so the toast can be
                        // shown directly.
                        Toast.makeText(SettingActivity.this, "All Chat Cleared", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The dialog is created and shown before its flags and button colours are set,
                // because the buttons exist only after show().
                AlertDialog dialog = builder.create();
                dialog.show();
                // Back and outside taps cannot dismiss it, so the dialog closes only through Yes
                // or No.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // Buttons exist only once the dialog is shown, so getButton must come after
                // show().
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(SettingActivity.this.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(SettingActivity.this.getResources().getColor(R.color.colorPrimary));
            }
        });
        //get data from keyname (check data load for image)
        imagePrefs = getSharedPreferences("btnimage", MODE_PRIVATE);
        // Each toggle has its own preferences file and its own key, here "btnimage"/"checked1".
        // The first six are read with a default of true, so on a fresh install they all show as
        // on.
        if (imagePrefs.getBoolean("checked1", true)) {
            // Pattern shared by all eight load blocks: the stored value sets the switch, and a
            // SRC_ATOP filter tints the icon with color_se_setting for on or color_unsetting for
            // off. The filter replaces the icon's colours and keeps its shape, and the label text
            // gets the same colour.
            imageSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            imageIcon.setColorFilter(porterDuffColorFilter);
            imageText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            imageSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            imageIcon.setColorFilter(porterDuffColorFilter);
            imageText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }
        //get data from keyname (check data load for video)
        videoPrefs = getSharedPreferences("btnvideo", MODE_PRIVATE);
        if (videoPrefs.getBoolean("checked2", true)) {
            videoSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            videoIcon.setColorFilter(porterDuffColorFilter);
            videoText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            videoSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            videoIcon.setColorFilter(porterDuffColorFilter);
            videoText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }
        //get data from keyname (check data load for audio)
        audioPrefs = getSharedPreferences("btnaudio", MODE_PRIVATE);
        // File "btnaudio", key "checked3". This state tints micIcon, not audioIcon.
        if (audioPrefs.getBoolean("checked3", true)) {
            audioSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            micIcon.setColorFilter(porterDuffColorFilter);
            audioText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            audioSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            micIcon.setColorFilter(porterDuffColorFilter);
            audioText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }

        //get data from keyname (check data load for document)
        documentPrefs = getSharedPreferences("btndocument", MODE_PRIVATE);
        // File "btndocument", key "checked4", default on.
        if (documentPrefs.getBoolean("checked4", true)) {
            documentSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            documentIcon.setColorFilter(porterDuffColorFilter);
            documentText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            documentSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            documentIcon.setColorFilter(porterDuffColorFilter);
            documentText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }

        //get data from keyname (check data load for voice)
        voicePrefs = getSharedPreferences("btnvoice", MODE_PRIVATE);
        // File "btnvoice", key "checked5". This state tints audioIcon.
        if (voicePrefs.getBoolean("checked5", true)) {
            voiceSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            audioIcon.setColorFilter(porterDuffColorFilter);
            voiceText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            voiceSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            audioIcon.setColorFilter(porterDuffColorFilter);
            voiceText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }

        //get data from keyname (check data load for status)
        statusPrefs = getSharedPreferences("btnstatus", MODE_PRIVATE);
        // File "btnstatus", key "checked6", default on like the other media switches.
        if (statusPrefs.getBoolean("checked6", true)) {
            statusSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            statusIcon.setColorFilter(porterDuffColorFilter);
            statusText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            statusSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            statusIcon.setColorFilter(porterDuffColorFilter);
            statusText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }

        //get data from keyname (check data load for duplication)
        duplicationPrefs = getSharedPreferences("btncheckbox", MODE_PRIVATE);
        // Duplication is stored in file "btncheckbox" under "checked7". Unlike the six media
        // switches, it reads as off when nothing is stored yet.
        if (duplicationPrefs.getBoolean("checked7", false)) {
            duplicationSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            duplicationIcon.setColorFilter(porterDuffColorFilter);
            duplicationText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            duplicationSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            duplicationIcon.setColorFilter(porterDuffColorFilter);
            duplicationText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }

        //get data from keyname (check data load for hidden data)
        hiddenDataPrefs = getSharedPreferences("btnhidedata", MODE_PRIVATE);
        // Hidden data uses file "btnhidedata" and key "checked8", also off by default.
        if (hiddenDataPrefs.getBoolean("checked8", false)) {
            hiddenDataSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            hiddenDataIcon.setColorFilter(porterDuffColorFilter);
            hiddenDataText.setTextColor(this.getResources().getColor(R.color.color_se_setting));
        } else {
            hiddenDataSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            hiddenDataIcon.setColorFilter(porterDuffColorFilter);
            hiddenDataText.setTextColor(this.getResources().getColor(R.color.color_unsetting));
        }

        //set data to keyname (image)
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each media listener reads the switch's current state (the same value as isChecked),
            // writes it under the file and key used when loading, and repaints the icon and label.
            // It fires on user taps and on any later setChecked call that changes the state.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (imageSwitch.isChecked()) {
                    imagePrefs = SettingActivity.this.getSharedPreferences("btnimage", MODE_PRIVATE);
                    SharedPreferences.Editor editor = imagePrefs.edit();
                    editor.putBoolean("checked1", true);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background. A read right after sees the new value, and the UI thread is not
                    // blocked.
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    imageIcon.setColorFilter(porterDuffColorFilter);
                    imageText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                } else {
                    imagePrefs = SettingActivity.this.getSharedPreferences("btnimage", MODE_PRIVATE);
                    SharedPreferences.Editor editor = imagePrefs.edit();
                    editor.putBoolean("checked1", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    imageIcon.setColorFilter(porterDuffColorFilter);
                    imageText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });

        //set data to keyname (video)
        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as the image switch, with file "btnvideo" and key "checked2".
                if (videoSwitch.isChecked()) {
                    videoPrefs = SettingActivity.this.getSharedPreferences("btnvideo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = videoPrefs.edit();
                    editor.putBoolean("checked2", true);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    videoIcon.setColorFilter(porterDuffColorFilter);
                    videoText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                } else {
                    videoPrefs = SettingActivity.this.getSharedPreferences("btnvideo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = videoPrefs.edit();
                    editor.putBoolean("checked2", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    videoIcon.setColorFilter(porterDuffColorFilter);
                    videoText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });

        //set data to keyname (audio)
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "checked3" and tints micIcon, matching the load block for audio.
                if (audioSwitch.isChecked()) {
                    audioPrefs = SettingActivity.this.getSharedPreferences("btnaudio", MODE_PRIVATE);
                    SharedPreferences.Editor editor = audioPrefs.edit();
                    editor.putBoolean("checked3", true);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    micIcon.setColorFilter(porterDuffColorFilter);
                    audioText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                } else {
                    audioPrefs = SettingActivity.this.getSharedPreferences("btnaudio", MODE_PRIVATE);
                    SharedPreferences.Editor editor = audioPrefs.edit();
                    editor.putBoolean("checked3", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    micIcon.setColorFilter(porterDuffColorFilter);
                    audioText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });

        //set data to keyname (document)
        documentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "checked4" in "btndocument" and tints documentIcon.
                if (documentSwitch.isChecked()) {
                    documentPrefs = SettingActivity.this.getSharedPreferences("btndocument", MODE_PRIVATE);
                    SharedPreferences.Editor editor = documentPrefs.edit();
                    editor.putBoolean("checked4", true);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    documentIcon.setColorFilter(porterDuffColorFilter);
                    documentText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                } else {
                    documentPrefs = SettingActivity.this.getSharedPreferences("btndocument", MODE_PRIVATE);
                    SharedPreferences.Editor editor = documentPrefs.edit();
                    editor.putBoolean("checked4", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    documentIcon.setColorFilter(porterDuffColorFilter);
                    documentText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });

        //set data to keyname (voice)
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "checked5" and tints audioIcon, matching the load block for voice.
                if (voiceSwitch.isChecked()) {
                    voicePrefs = SettingActivity.this.getSharedPreferences("btnvoice", MODE_PRIVATE);
                    SharedPreferences.Editor editor = voicePrefs.edit();
                    editor.putBoolean("checked5", true);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    audioIcon.setColorFilter(porterDuffColorFilter);
                    voiceText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                } else {
                    voicePrefs = SettingActivity.this.getSharedPreferences("btnvoice", MODE_PRIVATE);
                    SharedPreferences.Editor editor = voicePrefs.edit();
                    editor.putBoolean("checked5", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    audioIcon.setColorFilter(porterDuffColorFilter);
                    voiceText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });

        //set data to keyname (status)
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "checked6" in "btnstatus" and tints statusIcon.
                if (statusSwitch.isChecked()) {
                    statusPrefs = SettingActivity.this.getSharedPreferences("btnstatus", MODE_PRIVATE);
                    SharedPreferences.Editor editor = statusPrefs.edit();
                    editor.putBoolean("checked6", true);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                    statusIcon.setColorFilter(porterDuffColorFilter);
                    statusText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                } else {
                    statusPrefs = SettingActivity.this.getSharedPreferences("btnstatus", MODE_PRIVATE);
                    SharedPreferences.Editor editor = statusPrefs.edit();
                    editor.putBoolean("checked6", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    statusIcon.setColorFilter(porterDuffColorFilter);
                    statusText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });

        //set data to keyname (duplication)
        duplicationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on saves nothing yet. The switch stays visually on, with its old
                // colours, while the dialog waits for Ok or No.
                if (duplicationSwitch.isChecked()) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SettingActivity.this);
                    }
                    // Ok saves true and paints the on colours; the title is passed through
                    // Html.fromHtml for its font colour.
                    builder.setTitle(Html.fromHtml("<font color='#332348'>Turn ON Gallery Duplication</font>")).setMessage("Turning ON Gallery duplication avoids you from storage wastage and save your downloaded media files in just 'WhatsDelete' App.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // True is written only here, after confirmation. If the process ends
                            // while the dialog is open, the stored value stays false and the
                            // switch loads as off next time.
                            duplicationPrefs = SettingActivity.this.getSharedPreferences("btncheckbox", MODE_PRIVATE);
                            SharedPreferences.Editor editor = duplicationPrefs.edit();
                            editor.putBoolean("checked7", true);
                            editor.apply();
                            // The switch is already on, so setChecked(true) leaves the state
                            // unchanged and CompoundButton does not call this listener again.
                            duplicationSwitch.setChecked(true);
                            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                            duplicationIcon.setColorFilter(porterDuffColorFilter);
                            duplicationText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting the switch back to off re-enters this listener through its
                            // else branch. That branch saves false and greys the icon and label,
                            // so declining needs no write of its own.
                            duplicationSwitch.setChecked(false);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // It cannot be cancelled, because a silent dismiss would leave the switch
                    // showing on with nothing saved.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(SettingActivity.this.getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(SettingActivity.this.getResources().getColor(R.color.colorPrimary));
                } else {
                    // Turning off needs no confirmation; false is saved and the off colours are
                    // applied immediately.
                    duplicationPrefs = SettingActivity.this.getSharedPreferences("btncheckbox", MODE_PRIVATE);
                    SharedPreferences.Editor editor = duplicationPrefs.edit();
                    editor.putBoolean("checked7", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    duplicationIcon.setColorFilter(porterDuffColorFilter);
                    duplicationText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });

        //set data to keyname (hidden data)
        hiddenDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same confirm-first flow as duplication, with file "btnhidedata" and key
                // "checked8".
                if (hiddenDataSwitch.isChecked()) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SettingActivity.this);
                    }
                    builder.setTitle(Html.fromHtml("<font color='#332348'>Hide WhatsDelete Data From Gallery</font>")).setMessage("Turning on this feature will be hide all upcoming WhatsDelete data from Gallery.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving true happens only after Ok, as with "checked7".
                            hiddenDataPrefs = SettingActivity.this.getSharedPreferences("btnhidedata", MODE_PRIVATE);
                            SharedPreferences.Editor editor = hiddenDataPrefs.edit();
                            editor.putBoolean("checked8", true);
                            editor.apply();
                            // No state change here, so the listener does not fire again.
                            hiddenDataSwitch.setChecked(true);
                            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                            hiddenDataIcon.setColorFilter(porterDuffColorFilter);
                            hiddenDataText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_se_setting));
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Going back to off runs the else branch below, which saves false and
                            // repaints.
                            hiddenDataSwitch.setChecked(false);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // As for duplication, the user has to pick Ok or No before the switch settles.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(SettingActivity.this.getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(SettingActivity.this.getResources().getColor(R.color.colorPrimary));
                } else {
                    // Turning off saves false at once, without a dialog.
                    hiddenDataPrefs = SettingActivity.this.getSharedPreferences("btnhidedata", MODE_PRIVATE);
                    SharedPreferences.Editor editor = hiddenDataPrefs.edit();
                    editor.putBoolean("checked8", false);
                    editor.apply();
                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(SettingActivity.this.getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    hiddenDataIcon.setColorFilter(porterDuffColorFilter);
                    hiddenDataText.setTextColor(SettingActivity.this.getResources().getColor(R.color.color_unsetting));
                }
            }
        });
    }

    /**
     * Shows a read-only help dialog built from layoutforalertdialoginfo with a single Close
     * button. The action_setting menu item reaches it. It changes no preferences or data.
     */
    @SuppressLint("SetTextI18n")
    public void showHowItWorksDialog() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(SettingActivity.this);
        }
        // Both the dismiss listener and the Close handler are empty, so closing only hides the
        // dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, because setView hands the view to the dialog, which
        // supplies its own container.
        View dialogLayout = inflater.inflate(R.layout.layoutforalertdialoginfo, null);

        builder.setView(dialogLayout);
        builder.setTitle(Html.fromHtml("<font color='#332348'>How it Works?</font>"));
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Shown before the button colours are applied, since the buttons are created by show().
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Defers entirely to the default behaviour, which finishes this activity. Up navigation also
     * ends here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //loading initial settings
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupViews, whose findViewById lookups depend on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupViews();
    }

    //action instruction FOR HOW IT WORKS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menuforsetting, which holds the action_setting help item. Returning true makes
        // the menu visible.
        getMenuInflater().inflate(R.menu.menuforsetting, menu);
        return true;
    }

    //action instruction FOR HOW IT WORKS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is sent to onBackPressed and then falls through to the superclass call at
        // the end.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_setting) {
            // The help item is consumed by returning true, so the superclass never sees it.
            showHowItWorksDialog();
            return true;
        }
        // Any other item, and home after its back handling, is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
