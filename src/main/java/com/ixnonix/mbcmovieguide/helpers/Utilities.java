/*
 * Collects static helpers for screens and network code: connectivity checks, date parsing and
 * formatting, request signing, email validation and layout sizing. The one shared state is the
 * static progressDialog, which showProgressDialog creates and dismissProgressDialog clears, so at
 * most one dialog is tracked at a time. getHashValue produces the signature that Services appends
 * to its news query.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nordatec.apps.android.mbcguide.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utilities {

    private static ProgressDialog progressDialog = null;
    private static String ENCRYPTION_KEY = "YOUR_HMAC_KEY";

    /*
     * check network connectivity
     */
    public static Boolean AppIsConnected(Context ctx) {

        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean b = false;

        // True only when an active network exists and reports both available and connected; no
        // active network gives false.
        if (info != null && info.isAvailable() && info.isConnected())
            b = true;

        return b;
    }

    /*
     * get current date
     */
    public static Date now() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /*
     * close progress dialog
     */
    public static void dismissProgressDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog create a new dialog instead of
            // reusing a dismissed one.
            progressDialog = null;
        }

    }

    /*
     * show progress dialog
     */
    public static void showProgressDialog(Context ctx, String title,
                                          String message) {

        // An existing dialog is reused, so a second call before dismissal keeps the first title
        // and message.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(ctx, title, message, true);

        progressDialog.setCancelable(true);

    }

    /*
     * show alert message on no network connectivity
     */
    public static void ShowNoConnMsg(Context ctx) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setMessage(ctx.getResources().getString(R.string.noConnectionStr))
                .setPositiveButton(ctx.getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*
     * get date for previous month
     */
    public static String getPastDate() {
        String s = null;
        try {
            Calendar c = Calendar.getInstance();
            // Calendar.add clamps the day to the target month's length, so going back from the
            // 31st into a 30-day month gives the 30th; the result is in dd/MM/yy form, or null if
            // formatting fails.
            c.add(Calendar.MONTH, -1);
            Date result = c.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
            s = dateFormat.format(result);
        } catch (Exception e) {
        }
        return s;
    }

    /*
     * Base64 HMAC-SHA256 hash of a value, used to sign API requests
     */
    public static String getHashValue(String value) {
        String s = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The key and the value are turned into bytes with the platform default charset.
            sha256_HMAC.init(new SecretKeySpec(ENCRYPTION_KEY.getBytes(), "HmacSHA256"));
            byte[] encodedSign = Base64.encode(sha256_HMAC.doFinal(value.getBytes()), Base64.DEFAULT);
            String base64 = new String(encodedSign, "UTF-8");
            // Base64.DEFAULT ends its output with a newline, which trim removes; the 32-byte
            // digest gives 44 characters ending in one = pad. Any failure returns an empty string.
            s = base64.trim();
        } catch (Exception e) {
        }
        return s;
    }

    /*
     * check validation of User email
     */
    public static boolean isEmailValid(String email) {
        boolean isValidate = false;

        // The last part after the final dot must be 2 to 4 letters, and CASE_INSENSITIVE lets
        // [A-Z] match lowercase too, so a final part of com passes while a six-letter final part
        // fails. A null email throws.
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE
        );
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValidate = true;
        }

        return isValidate;
    }

    /*
     * hide keypad
     */
    public static void hideKeypad(Activity act) {

        // Sets the window's soft input mode to always hidden rather than closing the keyboard
        // through the input method service.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public static int GetItemHeight(int width) {
        int height = 0;
        // Height is 67% of the width, truncated toward zero: a width of 1080 gives 723.6 and so
        // 723.
        height = (int) (width * 0.67f);
        return height;
    }

    public static int GetScreenWidth(Context ctx) {

        DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();

        int width = displaymetrics.widthPixels;

        return width;
    }

    public static ArrayList<String> formatWeekDaysToShow(ArrayList<String> weekDays) {

        ArrayList<String> datesList = new ArrayList<String>();


        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyy");

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMM");

        // Each entry is parsed as day/month/year and re-formatted as full weekday name, day number
        // and short month name in the default locale; entries that fail to parse are dropped, so
        // the result can be shorter than the input.
        for (String weekDay : weekDays) {
            try {

                Date date = dateFormat.parse(weekDay);

                String newWeekDay = sdf.format(date);

                datesList.add(newWeekDay);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return datesList;

    }

    public static String getArabicMonth(String month) {
        String name = "";
        // Switching on a null month throws; keys must be the unpadded numbers 1 to 12, so 01 or
        // any other text returns an empty string.
        switch (month) {
            case "1":
                name = "يناير";
                break;
            case "2":
                name = "فبراير";
                break;
            case "3":
                name = "مارس";
                break;
            case "4":
                name = "إبريل";
                break;
            case "5":
                name = "مايو";
                break;
            case "6":
                name = "يونيو";
                break;
            case "7":
                name = "يوليو";
                break;
            case "8":
                name = "أغسطس";
                break;
            case "9":
                name = "سبتمبر";
                break;
            case "10":
                name = "أكتوبر";
                break;
            case "11":
                name = "نوفمبر";
                break;
            case "12":
                name = "ديسمبر";
                break;

        }

        return name;
    }

    public static String capitalizeFirstLetter(String text) {
        String capitalizeText = text;
        // Null and empty text are returned unchanged; only the first character is upper-cased,
        // using the default locale, and the rest is kept as is.
        if (text != null && text.length() != 0) {

            capitalizeText = text.substring(0, 1).toUpperCase() + text.substring(1);

        }

        return capitalizeText;

    }


    /*
	 * to convert date to String
	 */
    public static String convertDateToString(Date date, String simpleDateFormat) {
        String strDate = null;
        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat(simpleDateFormat);
            // A bad pattern or a null date is caught and gives null.
            strDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /*
     * to convert String to date
     */
    public static Date convertStringToDate(String strDate, String simpleDateFormat) {
        Date date = null;
        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat(simpleDateFormat);
            // Text that does not fit the pattern gives null; parse only needs a matching
            // beginning, so trailing text after a valid date is ignored.
            date = sdf.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
