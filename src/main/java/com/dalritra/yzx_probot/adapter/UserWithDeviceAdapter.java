/*
 * Drives a swipeable member list in which each row shows a user's id, role and role-based avatar
 * and marks the admin. When the current user is the admin, they can swipe other users' rows to
 * reveal a delete control that hands the user to OnUserInfoRequestListener.onDeleteUser. Admin
 * transfer works as a small state machine: tapping the transfer label on the admin's row sets
 * isEdit, calls onTransAdmin and redraws. Rows then show check boxes, a tap toggles
 * currentUserInfo, the caller reads the choice with getCurrentUserInfo, and exitEditMode clears
 * both. Until setAdminUserId runs, meIsAdmin stays false and no swipe or transfer control appears.
 */
package com.dalritra.yzx_probot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.dalritra.library.model.UserInfo;
import com.dalritra.library.utils.Logger;
import com.dalritra.yzx_probot.APPConfig;
import com.dalritra.yzx_probot.R;
import com.dalritra.yzx_probot.utils.RoleResUtil;

import java.util.List;

public class UserWithDeviceAdapter extends BaseSwipeAdapter {

    private static final String TAG = "UserWithDeviceAdapter";
    private Context context;
    private boolean isEdit;
    private List<UserInfo> userInfos;
    private OnUserInfoRequestListener onUserInfoRequestListener;
    private UserInfo currentUserInfo;
    private String adminUserId;
    private boolean meIsAdmin;

    /**
     * Compares the given id with the logged-in user's id from APPConfig; only an exact match marks
     * the current user as admin.
     */
    public void setAdminUserId(String adminUserId) {
        this.adminUserId = adminUserId;
        if (APPConfig.getUserId(context).equals(adminUserId)) {
            meIsAdmin = true;
        }else {
            meIsAdmin = false;
        }
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public UserWithDeviceAdapter(Context mContext, List<UserInfo> userInfos,
                                 OnUserInfoRequestListener onUserInfoRequestListener) {
        this.userInfos = userInfos;
        this.context = mContext;
        this.onUserInfoRequestListener = onUserInfoRequestListener;
    }

    /**
     * Does not redraw by itself, so rows keep their check boxes until notifyDataSetChanged is next
     * called.
     */
    public void exitEditMode() {
        currentUserInfo = null;
        isEdit = false;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.user_info_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = View.inflate(context, R.layout.user_with_device_item_layout, null);
        return view;
    }

    @Override
    public void fillValues(int position, final View convertView) {

        // Closing without animation resets a swipe left open on a reused row view.
        SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.close(true);

        final UserInfo userInfo = userInfos.get(position);
        //控制是否显示滑动
        if (meIsAdmin && !userInfo.userid.equals(APPConfig.getUserId(context))) {
            swipeLayout.setSwipeEnabled(true);
            swipeLayout.setClickToClose(true);
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    Logger.i(TAG, "onStartOpen...");
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    Logger.i(TAG, "onOpen...");
                    // Tints the row while it is open and restores white on close, showing which
                    // row has its delete control exposed.
                    convertView.findViewById(R.id.user_info_layout).setBackgroundColor(context.getResources().getColor(R.color.color_f8f8f8));
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                    Logger.i(TAG, "onStartClose...");
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    Logger.i(TAG, "onClose...");
                    convertView.findViewById(R.id.user_info_layout).setBackgroundColor(context.getResources().getColor(android.R.color.white));
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    Logger.i(TAG, "onUpdate...");
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    Logger.i(TAG, "onHandRelease...");
                }
            });
        } else {
            swipeLayout.setSwipeEnabled(false);
        }


        ImageView ivUserHead = convertView.findViewById(R.id.user_info_head_iv);
        TextView tvRole = convertView.findViewById(R.id.user_info_role_tv);
        TextView tvAdmin = convertView.findViewById(R.id.user_info_admin_tv);
        TextView tvTransAdmin = convertView.findViewById(R.id.user_info_trans_admin_tv);
        View ivDelete = convertView.findViewById(R.id.user_info_trash);
        TextView tvUserId = convertView.findViewById(R.id.user_info_userid_tv);
        // Deletion is handed to the listener; the adapter does not remove the user from its own
        // list.
        ivDelete.setOnClickListener(v -> onUserInfoRequestListener.onDeleteUser(userInfo));
        CheckBox cbCheckBox = convertView.findViewById(R.id.user_info_trans_admin_cb);
        tvUserId.setText(userInfo.userid);

        //编辑模式下显示选择框
        if (isEdit && !"1".equals(userInfo.isAdmin)) {
            cbCheckBox.setVisibility(View.VISIBLE);
            // Selection is matched by object identity, so it is lost if the list is refilled with
            // new UserInfo objects.
            if (userInfo == currentUserInfo) {
                cbCheckBox.setChecked(true);
            }else {
                cbCheckBox.setChecked(false);
            }
        }else {
            cbCheckBox.setVisibility(View.GONE);
        }

        // Tapping a selectable row toggles the selection: tapping the selected user clears it and
        // tapping any other user replaces it, so at most one user is chosen; the redraw then
        // updates every check box.
        convertView.setOnClickListener(v -> {
            if (isEdit && !"1".equals(userInfo.isAdmin)) {
                if (currentUserInfo == userInfo) {
                    currentUserInfo = null;
                }else {
                    currentUserInfo = userInfo;
                }
                notifyDataSetChanged();
            }
        });

        // Both labels are hidden first so a reused row that showed them for the admin does not
        // keep them.
        tvAdmin.setVisibility(View.GONE);
        tvTransAdmin.setVisibility(View.GONE);
        ivUserHead.setImageResource(RoleResUtil.getRoleIcon(userInfo.mheadid));
        tvRole.setText(userInfo.role);
        if (!TextUtils.isEmpty(adminUserId) && adminUserId.equals(userInfo.userid)) {
            tvAdmin.setVisibility(View.VISIBLE);
            // The transfer label appears only on the admin's row, only when the viewer is the
            // admin, and only outside edit mode, so it cannot be triggered again while a transfer
            // is in progress.
            if (meIsAdmin && !isEdit) {
                tvTransAdmin.setVisibility(View.VISIBLE);
                tvTransAdmin.setOnClickListener(v -> {
                    isEdit = true;
                    onUserInfoRequestListener.onTransAdmin();
                    notifyDataSetChanged();
                });
            }
        }
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnUserInfoRequestListener {
        void onDeleteUser(UserInfo userInfo);
        void onTransAdmin();
    }
}
