package com.brinetec.android.plugin.location;

import android.os.Environment;

import java.io.File;

public class RecordFile {
    public static String path = new File(Environment.getExternalStorageDirectory(), "brinetec_record.mp4").getPath();
}
