package dralera.developerss;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form-encoded params to one of the server's endpoints and returns the response body.
 */
public class RequestHandler {

    /**
     * Returns the body of the response, or "" when the request fails.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (data.length() > 0) data.append('&');
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            URLConnection con = new URL(requestURL).openConnection();
            con.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
            wr.write(data.toString());
            wr.flush();
            wr.close();

            InputStream is = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            is.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
