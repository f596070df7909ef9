/*
 * Starts a python3 server with port 0 and KEY as arguments, reads the port it chose from the first
 * line of its output, and kills the process on close. Each test therefore gets its own server
 * through try-with-resources.
 */
package za.co.solsanix.shield.screening;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs the screening API's stand-in, stubs/screening_api.py, on 127.0.0.1 for one test. */
final class ScreeningApi implements AutoCloseable {
  static final String KEY = "test-device-key";

  private final Process process;
  /** The base URL, with a trailing '/' for ShieldStore.saveConfig to trim. */
  final String base;

  ScreeningApi() throws IOException {
    // The script path is relative to the working directory, and the server's stderr shows in the
    // test output.
    process = new ProcessBuilder("python3", "stubs/screening_api.py", "0", KEY)
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    base = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() + "/";
  }

  @Override
  public void close() {
    process.destroy();
  }
}
