/*
 * Collects the app's shared helpers: date and time formatting and comparison on "yyyy-MM-dd" and
 * "hh:mm a" strings, SharedPreferences getters and setters, file helpers, Base64 and JSON checks,
 * dialog sizing and Glide image loading. Each preference accessor fetches the default
 * SharedPreferences and commits right away, and each setter is paired with a getter on the same
 * key. The plan-deviated dates live in one comma-separated string under PLAN_DEVIATED_DATE; they
 * are read through getPlanDeviatedDate and getAllDeviatedPlanDates and written back through
 * convertArrayToString. Most instance methods catch their exceptions, log them through logger and
 * return a fallback such as null, "", false, 0 or -1.
 */
package com.lanlenia.thehub.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.dto.ErrorDTO;
import com.lanlenia.thehub.general.CustomValidationDialog;
import com.lanlenia.thehub.general.OnCustomDialogValidationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only static state is one shared Gson. Each instance carries its own Context, Logger, cached
 * application object, date format and last shown dialog, so methods that use these must run on an
 * instance built with a Context.
 */
public class CommonUtils {
    /**
     * Null only when the no-argument constructor is used. The preference, download-folder, dialog
     * and image methods all dereference it.
     */
    private Context context = null;
    private Logger logger;

    private static final String TAG = "CommonUtils";

    /**
     * Used only by the two static JSON checks. getErrorResponseMsg and isHavingErrorResponse build
     * their own Gson instead.
     */
    private static Gson gson = new Gson();

    /**
     * Filled on the first getAppAgent call and reused by later calls on this instance.
     */
    private TheHubApplication hubApp;

    /**
     * Read only by getformattedDate; the other date methods build their own formats locally.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Holds the dialog from the latest showOkMessage call, so that its OK listener can reach it.
     */
    private CustomValidationDialog customValidationDialog;

    /**
     * Leaves context and logger null, so any method that logs or touches preferences throws
     * NullPointerException on such an instance. Only logger-free helpers such as toTitleCase, or
     * the static methods, work here.
     */
    public CommonUtils() {

    }

    /**
     * Takes the logger from Logger.getInstance for the given context.
     */
    public CommonUtils(Context c) {
        this.context = c;
        logger = Logger.getInstance(context);
    }

    /**
     * Uses the supplied logger as it is. A null logger makes every logging path throw.
     */
    public CommonUtils(Context c, Logger logger) {
        this.context = c;
        this.logger = logger;
    }

    /**
     * This method is used to convert first character to upper case of all words in a string
     *
     * @param input
     * @return
     */
    public String toTitleCase(final String input) {
        // Walks the characters once and upper-cases the first non-space character at the start and
        // after each space. Other letters are kept, so "hello  wORLD" becomes "Hello  WORLD".
        final StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : input.toCharArray()) {
            // Character.isSpaceChar matches Unicode space, line and paragraph separators but not
            // tab or newline, so "a\tb" becomes "A\tb". A null input throws from toCharArray.
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    /**
     * Retrieves the formatted date
     *
     * @return Formatted Date string
     */
    public String getCurrentDate() {
        String currentDate = null;
        try {
            // Uses the device's default time zone, so near midnight it can differ from
            // getCurrentGMTDate. Null is returned only if formatting throws.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar cal = Calendar.getInstance();
            currentDate = dateFormat.format(cal.getTime());
            logger.DEBUG(TAG, "Current Date : " + currentDate);
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getCurrentDate: Error: " + e.toString());
        }
        return currentDate;
    }

    /**
     * Retrieve the current GMT date
     *
     * @return GMT date string
     */
    public String getCurrentGMTDate() {
        String gmtDate = null;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Only the formatter's zone changes; the instant is the same, so the GMT calendar day
            // can be one day ahead of or behind the local one.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Calendar cal = Calendar.getInstance();
            gmtDate = dateFormat.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getCurrentGMTDate: Error: " + e.toString());
        }
        return gmtDate;
    }

    /**
     * Walks the tree depth first and logs each file and folder path through logger.ERR; a path
     * that is not a folder logs only itself. The returned value is the local files, which nothing
     * in the method changes from the empty string, and the results of the recursive calls are not
     * used.
     */
    public String GetFolderhierarchy(String path)

    {
        String files = "";

        File directory = new File(path);

        // get all the files from a directory
        if (directory.isDirectory()) {
            File[] fList = directory.listFiles();
            // Each subfolder is logged before its contents are visited, which gives a pre-order
            // listing.
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].isDirectory()) {
                    logger.ERR(TAG, "path" + fList[i].getAbsolutePath());

                    GetFolderhierarchy(fList[i].getAbsolutePath());
                } else {
                    logger.ERR(TAG, "path" + fList[i].getAbsolutePath());
                }

            }
        } else {
            logger.ERR(TAG, "path" + directory.getAbsolutePath());
        }
        return files;
    }

    /**
     * Retrieves the time in the provided format
     *
     * @param hour
     * @param minute
     * @param second
     * @param timeFormat
     * @return Time in the provided format
     * @throws Exception
     */
    public static String getSelectedTimeInFormat(int hour, int minute, int second, String timeFormat)
            throws Exception {
        // An invalid pattern throws from the SimpleDateFormat constructor straight to the caller.
        DateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.US);
        // Only the clock fields are set on today's Calendar; the date and the milliseconds stay
        // from now, which matters only if the pattern shows them. Example: 14, 5, 0 with "hh:mm a"
        // gives "02:05 PM".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        Date selectedTime = calendar.getTime();
        String currentDate = dateFormat.format(selectedTime);
        // Rewrites any dotted lowercase markers to AM and PM, so callers always see a single
        // spelling.
        currentDate = currentDate.replace("a.m.", "AM").replace("p.m.", "PM");
        return currentDate;
    }

    /**
     * Retrieves the proper format of time
     *
     * @param date
     * @return time in the format
     */
    public String getProperTimeFormat(Date date) {
        String FormattedDate = "";
        DateFormat dateFormat;
        try {
            // HH is the 24-hour field, so 14:05 formats as "14:05 PM". Any exception, such as one
            // from a null date, is caught and leaves the empty string.
            dateFormat = new SimpleDateFormat("HH:mm a", Locale.US);
            FormattedDate = dateFormat.format(date);
            FormattedDate = FormattedDate.replace("a.m.", "AM").replace("p.m.", "PM");
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getProperYearAndMonth : Error in Formatting month and Year :"
                    + e.toString());
        }
        return FormattedDate;
    }

    /**
     * Retrieves the application agent
     *
     * @param context
     * @return Application agent
     */
    public String getAppAgent(Context context) {
        String app_agent = null;
        try {
            // The first call caches the application object. If the application is not a
            // TheHubApplication the cast throws ClassCastException, which is caught, and null is
            // returned.
            if (hubApp == null) {
                hubApp = (TheHubApplication) context.getApplicationContext();
            }
            String packageName = hubApp.getApplicationName() == null ? "UNKNOWN" : hubApp
                    .getApplicationName();
            String appVersion = hubApp.getAppVersion() == null ? "UNKNOWN" : hubApp.getAppVersion();
            // Missing parts fall back to "UNKNOWN", so a name of "app" with no version gives
            // "app|UNKNOWN".
            app_agent = packageName + "|" + appVersion;

        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getAppAgent : Error in getting App_Agent : " + e.toString());
        }
        return app_agent;
    }

    /**
     * Stores the auth data obtained.
     *
     * @param authToken
     */
    public void setAuthTokenData(String authToken) {
        // commit writes synchronously before returning, and its boolean result is ignored.
        // getAuthTokenDataFromPreference reads this key back and clearAuthTokenDataFromPreference
        // removes it.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("SSO_AuthTokenDetail", authToken);
        editor.commit();
    }

    /**
     * Retrieves the Auth token details from shared preference.
     *
     * @return AuthToken
     */
    public String getAuthTokenDataFromPreference() {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when nothing was stored, or after clearAuthTokenDataFromPreference.
        String data = preference.getString("SSO_AuthTokenDetail", null);
        return data;
    }

    /**
     * Clears the auth token details stored
     */
    public void clearAuthTokenDataFromPreference() {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.remove("SSO_AuthTokenDetail");
        editor.commit();

    }

    /**
     * Method to set the layout params of layout
     *
     * @param context
     * @param layout
     */
    public static void setDialogWidth(Context context, LinearLayout layout) {
        // Non-Activity contexts are skipped without notice, because the screen size needs the
        // Activity's window manager.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int width = 0;
            // Multiplying before dividing keeps integer precision: a screen 1080 pixels wide gives
            // 1080*80/100 = 864.
            width = (getScreenWidth(activity) * 80 / 100);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
        }
    }

    /**
     * Retrieve the screen width
     *
     * @param activity
     * @return screen width
     */
    public static int getScreenWidth(Activity activity) {
        // Display.getSize reports pixels for the current rotation, so width and height swap when
        // the device turns.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * Extract the date from the Calendar
     *
     * @param date
     * @return date
     */
    public int getProperDate(Date date) {
        // Returns the day of the month, 1 to 31, in the default time zone. A null date throws from
        // setTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dateValue = calendar.get(Calendar.DATE);
        return dateValue;
    }

    /**
     * Retrieving the Current Date in the provided DateFormat style
     *
     * @param format
     * @return Formatted date string
     */
    public static String getCurrentDateInFormat(int format) {
        DateFormat dateFormat;
        // format must be DateFormat.SHORT, MEDIUM, LONG or FULL, and other values throw
        // IllegalArgumentException. The output follows the device's default locale, unlike the
        // fixed US patterns elsewhere in the class.
        dateFormat = DateFormat.getDateInstance(format);
        Date today = new Date();
        String stringFormat = dateFormat.format(today);
        return stringFormat;
    }

    /**
     * Sets the locations of the dialog to 80 % both width and height
     *
     * @param context
     * @param mainNextPredictionPopUp
     */
    public static void setDialogWidthHeight(Context context, LinearLayout mainNextPredictionPopUp) {
        // The casts throw ClassCastException for a non-Activity context, whereas setDialogWidth
        // checks first. Both sides are 80 percent: a 1080 by 1920 screen gives 864 by 1536.
        int width = getScreenWidth((Activity) context) * 80 / 100;
        int height = getScreenHeight((Activity) context) * 80 / 100;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mainNextPredictionPopUp.setLayoutParams(params);
    }

    /**
     * Sets the locations of the dialog to 40 % width and wrap content height
     *
     * @param context
     * @param mainNextPredictionPopUp
     */
    public static void setSmallDialogWidthHeight(Context context,
                                                 LinearLayout mainNextPredictionPopUp) {
        // 80/200 is 40 percent, so a width of 1080 gives 432. The height wraps the content.
        int width = getScreenWidth((Activity) context) * 80 / 200;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainNextPredictionPopUp.setLayoutParams(params);
    }

    /**
     * Retrieve the screen height
     *
     * @param activity
     * @return screen height
     */
    public static int getScreenHeight(Activity activity) {
        // Same lookup as getScreenWidth, but returns the y size.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    /**
     * Retrieve the Month value from Selected Date
     *
     * @param selectedDate
     * @return Month value
     */
    public String getMonthIdFromSelectedDate(String selectedDate) {
        String mm = null;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
            // failing. parse reads only from the start of the string and ignores text after the
            // date.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = dateFormat.parse(selectedDate);
            // MM keeps the leading zero, so March gives "03". Null is returned when parsing fails.
            DateFormat df = new SimpleDateFormat("MM", Locale.US);
            mm = df.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG,
                    "getMonthIdFromSelectedDate : Error in getting MonthId from Selected Date : "
                            + e.toString());
        }
        return mm;
    }

    /**
     * Retrieve the day from the selectedDate
     *
     * @param selectedDate
     * @return day
     */
    public String getDayFromSelectedDate(String selectedDate) {
        String day = null;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = dateFormat.parse(selectedDate);
            // d has no padding, so day 7 gives "7" and day 17 gives "17". Null is returned on a
            // parse failure.
            DateFormat df = new SimpleDateFormat("d", Locale.US);
            day = df.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getDayFromSelectedDate : Error: " + e.toString());
        }
        return day;
    }

    /**
     * Checks whether current date and selected date
     *
     * @param providedDate provided date to validate
     * @return return true if its holds current date
     */
    public boolean IsCurrentDate(String providedDate) {
        boolean IsSame = false;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Any exception, such as an unparseable or null string, is caught and reported as
            // false.
            Date date1 = dateFormat.parse(providedDate);
            // Today is taken at midnight too, so that only the day is compared.
            Date date2 = dateFormat.parse(dateFormat.format(new Date()));
            // compareTo returns 0 only for equal instants, and both sides are local midnight here.
            int value = date1.compareTo(date2);
            if (value == 0) {
                IsSame = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "IsCurrentDate : Error: " + e.toString());
        }
        return IsSame;

    }

    /**
     * A null date makes format throw; the exception is caught and false is returned. Only equality
     * of the two strings is used, so their lexical order does not matter.
     */
    public boolean IsCurrentDate(Date providedDate) {
        boolean IsSame = false;
        try {
            // Both dates are compared as yyyy-MM-dd, so any time of today counts.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            int value = dateFormat.format(providedDate).compareTo(dateFormat.format(new Date()));
            if (value == 0) {
                IsSame = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "IsCurrentDate : Error: " + e.toString());
        }
        return IsSame;

    }

    /**
     * Normalises the provided time to the format hh:mm a
     *
     * @param selectedTime
     * @return formatted time, empty on error
     */
    public String getFormattedTime(String selectedTime) {

        // Round-trips the input through "hh:mm a" to normalise it, so "9:05 PM" becomes "09:05
        // PM". Input without the AM/PM marker fails to parse and yields the empty string.
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        String time = "";
        Date startDate;
        try {
            startDate = timeFormat.parse(selectedTime);
            time = timeFormat.format(startDate);
            System.out.println(time);
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getFormattedTime : Error in getting the formatted time."
                    + e.toString());
        }
        return time;
    }

    /**
     * Retrieves the current time in the format hh:mm a
     *
     * @return formatted time
     */
    public String getCurrentFormattedTime() {

        // Formats now in the device time zone on a 12-hour clock. The empty default is returned
        // only if formatting throws.
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        String time = "";
        Date startDate;
        try {
            startDate = new Date();
            time = timeFormat.format(startDate);
            System.out.println(time);
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getFormattedTime : Error in getting the formatted time."
                    + e.toString());
        }
        return time;
    }

    /**
     * Parses both strings as "hh:mm a" and returns endDate.compareTo(startDate): positive when
     * time2 is later, negative when it is earlier, and 0 when the times are equal or either string
     * fails to parse. A 0 alone cannot tell a parse error from equal times. Example: "09:00 AM"
     * and "10:30 AM" give a positive value.
     */
    public int dateComparison(String time1, String time2) {
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            Date strtDate = sdf.parse(time1);
            Date endDate = sdf.parse(time2);
            result = endDate.compareTo(strtDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * -1 for failed; 1 for success
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public int IsStartAndEndTimeValidationFailed(String startTime, String endTime) {

        // Splits on the colon and strips " AM", " PM" and the dotted forms from the minute part,
        // so "10:30 AM" gives hour 10 and minute 30. The marker is removed, not applied, before
        // the hour goes into HOUR_OF_DAY. Input without a colon throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException, to the
        // caller.
        int startTimeHr = Integer.parseInt(startTime.split(":")[0]);
        int startTimeMins = Integer.parseInt(startTime.split(":")[1].replace(" PM", "")
                .replace(" AM", "").replace("p.m.", "").replace("a.m.", ""));

        int endTimeHr = Integer.parseInt(endTime.split(":")[0]);
        int endTimeMins = Integer.parseInt(endTime.split(":")[1].replace(" PM", "")
                .replace(" AM", "").replace("p.m.", "").replace("a.m.", ""));

        // Both calendars start from now, so each carries today's date, and only the hour and
        // minute are set.
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, startTimeHr);
        calStart.set(Calendar.MINUTE, startTimeMins);

        Calendar calEnd = Calendar.getInstance();
        calEnd.set(Calendar.HOUR_OF_DAY, endTimeHr);
        calEnd.set(Calendar.MINUTE, endTimeMins);

        // Equal times count as failure before the order is tested. Start "10:30 AM" with end
        // "11:15 AM" returns 1, and the same time twice returns -1.
        if (startTimeHr == endTimeHr && startTimeMins == endTimeMins) {
            return -1;
        } else if (calEnd.before(calStart)) {
            return -1;
        } else {
            return 1;
        }

    }

    /**
     * Retrieves the Current date in format dd-MMM-yyyy
     *
     * @return currentDate Formatted Date
     */
    public String getFormattedCurrentDate() {
        String currentDate = null;
        try {
            // MMM with Locale.US gives English month abbreviations, so the fifth of March starts
            // "05-Mar-" and is followed by the year. Null is returned if formatting throws.
            DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            Calendar cal = Calendar.getInstance();
            currentDate = dateFormat.format(cal.getTime());
            logger.DEBUG(TAG, "Current Date : " + currentDate);
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getFormattedCurrentDate : Error in getting Current Date."
                    + e.toString());
        }
        return currentDate;
    }

    /**
     * Sets Firebase Cloud Messaging Instance ID
     *
     * @param deviceToken
     */
    public void setDeviceTokenData(String deviceToken) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Stored under FCMId; getDeviceTokenFromPreference returns null until this has run.
        editor.putString("FCMId", deviceToken);
        editor.commit();
    }

    /**
     * Retrieves Firebase Cloud Messaging Instance ID
     *
     * @return FCM ID
     */
    public String getDeviceTokenFromPreference() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preference.getString("FCMId", null);
        return data;
    }

    /**
     * Reads the file with one read call into an array sized from File.length, then encodes it with
     * NO_WRAP so the result has no line breaks. A missing file or a caught error returns null. An
     * IOException from close in the finally block reaches the caller, which is why the method
     * declares it.
     */
    public String EncodeFilesToBase64(String filePath) throws IOException {
        String rawImg = null;
        FileInputStream inputStream = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                byte[] byteFile = new byte[(int) file.length()];
                inputStream.read(byteFile);

                rawImg = Base64.encodeToString(byteFile, Base64.NO_WRAP);
            }

        } catch (Exception e) {
            logger.ERR(TAG, "Error in EncodeFilesToBase64()" + e.toString());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return rawImg;
    }

    public String EncodeStringtoBase64(String content) {
        String encodedString = null;
        try {
            // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline,
            // unlike the single-line NO_WRAP output of EncodeFilesToBase64. Null is returned if
            // encoding throws.
            encodedString = Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            logger.ERR(TAG, "EncodeStringtoBase64 : " + e.toString());
        }
        return encodedString;
    }

    public String DecodeBase64BinarytoString(String content) {
        String rawString = null;
        try {
            byte[] rawBinary = null;
            // Input the decoder rejects throws IllegalArgumentException, which is caught, and null
            // is returned. The UTF-8 String constructor replaces invalid byte sequences rather
            // than throwing.
            rawBinary = Base64.decode(content, Base64.DEFAULT);
            rawString = new String(rawBinary, "UTF-8");

        } catch (Exception e) {
            logger.ERR(TAG, "DecodeBase64Binary : " + e.toString());
        }
        return rawString;
    }

    /**
     * Creates or truncates filelPath and writes content in the platform default charset, because
     * getBytes is called without a charset. Errors are logged and not rethrown, and the stream is
     * closed in finally even after a failed write.
     */
    public void writeToFile(String content, Context context, String filelPath) {
        File myFile = new File(filelPath);

        logger.Info(TAG, "Path postbody:"+Environment.getExternalStorageDirectory()
                .getAbsolutePath()+"/demo/PostBodyFile.txt");

        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(myFile);
            fOut.write(content.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "writeToFile : " + e.toString());
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @param filePath
     * @return Status of the delete operation
     */
    public boolean DeleteFile(String filePath) {
        // Returns true whenever the path existed when checked; the return value of delete() is not
        // consulted. The path is used as given, unlike deleteFile, which resolves names inside the
        // download folder.
        boolean isFileDeleted = false;
        File fdelete = new File(filePath);
        if (fdelete.exists()) {
            fdelete.delete();
            isFileDeleted = true;
        }
        return isFileDeleted;
    }

    /**
     * Deletes the files below the path, keeping the Log and instant-run folders
     *
     * @param filePath
     * @return Status of the delete operation
     */
    public boolean cleanAppData(String filePath) {
        // Recurses into each subfolder except those named Log or instant-run, compared without
        // case at every depth, and deletes only plain files, so the folder tree itself remains.
        // The status is true for any non-null path once the loop ends, including a path that is
        // not a folder. False comes only from a null path or a caught exception, for example when
        // listFiles returns null.
        boolean status = false;
        try {
            if (filePath != null) {
                File dir = new File(filePath);
                if (dir.isDirectory()) {
                    File[] listFile = dir.listFiles();

                    for (File aListFile : listFile) {

                        if (aListFile.isDirectory()) {
                            if (!(aListFile.getName())
                                    .equalsIgnoreCase("Log")
                                    && !(aListFile
                                    .getName())
                                    .equalsIgnoreCase(
                                            "instant-run")) {
                                cleanAppData(aListFile
                                        .getAbsolutePath());
                            }
                        } else {
                            // Both outcomes are logged at error level under the same tag, and a
                            // failed delete does not change the returned status.
                            if (aListFile.delete()) {
                                logger.ERR(
                                        "CommonUtils_CleaningAppDATA",
                                        "File deleted successfully : "
                                                + aListFile
                                                .getAbsolutePath());
                            } else {
                                logger.ERR(
                                        "CommonUtils_CleaningAppDATA",
                                        "Error in deleting file : "
                                                + aListFile
                                                .getAbsolutePath());
                            }

                        }
                    }
                }
                status = true;
            }
        } catch (Exception e) {
            logger.ERR(TAG, "cleanAppData: Error: " + e.toString());
        }
        return status;
    }

    /**
     * Sets the LOG Level
     *
     * @param level
     */
    public void setLogLevel(int level) {
        // Only 1, 2 and 3 are stored. Other values are dropped without notice, and the previously
        // stored level stays.
        if (level > 0 && level < 4) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("LOG_LEVEL", level);
            editor.commit();
        }
    }

    /**
     * Retrieve LOG level
     *
     * @return Log Level
     */
    public int getLogLevel() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1 when no level has ever been saved.
        int logLevel = preference.getInt("LOG_LEVEL", 1);
        return logLevel;
    }

    public void setRequestToken(String requestToken) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Stored under LANLENIAToken; getRequestTokenFromPreference returns null until this has
        // run.
        editor.putString("LANLENIAToken", requestToken);
        editor.commit();
    }

    public String getRequestTokenFromPreference() {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preference.getString("LANLENIAToken", null);
        return data;
    }

    public void setValidateUserRequestData(String requestData) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Paired with getValidateUserRequestDataFromPreference, which returns null until a value
        // is stored.
        editor.putString("ValidateUser_Request_Data", requestData);
        editor.commit();
    }

    public String getValidateUserRequestDataFromPreference() {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preference.getString("ValidateUser_Request_Data", null);
        return data;
    }

    public void setValidateUserResponseData(String responseData) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Paired with getValidateUserResponseDataFromPreference, which returns null until a value
        // is stored.
        editor.putString("ValidateUser_Response_Data", responseData);
        editor.commit();
    }

    public String getValidateUserResponseDataFromPreference() {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preference.getString("ValidateUser_Response_Data", null);
        return data;
    }

    public void setOTPStatus(boolean isOTPsaved) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Stored as a boolean; getOTPStatusFromPreference reads false until this has run.
        editor.putBoolean("IsOTPSaved", isOTPsaved);
        editor.commit();
    }

    public boolean getOTPStatusFromPreference() {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        boolean data = preference.getBoolean("IsOTPSaved", false);
        return data;
    }

    /**
     * Checks whether the file exists in particular path
     *
     * @param filePath
     * @return
     */
    public boolean isFileExists(String filePath) {
        File fdir = new File(filePath);
        // Folders also count, because File.exists does not tell files and folders apart.
        return fdir.exists();
    }

    /**
     * Only a JsonSyntaxException marks the text as invalid. Any other runtime exception from Gson
     * propagates to the caller, and the parsed object is discarded.
     */
    public static boolean isJSONValid(String jsonInString) {
        boolean isvalid = false;
        try {
            gson.fromJson(jsonInString, JSONObject.class);
            isvalid = true;
        } catch (JsonSyntaxException ex) {

        }
        return isvalid;
    }

    /**
     * Same check as isJSONValid, with JSONArray as the target type.
     */
    public static boolean isValidJSONArray(String jsonInString) {
        boolean isvalid = false;
        try {
            gson.fromJson(jsonInString, JSONArray.class);
            isvalid = true;
        } catch (JsonSyntaxException ex) {

        }
        return isvalid;
    }

    /**
     * The result depends only on whether Base64.decode accepts the text, because the UTF-8
     * conversion replaces bad bytes instead of throwing. Plain text made only of Base64 letters,
     * such as "abcd", also decodes and counts as encoded. Each rejection is logged at error level.
     */
    public boolean IsBase64Encoded(String content) {
        boolean isEncoded = false;
        try {
            byte[] rawBinary = null;
            rawBinary = Base64.decode(content, Base64.DEFAULT);
            new String(rawBinary, "UTF-8");
            isEncoded = true;

        } catch (Exception e) {
            logger.ERR(TAG, "IsBase64Encoded: " + e.toString());
        }
        return isEncoded;
    }

    /**
     * Stores the UserId
     *
     * @param userId
     */
    public void setUserId(String userId) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Read back by getUserId, which returns null until this has run.
        editor.putString("UserId", userId);
        editor.commit();
    }

    /**
     * Retrieve UserId from shared preference
     *
     * @return UserId
     */
    public String getUserId() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = preference.getString("UserId", null);
        return userId;
    }

    /**
     * Method used to compare the strig date with the current date of the device
     *
     * @param mydate
     * @return
     */
    public int dateComparison(String mydate) {
        // Today is re-parsed from its own formatted string to drop the time of day, so both sides
        // are local midnight. The result is current.compareTo(strDate): positive when mydate is in
        // the past, 0 for today or on a parse failure, and negative for a future date.
        int result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date strDate = sdf.parse(mydate);
            Date now = new Date(System.currentTimeMillis());

            String format = sdf.format(now);

            Date current = sdf.parse(format);

            result = current.compareTo(strDate);

        } catch (ParseException e) {
            e.printStackTrace();
            logger.DEBUG(TAG, "dateComparison() " + result);
        }

        return result;

    }

    /**
     * Retrieves the current day of month
     *
     * @return
     */
    public int currentdayOfMonth() {
        // DAY_OF_MONTH in the device time zone, 1 to 31; it is also written to Logcat.
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Log.d("date ", "date " + date);
        return date;

    }

    /**
     * To display the date in format for UI
     *
     * @param selecteddate
     * @return
     */
    public String displayFormattedDate(String selecteddate) {
        String displayDate = "";
        try {
            // Converts "yyyy-MM-dd" to "dd MMM, yyyy", so the seventh of March becomes "07 Mar, "
            // followed by the year. The empty string is returned when parsing fails.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = dateFormat.parse(selecteddate);
            DateFormat df = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
            displayDate = df.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            logger.ERR(TAG, "displayFormattedDate : Error: " + e.toString());
        }

        return displayDate;
    }

    /**
     * Formats the current date with the provided pattern
     *
     * @param format
     * @return
     */
    public String getFormattedMonth(String format) {

        // Formats the whole current date with the caller's pattern: "MMMM" gives the full English
        // month name and "MM" the two-digit number. An invalid pattern throws
        // IllegalArgumentException to the caller.
        Calendar cal = Calendar.getInstance();
        DateFormat month_date = new SimpleDateFormat(format, Locale.US);

        return month_date.format(cal.getTime());
    }

    /**
     * Retrieves the current month (1-12)
     *
     * @return
     */
    public int getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts January as 0, hence the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        return month;
    }

    /**
     * Converts a yyyy-MM-dd date to the format dd-MMM-yyyy
     *
     * @return currentDate Formatted Date
     */
    public String getFormattedCurrentDate(String date) {
        String currentDate = null;
        try {
            // This overload reformats the given "yyyy-MM-dd" string instead of today's date, and
            // returns null when parsing fails.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat resultdateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            Date formatedDate = dateFormat.parse(date);
            currentDate = resultdateFormat.format(formatedDate);
            logger.DEBUG(TAG, "Current Date : " + currentDate);
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getFormattedCurrentDate : Error in getting Current Date."
                    + e.toString());
        }
        return currentDate;
    }

    /**
     * This method returns true , if from date is greater than
     * todate. else it will return false
     *
     * @param fromDate
     * @param ToDate
     * @return
     */
    public boolean IsAfterToDate(String fromDate, String ToDate) {


        try {
            // The test is strictly after, so equal dates return false, and so does a parse failure
            // of either input. The Calendar only round-trips the parsed fromDate.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dateFormat.parse(fromDate));
            if (calendar.getTime().after(dateFormat.parse(ToDate))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "IsAfterToDate: Error: " + e.toString());
        }
        return false;


    }


    public long getLongOfSelectedDate(String selectedDate) {
        // Returns epoch milliseconds of local midnight on the given day, or -1 when parsing fails.
        long lDate = -1;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = dateFormat.parse(selectedDate);
            lDate = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "getLongOfSelectedDate : Error: " + e.toString());
        }
        return lDate;
    }

    public void setSSOLogin(boolean isSSOLogin) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // IsSSOLogin reads this back and returns false until a value is stored.
        editor.putBoolean("IS_SSO_LOGIN", isSSOLogin);
        editor.commit();

    }

    public boolean IsSSOLogin() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        boolean data = preference.getBoolean("IS_SSO_LOGIN", false);
        return data;
    }

    /**
     * Adds the date to the comma-separated list under PLAN_DEVIATED_DATE only when it is not
     * already there. contains uses equals, so the match is exact and case-sensitive, and this
     * method never stores a duplicate.
     */
    public void setPlanDeviatedDate(String deviatedPlanDate) {

        String[] seperatedDates = getAllDeviatedPlanDates();

        // With nothing stored, getAllDeviatedPlanDates returns one empty string, so the list
        // starts as [""]. convertArrayToString then drops that leading empty entry.
        List<String> arrayListPlan = new ArrayList<String>(Arrays.asList(seperatedDates));
        if (!arrayListPlan.contains(deviatedPlanDate)) {
            arrayListPlan.add(deviatedPlanDate);
            // The list is now one longer than seperatedDates, so toArray allocates a new array of
            // the right size instead of writing into the old one.
            String data = convertArrayToString(arrayListPlan.toArray(seperatedDates));

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("PLAN_DEVIATED_DATE", data);
            editor.commit();
        }

    }

    /**
     * removeAll drops every copy of the date, and the preference is rewritten even when the date
     * was absent. Removing the last date stores the empty string.
     */
    public void removeDeviatedPlanDate(String deviatedPlanDate) {

        String[] seperatedDates = getAllDeviatedPlanDates();
        List<String> arrayListPlan = new ArrayList<String>(Arrays.asList(seperatedDates));
        arrayListPlan.removeAll(Arrays.asList(deviatedPlanDate));
        String[] retArray = arrayListPlan.toArray(new String[0]);

        String data = convertArrayToString(retArray);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("PLAN_DEVIATED_DATE", data);
        editor.commit();

    }

    /**
     * Joins with commas, but an entry is placed without a comma whenever the text built so far is
     * still empty. So ["", "A", "B"] gives "A,B", while ["A", "", "B"] gives "A,,B".
     */
    public String convertArrayToString(String[] array) {
        String str = "";
        for (String n : array) {
            if (str.length() == 0) {
                str = n;
            } else {
                str = str + "," + n;

            }

        }
        return str;
    }

    public String getPlanDeviatedDate() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // The raw stored list, or the empty string when nothing has been saved.
        String allDates = preference.getString("PLAN_DEVIATED_DATE", "");

        return allDates;
    }

    public String[] getAllDeviatedPlanDates() {
        String dates = getPlanDeviatedDate();
        String str_seperator = ",";
        // split drops trailing empty strings, but an empty input still yields one element, the
        // empty string; "A,B" gives two elements.
        String[] seperated = dates.split(str_seperator);
        return seperated;
    }

    public String[] getAllDeviatedPlanDatesOfTheProvidedMonth() {


        // Keeps only entries that fall in the current month and year. Empty entries and the
        // literal text "null" are skipped before any parsing.
        ArrayList<String> arryList = new ArrayList<String>();

        String[] seperatedDate = getPlanDeviatedDate().split(",");

        for (String date : seperatedDate) {
            if (!TextUtils.isEmpty(date) && !date.equalsIgnoreCase("null")) {
                boolean InCurrenMonth = inCurrentMonth(date);
                if (InCurrenMonth) {
                    arryList.add(date);
                }
            }
        }

        return arryList.toArray(new String[arryList.size()]);
    }

    /**
     * Compares the year and month of the parsed date with now, both in the default time zone. An
     * unparseable entry is logged and treated as outside the month.
     */
    private boolean inCurrentMonth(String input) {
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            Date convertedDate = df.parse(input);
            cal1.setTime(convertedDate);
            cal2.setTime(new Date());
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.ERR(TAG, "inCurrentMonth: Error: " + e.toString());
        }
        return false;

    }

    public boolean IsDatePlanDeviated(String selDate) {
        boolean isAvailable = false;
        // Matching ignores case. When nothing is stored the list holds one empty string, so an
        // empty selDate matches.
        String[] seperatedDates = getAllDeviatedPlanDates();
        List<String> lstPlans = new ArrayList<String>(Arrays.asList(seperatedDates));
        for (String dates : lstPlans) {
            if (dates.equalsIgnoreCase(selDate)) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    public String getErrorResponseMsg(String response) {

        String errMsg = "UNKNOWN";
        if (response == null) {
            return errMsg;
        } else {
            // Builds a new Gson on each call instead of using the static one.
            Gson gson = new Gson();
            // A null or empty response yields "UNKNOWN". Malformed JSON throws JsonSyntaxException
            // to the caller here, unlike isHavingErrorResponse. An empty ErrMessage also leaves
            // "UNKNOWN".
            ErrorDTO errorDTO = gson.fromJson(response, ErrorDTO.class);
            if (errorDTO != null && !TextUtils.isEmpty(errorDTO.getErrMessage())) {
                errMsg = errorDTO.getErrMessage();
            }
            return errMsg;
        }
    }

    /**
     * Stores the user name details
     *
     * @param userName
     */
    public void setUserNameToPreference(String userName) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Paired with getUserNameFromPreference, which returns null until a value is stored.
        editor.putString("UserName", userName);
        editor.commit();
    }

    /**
     * Retrieves the user name from preference
     *
     * @return
     */
    public String getUserNameFromPreference() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preference.getString("UserName", null);
        return data;
    }

    /**
     * Stores the authorization code
     *
     * @param code
     */
    public void setAuthorizationCodeToPreference(String code) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // getHeaders reads this value back for the AuthorizationCode header.
        editor.putString("AuthorizationCode", code);
        editor.commit();
    }

    /**
     * Retrieves the authorization code from preference
     *
     * @return
     */
    public String getAuthorizationCodeFromPreference() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preference.getString("AuthorizationCode", null);
        return data;
    }

    /**
     * Stores the Registration Response
     *
     * @param resgistrationResponse
     */
    public void setResgistrationResponseToPreference(String resgistrationResponse) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        // Paired with getResgistrationResponseFromPreference, which returns null until a value is
        // stored.
        editor.putString("ResgistrationResponse", resgistrationResponse);
        editor.commit();
    }

    /**
     * Retrieves the Registration Response from preference
     *
     * @return
     */
    public String getResgistrationResponseFromPreference() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preference.getString("ResgistrationResponse", null);
        return data;
    }

    /**
     * Retrieve the headers
     *
     * @return Header Map
     */
    public Map<String, String> getHeaders() {
        // The header is added only when a non-empty code is stored; otherwise callers get an empty
        // map. The log line prints the header names, not their values.
        Map<String, String> mapHeaders = new HashMap<>();
        String authToken = getAuthorizationCodeFromPreference();
        if (!TextUtils.isEmpty(authToken)) {
            mapHeaders.put("AuthorizationCode", authToken);
        }
        Log.e(TAG, "WebView Headers : "+mapHeaders.keySet().toString());
        return mapHeaders;
    }

    public boolean isValidMobileNumber(String res) {
        try {
            // Needs AuthorizationCode plus at least one of Mobile, Otp or IsRegisteredDoctor. Only
            // the presence of a key counts, so a JSON null value still passes. Text that is not a
            // JSON object is logged and returns false.
            JSONObject object = new JSONObject(res);
            if ((object.has("Mobile") || object.has("Otp") || object
                    .has("IsRegisteredDoctor"))
                    && object.has("AuthorizationCode")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logger.DEBUG(TAG,
                    "Error occured isValidMobileNumber()" + e.toString());
        }
        return false;
    }

    public boolean isValidOtpResponse(String res) {
        try {
            // Needs AuthorizationCode plus IsValidateOtp or IsRegisteredDoctor, counted by key
            // presence. Text that is not a JSON object returns false.
            JSONObject object = new JSONObject(res);
            if ((object.has("IsValidateOtp") || object
                    .has("IsRegisteredDoctor"))
                    && object.has("AuthorizationCode")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logger.DEBUG(TAG,
                    "Error occured isValidOtpResponse()" + e.toString());
        }
        return false;
    }

    public boolean isValidRegistrationResponse(String res) {
        try {
            // Any one of the listed keys is enough, and unlike the two checks above no
            // AuthorizationCode is required.
            JSONObject object = new JSONObject(res);
            return (object.has("FullName")
                    || object.has("Specialisation")
                    || object.has("CityMasterId")
                    || object.has("Email")
                    || object.has("MobileNumber")
                    || object.has("Id")
                    || object.has("ActionDate")
                    || object.has("ActionBy") || object
                    .has("IsActive"));
        } catch (JSONException e) {
            e.printStackTrace();
            logger.DEBUG(TAG,
                    "Error occured isValidRegistrationResponse()"
                            + e.toString());

        }
        return false;
    }

    public boolean IsFileExist(String filePath) {
        // Gives the same result as isFileExists, so folders also count as existing.
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Renames a file inside the app's download folder
     *
     * @param fromFileName
     * @param tofileName
     * @return true if the source file existed
     */
    public boolean renameFile(String fromFileName, String tofileName) {
        boolean isFileRenamed = false;
        // Both names are resolved inside filesDir/download. Every slash is stripped from the
        // target name so that it stays in that folder, while fromFileName is used as given.
        File dir = new File(context.getFilesDir() + File.separator + "download");
        if (tofileName.contains("/"))
            tofileName = tofileName.replace("/", "");
        if (dir.exists()) {
            File from = new File(dir, fromFileName);
            File to = new File(dir, tofileName);
            // The method returns true once the source exists; the result of renameTo is not read.
            if (from.exists()) {
                from.renameTo(to);
                isFileRenamed = true;
            }

        }

        return isFileRenamed;
    }

    /**
     * Deletes a file from the app's download folder
     *
     * @param fileName
     * @return
     */
    public boolean deleteFile(String fileName) {
        // The name is resolved inside filesDir/download, and the result is File.delete's own,
        // which is false when the file is missing.
        File file = new File(context.getFilesDir() + File.separator + "download", fileName);
        return file.delete();
    }

    /**
     * Size of a file in the app's download folder, 0 if it does not exist
     *
     * @param fileName
     * @return
     */
    public int getFileSizeInBytes(String fileName) {
        File file = new File(context.getFilesDir() + File.separator + "download", fileName);
        // Reports the length in bytes of the file inside filesDir/download; 0 comes back both for
        // a missing file and for an empty one.
        if (file.exists()) {
            return (int) file.length();
        }
        return 0;
    }

    /**
     * Method used to check whether the response has error messages or not
     *
     * @param response
     * @return
     */
    public boolean isHavingErrorResponse(String response) {
        // A response counts as an error when its ErrCode is non-empty; ErrMessage is not checked.
        // Malformed JSON is logged together with the whole response and treated as no error,
        // whereas getErrorResponseMsg lets that exception through.
        boolean hasError = false;
        if (response == null) {
            return hasError;
        } else {
            try {
                Gson gson = new Gson();
                ErrorDTO errorDTO = gson.fromJson(response, ErrorDTO.class);
                if (errorDTO != null && !TextUtils.isEmpty(errorDTO.getErrCode())) {
                    hasError = true;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                logger.ERR(TAG, "Response: " + response + " Error: " + e.toString());
            }

            return hasError;
        }
    }

    /**
     * Method used to display OK message dialog to user
     *
     * @param msg
     */
    public void showOkMessage(String msg) {
        // The dialog cannot be cancelled, so only OK closes it. The listener reads the field at
        // click time and dismisses whichever dialog the field then holds; Cancel does nothing.
        customValidationDialog = new CustomValidationDialog(context, msg);
        customValidationDialog.setCancelable(false);
        customValidationDialog.show();
        customValidationDialog.setOnCustomDialogValidationListener(new OnCustomDialogValidationListener() {
            @Override
            public void onOkClick() {
                customValidationDialog.dismiss();

            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Method to set the image to imageview using Glide
     *
     * @param urlToLoad
     * @param imageView
     * @return
     */
    public boolean setImage(String urlToLoad, ImageView imageView) {
        // Prefixes the relative path with the glide_image_url string resource, resizes to 600 by
        // 600 pixels and shows the launcher icon while loading. Glide is bound to the application
        // context, so the request is not tied to an Activity's lifecycle. true only means the
        // request was started, not that the image loaded.
        boolean isSet = false;
        // An empty or null url, or a null view, returns false without touching Glide.
        if (!TextUtils.isEmpty(urlToLoad)) {
            if (imageView != null) {
                String glideImageUrl = context
                        .getString(R.string.glide_image_url);
                String filePath = glideImageUrl + urlToLoad;
                Glide.with(context.getApplicationContext())
                        .load(filePath)
                        .override(600, 600)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(imageView);
                isSet = true;
            }
        }
        return isSet;
    }

    /**
     * Method to check Part file exists or not
     *
     * @param _path path to the resource
     * @return status of part file
     */
    public boolean checkPartfileExist(String _path) {
        // Stops at the first name ending in ".part". A path that is not a readable folder makes
        // listFiles return null, and false is returned.
        boolean status = false;

        try {
            File file = new File(_path);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".part")) {
                        status = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logger.DEBUG(TAG, "checkPartfileExist : Error : " + e.toString());
        }

        return status;
    }

    /**
     * Creates the Notification ID, which is unique for each operation.
     *
     * @return NotificationId
     */
    public int createNotificationID() {
        // Takes seconds since the epoch modulo Integer.MAX_VALUE, so the value fits a non-negative
        // int. Calls within the same second return the same ID.
        return (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
    }

    /**
     * Deletes each file ending in ".part" directly in the folder, without recursion. The status
     * reflects only the delete of the last such file, and is false when there were none.
     */
    public boolean deleteAllPartfile(String _path) {
        boolean status = false;

        try {
            File file = new File(_path);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".part")) {
                        status = f.delete();
                    }
                }
            }
        } catch (Exception e) {
            logger.DEBUG(TAG, "checkPartfileExist : Error : " + e.toString());
        }

        return status;
    }

    /**
     * Same conversion as displayFormattedDate, but parses with the dateFormat field. The empty
     * string is returned when parsing fails.
     */
    public String getformattedDate(String dates) {
        String formatteddate = "";
        try {
            Date newDate = dateFormat.parse(dates);
            DateFormat newDateformat = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
            formatteddate = newDateformat.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
            logger.DEBUG(TAG, "Error in getformattedDate()");
        }
        return formatteddate;
    }

}
