/*
 * Produces text lines that describe network reachability for a list of URLs, for use in the debug
 * report. For each URL it records a DNS lookup of all addresses and then a traceroute. The
 * traceroute copies a bundled binary into the app's files, makes it executable and runs it; if
 * there is no context or the copy fails, it instead pings with TTL values rising from 1 to 10
 * until a ping prints nothing. Commands run as child processes whose combined output is read line
 * by line and stamped with the elapsed time. A HandlerThread created in onCreate schedules a
 * ChildProcessKiller for each command to enforce its timeout, and without onCreate no command
 * runs.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class NetDiagnoser implements LifeCycle {

    // Thread
    private HandlerThread handlerThread = null;
    /**
     * Handler on the background thread, used only to post the delayed process killers; it is null
     * until onCreate, and while it is null runCommand does nothing.
     */
    private Handler handler = null;


    /**
     * The output for each URL is a header line, then the DNS lines, then the traceroute lines,
     * then an empty separator line; null URLs are skipped.
     */
    List<String> diagnose(Context context, List<URL> addresses) {
        List<String> rst = new ArrayList<String>();
        if (addresses != null && !addresses.isEmpty()) {
            for (URL url : addresses) {
                if (url != null) {
                    String address = url.toString();
                    rst.add("Diagnosing address " + address);

                    List<String> dnsCheckResult = dnsLookup(address);
                    if (dnsCheckResult != null) {
                        rst.addAll(dnsCheckResult);
                    }

                    List<String> tracerouteCheckResult = traceroute(context, address);
                    if (tracerouteCheckResult != null) {
                        rst.addAll(tracerouteCheckResult);
                    }
                    rst.add("");
                }
            }
        }
        return rst;
    }


    private List<String> pingTraceroute(String address) {
        List<String> rst = new ArrayList<String>();
        if (!TextUtils.isEmpty(address)) {
            // Each iteration pings with TTL i and stops at the first TTL whose ping produced no
            // non-empty output lines.
            for (int i = 1; i <= 10; i++) {
                List<String> list = this.pingHost(address, i);
                if (!list.isEmpty()) {
                    rst.add("");
                    rst.add("Ping " + address + " with ttl " + i);
                    rst.addAll(list);
                } else {
                    break;
                }
            }
        }
        return rst;
    }

    private List<String> traceroute(Context context, String address) {
        List<String> rst = new ArrayList<String>();
        if (!TextUtils.isEmpty(address)) {
            String ip = null;
            try {
                // A failed resolution or a malformed URL leaves ip empty, and the unreachable
                // message is recorded instead.
                ip = SdkConstants.ApiConstants.resolveHostAddress(new URL(address));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(ip)) {
                boolean traceroute = false;
                if (context != null) {
                    int rID = R.raw.traceroute;
                    File f = new File(context.getFilesDir(), "traceroute");
                    // Only when copyRawResource reports success is the bundled binary used;
                    // otherwise the ping fallback runs.
                    if (ProtocolReader.copyRawResource(context, rID, f)) {
                        traceroute = true;
                        // set permissions
                        runCommand("chmod 700 " + f.getPath(), rst, 5000);

                        // run traceroute duration: 10 hops * (5 * 3s) = 150 s
                        String command = "." + f.getPath() + " -n -N 16 -w 5 -m 10 -q 3 " + ip;
                        // The process is destroyed after 30 s, so the output ends at whatever hops
                        // have been printed by then.
                        runCommand(command, rst, 30000);
                        // The header is inserted at the front so that it comes before the chmod
                        // and traceroute output.
                        rst.add(0, "tracerouting with excutable file to " + address);
                    }
                }
                if (!traceroute) {
                    // use ping to perform traceroute
                    List<String> list = this.pingTraceroute(address);
                    if (list != null && !list.isEmpty()) {
                        // Recorded only when the ping fallback produced lines.
                        rst.add("Copy executable file failed, start traceroute with ping");
                        rst.addAll(list);
                    }
                }
            } else {
                rst.add(address + " is unreachable or not in url format");
            }
        }
        return rst;
    }

    private List<String> dnsLookup(String address) {
        List<String> rst = new ArrayList<String>();
        if (!TextUtils.isEmpty(address)) {
            List<String> all = null;
            try {
                all = SdkConstants.ApiConstants.resolveAllHostAddresses(new URL(address));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // An empty or failed lookup is reported with the same unreachable message that
            // traceroute uses.
            if (all != null && !all.isEmpty()) {
                rst.add("DNS looking up to " + address);
                rst.addAll(all);
            } else {
                rst.add(address + " is unreachable or not in url format");
            }
        }
        return rst;
    }

    private List<String> pingHost(String hostName, int hops) {
        ArrayList<String> output = new ArrayList<String>();
        if (hops > 0 && !TextUtils.isEmpty(hostName)) {
            // Example: hops 3 gives "ping -c 3 -t 3 " followed by the host, so three probes are
            // sent with a TTL of 3.
            String command = new StringBuilder("ping -c 3 -t ").append(hops).append(" ").append(hostName).toString();
            int timeout = 5000; // ms
            runCommand(command, output, timeout);
        }
        return output;
    }

    private void runCommand(String command, List<String> output, long timeoutMillis) {
        // An empty command, a negative timeout or a missing handler skips the call and adds no
        // output.
        if (!TextUtils.isEmpty(command) && handler != null && timeoutMillis >= 0) {
            try {
                long startTime = SystemClock.uptimeMillis();
                Process process = createProcess(command);

                // schedule a task, process.destroy() executed after the set time
                handler.postDelayed(new ChildProcessKiller(process), timeoutMillis);

                if (output != null) {
                    InputStream in = process.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!TextUtils.isEmpty(line)) {
                            // Example: a line "64 bytes" read 120 ms after the start is stored as
                            // "64 bytes time:120ms"; empty lines are dropped.
                            output.add(line + " time:" + (SystemClock.uptimeMillis() - startTime) + "ms");
                        }
                    }
                    reader.close();
                } else {
                    // With no output list the call waits for the process to exit, and the posted
                    // killer still bounds the wait.
                    process.waitFor();
                }

                if (process != null) {
                    try {
                        // Destroys the process as soon as its output ends, ahead of the delayed
                        // killer.
                        process.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Process createProcess(String inCommand) throws IOException {
        Process process = null;

        if (inCommand != null && !inCommand.isEmpty()) {
            // split command into arguments
            StringTokenizer st = new StringTokenizer(inCommand);
            // Splits on whitespace only, with no quoting, so no argument can contain a space.
            String[] cmdArray = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
                cmdArray[i] = st.nextToken();
            }
            process = startProcess(cmdArray);
        }

        return process;
    }

    private Process startProcess(String[] cmdArray) throws IOException {
        Process process = null;

        if (cmdArray != null && cmdArray.length != 0) {

            // Merging stderr into stdout captures error text in the same line list, and a null
            // directory keeps the current working directory.
            process = new ProcessBuilder(cmdArray).redirectErrorStream(true).directory(null).start();
        } // else process is null

        return process;
    }

    @Override
    public void onCreate() {
        // Create background thread
        handlerThread = new HandlerThread("examplesoft_sdk_net_diagnose_process_manage");
        handlerThread.start();
        // The thread must be started before getLooper, which would otherwise wait for a looper
        // that is never created.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            // quit discards pending messages, so killers not yet run are dropped and any process
            // still running is not destroyed by them.
            handlerThread.quit();
        }
    }

}
