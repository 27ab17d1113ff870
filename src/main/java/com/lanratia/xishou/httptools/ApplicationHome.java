/*
 * Hands out the application object as a Context for code that has no Activity; it lives as long as
 * the process.
 */
package com.lanratia.xishou.httptools;

import android.content.Context;

import com.lanratia.xishou.application.Sysapplication;

/**
 * @ClassName: ApplicationHome
 * @Description: 全局Context，即 Sysapplication
 */
public class ApplicationHome {

    public static Context getContext() {
        return Sysapplication.getInstance();
    }
}
