package org.velnelix.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.velnelix.testsupport.SwingLookup.all;
import static org.velnelix.testsupport.SwingLookup.click;
import static org.velnelix.testsupport.SwingLookup.onEdt;
import static org.velnelix.testsupport.SwingLookup.window;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.applauncher.AppLauncher;
import org.velnelix.captcha.Captcha;
import org.velnelix.i18n.I18NMessages;
import org.velnelix.services.userpreferences.UserProxyService;
import org.velnelix.testsupport.OptionPanes;
import org.velnelix.testsupport.StubServer;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

public class ProxyDialogTest {
    private static StubServer stub;
    private static HttpServer proxy;
    /**
     * Holds every request URI the proxy receives, as the client sent it; the handler thread adds
     * entries while the test thread reads them, hence the copy-on-write list.
     */
    private static final List<String> proxied = new CopyOnWriteArrayList<String>();

    /** A forwarding proxy on this machine: the only way to the stub once its address is unreachable. */
    @BeforeClass
    public static void startStubAndProxy() throws Exception {
        stub = StubServer.start();
        // Port 0 lets the system choose a free port, and a backlog of 0 leaves the system default.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            URI asked = exchange.getRequestURI();
            proxied.add(asked.toString());
            String query = asked.getRawQuery() == null ? "" : "?" + asked.getRawQuery();
            // The raw path loses its leading slash and is appended to stub.url(), e.g.
            // "/api/user/login" becomes stub.url() + "api/user/login". NO_PROXY keeps this
            // forwarding connection from going through any JVM-wide proxy setting, which would
            // send it back into this handler.
            HttpURLConnection server = (HttpURLConnection) new URL(stub.url() + asked.getRawPath().substring(1) + query).openConnection(Proxy.NO_PROXY);
            if ("POST".equals(exchange.getRequestMethod())) {
                server.setDoOutput(true);
                // Only POST requests have their body copied to the stub.
                server.getOutputStream().write(ByteStreams.toByteArray(exchange.getRequestBody()));
            }
            byte[] body;
            // getInputStream throws for error statuses, so such a response ends the exchange
            // without a forwarded reply.
            try (InputStream in = server.getInputStream()) {
                body = ByteStreams.toByteArray(in);
            }
            exchange.getResponseHeaders().set("Content-Type", server.getContentType());
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(server.getResponseCode(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        proxy.stop(0);
        stub.stop();
    }

    @Test
    public void unreachableServerAsksForTheProxyWhichTheNextRequestsUse() throws Exception {
        int unreachable;
        // Binding port 0 and closing the socket again yields a port that was free a moment ago and
        // now has no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable = socket.getLocalPort();
        }
        System.setProperty("velnelix.api.url", "http://127.0.0.1:" + unreachable + "/api/");
        System.setProperty("velnelix.captcha.url", "http://127.0.0.1:" + unreachable + "/recaptcha/api/");
        // YES is answered in advance to the question the launcher asks when it cannot reach the
        // server.
        OptionPanes.answer(JOptionPane.YES_OPTION);
        AppLauncher.main(new String[0]);
        OptionPanes.awaitMessage(I18NMessages.get("INTERNET_PROBLEM_ENTER_PROXY"), 5000);

        EnterProxySettingsFrame form = window(EnterProxySettingsFrame.class, 5000);
        List<JTextField> fields = all(form, JTextField.class);
        onEdt(() -> fields.get(0).setText("127.0.0.1"));
        click(form, "SAVE_CAPTION");
        // A host without login and password is refused with a message, the form stays open, and
        // nothing is saved: proxyHost is still the empty string.
        OptionPanes.awaitMessage(I18NMessages.get("YOU_SHOULD_ENTER_PROXY_LOGIN_PASS"), 5000);
        assertTrue(form.isDisplayable());
        assertEquals("", storedSettings().getProperty("proxyHost"));

        onEdt(() -> {
            fields.get(1).setText(String.valueOf(proxy.getAddress().getPort()));
            fields.get(2).setText("proxy_login");
            fields.get(3).setText("proxy_pass");
        });
        click(form, "SAVE_CAPTION");
        assertFalse(form.isDisplayable());
        Properties stored = storedSettings();
        assertEquals("127.0.0.1", stored.getProperty("proxyHost"));
        assertEquals(String.valueOf(proxy.getAddress().getPort()), stored.getProperty("proxyPort"));
        assertEquals("proxy_login", stored.getProperty("proxyLogin"));
        assertEquals("proxy_pass", stored.getProperty("proxyPassword"));

        // These calls still use the unreachable URLs, so their success shows that the saved proxy
        // now applies to later requests.
        assertEquals("gold", new UserProxyService().getUserPreferences("gold_user", "gold_pass").getMode());
        assertNotNull(new Captcha().getImage());
        // Through a proxy, the client sends the full target URL, so the recorded URIs still carry
        // the unreachable port. This proves that the requests were addressed to that port and
        // routed through the proxy.
        assertTrue(proxied.toString(), proxied.stream().anyMatch(u -> u.contains(unreachable + "/api/user/login")));
        assertTrue(proxied.toString(), proxied.stream().anyMatch(u -> u.contains(unreachable + "/recaptcha/api/image?")));
    }

    private static Properties storedSettings() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), "dfmanager/user.properties"))) {
            properties.load(in);
        }
        return properties;
    }
}
