/*
 * Fetches one URL on a background thread with HttpURLConnection and passes the body to a
 * WebService.WebServiceInterface callback in onPostExecute, or shows a toast when nothing came
 * back. doInBackground accepts exactly one non-null URL; anything else yields null, which also
 * ends in the toast.
 */
package com.evviro.atschool.Util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class WebAsyncTask extends AsyncTask<URL, Void, String>
{
    private Context context;
    private WebService.WebServiceInterface block;

    public WebAsyncTask(Context context, WebService.WebServiceInterface block)
    {
        this.context = context;
        this.block = block;
    }

    @Override
    protected String doInBackground(URL... params)
    {
        if ((params != null) && (params.length == 1))
        {
            URL url = params[0];
            if (url != null)
            {
                return processRequest(url);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response)
    {
        super.onPostExecute(response);

        if ((response != null) && (!response.isEmpty()))
        {
            String[] temps = response.split("-n");
            ArrayList<String> test = new ArrayList<>();

            for (int i= 0; i<temps.length; i++){
                test.add(temps[i]);
            }
            // The callback always gets a null error and the full response string; on an empty
            // result it is not called at all.
            block.OnCompletion(null, response);
        }
        else
        {
            Toast.makeText(this.context, "Something went wrong. Try again Later. ", Toast.LENGTH_SHORT).show();
        }
    }

    private String processRequest(URL url)
    {
        String response = "";
        try
        {
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            // A non-200 status or an IOException leaves response as "", which onPostExecute
            // handles the same way as null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufReader = new BufferedReader(in);

                String line = null;

                while ((line = bufReader.readLine()) != null)
                {
                    // Lines are joined without their line breaks: a body of "a\nb" arrives as
                    // "ab".
                    response += line;
                }
                bufReader.close();
            }
            urlConnection.disconnect();
        }
        catch (IOException ex)
        {
            Logger.v("processRequest", ex);
        }

        return response;
    }
}
