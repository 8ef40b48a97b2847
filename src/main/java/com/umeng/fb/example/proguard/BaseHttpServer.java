package com.umeng.fb.example.proguard;

import com.braterix.www.sharefly.utils.EventBus;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP server in the style of NanoHTTPD 1 (Properties in, status text out), running on
 * NanoHTTPD 2.3.1. Header names reach serve() in lower case; the fields of a url-encoded POST
 * body join the params and win over query parameters of the same name. While a file response
 * (one whose headers hold "filepath") is sent, the sender's progress is posted on the EventBus
 * key "upload" as JSON, like the receiver's FileDownloadThread does.
 */
public abstract class BaseHttpServer {
    private final NanoHTTPD server;

    /**
     * Starts listening on the port. root is accepted for the old signature only: responses come
     * from serve() alone.
     */
    public BaseHttpServer(int port, File root) throws IOException {
        server = new NanoHTTPD(port) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                return respond(session);
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    /**
     * Answers one request. method is "GET", "POST"...; a null result is sent as 404.
     */
    public abstract Response serve(String uri, String method, Properties header, Properties params, Properties files);

    /** Stops listening and closes the open connections. */
    public void stop() {
        server.stop();
    }

    private NanoHTTPD.Response respond(NanoHTTPD.IHTTPSession session) {
        Properties files = new Properties();
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            Map<String, String> fileMap = new HashMap<>();
            try {
                session.parseBody(fileMap);
            } catch (NanoHTTPD.ResponseException e) {
                return NanoHTTPD.newFixedLengthResponse(e.getStatus(), NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
            } catch (IOException e) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                        NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
            }
            putAll(files, fileMap);
        }
        Properties header = new Properties();
        putAll(header, session.getHeaders());
        // Query parameters are decoded before the body, so the last value is the body's.
        Properties params = new Properties();
        for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
            List<String> values = entry.getValue();
            String value = values.isEmpty() ? null : values.get(values.size() - 1);
            if (value != null) {
                params.put(entry.getKey(), value);
            }
        }

        Response response = serve(session.getUri(), session.getMethod().name(), header, params, files);
        if (response == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                    NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }
        return response.toNanoResponse();
    }

    private static void putAll(Properties target, Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A response: status text such as "200 OK", the mime type, and a stream or a text body.
     */
    public static class Response {
        private final String status;
        private final String mime;
        private final InputStream data;
        private final String text;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Response(String status, String mime, InputStream data) {
            this.status = status;
            this.mime = mime;
            this.data = data;
            this.text = null;
        }

        public Response(String status, String mime, String text) {
            this.status = status;
            this.mime = mime;
            this.data = null;
            this.text = text;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        private String getHeader(String name) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        private NanoHTTPD.Response toNanoResponse() {
            // "200 OK" -> its NanoHTTPD status
            NanoHTTPD.Response.Status nanoStatus = NanoHTTPD.Response.Status.lookup(Integer.parseInt(status.split(" ")[0]));
            NanoHTTPD.Response response;
            if (data == null) {
                response = NanoHTTPD.newFixedLengthResponse(nanoStatus, mime, text);
            } else {
                String lengthHeader = getHeader("Content-Length");
                long length = lengthHeader != null ? Long.parseLong(lengthHeader) : -1;
                InputStream body = data;
                if (getHeader("filepath") != null) {
                    body = new UploadProgressStream(data, this, length);
                }
                if (length >= 0) {
                    response = NanoHTTPD.newFixedLengthResponse(nanoStatus, mime, body, length);
                } else {
                    response = NanoHTTPD.newChunkedResponse(nanoStatus, mime, body);
                }
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // NanoHTTPD writes Content-Length itself from the fixed length.
                if (!entry.getKey().equalsIgnoreCase("Content-Length")) {
                    response.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return response;
        }
    }

    /**
     * Counts the bytes of a file response as they are read for sending and posts the progress on
     * "upload" whenever the percent changes: status 0 while running, 2 once all bytes are read.
     */
    private static class UploadProgressStream extends FilterInputStream {
        private final JSONObject json = new JSONObject();
        private final long total;
        private long sent;
        private int lastPercent = -1;
        private boolean finished;

        UploadProgressStream(InputStream in, Response response, long length) {
            super(in);
            String filePath = response.getHeader("filepath");
            total = length >= 0 ? length : new File(filePath).length();
            try {
                json.put("toname", response.getHeader("toname"));
                json.put("toavatar", response.getHeader("toavatar"));
                json.put("toip", response.getHeader("toip"));
                json.put("filename", response.getHeader("filename"));
                json.put("filepath", filePath);
                json.put("filesize", total);
                json.put("fileprocess", 0);
                json.put("msgId", UUID.randomUUID().toString());
                json.put("status", 0);
                // direct 1: this phone is the sender
                json.put("direct", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                advance(1);
            } else {
                finish();
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            if (n > 0) {
                advance(n);
            } else if (n < 0) {
                finish();
            }
            return n;
        }

        private void advance(int n) {
            sent += n;
            if (sent >= total) {
                finish();
                return;
            }
            int percent = (int) (sent * 100 / total);
            if (percent != lastPercent) {
                post(percent, 0);
            }
        }

        private void finish() {
            if (!finished) {
                finished = true;
                post(100, 2);
            }
        }

        private void post(int percent, int status) {
            lastPercent = percent;
            try {
                json.put("fileprocess", percent);
                json.put("status", status);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            EventBus.getInstance().post("upload", json.toString());
        }
    }
}
