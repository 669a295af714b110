package org.velnelix.services.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.i18n.I18NMessages;

public class ServiceAgregatorTest {

    /** An empty or unreadable reply is a connection error, whether its data is an object or a text. */
    @Test
    public void emptyOrUnreadableReplyIsAConnectionError() {
        for (String reply : new String[] {"", "<html>Bad gateway</html>"}) {
            try {
                ServiceAgregator.getDataString(reply);
                fail("read data from " + reply);
            } catch (UserConnectionException expected) {
                assertEquals(I18NMessages.get("CONNECTION_ERROR"), expected.getMessage());
            }
        }
        assertEquals("[a-z]+", ServiceAgregator.getDataString("{\"status\":\"OK\",\"data\":\"[a-z]+\"}"));
    }
}
