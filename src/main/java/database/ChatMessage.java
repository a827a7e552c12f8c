package database;

/**
 * One stored message of a chat: its row id, its text and its type, "0" for a received message and "1" for
 * the app's own reply.
 */
public class ChatMessage {

    private final long id;
    private final String message;
    private final String type;

    public ChatMessage(long id, String message, String type) {
        this.id = id;
        this.message = message;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOwnReply() {
        return "1".equals(type);
    }
}
