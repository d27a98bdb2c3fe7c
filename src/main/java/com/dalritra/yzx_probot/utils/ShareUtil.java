package com.dalritra.yzx_probot.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dalritra.library.utils.Logger;

import java.io.File;

/**
 * Sends files to other apps.
 */
public class ShareUtil {
    private static final String TAG = "ShareUtil";

    /**
     * Opens WeChat's "send to friend" screen with the picture. The file must lie under external
     * storage (see res/xml/file_paths.xml); it is passed as a content URI of the app's
     * FileProvider, because file:// URIs are refused from Android 7 on.
     */
    public static void shareWechatFriend(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets WeChat read the URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // WeChat is not installed.
            Logger.e(TAG, "shareWechatFriend failed", e);
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
