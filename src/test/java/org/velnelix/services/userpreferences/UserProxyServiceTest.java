package org.velnelix.services.userpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.RequiredCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserGuiValidationException;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.testsupport.StubServer;

public class UserProxyServiceTest {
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
        assertFalse(preferences.getToken().trim().isEmpty());
        assertEquals("gold", preferences.getMode());
    }

    @Test
    public void wrongPasswordThenCaptchaIsRequired() {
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
            assertRefused("WARNING_LOGIN_EMPTY", () -> service.getUserPreferences(" ", ""));
            assertRefused("WARNING_LOGIN_EMPTY", () -> service.getUserPreferences(null, "free_pass"));
            assertRefused("WARNING_PASSWORD_EMPTY", () -> service.getUserPreferences("free_user", "  "));
            assertRefused("WARNING_PASSWORD_EMPTY", () -> service.getUserPreferences("free_user", null, "c", "text"));
            assertRefused("NEED_TO_ENTER_CAPTCHA", () -> service.getUserPreferences("free_user", "free_pass", "c", ""));
            assertRefused("NEED_TO_ENTER_CAPTCHA", () -> service.getUserPreferences("free_user", "free_pass", "c", null));
        } finally {
            System.setProperty("velnelix.api.url", server);
        }
    }

    private static void assertRefused(String key, Runnable login) {
        try {
            login.run();
            fail("sent without " + key);
        } catch (UserGuiValidationException expected) {
            assertEquals(I18NMessages.get(key), expected.getMessage());
        }
    }
}
