package utils;

public class AppConstants {
    public static final String LOG_TAG = "WHATSDELETE";
}
