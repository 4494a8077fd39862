/*
 * Volley HTTP stack whose createConnection only delegates to HurlStack, so connections open
 * exactly as they do in the base stack.
 */
package me.obnolio.uuchat.rest;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AllowSslHurlStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return super.createConnection(url);
    }

}
