/*
 * Launches Driver in a separate JVM, pointed at a port where nothing listens. The process must end
 * within a minute with exit code 255 and log a SEVERE matrix-generation failure, rather than
 * waiting on requests that never succeed.
 */
package com.ixviro.assetrouting.TSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program run as a user runs it, in a process of its own, with no route matrix server.
 */
public class UnreachableServerTest {

  @Test
  public void refusedRequestsEndTheProcessWithSevereAndExitCode255() throws Exception {
    int port;
    // Binding port 0 and then closing the socket yields a port that was free a moment ago, so
    // connections to it are expected to be refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    File output = File.createTempFile("driver", ".txt");
    output.deleteOnExit();
    // Reuses this JVM's java binary and class path. Standard error is merged into standard output
    // and sent to the file so the logger's message can be read back.
    Process driver = new ProcessBuilder(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-Dmapquest.url=http://localhost:" + port + "/directions/v2/routematrix", "-cp",
        System.getProperty("java.class.path"), Driver.class.getName(),
        "routes~[{\"lat\":1,\"lng\":0},{\"lat\":2,\"lng\":0},{\"lat\":3,\"lng\":0},"
            + "{\"lat\":4,\"lng\":0},{\"lat\":5,\"lng\":0}]")
        .redirectErrorStream(true).redirectOutput(output).start();

    // The timeout turns a hang into a test failure, and the process is killed first so it does not
    // outlive the test.
    boolean ended = driver.waitFor(60, TimeUnit.SECONDS);
    if (!ended)
      driver.destroyForcibly();
    assertTrue("the program hangs", ended);
    assertEquals(255, driver.exitValue());
    assertTrue(new String(Files.readAllBytes(output.toPath()), "UTF-8")
        .contains("SEVERE - Matrix generation HTTP call failed"));
  }
}
