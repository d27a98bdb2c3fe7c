/*
 * Builds, once at class load, a lookup table telling EventBus which methods of each activity or
 * fragment receive which event types, so subscribers can be registered from this table rather than
 * by scanning their classes. The static block fills SUBSCRIBER_INDEX through putIndex, and
 * getSubscriberInfo answers EventBus's query for each subscriber class. Each entry names a method
 * by string, together with its event class and its delivery thread.
 */
package com.dalritra.yzx_probot.event;

import com.dalritra.yzx_probot.LoginActivity;
import com.dalritra.yzx_probot.MainActivity;
import com.dalritra.yzx_probot.StartInitActivity;
import com.dalritra.yzx_probot.UserInfoActivity;
import com.dalritra.yzx_probot.VideoCallActivity;
import com.dalritra.yzx_probot.VideoMonitorActivity;
import com.dalritra.yzx_probot.fragment.BaseCallFragment;
import com.dalritra.yzx_probot.fragment.CallVideoIngFragment;
import com.dalritra.yzx_probot.fragment.MainFragment;
import com.dalritra.yzx_probot.fragment.UserProfileFragment;
import com.dalritra.yzx_probot.fragment.VideoOutcallFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class BabyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class, so a later putIndex for the same class would replace the earlier
     * entry.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX = new HashMap<>();

    static {
        // Each method name must match a declared method that takes exactly that event type,
        // because EventBus resolves the method by name and type when the class registers; renaming
        // a handler without updating its string makes registration fail. The true flag tells
        // EventBus to also consult superclass subscriber information.
        putIndex(new SimpleSubscriberInfo(VideoOutcallFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("callMessageAlerting", CallAlertingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("callMessageAnswer", CallAnswerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("callMessageCallFail", CallFailEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoCallActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("callMessageVideoing", CallVideoIngEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserProfileFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("messageOnDeviceChange", DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("messageOnUserUpdate", UserUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("messageOnDeviceChange", DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CallVideoIngFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("callMessageNetWork", CallNetWorkStateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("callMessageHangUp", CallHangUpEvent.class, ThreadMode.MAIN),
        }));

        // BaseCallFragment's hang-up handler is listed under its own class; classes that extend it
        // reach this entry through the superclass check.
        putIndex(new SimpleSubscriberInfo(BaseCallFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("callMessageHangUp", CallHangUpEvent.class, ThreadMode.MAIN),
        }));

        // The messageExitLogin entry gives no thread mode, so EventBus's default applies and it
        // runs on the posting thread, unlike the MAIN entries, which are delivered on the Android
        // main thread.
        putIndex(new SimpleSubscriberInfo(MainFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("messageOnDeviceChange", DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("messageExitLogin", ExitLoginEvent.class),
            new SubscriberMethodInfo("messageConnectState", ConnectStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StartInitActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("messageOnDeviceChange", DeviceChangeEvent.class, ThreadMode.MAIN),
        }));

        // This activity handles the same three call-progress events as VideoOutcallFragment, plus
        // network state.
        putIndex(new SimpleSubscriberInfo(VideoMonitorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("callMessageAlerting", CallAlertingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("callMessageAnswer", CallAnswerEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("callMessageCallFail", CallFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("callMessageNetWork", CallNetWorkStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("messageOnDeviceChange", DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("callMessageComing", CallInComingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("messageOnExitLogin", ExitLoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserInfoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("messageOnDeviceChange", DeviceChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("messageOnUserUpdate", UserUpdateEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns null for any class not listed, meaning this table has no methods for that class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
