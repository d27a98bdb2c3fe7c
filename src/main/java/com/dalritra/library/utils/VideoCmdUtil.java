/*
 * Maps video command codes 1 to 4 to fixed descriptive text; getCmdMsg returns null for any other
 * code, since HashMap.get finds no entry.
 */
package com.dalritra.library.utils;

import java.util.HashMap;
import java.util.Map;

public class VideoCmdUtil {
    private static final Map<Integer, String> videoCmds = new HashMap<Integer, String>();//视频指令的map集合
    static{
        videoCmds.put(1, "向上指令");
        videoCmds.put(2, "向下指令");
        videoCmds.put(3, "向左指令");
        videoCmds.put(4, "向右指令");
    }

    /**
     * 根据指令码，获取对应的指令描述
     */
    public static String getCmdMsg(int cmd){

        return videoCmds.get(cmd);
    }
}
