package com.SolvaTor;

/**
 * 游戏侧原生库（lib&lt;GameInfo.libName&gt;.so，由 MainActivity.initMainProcess 加载）的 JNI 入口。
 */
public class SuperJNI {

    public static native void setPid(int pid);

    public static native void setUUid(String uuid);
}
