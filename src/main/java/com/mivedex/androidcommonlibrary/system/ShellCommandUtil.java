/*
 * Runs external commands through ProcessBuilder and gathers their exit code, stdout and stderr
 * into a ShellCommandResult. A caller either starts a command and collects it in one call, or
 * starts a Process, optionally writes to its stdin, then collects it. Collecting reads stderr on a
 * background FutureTask while the calling thread reads stdout, then waits for exit and destroys
 * the process. Failures are logged through AndroidUtil and reported as null or 0 rather than
 * thrown. Process ids come either from the Process's string form or from ps output run under su.
 */
package com.mivedex.androidcommonlibrary.system;

import com.mivedex.androidcommonlibrary.AndroidUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellCommandUtil {
    public static final String TAG = ShellCommandUtil.class.getSimpleName();

    /**
     * Filled only after the process exits; stdout or stderr stays null if reading that stream
     * failed.
     */
    public static class ShellCommandResult {
        public int exitValue;
        public String stdout;
        public String stderr;

        @Override
        public String toString() {
            return "Exit:" + exitValue + "\nStdout:\n" + stdout + "\nStderr:\n" + stderr;
        }
    }

    /**
     * Returns null when the command cannot start, after logging the exception.
     */
    public static Process executeShellCommand(String... command) {
        Process process = null;
        try {
            process = new ProcessBuilder().command(command).start();
        } catch (Exception e) {
            AndroidUtil.logException(e);
        }
        return process;
    }

    /**
     * A null process gives null, as does any exception while collecting; the finally block
     * destroys every non-null process, including one that finished normally.
     */
    public static ShellCommandResult getShellCommandResult(Process process) {
        ShellCommandResult result = null;
        if (process != null) {
            try {
                // Both outputs are drained while the command runs, so one that writes more than
                // the pipe buffer holds does not block before exiting.
                FutureTask<String> stderr = readProcessStderr(process);
                String stdout = getProcessStdout(process);
                // Reached only once stdout hits end of stream, and exitValue below would throw if
                // the process were still running.
                process.waitFor();
                result = new ShellCommandResult();
                result.exitValue = process.exitValue();
                result.stdout = stdout;
                result.stderr = stderr.get();
            } catch (Exception e) {
                AndroidUtil.logException(e);
            } finally {
                process.destroy();
            }
        }
        return result;
    }

    public static ShellCommandResult getShellCommandResult(String... command) {
        // Same as the Process overload, but this one starts the command itself; a command that
        // cannot start gives null there.
        return getShellCommandResult(executeShellCommand(command));
    }

    /**
     * Scans the Process's toString for a pid= field; returns 0 when that text has none.
     */
    public static int getProcessId(Process process) {
        int pid = 0;
        String processString = process.toString();
        Pattern pattern = Pattern.compile(".*?pid=(\\d+).*?");
        Matcher matcher = pattern.matcher(processString);

        if (matcher.find()) {
            pid = Integer.parseInt(matcher.group(1));
        }

        return pid;
    }

    /**
     * Runs ps as root through su and greps for lines ending in a space plus the name; returns 0
     * when the command fails or nothing matches. A null name becomes the text null.
     */
    public static int getProcessId(String processName) {
        int pid = 0;
        // Single-quote the name for the shell so it cannot inject commands
        String quotedName = String.valueOf(processName).replace("'", "'\\''");
        ShellCommandResult result = getShellCommandResult("su", "-c", "ps | grep ' " + quotedName + "$'");
        if (result == null || result.stdout == null) {
            return pid;
        }
        String output = result.stdout;

        // Takes the first whitespace-bounded number in the output, so with several matching lines
        // only the first counts; "root   1234   1 ..." gives 1234.
        Pattern pattern = Pattern.compile(".*?[\\s](\\d+)[\\s].*?");
        Matcher matcher = pattern.matcher(output);
        if (matcher.find()) {
            pid = Integer.parseInt(matcher.group(1));
        }

        return pid;
    }

    public static void sendProcessStdin(Process process, String input) {
        Writer writer = new OutputStreamWriter(process.getOutputStream());

        try {
            // Writes the input, then flushes; the writer is left open.
            writer.write(input);
            writer.flush();
        } catch (Exception e) {
            AndroidUtil.logException(e);
        }
    }

    /**
     * Joins lines with a trailing newline each, so "a" and "b" give "a\nb\n" and no output gives
     * an empty string; an exception gives null.
     */
    private static String getProcessStdout(Process process) {
        String result = null;
        InputStream stream = process.getInputStream();
        StringBuilder builder = new StringBuilder();
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            stream.close();
            result = builder.toString();
        } catch (Exception e) {
            AndroidUtil.logException(e);
        }

        return result;
    }

    /**
     * Reads stderr on a thread of its own while the caller reads stdout, so neither pipe fills.
     */
    private static FutureTask<String> readProcessStderr(final Process process) {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return getProcessStderr(process);
            }
        });
        new Thread(task).start();
        return task;
    }

    private static String getProcessStderr(Process process) {
        String result = null;
        InputStream stream = process.getErrorStream();
        StringBuilder builder = new StringBuilder();
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            stream.close();
            result = builder.toString();
        } catch (Exception e) {
            AndroidUtil.logException(e);
        }

        return result;
    }
}
