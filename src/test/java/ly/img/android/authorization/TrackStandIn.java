/*
 * Starts the track server in a child JVM and waits for its ready line. Tests can then read all it
 * has printed, and close kills it; await polls any condition until a deadline.
 */
package ly.img.android.authorization;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Runs stubs/TrackServer.java in a JVM of its own, as the README does; its output goes to a file. */
final class TrackStandIn implements AutoCloseable {

    private final Path output;
    private final Process process;

    TrackStandIn(int port) throws Exception {
        output = Files.createTempFile("track-server", ".log");
        // The running JVM's own java binary is used, so the child can run a single source file the
        // same way the test's Java does.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The path is relative, so the tests must run with the project root as the working
        // directory.
        process = new ProcessBuilder(java, "stubs/TrackServer.java", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(output.toFile())
                .start();
        // The server prints "listening" only after it starts, so waiting here keeps requests from
        // hitting a closed port.
        await(() -> output().contains("listening"));
    }

    String output() throws Exception {
        return Files.readString(output);
    }

    static void await(Condition condition) throws Exception {
        // The deadline is thirty seconds, checked every 50 ms, which allows roughly 600 checks
        // before failing.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    @Override
    public void close() {
        // destroy does not wait for the process to exit.
        process.destroy();
    }
}
