package org.velnelix.testsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velnelix.entities.UserPreferences;
import org.velnelix.services.userpreferences.UserProxyService;
import org.velnelix.usercontext.UserContext;

/**
 * Starts the replacement server of stubs/ as the README says, points the program at it through
 * its system properties, and reads the captcha texts from its console as a person reads the image.
 * The first start also points user.home at a new temporary folder, so it must come before the
 * program's settings are loaded (each test class runs in a JVM of its own).
 */
public class StubServer {
    private static final Pattern LISTENING = Pattern.compile("listening on (http://\\S+/)");
    private static final Pattern CAPTCHA = Pattern.compile("^CAPTCHA (\\S+) (\\S+)");

    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    private final File dataDir;
    private final String[] options;
    private Process process;
    private volatile String url;

    private static boolean homeSet;

    private StubServer(String... options) throws IOException, InterruptedException {
        if (!homeSet) {
            System.setProperty("user.home", Files.createTempDirectory("home").toString());
            homeSet = true;
        }
        dataDir = Files.createTempDirectory("stubdata").toFile();
        this.options = options;
        launch("0");
    }

    private void launch(String port) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/FileHostStub.java", "--port", port, "--data", dataDir.getPath()));
        command.addAll(Arrays.asList(options));
        url = null;
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        this.process = process;
        final CountDownLatch started = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    Matcher listening = LISTENING.matcher(line);
                    Matcher captcha = CAPTCHA.matcher(line);
                    if (url == null && listening.find()) {
                        url = listening.group(1);
                        started.countDown();
                    } else if (captcha.find()) {
                        captchas.put(captcha.group(1), captcha.group(2));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "stub-console");
        reader.setDaemon(true);
        reader.start();
        if (!started.await(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("the stub did not start");
        }
        System.setProperty("velnelix.api.url", url + "api/");
        System.setProperty("velnelix.captcha.url", url + "recaptcha/api/");
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
    }

    /** Starts a new stub with the given extra options (e.g. "--delay", "1") and uses it. */
    public static StubServer start(String... options) throws IOException, InterruptedException {
        return new StubServer(options);
    }

    /** Logs in through the program's own service and keeps the account in the UserContext. */
    public UserPreferences logIn(String login, String password) {
        UserPreferences preferences = new UserProxyService().getUserPreferences(login, password);
        UserContext.getInstance().setUserPreferences(preferences);
        return preferences;
    }

    /** The stub's base address, e.g. http://127.0.0.1:4711/ */
    public String url() {
        return url;
    }

    /** The folder where the stub keeps the files' bytes. */
    public File dataDir() {
        return dataDir;
    }

    /** The text of the captcha image of the challenge, as the stub printed it. */
    public String captchaText(String challenge) throws InterruptedException {
        for (int i = 0; i < 100 && !captchas.containsKey(challenge); i++) {
            Thread.sleep(50);
        }
        return captchas.get(challenge);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
    }

    /** Starts the stub again on the same port; sessions and download addresses stay valid. */
    public void restart() throws IOException, InterruptedException {
        String port = url.replaceAll(".*:(\\d+)/$", "$1");
        stop();
        launch(port);
    }
}
