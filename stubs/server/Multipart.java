package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the replacement server (stand-in for the organisation's file storage): reads one part
 * of a multipart/form-data body.
 */
final class Multipart {

    private Multipart() {
    }

    /** One part: its file name and media type (null when not given) and its content. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] content;

        Part(String fileName, String contentType, byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    /** The part named name; the whole body when it is not multipart. */
    static Part part(String contentType, byte[] body, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return new Part(null, null, body);
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains(" name=\"" + name + "\"")) {
                return new Part(header(headers, "filename=\"", "\""), header(headers, "Content-Type:", "\r\n"),
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        throw new IllegalArgumentException("no part " + name);
    }

    /** The text after key up to end (or the end of the headers), trimmed; null without key. */
    private static String header(String headers, String key, String end) {
        int at = headers.indexOf(key);
        if (at < 0) {
            return null;
        }
        int stop = headers.indexOf(end, at + key.length());
        return headers.substring(at + key.length(), stop < 0 ? headers.length() : stop).trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
