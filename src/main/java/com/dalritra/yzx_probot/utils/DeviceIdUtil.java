/*
 * Translates between the six role image views, their head ids "1" to "6" and the Chinese role
 * labels, with all three tables in the same order. The two view-based lookups return "" for any
 * other view. The id-based lookup falls back to father.
 */
package com.dalritra.yzx_probot.utils;

import android.view.View;

import com.dalritra.yzx_probot.R;

public class DeviceIdUtil {
    /**
     * For example, a tap on role_mother_iv gives "2"; a view outside the six leaves headId as "".
     */
    public static String findViewHeadId(View view) {
        String headId = "";
        switch (view.getId()) {
            case R.id.role_father_iv:
                headId = "1";
                break;
            case R.id.role_mother_iv:
                headId = "2";
                break;
            case R.id.role_grandfather_iv:
                headId = "3";
                break;
            case R.id.role_grandmother_iv:
                headId = "4";
                break;
            case R.id.role_brother_iv:
                headId = "5";
                break;
            case R.id.role_sister_iv:
                headId = "6";
                break;
        }
        return headId;
    }

    /**
     * Uses the same view order as findViewHeadId, so for each of the six views
     * findIdRole(findViewHeadId(v)) equals findViewRole(v).
     */
    public static String findViewRole(View view) {
        String role = "";
        switch (view.getId()) {
            case R.id.role_father_iv:
                role = "爸爸";
                break;
            case R.id.role_mother_iv:
                role = "妈妈";
                break;
            case R.id.role_grandfather_iv:
                role = "爷爷";
                break;
            case R.id.role_grandmother_iv:
                role = "奶奶";
                break;
            case R.id.role_brother_iv:
                role = "哥哥";
                break;
            case R.id.role_sister_iv:
                role = "姐姐";
                break;
        }
        return role;
    }

    /**
     * A null id throws NullPointerException, because a String switch calls hashCode on it; "7" or
     * "" falls to the default branch and yields 爸爸.
     */
    public static String findIdRole(String id) {
        String role = "";
        switch (id) {
            case "1":
                role = "爸爸";
                break;
            case "2":
                role = "妈妈";
                break;
            case "3":
                role = "爷爷";
                break;
            case "4":
                role = "奶奶";
                break;
            case "5":
                role = "哥哥";
                break;
            case "6":
                role = "姐姐";
                break;
            default:
                // 未知编号按爸爸处理
                role = "爸爸";
                break;
        }
        return role;
    }
}
