/*
 * Shows a RecyclerView list of voice-note files with inline playback, a modification date, a
 * hidden-folder marker and a delete/share popup. One MediaPlayer serves the whole list, and
 * playingPosition, playingHolder and mediaPlayer together say which row owns it. Row clicks toggle
 * or switch playback and then call updatePlayerState to sync that row's controls. While audio
 * plays, message 1845 is posted every 100 ms and handleMessage advances the seek bar. Row
 * highlighting depends on the owner-supplied allFiles and selectedFiles lists.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xcoders.whatsdelete.bussiness.R;

/**
 * Acts as its own Handler.Callback so progress ticks arrive in handleMessage on the Looper of the
 * thread that built it.
 */
public class VoiceNoteAdapter  extends RecyclerView.Adapter<VoiceNoteAdapter.VoiceNoteViewHolder> implements Handler.Callback{

    private Context context;
    private List<File> files;
    /**
     * selectedFiles and allFiles are kept by reference; a row is highlighted when allFiles at its
     * position is in selectedFiles.
     */
    public  List<File> selectedFiles;
    public List<File> allFiles;
    private Handler handler;
    /**
     * playingPosition is -1 when nothing is loaded, mediaPlayer is null after release, and
     * playingHolder is null while the playing row is off screen.
     */
    private int playingPosition;
    private MediaPlayer mediaPlayer;
    private VoiceNoteViewHolder playingHolder;

    public VoiceNoteAdapter(Context context, List<File> files, List<File> allFiles, List<File> selectedFiles)
    {
        this.context = context;
        this.files = files;
        playingPosition = -1;
        this.allFiles=allFiles;
        this.selectedFiles=selectedFiles;
        // Handler(Callback) takes the current thread's Looper, so construction needs a Looper
        // thread; UI updates from ticks run there.
        handler = new Handler(this);
    }
    
    class VoiceNoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
    {

        ImageView playPauseButton, menuButton,hiddenEyeIcon;
        SeekBar seekBar;
        TextView dateText;
        FrameLayout itemLayout;

        VoiceNoteViewHolder(@NonNull View view)
        {
            super(view);
            playPauseButton=view.findViewById(R.id.iv_play_pause);
            playPauseButton.setOnClickListener(this);
            seekBar=view.findViewById(R.id.sb_seekbar);
            hiddenEyeIcon=view.findViewById(R.id.iv_hidden_eye);
            dateText=view.findViewById(R.id.tv_date);
            menuButton=view.findViewById(R.id.iv_delete_share);
            itemLayout=view.findViewById(R.id.ll_listitem);
            seekBar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void onClick(View view) 
        {
            // A second click on the row that owns the player only pauses or resumes it; the
            // position is kept.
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
                // Switching rows resets the old row and releases its player before a new one is
                // made, so one MediaPlayer exists at a time; startPlayback overwrites the
                // reference.
                playingPosition = getAdapterPosition();
                if(mediaPlayer != null) 
                {
                    if(playingHolder != null)
                        resetHolder(playingHolder);
                    mediaPlayer.release();
                }
                playingHolder = this;
                startPlayback(files.get(playingPosition).getAbsolutePath());
            }
            // Brings the button icon, seek bar range and tick loop in line with the new playing or
            // paused state.
            updatePlayerState(playingHolder);
        }

        @Override
        public void onProgressChanged
                (SeekBar seekBar, int progress, boolean fromUser)
        {
            // Seeks only on user drags; the tick's programmatic setProgress calls arrive with
            // fromUser false.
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
     * Resets the playing row, which also stops ticks, frees the player and sets no row as playing;
     * used on completion and by stopPlaying.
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

    private void sendReloadBroadcast() {
        // Tells other components to reload file lists; this adapter's lists stay as they are.
        context.sendBroadcast(new Intent
                ("mibevan.whatsdelete.bussiness_reload_data"));
    }

    private void startPlayback(String audioPath)
    {
        // create prepares synchronously and returns null for a file it cannot open, and
        // updatePlayerState then returns early.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(audioPath)));
        if(mediaPlayer != null) 
        {
            // At the end of the note, the player is freed and the row goes back to the play icon
            // at position 0.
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

    private void resetHolder(VoiceNoteViewHolder holder)
    {
        // Ticks belong only to the playing row, so resetting another recycled row keeps the
        // running loop.
        if(holder == playingHolder)
            handler.removeMessages(1845);
        // An idle row's seek bar is disabled and zeroed so it neither seeks nor shows stale
        // progress.
        holder.seekBar.setEnabled(false);
        holder.seekBar.setProgress(0);
        holder.playPauseButton.setImageResource(R.drawable.svg_play_icon_new);
    }

    private void updatePlayerState(VoiceNoteViewHolder holder)
    {
        // the file could not be opened for playback
        if(mediaPlayer == null)
            return;
        // Both values are milliseconds, e.g. a 40,000 ms note at 10,000 ms fills a quarter of the
        // bar.
        playingHolder.seekBar.setMax(mediaPlayer.getDuration());
        playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
        playingHolder.seekBar.setEnabled(true);
        if(mediaPlayer.isPlaying()) 
        {
            // Starts the loop that handleMessage keeps alive; removeMessages in the paused branch
            // or in resetHolder stops it.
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

                // Each action first pauses any current playback without releasing the player.
                switch (menuItem.getItemId()) {
                    case R.id.nav_delete:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        // Uses the position captured at bind time. A missing file counts as
                        // deleted; only a failed delete of an existing file reports an error.
                        File deleteFile = files.get(position);
                        if (deleteFile.exists() && !deleteFile.delete()) {
                            Toast.makeText(context, "Voice note could not be deleted.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        Toast.makeText(context, "Voice note deleted Successfully.", Toast.LENGTH_SHORT).show();
                        // The on-screen list refreshes only when the broadcast is handled
                        // elsewhere.
                        sendReloadBroadcast();
                        return true;

                    case R.id.nav_share:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        File file = files.get(position);
                        // The authority is the package name plus a fixed suffix and must match a
                        // manifest-declared FileProvider or the call throws; the grant flag gives
                        // the receiver read access.
                        Uri uriForFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
                        Intent intentShareFile = new Intent();
                        intentShareFile.setAction(Intent.ACTION_SEND);
                        intentShareFile.setType("audio/*");
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // An exception from starting the chooser is dropped and the click still
                        // counts as handled.
                        try {
                            context.startActivity(Intent.createChooser(intentShareFile, "Share Voice Notes"));
                        } catch (Exception e) {

                        }
                        return true;

                }
                return true;
            }
        });
        popupMenu.show();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull VoiceNoteViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {

        // A rebound view at playingPosition takes over as playingHolder so ticks drive it; any
        // other row is reset to clear progress left from an earlier file.
        if(position == playingPosition)
        {
            playingHolder = holder;
            updatePlayerState(playingHolder);
        }
        else
            resetHolder(holder);

        File file = files.get(position);
        // Re-set on each bind so the popup always gets this row's position.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.menuButton, position);
            }
        });

        // The eye icon marks files whose path contains the hidden voice-notes folder.
        if (file.getPath().contains("/WhatsDelete WB/.WhatsDelete WB Voice Notes")) {
            holder.hiddenEyeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hiddenEyeIcon.setVisibility(View.GONE);
        }

        try
        {
            // 12-hour time with seconds and an AM/PM marker in the default locale and time zone; a
            // missing file's lastModified of 0 shows the epoch.
            holder.dateText.setText(new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa").format(new Date(file.lastModified())));
        }
        catch (Exception ex)
        {

        }

        // allFiles is indexed with the same position as files, so both must stay aligned.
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
    public VoiceNoteViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                              int i) {
        return new VoiceNoteViewHolder(LayoutInflater.from(context).inflate(R.layout.rowforvoiceactivity, viewGroup, false));
    }

    @Override
    public void onViewRecycled(@NonNull VoiceNoteAdapter.VoiceNoteViewHolder holder)
    {
        super.onViewRecycled(holder);
        // When the playing row leaves the screen, its view is reset and detached while playback
        // continues; a later bind at that position reattaches it.
        if(playingPosition == holder.getAdapterPosition())
        {
            resetHolder(holder);
            playingHolder = null;
        }
    }
    
    public void stopPlaying()
    {
        // No-op when idle; otherwise full teardown via releasePlayer.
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
        if(message.what == 1845)
        {
            // While the playing row is off screen the tick skips the UI update but still
            // reschedules, keeping the loop running until a rebind or removeMessages. Other
            // message codes return false so the Handler's own handleMessage runs.
            if(playingHolder != null)
                playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.sendEmptyMessageDelayed(1845, 100);
            return true;
        }
        return false;
    }
}
