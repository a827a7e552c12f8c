/*
 * Shows a RecyclerView list of audio files and plays at most one of them at a time through a
 * single shared MediaPlayer. Each row has a play/pause button, a seek bar, a modification date and
 * a delete/share popup. playingPosition, playingHolder and mediaPlayer together record which row
 * owns playback. A row click either toggles pause on the current file or releases the old player
 * and starts a new one, then updatePlayerState syncs that row's controls. While audio plays, a
 * Handler posts message 1845 every 100 ms and handleMessage moves the seek bar; stopPlaying lets
 * the owner tear playback down from outside.
 */
package app.filebrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xcoders.whatsdelete.bussiness.R;

/**
 * Implements Handler.Callback so the adapter itself receives the periodic progress messages on the
 * handler's thread.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> implements Handler.Callback {

    
    private Context context;
    private List<File> files;
    /**
     * allFiles is read at the same position as files in onBindViewHolder, and a row is highlighted
     * when that entry is in selectedFiles. Both lists are kept by reference, so edits by their
     * owner show on the next bind.
     */
    public List<File> allFiles;
    public List<File> selectedFiles;
    
    /**
     * Shared playback state: playingPosition is -1 when nothing is loaded, mediaPlayer is null
     * once released, and playingHolder is the row showing the live controls, null after that row's
     * view is recycled.
     */
    private Handler handler;
    private int playingPosition;
    private MediaPlayer mediaPlayer;
    private AudioViewHolder playingHolder;

    public AudioListAdapter(Context context, List<File> files,List<File>allFiles,List<File> selectedFiles) {
        this.context = context;
        this.files = files;
        playingPosition = -1;
        this.allFiles=allFiles;
        this.selectedFiles=selectedFiles;
        // Handler(Callback) binds to the calling thread's Looper, so the adapter must be built on
        // a thread with a Looper; ticks and UI updates then run there.
        handler = new Handler(this);
    }

    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
    {
        ImageView playPauseButton, menuButton, hiddenEyeIcon;
        CircleImageView thumbnail;
        SeekBar seekBar;
        TextView dateText;
        FrameLayout itemLayout;

        AudioViewHolder(@NonNull View view)
        {
            super(view);
            playPauseButton=view.findViewById(R.id.iv_play_pause);
            playPauseButton.setOnClickListener(this);
            seekBar=view.findViewById(R.id.sb_seekbar);
            hiddenEyeIcon=view.findViewById(R.id.iv_hidden_eye);
            thumbnail=view.findViewById(R.id.iv_circle);
            dateText=view.findViewById(R.id.tv_date);
            menuButton=view.findViewById(R.id.iv_delete_share);
            itemLayout=view.findViewById(R.id.ll_listitem);
            seekBar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void onClick(View view) 
        {
            // Clicking the row that already owns the player only toggles pause and resume; the
            // player is not recreated, so playback continues from its current position.
            if(getAdapterPosition() == playingPosition)
            {
                if(mediaPlayer != null)
                {
                    if(mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    else
                        mediaPlayer.start();
                }
            }
            else 
            {
                // Switching rows resets the previous row's controls and releases its player before
                // a new one is created, so only one MediaPlayer exists at a time. mediaPlayer is
                // not nulled here because startPlayback overwrites it right away.
                playingPosition = getAdapterPosition();
                if(mediaPlayer != null) 
                {
                    if (playingHolder != null)
                        resetHolder(playingHolder);
                    mediaPlayer.release();
                }
                playingHolder = this;
                startPlayback(files.get(playingPosition).getAbsolutePath());
            }
            // Runs after either branch so the icon, seek bar range and tick loop match whether the
            // player is now playing or paused.
            updatePlayerState(playingHolder);
        }

        @Override
        public void onProgressChanged
                (SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only user drags seek; the tick's own setProgress calls also reach this listener with
            // fromUser false and so never seek the player.
            if(fromUser)
                mediaPlayer.seekTo(progress);
        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Full teardown used on completion and by stopPlaying. It resets the playing row, which also
     * cancels pending ticks, then frees the player and marks no row as playing, so the next click
     * on any row starts fresh.
     */
    private void releasePlayer()
    {
        if(playingHolder != null)
            resetHolder(playingHolder);
        if(mediaPlayer != null) 
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPosition = -1;
    }

    private void sendReloadBroadcast()
    {
        // Asks other components to reload their file lists; the adapter's own lists are not
        // changed here.
        context.sendBroadcast(new Intent
                ("mibevan.whatsdelete.bussiness_reload_data"));
    }

    private void startPlayback(String audioPath)
    {
        // MediaPlayer.create prepares the file synchronously and returns null if it cannot be
        // opened, leaving mediaPlayer null so updatePlayerState leaves the row's controls
        // untouched.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(audioPath)));
        if(mediaPlayer != null) 
        {
            // When the file ends, the player is released and the row returns to the play icon with
            // the seek bar at 0.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    releasePlayer();
                }
            });
            mediaPlayer.start();
        }
    }

    private void resetHolder(AudioViewHolder holder)
    {
        // Only the playing row drives tick messages, so resetting some other recycled row leaves
        // the running progress loop alone.
        if(holder == playingHolder)
            handler.removeMessages(1845);
        // The seek bar is disabled so an idle row cannot be dragged while it has no player of its
        // own.
        holder.seekBar.setEnabled(false);
        holder.seekBar.setProgress(0);
        holder.playPauseButton.setImageResource(R.drawable.svg_play_icon_new);
    }

    private void updatePlayerState(AudioViewHolder holder)
    {
        // the file could not be opened for playback
        if(mediaPlayer == null)
            return;
        // Seek bar units are milliseconds: max is the duration and progress the current position,
        // so a 60,000 ms clip at 15,000 ms shows a quarter full.
        playingHolder.seekBar.setMax(mediaPlayer.getDuration());
        playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
        playingHolder.seekBar.setEnabled(true);
        if(mediaPlayer.isPlaying()) 
        {
            // Schedules the next tick 100 ms out. handleMessage then reschedules itself, so only
            // removeMessages, here in the paused branch or in resetHolder, stops the loop.
            handler.sendEmptyMessageDelayed(1845, 100);
            playingHolder.playPauseButton.setImageResource(R.drawable.svg_pause_icon_new);
        }
        else 
        {
            handler.removeMessages(1845);
            playingHolder.playPauseButton.setImageResource(R.drawable.svg_play_icon_new);
        }
    }
    
    private void showPopupMenu(ImageView menuView, final int position)
    {
        PopupMenu popupMenu = new PopupMenu(context, menuView);
        popupMenu.getMenuInflater().inflate(R.menu.mymenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Both actions pause any playing file first; the player itself stays allocated.
                switch (menuItem.getItemId()) {
                    case R.id.nav_delete:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        // position was captured when the row was bound, so it indexes files as it
                        // was at that bind. A file that no longer exists counts as deleted; only a
                        // failed delete of an existing file shows the error.
                        File deleteFile = files.get(position);
                        if (deleteFile.exists() && !deleteFile.delete()) {
                            Toast.makeText(context, "Audio file could not be deleted.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        Toast.makeText(context, "Audio file deleted Successfully.", Toast.LENGTH_SHORT).show();
                        // The row is not removed here; the list refreshes only when the broadcast
                        // is handled elsewhere.
                        sendReloadBroadcast();
                        return true;

                    case R.id.nav_share:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        File file = files.get(position);
                        // FileProvider turns the path into a content URI under the package name
                        // plus a fixed suffix, which must match a provider declared in the
                        // manifest or the call throws. The read-grant flag lets the receiving app
                        // open the URI.
                        Uri uriForFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
                        Intent intentShareFile = new Intent();
                        intentShareFile.setAction(Intent.ACTION_SEND);
                        intentShareFile.setType("audio/*");
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // If no activity can take the chooser, the exception is dropped and the
                        // click still counts as handled.
                        try {
                            context.startActivity(Intent.createChooser(intentShareFile, "Share Voice Notes"));
                        } catch (Exception e) {

                        }
                        return true;

                }
                // Any other menu item is also reported as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {
        // A rebound view at playingPosition becomes the new playingHolder, so ticks and the button
        // follow the recycled view. Every other row is reset so progress left over from a previous
        // file does not show.
        if(position == playingPosition)
        {
            playingHolder = holder;
            updatePlayerState(playingHolder);
        }
        else 
            resetHolder(holder);

        
        File file = files.get(position);
        // The listener is replaced on every bind so it always carries this row's current position.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showPopupMenu(holder.menuButton, position);
            }
        });

        // Files under the hidden app folder show the eye icon; the test is a substring match on
        // the full path.
        if (file.getPath().contains("/WhatsDelete WB/.WhatsDelete WB Audio")) {
            holder.hiddenEyeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hiddenEyeIcon.setVisibility(View.GONE);
        }

             try
             {
                 // The pattern gives a 12-hour time with seconds and an AM/PM marker in the
                 // default locale and time zone. A missing file has lastModified 0, so the epoch
                 // start is shown.
                 holder.dateText.setText(new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa").format(new Date(file.lastModified())));
             }
             catch (Exception ex)
             {

             }

        // Selection is looked up in allFiles at this position, not in files, so the two lists must
        // line up index for index.
        if(selectedFiles.contains(allFiles.get(position)))
        {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_selected_state));
        }
        else
        {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_normal_state));
        }

        
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                              int i) {
        // Inflating with the parent but attachToRoot false lets the row take the RecyclerView's
        // layout params while RecyclerView does the attaching.
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.rowforaudioactivity, viewGroup, false));
    }

    @Override
    public void onViewRecycled(@NonNull AudioViewHolder holder)
    {
        super.onViewRecycled(holder);
        // When the playing row scrolls off, its controls are reset and playingHolder is cleared so
        // ticks stop touching a view that may be rebound to another file. Playback itself
        // continues, and onBindViewHolder reattaches it when the position returns.
        if(playingPosition == holder.getAdapterPosition()) 
        {
            resetHolder(holder);
            playingHolder = null;
        }
    }

    /**
     * Does nothing when no player exists; otherwise tears down through releasePlayer.
     */
    public void stopPlaying()
    {
        if(mediaPlayer != null)
            releasePlayer();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    // periodic tick that moves the seek bar along with playback
    @Override
    public boolean handleMessage(@NonNull Message message) 
    {
        // Each tick copies the player's position into the seek bar and reschedules itself, about
        // ten updates per second. Returning false for other codes lets the Handler's own
        // handleMessage run.
        if(message.what == 1845) 
        {
            playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.sendEmptyMessageDelayed(1845, 100);
            return true;
        }
        return false;
    }
}
