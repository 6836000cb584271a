package cn.jpush.android.api;

/**
 * Stand-in for JPush's CustomMessage (the Android SDK is not served here): a custom (pass-through)
 * message; only the fields this app reads, plus its id.
 */
public class CustomMessage {

    public String messageId;
    public String title;
    public String message;
    /** The extras as a JSON string. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', extra='" + extra + "'}";
    }
}
