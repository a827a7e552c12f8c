package notification;

import android.app.Notification;
import android.app.RemoteInput;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the reply action of a chat notification: the first action that takes RemoteInputs, among
 * the notification's own actions and then the wearable extender's.
 */
public class NotificationParser {

    /**
     * Null when the notification has no reply action. packageName is the poster's; the action's
     * PendingIntent already leads to it.
     */
    public static NotificationEntry parse(Notification notification, String packageName) {
        List<Notification.Action> actions = new ArrayList<>();
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                actions.add(action);
            }
        }
        actions.addAll(new Notification.WearableExtender(notification).getActions());
        for (Notification.Action action : actions) {
            RemoteInput[] inputs = action.getRemoteInputs();
            if (inputs != null && inputs.length > 0 && action.actionIntent != null) {
                return new NotificationEntry(action.actionIntent, inputs);
            }
        }
        return null;
    }
}
