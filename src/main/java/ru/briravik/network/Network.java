/*
 * Sends a JSON object as the UTF-8 body of a POST and returns the whole response, either as bytes
 * or decoded to a String. Each call opens and closes its own connection, so a Network instance
 * keeps no state between requests.
 */
package ru.briravik.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Network {
    private static final String TAG = "ru.briravik.network.Network";

    public byte[] getUrlBytes(String urlSpec, JSONObject jsonParams) throws IOException {
        URL url = new URL(urlSpec);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setUseCaches (false);
        connection.setDoInput(true);
        // setDoOutput(true) is what allows getOutputStream below to send a request body.
        connection.setDoOutput(true);

        try {
            //Send request
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            writer.write(jsonParams.toString());
            writer.flush();
            // Closing the writer finishes the request body before the response is read.
            writer.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();

            // Any status other than 200, including other 2xx codes, fails the call with the status
            // message and URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // params are left out of the message, they carry the access token
                throw new IOException(connection.getResponseMessage() +
                        ": with " + urlSpec);
            }

            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read stops returning data; read returns -1 at end of
            // stream.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }

            out.close();
            return out.toByteArray();

        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }

    public String getUrlString(String urlSpec, JSONObject jsonObject) throws IOException {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(getUrlBytes(urlSpec, jsonObject));
    }

}
