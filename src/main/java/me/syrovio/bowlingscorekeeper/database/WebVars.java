/*
 * Shared string constants for cloud requests: the server address plus the parameter names for
 * setup, user identity and record transfer.
 */
package me.syrovio.bowlingscorekeeper.database;

public interface WebVars {
    String CLOUD_WEBSITE = "http://www.bowlingcloud.example/apps/simplebowling/simplebowlingcloud.php";

    String CLOUD_SETUP = "cloudsetup";
    String USERNAME = "username";
    String EMAIL = "email";

    String REQUEST = "request";
    String USER_ID = "user_id";
    String IS_NEW = "isnew";
    String RECORDS = "records";
}
