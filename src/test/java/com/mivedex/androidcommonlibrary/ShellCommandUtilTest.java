package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;

import com.mivedex.androidcommonlibrary.system.ShellCommandUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** L19 shell commands with real processes. */
@RunWith(RobolectricTestRunner.class)
public class ShellCommandUtilTest {

	@Test
	public void commandGivesExitCodeStdoutAndStderr() {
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
	public void stdinReachesTheProcess() throws Exception {
		Process cat = ShellCommandUtil.executeShellCommand("cat");
		ShellCommandUtil.sendProcessStdin(cat, "typed line\n");
		cat.getOutputStream().close();
		assertEquals("typed line\n", ShellCommandUtil.getShellCommandResult(cat).stdout);
	}

	@Test
	public void processIdOfAProcessAndByName() throws Exception {
		// a name of its own, so no other process on the machine matches
		File named = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pidtestsleeper");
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
