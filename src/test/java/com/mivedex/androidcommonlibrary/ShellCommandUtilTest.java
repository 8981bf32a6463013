/*
 * Runs ShellCommandUtil against real host processes: it starts commands, collects exit code,
 * stdout and stderr, wraps a Process that is already running, feeds stdin, and looks up process
 * ids by Process and by name. Every test starts its own processes, so the tests need sh, echo,
 * cat, seq and /bin/sleep on the machine.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;

import com.mivedex.androidcommonlibrary.system.ShellCommandUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Shell commands with real processes. */
@RunWith(RobolectricTestRunner.class)
public class ShellCommandUtilTest {

	@Test
	public void commandGivesExitCodeStdoutAndStderr() {
		// Running through "sh -c" lets one command write to both streams and pick its exit status,
		// so one run checks all three fields.
		ShellCommandUtil.ShellCommandResult result = ShellCommandUtil.getShellCommandResult("sh", "-c",
				"echo out; echo err >&2; exit 3");
		assertEquals(3, result.exitValue);
		assertEquals("out\n", result.stdout);
		assertEquals("err\n", result.stderr);

		Process process = ShellCommandUtil.executeShellCommand("echo", "hello");
		assertEquals("hello\n", ShellCommandUtil.getShellCommandResult(process).stdout);
		// a command that cannot start gives no process and no result
		assertNull(ShellCommandUtil.executeShellCommand("no-such-command-here"));
		assertNull(ShellCommandUtil.getShellCommandResult("no-such-command-here"));
	}

	@Test
	public void outputLargerThanThePipeBufferComesWhole() throws Exception {
		// Each seq prints 588895 bytes, far more than a pipe buffer holds, so if one stream were
		// drained only after the other, the child would block and the result would never come.
		final String script = "seq 100000; seq 100000 >&2";
		// Both entry points run in the task: the one that starts the command and the one handed a
		// Process. get with a 30 second limit fails the test instead of hanging it, and the daemon
		// flag keeps a stuck thread from holding the JVM open.
		FutureTask<ShellCommandUtil.ShellCommandResult[]> run = new FutureTask<>(() -> new ShellCommandUtil.ShellCommandResult[] {
				ShellCommandUtil.getShellCommandResult("sh", "-c", script),
				ShellCommandUtil.getShellCommandResult(ShellCommandUtil.executeShellCommand("sh", "-c", script))});
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
		for (ShellCommandUtil.ShellCommandResult result : run.get(30, TimeUnit.SECONDS)) {
			assertEquals(0, result.exitValue);
			assertTrue(result.stdout.endsWith("\n99999\n100000\n"));
			// Both halves of the script print the same sequence, so stderr must equal stdout
			// exactly.
			assertEquals(result.stdout, result.stderr);
		}
	}

	@Test
	public void stdinReachesTheProcess() throws Exception {
		Process cat = ShellCommandUtil.executeShellCommand("cat");
		ShellCommandUtil.sendProcessStdin(cat, "typed line\n");
		// Closing stdin gives cat end of input; without it cat keeps waiting and the result call
		// does not return.
		cat.getOutputStream().close();
		assertEquals("typed line\n", ShellCommandUtil.getShellCommandResult(cat).stdout);
	}

	@Test
	public void processIdOfAProcessAndByName() throws Exception {
		// a name of its own, so no other process on the machine matches
		File named = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pidtestsleeper");
		// Running sleep through a link with this name gives the process a command name that the
		// lookup by name can match.
		Files.createSymbolicLink(named.toPath(), new File("/bin/sleep").toPath());
		Process sleeper = new ProcessBuilder(named.getAbsolutePath(), "30").start();
		try {
			assertEquals(sleeper.pid(), ShellCommandUtil.getProcessId(sleeper));
			assertEquals(sleeper.pid(), ShellCommandUtil.getProcessId("pidtestsleeper"));
		} finally {
			sleeper.destroy();
		}
		assertEquals(0, ShellCommandUtil.getProcessId("no-such-process-here"));
	}
}
