/*
 * Turns numeric call error codes into display text through a static map filled once when the class
 * loads. getErrorMsg returns the stored text, or a fixed fallback for unlisted codes, so it never
 * returns null.
 */
package com.dalritra.library.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, and the map is only read after the static block fills it.
 */
public class VoipSdkTools {
    /**
     * Keys are codes in the 300000 range, each with a literal string; 300253 and 300260 hold the
     * same text, so the text alone cannot tell them apart.
     */
    private static final Map<Integer, String> errorMsgs = new HashMap<Integer, String>();// 错误码map集合

    static{
        // Entries are not in numeric order; a HashMap keeps no order, so the order here has no
        // effect on lookups.
        errorMsgs.put(300006 , "被叫号码为空"                                       );
        errorMsgs.put(300210 , "服务器错误"                                         );
        errorMsgs.put(300211 , "余额不足"                                           );
        errorMsgs.put(300212 , "对方正忙"                                           );
        errorMsgs.put(300213 , "对方拒绝接听"                                       );
        errorMsgs.put(300215 , "被叫号码错误"                                       );
        errorMsgs.put(300244 , "呼叫ID不存在"                                       );
        errorMsgs.put(300245 , "用户ID不存在"                                       );
        errorMsgs.put(300216 , "主叫账户被冻结"                                     );
        errorMsgs.put(300217 , "被叫账户被冻结"                                     );
        errorMsgs.put(300218 , "主叫账户过期"                                       );
        errorMsgs.put(300219 , "不能拨打自己绑定号码"                               );
        errorMsgs.put(300220 , "被叫无应答(应答超时)"                               );
        errorMsgs.put(300222 , "转直拨"                                             );
        errorMsgs.put(300223 , "鉴权失败(TCP未认证)"                                );
        errorMsgs.put(300224 , "其他原因错误"                                             );
        errorMsgs.put(300225 , "自己挂断电话"                                             );
        errorMsgs.put(300226 , "对方挂断电话"                                             );
        errorMsgs.put(300267 , "2G时不允许拨打电话"                                   );
        errorMsgs.put(300248 , "自己拒绝"                                       );
        errorMsgs.put(300249 , "不支持视频电话"                                  );
        errorMsgs.put(300318 , "无网络"                                       );
        errorMsgs.put(300227 , "RTP超时电话被挂断"                                  );
        errorMsgs.put(300228 , "其他原因电话被挂断"                                 );
        errorMsgs.put(300250 , "呼叫失败（频繁呼叫已被列入黑名单）"                 );
        errorMsgs.put(300252 , "消息头解析错误"                                     );
        errorMsgs.put(300253 , "消息体解析错误"                                     );
        errorMsgs.put(300254 , "会话已存在"                                         );
        errorMsgs.put(300255 , "未知错误"                                           );
        errorMsgs.put(300256 , "TCP异常挂断"                                        );
        errorMsgs.put(300257 , "落地线路无法接通"                                   );
        errorMsgs.put(300260 , "消息体解析错误"                                     );
        errorMsgs.put(300261 , "同振挂断"                                           );
        errorMsgs.put(300214 , "被叫号码不在线"                                     );
        errorMsgs.put(300221 , "对方无人应答"                                       );
        errorMsgs.put(300259 , "信令超时"                                           );
        errorMsgs.put(300251 , "消息路由不可达"                                     );

    }

    public static void initSDK(Context context){
    }

    /**
     * Checks containsKey before get: 300211 returns its stored text, while an unlisted code such
     * as 300999 gets the fallback.
     */
    public static String getErrorMsg(int errcode){

        if (errorMsgs.containsKey(errcode)){
            return errorMsgs.get(errcode);
        }else{
            // The fallback is the same text stored for 300255, so an unlisted code and 300255
            // produce identical messages.
            return "未知错误";
        }
    }
}
