/*
 * Lets the user continue to the app list only when the notification listener has access. The next
 * button reads the secure setting that lists enabled listeners. If the package appears there, the
 * host activity is finished and AppListActivity is opened. If not, a dialog with a single button
 * sends the user to the system listener settings. Opening those settings sets awaitingAccess, so
 * each later onResume repeats the check and either moves on or shows the dialog again. A separate
 * static helper creates the storage folders on a background thread.
 */
package app.files.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import mibevan.whatsdelete.bussiness.AppActivities.AppListActivity;
import mibevan.whatsdelete.bussiness.NotiService.NotiService_Sticky;

import app.storage.StoragePaths;

import xcoders.whatsdelete.bussiness.R;

public class NotificationAccessFragment extends Fragment {

    Button nextButton;

    /**
     * This becomes true only when the dialog opens the settings screen, and nothing in this class
     * clears it, so every resume after that re-runs the access check.
     */
    private boolean awaitingAccess = false;
    private boolean settingsOpened = false;
    /**
     * Holds the last dialog built so that showAccessDialog can tell whether it is still on screen.
     */
    private AlertDialog accessDialog;

    //Create all necessary data directories
    public static void createDataDirectories(){

        //PERFORM IN ANOTHER THREAD
        new AsyncTask<Void , Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                if (!StoragePaths.imagesDir.exists()) StoragePaths.imagesDir.mkdirs();
                if (!StoragePaths.audioDir.exists()) StoragePaths.audioDir.mkdirs();
                if (!StoragePaths.videosDir.exists()) StoragePaths.videosDir.mkdirs();
                if (!StoragePaths.voiceNotesDir.exists()) StoragePaths.voiceNotesDir.mkdirs();
                if (!StoragePaths.documentsDir.exists()) StoragePaths.documentsDir.mkdirs();
                if (!StoragePaths.gifsDir.exists()) StoragePaths.gifsDir.mkdirs();
                if (!StoragePaths.statusesDir.exists()) StoragePaths.statusesDir.mkdirs();
                if (!StoragePaths.hiddenImagesDir.exists()) StoragePaths.hiddenImagesDir.mkdirs();
                if (!StoragePaths.hiddenAudioDir.exists()) StoragePaths.hiddenAudioDir.mkdirs();
                if (!StoragePaths.hiddenVideosDir.exists()) StoragePaths.hiddenVideosDir.mkdirs();
                if (!StoragePaths.hiddenVoiceNotesDir.exists()) StoragePaths.hiddenVoiceNotesDir.mkdirs();
                if (!StoragePaths.hiddenDocumentsDir.exists()) StoragePaths.hiddenDocumentsDir.mkdirs();
                if (!StoragePaths.hiddenGifsDir.exists()) StoragePaths.hiddenGifsDir.mkdirs();
                if (!StoragePaths.hiddenStatusesDir.exists()) StoragePaths.hiddenStatusesDir.mkdirs();

                return null;
            }
        }.execute();

    }


    private void bindNextButton(View view){

        nextButton = view.findViewById(R.id.btn_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Access is read at tap time, so if it is revoked in settings later, the next tap
                // leads to the dialog again.
                if(isNotificationListenerEnabled(getContext())){
                        openAppList();

                }else{

                    if(!isNotificationListenerEnabled(getContext())){
                        showAccessDialog(getActivity());
                    }


                }



            }
        });

    }

    //Simply open up the notification listener settings
    private void openNotificationSettings(Context context){

        // This is set before the settings screen opens, so the resume on returning checks access
        // again.
        awaitingAccess = true;

        Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        Bundle extras = new Bundle();

        // The listener's component name takes the form package/fully-qualified service class. It
        // is passed under the settings fragment-argument keys, both directly on the intent and
        // inside an extras bundle.
        String componentName= context.getPackageName()+"/"+ NotiService_Sticky.class.getName();
        extras.putString(":settings:fragment_args_key", componentName);
        i.putExtra(":settings:fragment_args_key", componentName);
        i.putExtra(":settings:show_fragment_args", extras);

        String strNotificationListener= Settings.Secure.getString(context.getContentResolver(),"enabled_notification_listeners");
        String strListener=context.getPackageName();

        // Settings open only while access is still missing. Once access is granted, this method
        // does nothing beyond setting awaitingAccess.
        if (strNotificationListener == null || !strNotificationListener.contains(strListener)) {
            // A failure to start the settings activity is caught and printed, so it does not
            // propagate to the dialog's click handler.
            try {
                settingsOpened = true;
                context.startActivity(i);
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Until the dialog has sent the user to settings, a resume does nothing here.
        if(awaitingAccess){

            if(isNotificationListenerEnabled(getContext())){
                openAppList();
            }
            else{
                showAccessDialog(getContext());
            }

        }

    }

    /**
     * The setting lists the enabled listener components separated by colons, or is null when there
     * are none. The test is a substring match on the package name, so any entry containing it
     * counts. For example, null gives false, and a list holding this app's service component gives
     * true.
     */
    public boolean isNotificationListenerEnabled(Context context){


        String strNotificationListener= Settings.Secure.getString(context.getContentResolver(),"enabled_notification_listeners");
        String strListener=context.getPackageName();

        if (strNotificationListener == null || !strNotificationListener.contains(strListener)) {
            return false;
        }

        return true;

    }


    //Open the main app activity
    public void openAppList(){

        Intent appListIntent = new Intent(getContext(), AppListActivity.class);
        appListIntent.putExtra("From_Main_Activity",1000);
        // The host activity is finished so that this screen is not left on the back stack beneath
        // the app list.
        getActivity().finish();
        startActivity(appListIntent);

    }

    public void showAccessDialog(Context context){

        // A resume while the dialog is still open shows no second one on top of it.
        if (accessDialog != null && accessDialog.isShowing()) return;

        AlertDialog.Builder builder;
        // On API 21 and above, the dialog uses the platform light Material alert theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(Html.fromHtml("<font color='#099155'>Notification Listener Service</font>"))
                .setMessage("WhatsDelete need Notification Service access for recover your deleted Text Messages. Enable it now?")
                .setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openNotificationSettings(context);
                    }
                });
        // The dialog is also stored in accessDialog so the guard above can see it on a later call.
        final AlertDialog dialog = accessDialog = builder.create();
        dialog.show();
        // Back presses and outside taps are blocked, so the dialog leaves only through its
        // settings button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Dialog buttons exist only after show(), so the recolouring has to come after that call.
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(context.getResources().getColor(R.color.colorPrimary));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_screen3, container ,false);

        bindNextButton(view);

        return view;
    }

}
