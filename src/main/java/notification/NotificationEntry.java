package notification;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The reply action of a chat notification, kept by chat title so a reply can be sent later.
 */
public class NotificationEntry {

    private final PendingIntent replyIntent;
    private final RemoteInput[] remoteInputs;

    public NotificationEntry(PendingIntent replyIntent, RemoteInput[] remoteInputs) {
        this.replyIntent = replyIntent;
        this.remoteInputs = remoteInputs;
    }

    /** Fills every RemoteInput with the text and sends the action, as a typed reply would. */
    public void reply(Context context, String text) throws PendingIntent.CanceledException {
        Bundle results = new Bundle();
        for (RemoteInput input : remoteInputs) {
            results.putCharSequence(input.getResultKey(), text);
        }
        Intent intent = new Intent();
        RemoteInput.addResultsToIntent(remoteInputs, intent, results);
        replyIntent.send(context, 0, intent);
    }
}
