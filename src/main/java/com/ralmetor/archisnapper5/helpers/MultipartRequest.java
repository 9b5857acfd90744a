/*
 * Builds a multipart/form-data body by hand and passes the raw NetworkResponse back to the
 * listener. getBody writes each text parameter as its own part, then each file part with its file
 * name and MIME type, then the closing boundary. All text goes into one byte array as UTF-8. The
 * boundary is fixed per request object, so getBodyContentType and getBody agree on it however
 * often Volley calls them.
 */
package com.ralmetor.archisnapper5.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * A Volley multipart/form-data request: the text fields of getParams() and the files of
 * getByteData(), which subclasses override.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * A random UUID makes it very unlikely that the boundary text appears inside a field value or
     * a file's bytes, where it would cut that part short.
     */
    private final String boundary = "multipart-" + UUID.randomUUID();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts, keyed by field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null means no file parts, so the body then holds only the text fields and the
        // closing boundary.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // Both maps may be null. A null map just adds no parts, and with neither map the body
            // is only the closing boundary line.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // For example, field "photo" with file "a.jpg" of type "image/jpeg" gives the
                    // boundary line, then Content-Disposition: form-data; name="photo";
                    // filename="a.jpg", then Content-Type: image/jpeg, then a blank line, each
                    // line ending in CRLF.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"\r\n"
                            + "Content-Type: " + part.getType() + "\r\n\r\n");
                    // The file's bytes go in as they are, with no text encoding, and are followed
                    // by the CRLF that ends the part.
                    out.write(part.getContent());
                    write(out, "\r\n");
                }
            }
            // The boundary followed by "--" marks the end of the whole multipart body.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so the IOException that the write calls
            // declare is wrapped in one.
            throw new AuthFailureError("Cannot build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse, with status, headers and data, is passed on, and parsing is
        // left to the listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
