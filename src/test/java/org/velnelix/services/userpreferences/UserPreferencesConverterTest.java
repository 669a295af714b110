/*
 * Checks how UserPreferencesConverter reads a login reply into a UserPreferences. The token, mode
 * and username of an OK reply are copied in, and each kind of failure maps to one exception class.
 * The codes InvalidLogIn, CaptchaRequired and CaptchaInvalid win even over an OK status. An
 * unknown code fails only together with a non-OK status. Text that is not JSON is a connection
 * error.
 */
package org.velnelix.services.userpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.velnelix.entities.UserPreferences;
import org.velnelix.exceptions.InvalidCaptchaException;
import org.velnelix.exceptions.RequiredCaptchaException;
import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.exceptions.UserGuiException;

public class UserPreferencesConverterTest {
    private final UserPreferencesConverter converter = new UserPreferencesConverter();

    @Test
    public void loginReplyBecomesPreferences() {
        UserPreferences preferences = new UserPreferences();
        converter.populateUserPreferences("{\"status\":\"OK\",\"data\":{\"token\":\"t1\",\"mode\":\"gold\",\"username\":\"alice\"},\"error\":null}", preferences);
        assertEquals("t1", preferences.getToken());
        assertEquals("gold", preferences.getMode());
        assertEquals("alice", preferences.getUserName());
    }

    @Test
    public void eachFailedReplyRaisesItsException() {
        assertFails("{\"status\":\"ERROR\",\"data\":null,\"error\":\"InvalidLogIn\"}", UserAuthValidationException.class);
        assertFails("{\"status\":\"ERROR\",\"data\":null,\"error\":\"CaptchaRequired\"}", RequiredCaptchaException.class);
        assertFails("{\"status\":\"ERROR\",\"data\":null,\"error\":\"CaptchaInvalid\"}", InvalidCaptchaException.class);
        assertFails("{\"status\":\"ERROR\",\"data\":null,\"error\":\"Other\"}", UserGuiException.class);
        // An OK reply whose data lacks a token is a plain GUI error, not an authentication error.
        assertFails("{\"status\":\"OK\",\"data\":{\"mode\":\"free\"}}", UserGuiException.class);
        assertFails("not json", UserConnectionException.class);
        // a known error code wins over an OK status; a missing status, data or mode is an error
        assertFails("{\"status\":\"OK\",\"data\":{\"token\":\"t\",\"mode\":\"gold\"},\"error\":\"InvalidLogIn\"}", UserAuthValidationException.class);
        assertFails("{\"data\":{\"token\":\"t\",\"mode\":\"gold\"}}", UserGuiException.class);
        assertFails("{\"status\":\"OK\",\"data\":null}", UserGuiException.class);
        assertFails("{\"status\":\"OK\",\"data\":{\"token\":\"t\"}}", UserGuiException.class);
    }

    @Test
    public void unknownErrorWithOkStatusStillLogsIn() {
        UserPreferences preferences = new UserPreferences();
        // The lowercase "ok" still counts as OK, so with the unknown code "Other" the login goes
        // through.
        converter.populateUserPreferences("{\"status\":\"ok\",\"data\":{\"token\":\"t2\",\"mode\":\"free\"},\"error\":\"Other\"}", preferences);
        assertEquals("t2", preferences.getToken());
        assertEquals("free", preferences.getMode());
    }

    /**
     * Any RuntimeException is caught and its exact class is compared, so a subclass of the
     * expected type fails the check. The reply doubles as the assertion message to name the
     * failing case. The AssertionError from fail is not a RuntimeException, so it passes through.
     */
    private void assertFails(String reply, Class<? extends RuntimeException> expected) {
        try {
            converter.populateUserPreferences(reply, new UserPreferences());
            fail("no exception for " + reply);
        } catch (RuntimeException e) {
            assertEquals(reply, expected, e.getClass());
        }
    }
}
