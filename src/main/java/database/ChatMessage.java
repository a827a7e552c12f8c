package database;

/**
 * One stored message of a chat: its text and its type, "0" for a received message and "1" for
 * the app's own reply.
 */
public class ChatMessage {

    private final String message;
    private final String type;

    public ChatMessage(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOwnReply() {
        return "1".equals(type);
    }
}
