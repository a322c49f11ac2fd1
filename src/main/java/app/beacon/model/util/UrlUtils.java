package app.beacon.model.util;

import java.io.ByteArrayOutputStream;

/**
 * Eddystone-URL encoding of URLs.
 */
public final class UrlUtils {

    private static final String[] SCHEMES = {"http://www.", "https://www.", "http://", "https://"};

    /**
     * The array index is the expansion code, so "/"-suffixed forms come first. For example,
     * ".com/" is 0 and ".com" is 7.
     */
    private static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
            ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    private UrlUtils() {
    }

    /**
     * Returns the Eddystone-URL bytes of the url: a scheme byte, then the text with each expansion
     * replaced by its code, the longest match first.
     *
     * @throws IllegalArgumentException If the url starts with no known scheme.
     */
    public static byte[] encode(String url) {
        int scheme = longestMatch(SCHEMES, url, 0);
        if (scheme < 0) {
            throw new IllegalArgumentException("Unknown URL scheme: " + url);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(scheme);
        int i = SCHEMES[scheme].length();
        while (i < url.length()) {
            // ".com/" is taken as code 0 rather than code 7 followed by '/', which saves a byte.
            int code = longestMatch(EXPANSIONS, url, i);
            if (code < 0) {
                // write(int) keeps only the low byte of the char, so only ASCII text keeps its
                // value.
                out.write(url.charAt(i));
                i++;
            } else {
                out.write(code);
                i += EXPANSIONS[code].length();
            }
        }
        return out.toByteArray();
    }

    /**
     * Returns the bytes as lower-case hex.
     */
    public static String serialize(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff gives 0..255, so each byte prints as exactly two digits. For
            // example, -1 gives "ff" and 7 gives "07".
            result.append(String.format("%02x", b & 0xff));
        }
        return result.toString();
    }

    private static int longestMatch(String[] candidates, String text, int offset) {
        int best = -1;
        for (int i = 0; i < candidates.length; i++) {
            if (text.startsWith(candidates[i], offset)
                    && (best < 0 || candidates[i].length() > candidates[best].length())) {
                best = i;
            }
        }
        return best;
    }
}
