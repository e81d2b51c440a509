/*
 * Runs an external command and returns its standard output with all lines joined. It fails if the
 * command exits non-zero or outlives the timeout, given in milliseconds, where 0 means no limit.
 * Output is read until the stream ends or the deadline passes, and then the exit code is polled. A
 * daemon timer destroys the process at the deadline so a blocked read cannot hang the caller, and
 * it is cancelled once the outcome is known.
 */
package com.pelvalin.tools.misc;

import com.pelvalin.tools.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class External {
    private static Logger log = Logger.getLogger(External.class);

    public static String exec(String execStr, int timeout) throws Exception {
        if (log.isDebugEnabled())
            log.debug("Executing '" + execStr + "'...");

        final Process execProcess = Runtime.getRuntime().exec(execStr);

        String outStr = "";

        BufferedReader execOut = new BufferedReader(new InputStreamReader(execProcess.getInputStream()));

        boolean execOK = false;
        boolean execDone = false;
        int execExitCode = 0;
        String execLine;

        long start = System.currentTimeMillis();
        // At the deadline the process is destroyed, which also ends a readLine that waits for it.
        Timer killer = new Timer(true);
        if (timeout != 0)
            killer.schedule(new TimerTask() { public void run() { execProcess.destroy(); } }, timeout);
        // Lines are joined without separators.
        while ((execLine = execOut.readLine()) != null && (timeout == 0 || System.currentTimeMillis() - start < timeout)) {
            outStr += execLine;
        }

        // exitValue throws IllegalThreadStateException while the process still runs, so this loop
        // spins until the process ends or the deadline passes.
        while (!execDone) {
            if (timeout == 0 || System.currentTimeMillis() - start < timeout) {
                try {
                    execExitCode = execProcess.exitValue();
                    execOK = (execExitCode == 0);
                    execDone = true;
                }
                catch (IllegalThreadStateException e) { }
            } else
                break;
        }
        killer.cancel();
        execProcess.destroy();

        if (log.isDebugEnabled() && execOK)
            log.debug("Exec OK.");
        // After a timeout, execExitCode is still 0 and execOK is false, which selects the timeout
        // message; a non-zero exit reports the collected output instead.
        if (execExitCode != 0)
            throw new Exception("Exec exited with wrong value=" + execExitCode + ". Output: " + outStr);
        else if (!execOK)
            throw new Exception("Exec timed out.");

        return outStr;
    }
}
