/*
 * Groups Android runtime permissions into fixed sets and offers, for each set, a check that
 * reports whether all are granted and a request that asks only for the denied ones. Every method
 * first tests for API 23 (M); below it the checks report true and the requests ask nothing and
 * report false. A request method returns true when it has started a system request under its set's
 * code. The caller then waits for onRequestPermissionsResult, matches the code, and passes the two
 * arrays to checkRequestPermissionsResult.
 */
package com.dalritra.library.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state: the arrays and codes are constants, and each method rebuilds its list of missing
 * permissions on every call.
 */
public class PermissionsUtil {

    /**
     * Each request method passes one of these codes, and the system hands the same code back to
     * the caller's onRequestPermissionsResult, which is how a result is matched to the set that
     * was asked for.
     */
    public static final int UCS_PERMISSION_REQUEST_CODE = 200;
    public static final int CAPTURE_PERMISSION_REQUEST_CODE = 100;
    public static final int EXTERNAL_PERMISSION_REQUEST_CODE = 300;
    public static final int VIDEOCALL_PERMISSION_REQUEST_CODE = 400;

    /**
     * Used only by requestVideoCallAllIfNecessary, for the combined set below.
     */
    public static final int VIDEO_CALL_ALL_PERMISSION_REQUEST_CODE = 500;

    /**
     * Capture set, used by checkCapturePermissions and requestCapturePermissionsIfNecessary:
     * camera plus both storage permissions.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Smallest set, for work that needs only camera and microphone.
     */
    private static final String[] VIDEOCALL_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };


    /**
     * Holds the same three permissions as UCS_PERMISSIONS in a different order, so for the same
     * device state checkSDCardPermissions and checkUCSPermissions agree; only the request code and
     * the order of the requested array differ.
     */
    private static final String[] EXTERNAL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] UCS_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * Combines the video call set with the phone-state and storage entries, so granting all of it
     * also satisfies checkVideoCallPermissions, checkSDCardPermissions and checkUCSPermissions.
     */
    private static final String[] VIDEO_CALL_ALL_PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Returns true only when none of the capture permissions is denied; with camera granted and
     * write storage denied the list holds one entry and the result is false. Below API 23 it
     * returns true without checking, since those versions grant manifest permissions at install.
     */
    public static boolean checkCapturePermissions(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : REQUIRED_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(ctx, perssion);
                // checkSelfPermission returns either GRANTED or DENIED, so testing for DENIED is
                // the same as testing for not granted.
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            return missingPermissions.isEmpty();
        }
        return true;
    }

    /**
     * Asks only for the capture permissions currently denied, under
     * CAPTURE_PERMISSION_REQUEST_CODE. True means a request was started and the answer arrives
     * later in the activity's onRequestPermissionsResult; false means nothing was asked, because
     * all are granted or the device is below API 23.
     */
    public static boolean requestCapturePermissionsIfNecessary(@NonNull AppCompatActivity context) {
        // The version check also guards requestPermissions, which Activity only offers from API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : REQUIRED_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(context, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            if (!missingPermissions.isEmpty()) {
                // Only the missing names are copied into the array, so if just read storage is
                // denied the system asks for that one permission.
                context.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                        CAPTURE_PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the arrays delivered to onRequestPermissionsResult: false as soon as any entry is
     * denied, true otherwise. Empty arrays give true, and so does any input below API 23. It takes
     * no request code, so the caller filters by code before calling.
     */
    public static boolean checkRequestPermissionsResult(String[] permissions,
                                                        int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The loop bound comes from permissions but indexes grantResults, so grantResults must
            // be at least as long as permissions.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fragment overload: the request goes through the support Fragment, so the answer arrives in
     * that fragment's onRequestPermissionsResult under UCS_PERMISSION_REQUEST_CODE. The fragment
     * must be attached, because its getContext() supplies the context for each check.
     */
    public static boolean requestUCSPermissionsIfNecessary(@NonNull Fragment context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : UCS_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(context.getContext(), perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            if (!missingPermissions.isEmpty()) {
                context.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                        UCS_PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        return false;
    }


    /**
     * Activity overload of the same phone-state and storage request; here the result comes back to
     * the activity rather than to a fragment.
     */
    public static boolean requestUCSPermissionsIfNecessary(@NonNull Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : UCS_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(context, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            if (!missingPermissions.isEmpty()) {
                context.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                        UCS_PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as the capture request, but over EXTERNAL_PERMISSIONS with
     * EXTERNAL_PERMISSION_REQUEST_CODE; since that set matches UCS_PERMISSIONS, a true result from
     * either check means this method returns false.
     */
    public static boolean requestSDCardPermissionsIfNecessary(@NonNull AppCompatActivity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : EXTERNAL_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(context, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            if (!missingPermissions.isEmpty()) {
                context.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                        EXTERNAL_PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    /**
     * True when phone-state and both storage permissions are granted, or whenever the device is
     * below API 23.
     */
    public static boolean checkSDCardPermissions(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : EXTERNAL_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(ctx, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            return missingPermissions.isEmpty();
        }
        return true;
    }

    public static boolean checkUCSPermissions(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : UCS_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(ctx, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            return missingPermissions.isEmpty();
        }
        return true;
    }

    /**
     * Requests only camera and microphone under VIDEOCALL_PERMISSION_REQUEST_CODE; it takes a
     * plain Activity, so the caller need not be an AppCompatActivity.
     */
    public static boolean requestVideoCallPermissionsIfNecessary(@NonNull Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : VIDEOCALL_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(context, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            if (!missingPermissions.isEmpty()) {
                context.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                        VIDEOCALL_PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    public static boolean checkVideoCallPermissions(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : VIDEOCALL_PERMISSIONS) {
                int res = ContextCompat.checkSelfPermission(ctx, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            return missingPermissions.isEmpty();
        }
        return true;
    }

    /**
     * Strictest check here: true only when every entry of the combined set is granted (or below
     * API 23).
     */
    public static boolean checkVideoCallAllPermissions(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : VIDEO_CALL_ALL_PERMISSION) {
                int res = ContextCompat.checkSelfPermission(ctx, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            return missingPermissions.isEmpty();
        }
        return true;
    }

    /**
     * Requests whichever entries of the combined set are denied, under
     * VIDEO_CALL_ALL_PERMISSION_REQUEST_CODE; a later checkRequestPermissionsResult of true for
     * that code means none of the requested entries was denied.
     */
    public static boolean requestVideoCallAllIfNecessary(@NonNull AppCompatActivity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<String>();
            for (String perssion : VIDEO_CALL_ALL_PERMISSION) {
                int res = ContextCompat.checkSelfPermission(context, perssion);
                if (res == PackageManager.PERMISSION_DENIED) {
                    missingPermissions.add(perssion);
                }
            }
            if (!missingPermissions.isEmpty()) {
                context.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                        VIDEO_CALL_ALL_PERMISSION_REQUEST_CODE);
                return true;
            }
        }
        return false;
    }
}
