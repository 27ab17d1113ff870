/*
 * Shared constants: the directory used for cached images, built from external storage when the
 * class loads, and key names for member and session values.
 */
package com.lanratia.xishou.httptools;

import android.os.Environment;

import java.io.File;

/**
 * @ClassName: AddressCommand
 */
public class AddressCommand {

    /**
     * SingleInstanceUtils uses this as the BitmapUtils disk cache path.
     */
    public static final String IMAGE_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator + "SyhcImages";

    public static String MEMBER_NAME = "member_name";

    public static String MEMBER_ID = "member_id";

    public static String SESSION_KEY = "session_key";

    public static String PHOTOHEAD = "photohead";

    public static String PHONE = "phone";

    public static String NAME = "name";

    public static String ROOM = "room";

    public static String MEMBER_INTEGRAL = "integral";

}
