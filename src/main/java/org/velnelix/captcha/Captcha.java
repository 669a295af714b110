/*
 * Fetches reCAPTCHA image challenges through the shared AppClient and holds the answer the user
 * typed. The inner Api keeps the current challenge token, which it parses from the text of a
 * challenge or reload response. getImage gets a token, first through challenge and later through
 * reload, and then downloads the image for that token. getChallenge and getResponse expose the
 * token and the answer so a caller can submit them together.
 */
package org.velnelix.captcha;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.velnelix.services.commons.AppClient;

public class Captcha {
    protected static final String CAPTCHA_PUBLIC_KEY = "RECAPTCHA_PUBLIC_KEY_PLACEHOLDER";
    /**
     * The system property velnelix.captcha.url, when set, takes the place of the fixed base.
     */
    private static String getCaptchaApiUrl() {
        return System.getProperty("velnelix.captcha.url", "http://www.google.com/recaptcha/api/");
    }

    /**
     * This is an inner, non-static class, so each Captcha owns one Api and reads its challenge
     * field directly.
     */
    protected class Api {
        private String challenge = "";
        private final String public_key;

        public Api(String public_key) {
            this.public_key = public_key;
        }

        public boolean challenge() throws IOException {
            // Once a token is held, no new request is made here; reload is what replaces it.
            if (challenge != "") return true;

            String response = getString(getCaptchaApiUrl() + "challenge?k=" + public_key);
            // The token is the first single-quoted value after "challenge": a response containing
            // challenge : 'abc' gives abc. If nothing matches, the token stays empty and false is
            // returned.
            Matcher m = Pattern.compile("challenge[^']+'([^']+)'").matcher(response);
            if (m.find()) {
                challenge = m.group(1);
                return true;
            }

            return false;
        }


        public boolean reload() throws IOException {
            // Without a token there is nothing to reload, so false is returned and getImage falls
            // back to challenge.
            if (challenge != "") {
                String response =
                        getString(
                                new StringBuilder().append(getCaptchaApiUrl()).append("reload?c=")
                                        .append(challenge).append("&k=")
                                        .append(public_key).append("&type=image")
                                        .append("&reason=r").toString());


                Matcher m = Pattern.compile("reload[^']+'([^']+)'").matcher(response);
                if (m.find()) {
                    // The new token replaces the old one, so the image fetched next matches it.
                    challenge = m.group(1);
                    return true;
                }
            }
            return false;
        }

        public InputStream image() throws IOException {
            // The URL carries the current token, so challenge or reload must run first; the caller
            // closes the stream.
            return new BufferedInputStream(getStream(getCaptchaApiUrl() + "image?c=" + challenge));
        }

        /**
         * Goes through the same client as getString, so the image also comes through the proxy.
         */
        private InputStream getStream(String url) throws IOException {
            return AppClient.getClientInstance().resource(url).get(InputStream.class);
        }

        public String getString(String url) throws IOException {
            return AppClient.getClientInstance().resource(url).get(String.class);
        }
    }

    private String response = "";
    private final Api api = new Api(CAPTCHA_PUBLIC_KEY);

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Each call fetches a fresh image: a reload once a challenge exists, otherwise the first
     * challenge. Returns null on any IO failure. The image stream is closed once read.
     */
    public Image getImage() {
        try {
            // On the first call reload returns false because no token exists yet, so challenge
            // fetches one.
            if (!api.reload()) {
                api.challenge();
            }
            try (InputStream image = api.image()) {
                // ImageIO.read returns null when no registered reader can decode the data.
                return ImageIO.read(image);
            }

        } catch (IOException e) {
            return null;
        }
    }

    public String getChallenge() {
        return api.challenge;
    }

    public String getResponse() {
        return response;
    }
}
