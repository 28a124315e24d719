/*
 * Sends HTTP requests through the app-wide Volley queue held by AppController and reports each
 * outcome to a caller-supplied callback. Each method follows the same path: optionally show a
 * blocking ProgressDialog, build a request whose listeners hide that dialog and call the callback,
 * add an Authorization header when authKey is non-empty, attach a retry policy with a fixed 30 s
 * timeout, and queue it. The two postMethod overloads send a JSON body and differ in whether the
 * reply is passed on as a string or parsed with Gson into EventResponse. postQueryMethod and
 * getMethod pass params only to Helper.makeGetURL.
 */
package com.evviro.atschool.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evviro.atschool.App.AppController;
import com.evviro.atschool.Models.EventResponse;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebService
{

    private static String TAG = "WebService : ";
    /**
     * Used for progress dialogs and toasts and passed along with each queued request; dialogs
     * built from it need a context that can host a window, such as an Activity.
     */
    Context context;


    /**
     * Callback for the string-returning methods. In each call made from this class, exactly one of
     * error and response is non-null.
     */
    public interface WebServiceInterface
    {
        void OnCompletion(VolleyError error,String response);
    }

    /**
     * Same contract as WebServiceInterface, but a success carries the reply parsed into
     * EventResponse, and a reply that fails to parse arrives as a ParseError.
     */
    public interface EventServiceInterface
    {
        void OnCompletion(VolleyError error,EventResponse response);
    }

    public WebService(Context context)
    {
        this.context = context;
    }

    /**
     * Returns once the request is queued. block is called later from one of the two listeners, or
     * never if setup throws or no AppController instance exists.
     */
    public void postMethod(String url, JSONObject jsonBody, final String authKey, final  EventServiceInterface block, final boolean isDialogToBeShown)
    {
        // Each request has its own dialog, which only its own listeners hide.
        final ProgressDialog pDialog = isDialogToBeShown ? new ProgressDialog(context) : null;
        try
        {
            // pDialog is null whenever isDialogToBeShown is false, so each use of it below is
            // guarded by the same flag.
            if(isDialogToBeShown)
            {
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            // JsonObjectRequest parses the reply into a JSONObject before onResponse runs; a reply
            // that is not a JSON object goes to onErrorResponse as a ParseError instead.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                Logger.i(TAG, response.toString());
                                Gson gson = new Gson();
                                // Parsing happens before the dialog is hidden. If fromJson throws,
                                // the dialog is hidden and block gets a ParseError.
                                EventResponse eventResponse = gson.fromJson(response.toString(), EventResponse.class);

                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }

                                block.OnCompletion(null,eventResponse);
                            }catch(JsonParseException ex)
                            {
                                Logger.v(TAG+"onResponse",ex);
                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }
                                block.OnCompletion(new ParseError(ex), null);
                            }catch(Exception ex)
                            {
                                // Any other exception, including one thrown by block, is only
                                // logged and not passed on.
                                Logger.v(TAG+"onResponse",ex);
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try
                            {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }
                                // The callback runs before the toast, so a NoConnectionError both
                                // reaches block and shows "Internet not available".
                                block.OnCompletion(error, null);

                                if(error instanceof NoConnectionError)
                                {
                                    Toast.makeText(context,"Internet not available",Toast.LENGTH_SHORT).show();
                                }
                            }catch(Exception ex)
                            {
                                Logger.v(TAG+"onErrorResponse",ex);
                            }
                        }
                    })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    // A new map is built for each call. It holds Authorization only when authKey
                    // is non-empty; TextUtils.isEmpty treats null as empty, so a null key sends no
                    // Authorization header.
                    HashMap<String, String> headers = new HashMap<String, String>();

                    try
                    {
                        if(!TextUtils.isEmpty(authKey))
                        {
                            headers.put("Authorization", authKey);
                        }
                    }catch(Exception ex)
                    {
                        Logger.v(TAG+"getHeaders",ex);
                    }

                    return headers;
                }
            };
            // Each attempt waits up to 30000 ms (30 s). After 2 retries retry() rethrows the error,
            // which then reaches the error listener.
            postRequest.setRetryPolicy(new RetryPolicy()
            {
                // Each request gets its own policy instance, so retry counts are never shared
                // between requests.
                int retryCount = 0;
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }
                @Override
                public int getCurrentRetryCount() {
                    return retryCount;
                }
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    // Trace: the first failure sets retryCount to 1 and Volley retries; the second
                    // sets it to 2 and it retries again; the third sets it to 3, which is above 2.
                    // That makes three attempts in all, each with the same 30000 ms timeout, since
                    // getCurrentTimeout never grows.
                    if(++retryCount > 2)
                    {
                        throw error;
                    }
                }
            });

            // With no AppController instance, the request is never queued and no listener runs, so
            // block is not called and a shown dialog is not hidden by this method.
            if(AppController.getInstance()!=null)
            {
                // The tag string and the context are handed to addToRequestQueue together with the
                // request.
                AppController.getInstance().addToRequestQueue(postRequest, "json_obj_req",context);
            }
        }catch(Exception ex){
            // A setup failure is only logged; block is not called and the dialog is not hidden
            // here.
            Logger.v(TAG+"postMethod",ex);
        }
    }


    /**
     * Follows the same flow as the EventServiceInterface overload, but the reply is passed on as
     * the JSONObject's string form with no Gson step, so this overload has no ParseError path.
     */
    public void postMethod(String url, JSONObject jsonBody, final String authKey, final  WebServiceInterface block, final boolean isDialogToBeShown)
    {
        final ProgressDialog pDialog = isDialogToBeShown ? new ProgressDialog(context) : null;
        try
        {
            if(isDialogToBeShown)
            {
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                Logger.i(TAG, response.toString());

                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }

                                // toString() re-serializes the parsed object, so whitespace in the
                                // reply may differ from what the server sent.
                                block.OnCompletion(null,response.toString());
                            }catch(Exception ex)
                            {
                                Logger.v(TAG+"onResponse",ex);
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try
                            {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }
                                block.OnCompletion(error, null);

                                if(error instanceof NoConnectionError)
                                {
                                    Toast.makeText(context,"Internet not available",Toast.LENGTH_SHORT).show();
                                }
                            }catch(Exception ex)
                            {
                                Logger.v(TAG+"onErrorResponse",ex);
                            }
                        }
                    })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    try
                    {
                        if(!TextUtils.isEmpty(authKey))
                        {
                            headers.put("Authorization", authKey);
                        }
                    }catch(Exception ex)
                    {
                        Logger.v(TAG+"getHeaders",ex);
                    }

                    return headers;
                }
            };
            // Same retry rule as the other overload: three attempts of 30000 ms each, then the
            // error listener.
            postRequest.setRetryPolicy(new RetryPolicy()
            {
                int retryCount = 0;
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }
                @Override
                public int getCurrentRetryCount() {
                    return retryCount;
                }
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    if(++retryCount > 2)
                    {
                        throw error;
                    }
                }
            });

            if(AppController.getInstance()!=null)
            {
                AppController.getInstance().addToRequestQueue(postRequest, "json_obj_req",context);
            }
        }catch(Exception ex){
            Logger.v(TAG+"postMethod",ex);
        }
    }

    /**
     * Sends a POST built from Helper.makeGetURL(url, params); getParams is not overridden, so
     * params are not sent as a form body. The dialog shows the caller's message instead of
     * "Loading...".
     */
    public void postQueryMethod(String url, final Map<String, String> params, final String authKey, final  WebServiceInterface block, final boolean isDialogToBeShown, String message)
    {
        final ProgressDialog pDialog = isDialogToBeShown ? new ProgressDialog(context) : null;
        try
        {
            if(isDialogToBeShown)
            {
                pDialog.setMessage(message);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            StringRequest postRequest = new StringRequest(Request.Method.POST, Helper.makeGetURL(url,params),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try
                            {
                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }
                                Logger.i(TAG, response.toString());
                                block.OnCompletion(null, response);
                            }catch(Exception ex)
                            {
                                // Exceptions here, including one thrown by block, are printed as a
                                // stack trace instead of logged through Logger.
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // This listener has no try/catch, unlike the ones in postMethod, so an
                            // exception thrown by block is not caught here.
                            VolleyLog.d(TAG, "Error: " + error.getMessage());

                            if(isDialogToBeShown)
                            {
                                pDialog.hide();
                            }
                            block.OnCompletion(error, null);

                            if(error instanceof NoConnectionError)
                            {
                                Toast.makeText(context,"Internet not available",Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
            {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Unlike the JSON-body methods, these headers carry Content-Type on every
                    // request; an empty or null authKey only leaves out Authorization.
                    if(!TextUtils.isEmpty(authKey))
                    {
                        headers.put("Authorization", authKey);
                    }
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

            };

            // Three attempts of 30000 ms each, as in postMethod.
            postRequest.setRetryPolicy(new RetryPolicy()
            {
                int retryCount = 0;

                @Override
                public int getCurrentTimeout()
                {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount()
                {
                    return retryCount;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError
                {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    if(++retryCount > 2)
                    {
                        throw error;
                    }
                }
            });

            if(AppController.getInstance()!=null)
            {
                AppController.getInstance().addToRequestQueue(postRequest, "json_string_request",context);
            }
        }
        catch(Exception ex)
        {
            Logger.v(TAG+"getMethod",ex);
        }
    }

    /**
     * Works like postQueryMethod but sends GET. It is the only method here that also hides the
     * dialog when the success listener throws or when setup throws.
     */
    public void getMethod(String url, final Map<String, String> params, final String authKey, final  WebServiceInterface block, final boolean isDialogToBeShown, String message)
    {
        final ProgressDialog pDialog = isDialogToBeShown ? new ProgressDialog(context) : null;
        try
        {
            if(isDialogToBeShown)
            {
                pDialog.setMessage(message);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            StringRequest getRequest = new StringRequest(Request.Method.GET, Helper.makeGetURL(url,params),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try
                            {
                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }
                                Logger.i(TAG, response.toString());
                                block.OnCompletion(null, response);
                            }catch(Exception ex)
                            {
                                ex.printStackTrace();
                                // Hides the dialog again, so it is left hidden even when this
                                // listener fails.
                                if(isDialogToBeShown)
                                {
                                    pDialog.hide();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            VolleyLog.d(TAG, "Error: " + error.getMessage());

                            if(isDialogToBeShown)
                            {
                                pDialog.hide();
                            }
                            block.OnCompletion(error, null);

                            if(error instanceof NoConnectionError)
                            {
                                Toast.makeText(context,"Internet not available",Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
            {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headers = new HashMap<String, String>();
                    if(!TextUtils.isEmpty(authKey))
                    {
                        headers.put("Authorization", authKey);
                    }
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

            };

            getRequest.setRetryPolicy(new RetryPolicy()
            {
                int retryCount = 0;

                @Override
                public int getCurrentTimeout()
                {
                    return 30000;
                }

                @Override
                public int getCurrentRetryCount()
                {
                    return retryCount;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError
                {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    if(++retryCount > 2)
                    {
                        throw error;
                    }
                }
            });

            if(AppController.getInstance()!=null)
            {
                AppController.getInstance().addToRequestQueue(getRequest, "json_string_request",context);
            }
        }
        catch(Exception ex)
        {
            Logger.v(TAG+"getMethod",ex);

            // Setup failures, such as one while building the URL or showing the dialog, hide the
            // dialog here. pDialog is non-null whenever isDialogToBeShown is true, because it is
            // created before the try.
            if(isDialogToBeShown)
            {
                pDialog.hide();
            }
        }
    }


}
