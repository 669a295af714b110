/*
 * Runs UserProxyService against a stub server shared by the class, and once against a local
 * HttpServer that records what it receives. It checks a gold login, and that a wrong password
 * makes the following right one require a captcha. It also checks that the password travels in a
 * POST body, and that blank login fields are refused before any request. Tests that point
 * velnelix.api.url elsewhere restore the saved value in a finally block, so later tests still
 * reach the stub.
 */
package org.velnelix.services.userpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.RequiredCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserGuiValidationException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.testsupport.StubServer;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

public class UserProxyServiceTest {
    /**
     * Started once before all tests and stopped after them; every test of the class shares it.
     */
    private static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    @Test
    public void goldAccountLogsIn() {
        UserPreferences preferences = new UserProxyService().getUserPreferences("gold_user", "gold_pass");
        // Only non-blank is checked because the stub chooses the token.
        assertFalse(preferences.getToken().trim().isEmpty());
        assertEquals("gold", preferences.getMode());
    }

    @Test
    public void wrongPasswordThenCaptchaIsRequired() {
        // After one wrong password for free_user, the right password alone is expected to be
        // refused with RequiredCaptchaException rather than log in.
        UserProxyService service = new UserProxyService();
        try {
            service.getUserPreferences("free_user", "wrong");
            fail("logged in with a wrong password");
        } catch (UserAuthValidationException expected) {
        }
        try {
            service.getUserPreferences("free_user", "free_pass");
            fail("logged in without the captcha");
        } catch (RequiredCaptchaException expected) {
        }
    }

    /** The password goes in the body of a POST, not in the address that logs and proxies keep. */
    @Test
    public void passwordIsPostedInTheBodyNotTheAddress() throws Exception {
        StringBuilder seen = new StringBuilder();
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the address property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Method, URI, a newline and then the body go into one buffer. The split with limit 2
            // below cuts at the first newline only, so a body containing newlines stays whole.
            seen.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI()).append('\n')
                    .append(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // Every request gets this fixed OK reply, so a successful call returns the token "t".
            byte[] reply = "{\"status\":\"OK\",\"data\":{\"token\":\"t\",\"mode\":\"free\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String stubUrl = System.getProperty("velnelix.api.url");
        System.setProperty("velnelix.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        try {
            assertEquals("t", new UserProxyService().getUserPreferences("free_user", "free_pass").getToken());
        } finally {
            System.setProperty("velnelix.api.url", stubUrl);
            server.stop(0);
        }
        String[] request = seen.toString().split("\n", 2);
        // The first line must be a POST to the login path with the password nowhere in the URI.
        // The body must carry it as a form field.
        assertTrue(request[0], request[0].startsWith("POST /api/user/login") && !request[0].contains("free_pass"));
        assertTrue(request[1], request[1].contains("password=free_pass"));
    }

    /**
     * Empty input is refused before anything is sent: the server address points nowhere here, so
     * a request would end in a connection error instead of the warning.
     */
    @Test
    public void emptyLoginPasswordOrCaptchaAnswerIsRefusedUnsent() {
        String server = System.getProperty("velnelix.api.url");
        System.setProperty("velnelix.api.url", "http://127.0.0.1:9/api/");
        try {
            UserProxyService service = new UserProxyService();
            // A login of one space is refused like null, so blank counts as empty. The login is
            // checked before the password.
            assertRefused("WARNING_LOGIN_EMPTY", () -> service.getUserPreferences(" ", ""));
            assertRefused("WARNING_LOGIN_EMPTY", () -> service.getUserPreferences(null, "free_pass"));
            assertRefused("WARNING_PASSWORD_EMPTY", () -> service.getUserPreferences("free_user", "  "));
            // Here the four-argument form passes two captcha values, yet a null password is still
            // reported first.
            assertRefused("WARNING_PASSWORD_EMPTY", () -> service.getUserPreferences("free_user", null, "c", "text"));
            assertRefused("NEED_TO_ENTER_CAPTCHA", () -> service.getUserPreferences("free_user", "free_pass", "c", ""));
            assertRefused("NEED_TO_ENTER_CAPTCHA", () -> service.getUserPreferences("free_user", "free_pass", "c", null));
        } finally {
            System.setProperty("velnelix.api.url", server);
        }
    }

    /**
     * Only UserGuiValidationException is caught, so a connection error from a real request escapes
     * and fails the test. The message must equal the localized text of the key.
     */
    private static void assertRefused(String key, Runnable login) {
        try {
            login.run();
            fail("sent without " + key);
        } catch (UserGuiValidationException expected) {
            assertEquals(I18NMessages.get(key), expected.getMessage());
        }
    }
}
