/*
 * Application subclass that holds process-wide state shared by the screens: the logged-in user,
 * version flags, check-in queue, event trace maps, counters and handlers, mostly as public fields
 * that activities read and write directly. It also creates a new business-logic or database object
 * on each call, shows full-screen custom toasts, checks connectivity, and builds a persistent
 * device identifier. Static members live as long as the process and are shared by every screen, so
 * clearing or replacing one affects every user of it.
 */
package com.app.clmandroid.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.businesslogiclayer.EventBLL;
import com.app.clmandroid.businesslogiclayer.EventsSyncBLL;
import com.app.clmandroid.businesslogiclayer.PersonsBLL;
import com.app.clmandroid.businesslogiclayer.SubEventBLL;
import com.app.clmandroid.businesslogiclayer.VersionCheckBLL;
import com.app.clmandroid.databasecreator.ClmAndroidDb;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.domain.User;
import com.app.clmandroid.domain.VersionCheck;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.UUID;

public class MainClass extends Application {
    /**
     * Static and assigned by LoginActivity.onCreate; checkinSync calls through it and needs it to
     * be set.
     */
    public static CheckInBLL checkInBLL;
    public boolean isServerResponseSuccess = false;
    public boolean isServerResponseError = false;
    public Person checkInPerson = null;
    public boolean eventListAnimation = true;
    public boolean subEventListAnimation = true;
    public boolean isAbout = true;
    public boolean isExit = false;
    public boolean checkInError = false;
    public int checkInPersonCount;
    public int notCheckInPersonCount;
    public int allGuestCount;
    public VersionCheck version = null;
    /**
     * Starts as an empty User rather than null, so code detecting a lost user also checks the
     * email, as EventListActivity.onResume does.
     */
    public User loginUser = new User();
    public String appVersion = "Version 3.7";
    public String requestUrl = "https://app.example";
    public String registrationBaseUrl = "https://portal.example/Admin/CheckInApp/CheckInAppPersonAuthentication/";
    /**
     * Ids of check-ins waiting to sync; checkinSync reads the head without removing it.
     */
    public static LinkedList<Long> checkinQueue = new LinkedList<Long>();
    public static HashMap<Long, Long> eventTrace = new HashMap<Long, Long>();
    public static HashMap<Long, Long> eventSyncTrace = new HashMap<Long, Long>();
    public static HashMap<Long, Long> eventIDTrace = new HashMap<Long, Long>();
    public static long currentChekinId;
    public static Thread checkinThread;
    public static long currentEventId=0;
    public Handler deleteHandler, reSyncHAndler, checkinSyncHAndler, personSwapHandler, personSwapSearchHandler;
    /**
     * In-memory cache for getDeviceId; empty means the id must still be read from preferences or
     * built.
     */
    public static String appDeviceId = "";
    /**
     * True by default, so the update prompt appears only after something sets this false.
     */
    public boolean isLatestVersion = true;
    public int testValue = 6;
    private Dialog messageDialog;
    private Dialog overlayDialog;
    public ArrayList<Person> swapPersonList = new ArrayList<Person>();
    public Person swapPerson;
    public ArrayList<Character> numberHead;
    public  int stopDelete = 0;
    /**
     * True from each setLongToast call until that call's 2000 ms timer finishes.
     */
    public boolean isToastActive = false;

    Long currentParentEventId, currentSubEventId;

    /**
     * Each call creates a new ClmAndroidDb on the application context; nothing is cached.
     */
    public ClmAndroidDb getClmAndroidDb() {
        return new ClmAndroidDb(getApplicationContext());
    }

    /**
     * Shows the toastxml layout as a long toast that fills the screen, and holds isToastActive
     * true for 2000 ms with a CountDownTimer. With overlapping calls, the first timer to finish
     * sets the flag false even while a later toast is still showing.
     */
    public void setLongToast(String message) {
        isToastActive = true;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toastxml,null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setView(layout);
        toast.show();
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isToastActive = false;
            }
        }.start();

    }
    /**
     * NOSENSOR stops the sensor from rotating the activity; SENSOR lets it follow the device
     * sensor.
     */
    public void lockOrientation(Activity activity, boolean isLocked) {
        if (isLocked) {
           activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
           activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
    /**
     * Same full-screen long toast as setLongToast but with the barcode layout, and it leaves
     * isToastActive unchanged.
     */
    public void setLongToastBarcode(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.barcode_toastxml,null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setView(layout);
        toast.show();

    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long parentId;

    public String getCheckInSyncTime() {
        return checkInSyncTime;
    }

    public void setCheckInSyncTime(String checkInSyncTime) {
        this.checkInSyncTime = checkInSyncTime;
    }

    public String checkInSyncTime;


    /**
     * Each of these factories returns a new instance bound to the given context on every call.
     */
    public EventBLL getEventBll(Context _context)
    {
        return new EventBLL(_context);
    }
    public SubEventBLL getSubEventBll(Context _context)
    {
        return new SubEventBLL(_context);
    }
    public EventsSyncBLL getEventSyncBll(Context _context)
    {
        return new EventsSyncBLL(_context);
    }
    public PersonsBLL getPersonsBll(Context _context)
    {
        return new PersonsBLL(_context);
    }
    public CheckInBLL getCheckInBll(Context _context)
    {
        return new CheckInBLL(_context);
    }
    public VersionCheckBLL getVersionCheckBLL(Context _context)
    {
        return new VersionCheckBLL(_context);
    }
    /**
     * Formats the current moment in GMT as day, three-letter month, four-digit year and 24-hour
     * time; the month name follows the default locale.
     */
    public String getCurrentGMTDateTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = new Date();
        return sdf.format(d);
    }
    /**
     * Stores the queue head in currentChekinId and passes it to checkInBLL without removing it; on
     * an empty queue getFirst throws NoSuchElementException.
     */
    public static void checkinSync() {

            currentChekinId = checkinQueue.getFirst();
            checkInBLL.checkingUnsyncedCheckInData(currentChekinId);

        }
    /**
     * Reports only whether the active network says it is connected, not whether any server can be
     * reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Returns the cached id, else the stored one, else builds and stores one in CLMANDROID_SERIAL.
     * The order is: "A" + IMEI + "im", then "A" + build serial + "sl", then on Android 10 and
     * later the bare ANDROID_ID, otherwise "A" + a dashless UUID + "uu". Without READ_PHONE_STATE
     * it returns Constants.NO_PERMISSION and stores nothing, so a later call tries again.
     */
    public String getDeviceId(Context context) {
        if (appDeviceId.equalsIgnoreCase("") || appDeviceId == null) {
            SharedPreferences pref = context.getSharedPreferences("CLMANDROID_SERIAL", Context.MODE_PRIVATE);
            appDeviceId = pref.getString("appdeviceid", "");
            if (appDeviceId.equals("")) {

                SharedPreferences.Editor editor = context.getSharedPreferences("CLMANDROID_SERIAL", Context.MODE_PRIVATE).edit();
                try {
                    // TelephonyManager.getDeviceId needs READ_PHONE_STATE, so the permission is
                    // checked before the call.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return Constants.NO_PERMISSION;
                    }
                    String imeiDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    if (imeiDeviceId != null) {
                        appDeviceId = "A" + imeiDeviceId + "im";
                        editor.putString("appdeviceid", appDeviceId);
                        editor.commit();
                        return appDeviceId;
                    } else {
                        String deviceId;
                        // recent Android versions give every app the same "unknown" serial
                        if (Build.SERIAL != null && !Build.SERIAL.equals(Build.UNKNOWN)) {
                            deviceId = "A" + Build.SERIAL + "sl";
                        } else {

                            // On this branch ANDROID_ID is stored as it is, without the "A" prefix
                            // or a suffix.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                //ANDROID_ID changes when a factory reset is performed on the device.

                                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                                appDeviceId = deviceId;
                                editor.putString("appdeviceid", appDeviceId);
                                editor.commit();
                                return appDeviceId;
                            } else {
                                // A 36-character UUID with four dashes gives "A" + 32 hex digits +
                                // "uu", 35 characters in all; the affixes contain no dashes, so
                                // replace only strips the UUID's.
                                deviceId = ("A" + UUID.randomUUID().toString() + "uu").replace("-", "");
                            }
                        }
                        appDeviceId = deviceId;
                        editor.putString("appdeviceid", appDeviceId);
                        editor.commit();
                        return appDeviceId;

                    }
                } catch (Exception ex) {
                    // Any exception while reading identifiers falls back to a random UUID-based
                    // id, which is stored so later calls return the same value.
                    appDeviceId = ("A" + UUID.randomUUID().toString() + "uu").replace("-", "");
                    editor.putString("appdeviceid", appDeviceId);
                    editor.commit();
                    return appDeviceId;

                }

            }
        }
        return appDeviceId;
    }
    /**
     * Builds a dialog that can't be cancelled, so only its positive button closes it; that button
     * then calls the optional listener with a null view.
     */
    public void showPermissionRequiredDialog(final Context context, String message,
                                             String positiveButton, final View.OnClickListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle("Permission Required");
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
        alertBuilder.show();
    }
    /**
     * Dumps logcat to a per-day file named -AppLog- plus the dd-MM-yyyy date in CLMLogs on
     * external storage, then clears the log. A second dump on the same day targets the same file.
     */
    public void writeAppLogs()
    {
        SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy - hh:mm aaa");
        String dateString = "-AppLog-"+new SimpleDateFormat("dd-MM-yyyy").format(new Date(
                System.currentTimeMillis()));



        File logFile = new File(Environment.getExternalStorageDirectory()+"/CLMLogs/"+dateString+".txt");
      File dir= new File(Environment.getExternalStorageDirectory()+"/CLMLogs");
      // mkdir creates only the last directory level, and its result is ignored; the dump fails if
      // the folder still doesn't exist.
      dir.mkdir();


// Get log cat file , where level is V=verbose , D=debug , I=info
        String[] args = new String[] { "logcat", "-d", "-f", logFile.getAbsolutePath(), "-v", "time", "ActivityManager:E", "com.app.eatit:D"};

// Run command in new process: -d writes the log out and exits, and the log is cleared only after
// that
        try {
            Runtime.getRuntime().exec(args).waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The clearing process is started but not waited on, and its I/O errors are ignored.
        try{
// Clear the log
            new ProcessBuilder().command("logcat", "-c").redirectErrorStream(true).start();
        }
        catch (IOException ex){

        }

    }



}
