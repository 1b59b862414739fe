/*
 * Background thread that reads a native crash file and joins its lines with '|' into one string.
 * The string is logged under the "NativeCrash" tag when not empty, and the file is then deleted.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

class NativeCrashReader extends Thread {
    final SdkCore sdk;
    final File file;

    NativeCrashReader(SdkCore sdk, File file) {
        this.sdk = sdk;
        this.file = file;
    }

    @Override
    public void run() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(this.file));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = br.readLine();
                if (line == null) break;
                // The separator goes before every line but the first, so lines "a", "b", "c"
                // become "a|b|c".
                if (builder.length() > 0) {
                    builder.append('|');
                }
                builder.append(line);
            }
            String result = builder.toString();
            if (!TextUtils.isEmpty(result)) {
                LogUtils.re("NativeCrash", result);
            }
            // Deletion happens only after a full read; if opening or reading throws, the file is
            // kept, and the reader is still closed in finally.
            this.file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
