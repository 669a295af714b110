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
}
