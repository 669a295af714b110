/*
 * Checks how DownloadServiceConverter turns the server's JSON envelopes into results or exceptions
 * for both download steps. The first step returns either a ready URL or a delay with a token. The
 * second step returns the URL or asks for a new captcha answer. The failure helper reduces each
 * thrown error to its class name and message, so mapped codes can be compared as plain strings.
 */
package org.velnelix.download.services.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.velnelix.download.services.entities.FirstStepDownloadServiceResult;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.i18n.I18NMessages;

public class DownloadServiceConverterTest {
    private final DownloadServiceConverter converter = new DownloadServiceConverter();

    /**
     * Builds the envelope. Data is inserted as raw JSON and error as a quoted string or a bare
     * null; for example, reply("null", "X") gives {"data":null,"error":"X"}.
     */
    private static String reply(String data, String error) {
        return "{\"data\":" + data + ",\"error\":" + (error == null ? "null" : "\"" + error + "\"") + "}";
    }

    /** The class and message of the error the call throws. */
    private static String failure(Runnable call) {
        // Catching UserGuiException also catches its subclasses, which are reported by their own
        // simple name. A call that throws nothing ends in an AssertionError.
        try {
            call.run();
        } catch (UserGuiException e) {
            return e.getClass().getSimpleName() + " " + e.getMessage();
        }
        throw new AssertionError("no error");
    }

    @Test
    public void firstStepGivesTheUrlOrTheDelayAndMapsErrors() {
        // A gold reply carries the URL directly, and its delay comes back as 0 rather than null.
        FirstStepDownloadServiceResult gold = converter.getFirstDownloadResult(reply("{\"download_url\":\"http://h/dl/k/a.bin\",\"mode\":\"gold\"}", null));
        assertEquals("http://h/dl/k/a.bin", gold.getDownloadUrl());
        assertEquals(Long.valueOf(0), gold.getDelay());
        FirstStepDownloadServiceResult free = converter.getFirstDownloadResult(reply("{\"delay\":30,\"download_token\":\"t1\"}", null));
        assertNull(free.getDownloadUrl());
        assertEquals(Long.valueOf(30), free.getDelay());
        assertEquals("t1", free.getDownloadToken());
        // These codes reach the user unchanged as the exception message. IpTemporaryBanned and an
        // empty reply are replaced by translated texts instead.
        for (String code : new String[] {"FileIsPasswordProtected", "FilePasswordIsIncorrect", "FileDoesNotExist", "ConnectionLimitHasBeenExhaustedForYourIP_120"}) {
            assertEquals("UserGuiException " + code, failure(() -> converter.getFirstDownloadResult(reply("null", code))));
        }
        assertEquals("UserGuiException " + I18NMessages.get("IP_TEMPORARY_BANNED"), failure(() -> converter.getFirstDownloadResult(reply("null", "IpTemporaryBanned"))));
        assertEquals("UserGuiException " + I18NMessages.get("CONNECTION_ERROR"), failure(() -> converter.getFirstDownloadResult("")));
    }

    @Test
    public void secondStepCaptchaErrorsAskForANewAnswer() {
        assertEquals("http://h/dl/k/a.bin", converter.getLastDownloadResult(reply("{\"download_url\":\"http://h/dl/k/a.bin\"}", null)));
        for (String code : new String[] {"CaptchaRequired", "CaptchaInvalid"}) {
            // Both captcha codes map to InvalidCaptchaException, while any other second-step code,
            // such as DownloadTokenIsInvalid, stays a plain UserGuiException carrying the code.
            assertEquals("InvalidCaptchaException " + I18NMessages.get("INVALID_CAPTCHA"), failure(() -> converter.getLastDownloadResult(reply("null", code))));
        }
        assertEquals("UserGuiException DownloadTokenIsInvalid", failure(() -> converter.getLastDownloadResult(reply("null", "DownloadTokenIsInvalid"))));
    }
}
