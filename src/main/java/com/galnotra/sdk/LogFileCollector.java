/*
 * Returns up to 100 recent log lines for the debug report. When the in-memory cache already holds
 * at least 100 lines, its last 100 are taken. Otherwise the whole cache is used and the shortfall
 * is filled from log files 0 to 3, taking each file's tail and placing it ahead of everything
 * gathered so far. The lifecycle methods do nothing.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

class LogFileCollector implements LifeCycle {

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    List<String> collectLogLines() {
        List<String> rst = new ArrayList<String>();
        final int lineCount = 100;
        List<String> buffer = LogUtils.getCacheList();
        // Example: a cache of 30 lines leaves 70 to fill, and if file 0 supplies all 70 the file
        // loop stops.
        if (buffer.size() < lineCount) {
            rst.addAll(buffer);
            int restLineCount = lineCount - buffer.size();

            // read file to collect recent logs
            int i = 0;
            while (restLineCount > 0 && i <= 3) {
                File f = LogUtils.getLogFile(i);
                if (f.exists() && !f.isDirectory()) {
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(new FileReader(f));
                        String line;
                        // The queue is bounded to the remaining count, so it keeps only the last
                        // restLineCount lines of the file: when it is full, the oldest line is
                        // dropped before the new one is added.
                        Queue<String> queue = new LinkedBlockingQueue<String>(restLineCount);
                        while ((line = bufferedReader.readLine()) != null) {
                            if (!queue.offer(line)) {
                                queue.poll();
                                queue.offer(line);
                            }
                        }
                        // Inserting at index 0 places this file's tail before the cache lines and
                        // before anything taken from earlier files.
                        rst.addAll(0, queue);
                        // A file shorter than the need lowers the count only by its own line
                        // count, so the next file is read for the rest.
                        restLineCount -= queue.size();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                i++;
            }
        } else {
            rst.addAll(buffer.subList(buffer.size() - lineCount, buffer.size()));
        }
        return rst;
    }

}
