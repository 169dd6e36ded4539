/*
 * Posts form parameters to a URL on a background thread and reports the result to a Handler on the
 * UI thread. doInBackground gets its client from QHttpClientUtils, sends the parameters as a UTF-8
 * form body and returns either the response body or a fixed error string. onPostExecute then sends
 * a Message: RESULT_OK with the body under "result", or RESULT_ERROR with no data.
 */
package com.renledor.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renledor.entity.MapResult;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpTask extends AsyncTask<String, Integer, String> { 
    private Handler handler = null;
    List<NameValuePair> params=null;
    MapResult mapR = null;
    String key = "";
    public static String proxyHost;
	public static int proxyPort;
	public Context context;
    public static final int RESULT_OK = 1;
	public static final int RESULT_ERROR = -1;
    public HttpTask(Handler handler,List<NameValuePair> params,Context mcontext){
    		this.handler=handler;
    		this.params=params;
    		this.context = mcontext;
    		mapR = MapResult.getMapResults();
    }
    
    public void setKey(String key){
    	this.key = key;
    }
    
       @Override 
       protected void onCancelled() { 
             super.onCancelled(); 
       } 

       @Override 
       protected String doInBackground(String... url) { 
    	   
    	    System.out.println(url[0]);
    	   	HttpClient client=QHttpClientUtils.getHttpClient(context);
   			HttpPost post = new HttpPost(url[0]);
   			String content="";
            HttpResponse respons;
            try{
           	 
           	 // With null params the POST is sent with no body.
           	 if (params!=null) {
                   UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                   post.setEntity(entity);
               }
                try {
               	
    					// If the first execute throws, the same post is sent once more; an
    					// exception from that retry is not caught here and reaches the outer
    					// catch, which returns the error string.
    					respons = client.execute(post);
    				} catch (Exception e) {
    					// 失败时重试一次
    					respons = client.execute(post);
    					e.printStackTrace();
    					
    				}

                   // 若状态码为200 ok
                   if (respons.getStatusLine().getStatusCode() == 200) {
                       // 取出应答字符串
                  	content = EntityUtils.toString(respons.getEntity());
                  	
                    }else {
                    	// Any status other than 200 aborts the request and returns the same string
                    	// as a thrown exception, so the handler receives RESULT_ERROR in both
                    	// cases.
                    	post.abort();
                    	content="网络连接错误";
                   }
                
            }catch(Exception e){
            		post.abort();
            		content="网络连接错误";
            		
            		e.printStackTrace();
            	
            }
            
            return content;
       } 
       
       

       @Override 
       protected void onPostExecute(String content) { 
    	   Message msg=new Message();  
           
            Bundle bundle= new Bundle();
            
           
    	   
    	   // Errors are recognised by exact comparison with the sentinel string; content is never
    	   // null because doInBackground starts it as "".
    	   if(content.equals("网络连接错误")){
    			  msg.what = RESULT_ERROR;
		  	     handler.sendMessage(msg);
    		  }else{
    			bundle.putString("result", content);
    			msg.what = RESULT_OK;
    			msg.setData(bundle);
    			handler.sendMessage(msg);
    		}
    	   super.onPostExecute(content); 
       } 

       @Override 
       protected void onPreExecute() { 
             super.onPreExecute(); 
       } 

       @Override 
       protected void onProgressUpdate(Integer... values) { 
       
             super.onProgressUpdate(values); 
       } 
}
