/*
 * Volley string request that gunzips the response body when the response declares gzip
 * Content-Encoding, and reads the raw bytes otherwise. parseNetworkResponse collapses the body
 * into a single string. It hands that string, with cache headers parsed by Volley, to a success
 * response; any IOException while reading becomes a ParseError instead.
 */
package com.welvavex.buildings.sketchup.warehouse.search;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * Custom StringRequest to parse gzip compressed data.
 */
class GzipRequest extends StringRequest {

    /**
     * Constructor StringRequest.
     *
     * @param method        method type.
     * @param url           url.
     * @param listener      listener.
     * @param errorListener errorListener.
     */
    GzipRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Constructor for GZIP request.
     *
     * @param url           url.
     * @param listener      listener.
     * @param errorListener errorListener.
     */
    public GzipRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;

        try {
            InputStream in;
            // The header is looked up by the exact key "Content-Encoding", and its value must
            // equal "gzip" exactly. Any other value leaves the bytes undecoded.
            if (response.headers.get("Content-Encoding") != null && response.headers
                    .get("Content-Encoding").equals("gzip")) {
                in = new GZIPInputStream(new ByteArrayInputStream(response.data));
            } else {
                in = new ByteArrayInputStream(response.data);
            }
            // No charset is given, so the bytes are decoded with the platform default charset
            // rather than one named in the response headers.
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String s;
            parsed = "";
            // readLine strips line terminators, so lines are concatenated with nothing between
            // them: a body of "a\nb" becomes "ab".
            while ((s = bufferedReader.readLine()) != null) {
                parsed += s;
            }
            inputStreamReader.close();
            bufferedReader.close();
            in.close();
        } catch (IOException e) {

            // A corrupt gzip stream or a read failure ends here, so the listener never receives
            // partial text.
            return Response.error(new ParseError());
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
