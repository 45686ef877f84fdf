/*
 * Sends form POSTs through Volley without waiting for an answer. init creates the shared static
 * request queue that quick_request needs. Each request carries its own params, which Volley reads
 * through getParams to build the body. The reply or error is only logged.
 */
package org.cocos2dx.lua.tools;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class HttpUtil extends StringRequest
{
	public HttpUtil(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
	
	/**
	 * Rejects the whole map if any value is null, throwing before the assignment so the previous
	 * params stay. A null map throws NullPointerException, which quick_request also catches.
	 */
	public void setParams(Map<String, String> params) throws Exception {
		for (String key : params.keySet()) {
			if (params.get(key) == null) {
				throw new Exception("post params cannot be null");
			}
		}
		this.params=params;
	}

	public static void init(Context mContext) {
		requestQueue = Volley.newRequestQueue(mContext);
	}

	// Only POST requests are sent; other methods are ignored
	public static void quick_request(String method,String url, Map<String, String> params)
	{
		// Only the exact lowercase "post" selects POST; "POST" or null falls to GET.
		int http_method = ("post".equals(method)) ? Request.Method.POST : Request.Method.GET;
		
		Response.Listener<String> responseListenerr = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("HttpUtil.java", "succ");
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("HttpUtil.java", "error==" + error.getMessage());
			}
		};
		
		HttpUtil request = new HttpUtil(http_method, url, responseListenerr, errorListener);
		if(http_method == Request.Method.POST)
		{
			try {
				request.setParams(params);
				// The request is queued only after setParams succeeds, so a map with a null value
				// means nothing is sent.
				requestQueue.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	private Map<String, String> params;
	private static RequestQueue requestQueue;
}
