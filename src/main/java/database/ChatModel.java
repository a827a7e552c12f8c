package database;

/**
 * NotiService_Sticky keeps a current chat and a list of them; nothing is read from either.
 */
public class ChatModel {
}
