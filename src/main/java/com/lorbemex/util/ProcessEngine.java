/*
 * Downloads pictures on a background thread owned by a shared instance. downloadPicture queues a
 * job on the HandlerThread's handler, so jobs run one after another in posting order. Each job
 * fetches its URLs in sequence and appends one entry per URL to the caller's picture list. It
 * calls the completion listener once enough pictures are in.
 */
package com.lorbemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.drarilio.invite.OnCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProcessEngine {	
	
	public static ProcessEngine instance=null;
	Context context;
	HandlerThread thread;
	Handler handler;
	
	public ProcessEngine(Context context){
		this.context=context;
		thread = new HandlerThread(this.toString());
		thread.start();
		handler = new Handler(thread.getLooper());
	}
	
	/**
	 * The first call fixes the context and starts the worker thread; later calls return that
	 * instance and ignore their argument.
	 */
	public static ProcessEngine getInstance(Context context){
		if(instance==null)
			instance = new ProcessEngine(context);
		return instance; 
	}
	
	public void downloadPicture(LinkedList<String> urlList , ArrayList<Bitmap> pictureList, int pictureAmount , OnCompleteListener onCompleteListener){
		handler.post(new downloadPictureRunnable(urlList,pictureList,pictureAmount,onCompleteListener));
	}
	
	public class downloadPictureRunnable implements Runnable{
		
		private LinkedList<String> urlList;
		private ArrayList<Bitmap> pictureList;
		private int pictureAmount;
		private String url;
		private OnCompleteListener onCompleteListener;

		public downloadPictureRunnable(LinkedList<String> urlList , ArrayList<Bitmap> pictureList, int pictureAmount , OnCompleteListener onCompleteListener){
			this.urlList = urlList;
			this.pictureList = pictureList;
			this.pictureAmount = pictureAmount;
			this.onCompleteListener = onCompleteListener;
		}
		
		@Override
		public void run() {
			Bitmap bitmap = null;
        	for(int i=0;i<urlList.size();i++){
        		this.url = urlList.get(i);
        		bitmap = null;
                // A new client is made for each URL and shut down in the finally block, so no
                // connection outlives its download.
                HttpGet httpRequest = new HttpGet(this.url);
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        InputStream is = httpEntity.getContent();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    }else{
                    	Log.e(toString(), "downloadPicture failed");
                    }
                } catch (ConnectTimeoutException e) {

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpclient.getConnectionManager().shutdown();
                }
                // A null is added when the status is not 200, when decoding fails or when an
                // exception was caught, including a silently ignored connect timeout. The list
                // therefore gains one entry per URL, in URL order.
                pictureList.add(bitmap);
                //當下載完時
                if(i==Math.min(pictureAmount, urlList.size())-1){
                	onCompleteListener.onComplete();
                }
            }
		}		
	}
}
