/*
 * Looks up a role's icon drawable by head id "1" to "6", using a static table filled once when the
 * class loads. A null, empty or unknown id returns 0.
 */
package com.dalritra.yzx_probot.utils;

import android.text.TextUtils;

import com.dalritra.yzx_probot.R;

import java.util.HashMap;
import java.util.Map;

public class RoleResUtil {
    private static final Map<String, Integer> roleRes = new HashMap<>();

    static {
        roleRes.put("1", R.drawable.role_father_icon);
        roleRes.put("2", R.drawable.role_mother_icon);
        roleRes.put("3", R.drawable.role_grandfather_icon);
        roleRes.put("4", R.drawable.role_grandmother_icon);
        roleRes.put("5", R.drawable.role_brother_icon);
        roleRes.put("6", R.drawable.role_sister_icon);
    }

    public static int getRoleIcon(String role) {
        if (TextUtils.isEmpty(role) || !roleRes.containsKey(role)) {
            return 0;
        }
        // The containsKey check above ensures get returns a non-null Integer, so unboxing it
        // cannot throw.
        return roleRes.get(role);
    }
}
