/*
 * Fetches text over HTTP POST and hands it to a Handler, with an in-memory cache keyed by id.
 * DisplayData first looks the id up in the shared MapResult instance. On a hit it posts the cached
 * text right away from the caller's thread. On a miss, or when id is empty, it queues a
 * DatasLoader on a five-thread pool. That task posts the form, sends what=1 with the body or
 * what=-1 on failure, and stores successful bodies under a non-empty id so later calls hit the
 * cache.
 */
package com.renledor.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renledor.entity.MapResult;
import com.renledor.net.QHttpClientUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 加载数据相关类
 * */
public class DataLoader {
	
	MapResult mapR = null;
	/**
	 * Holds only the most recently submitted task; each call overwrites it.
	 */
	private DatasLoader dataLoader = null;
	private ExecutorService executorService;
	private Context context = null;
	
	/**
	 * 加载网络数据
	 * */
	public DataLoader(Context context){
		this.mapR = MapResult.getMapResults();
		// At most five requests run at once; further tasks wait in the pool's queue.
		this.executorService = Executors.newFixedThreadPool(5);
		this.context = context; 
	}

	/**
	 * 判断有ID 从缓存获取 不然再从向网络另过去
	 * */
	public  void DisplayData(String url, List<NameValuePair> params, Handler handler,String id,boolean retry) {
		// id must not be null, because equals is called on it. An empty id skips the cache both
		// when reading here and when writing in run.
		if(!id.equals("")){
			final String str = mapR.getValueForKey(id);
			if(str != null){
				//如果缓存 里面有就从直接缓存里面拿
				Message msg = new Message ();
				Bundle bundle = new Bundle ();
				// The cached text is delivered both as msg.obj and under the bundle key "result",
				// whereas the network path only sets msg.obj.
				bundle.putString("result", str);
				msg.what = 1;
				msg.obj = str;
				msg.setData(bundle);
				handler.sendMessage(msg);
				System.out.println("memoryCache");
			}else{//不然就创建并提交任务 从网络方获取
				System.out.println("not memoryCache");
				dataLoader = new DatasLoader(url,params,handler,id,retry);
				executorService.submit(dataLoader);
			}
		}else{//不然就创建并提交任务 从网络方获取
			dataLoader = new DatasLoader(url,params,handler,id,retry);
			executorService.submit(dataLoader);
		}
		
	}
	
	/**
	 * 新建线程去网络 加载数据
	*/
	class DatasLoader implements Runnable{

		List<NameValuePair> params;
		Handler handler;
		String url ;
		int l_num = 0;
		String id;
		boolean retry = false;
		HttpClient client;
		
		public  DatasLoader(String url, List<NameValuePair> params,Handler handler,String id,boolean retry){
			this.params = params;
			this.handler = handler;
			this.url = url;
			this.id = id;
			// The client is obtained per task at construction, so it is fetched on the caller's
			// thread, not the pool thread.
			client = QHttpClientUtils.getHttpClient(context);
			this.retry = retry;
			
		}
		
		@Override
		public void run() {
             String result = "";
            // 创建HttpPost对象。
            HttpPost post = new HttpPost(url);
            try {
            	if(params != null){
	                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
	    			post.setEntity(entity); 
            	}
            	
                // Both the connect and read timeouts are 30000 ms, so a stalled request can block
                // a pool thread for about 30 seconds per phase.
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);  
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);  

                HttpResponse respons = client.execute(post);

                if (respons.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                	result = EntityUtils.toString(respons.getEntity(), "UTF-8");
                } else {
                	// A non-200 status yields the same error string as an exception, so the
                	// handler cannot tell the two apart.
                	result = "网络连接错误";
                } 
                Log.i("aaa", "ok");
            } catch (Exception e) {
    			// With retry true the request is sent once more after a failure.
    			if(retry == true){
    				System.out.println(retry);
    				try {
    					// The retry reuses the same post and client and is attempted only once; a
    					// second failure falls through to the error string.
    					HttpResponse respons = client.execute(post);
    					if (respons.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    						result = EntityUtils.toString(respons.getEntity(), "UTF-8");
    					} else {
    						result = "网络连接错误";
    					}
					} catch (Exception e1) {
						result = "网络连接错误";
	    				post.abort();
						e1.printStackTrace();
					}finally{
						// On the retry path the connection manager is shut down after the second
						// attempt, whether it succeeded or not.
						client.getConnectionManager().shutdown();
					}
    			}else {
    				System.out.println("result");
        			post.abort();
        			result = "网络连接错误";
                    e.printStackTrace();
				}
            } finally {
    			// With retry false the connection manager is shut down after every request. With retry
    			// true it is only shut down on the failure path.
    			if(retry == false){//为false时 要注意关闭资源
    				client.getConnectionManager().shutdown();
    			}
            }
            
            
            Message msg = new Message ();
    		// Failure is detected by comparing against the sentinel string, so a server body
    		// exactly equal to it would also be reported as what=-1.
    		if(result.equals("网络连接错误")){
    			// The failure message carries no obj, and nothing is cached.
    			msg.what = -1;
    			handler.sendMessage(msg);
    		}else{
    			
    			if(!id.equals("")){
    				// Only successful bodies are cached, and a repeated id replaces the earlier
    				// entry.
    				mapR.putValueForKey(id, result);
    			}
        		msg.what = 1;
        		msg.obj = result;
        		handler.sendMessage(msg);
    		}
		}
		
	}
	
}
