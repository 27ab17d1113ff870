/*
 * Downloads a URL's body as bytes, using a new Apache HttpClient on each call and blocking the
 * calling thread until the response is read.
 */
package com.lanratia.xishou.httptools;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName: HttpUtil
 * @Description: 用来判断网络请求方式，并且连接网络下载数据
 */
public class HttpUtil {

    public static byte[] loadData(String url,String method) throws ClientProtocolException, IOException {
        HttpClient client = new DefaultHttpClient();
        HttpUriRequest request = null;
        // Only the exact lowercase strings "get" and "post" choose a request type.
        if ("get".equals(method)) {
            request = new HttpGet(url);
        }else if ("post".equals(method)) {
            request = new HttpPost(url);
        }
        HttpResponse response = client.execute(request);
        int stateCode = response.getStatusLine().getStatusCode();
        // Any status other than 200, including other 2xx codes, returns null instead of throwing,
        // so callers must check for null. Transport errors still surface as IOException.
        if (stateCode == HttpStatus.SC_OK) { // 200
            HttpEntity entity = response.getEntity();
            byte[] data = EntityUtils.toByteArray(entity);
            return data;
        }
        return null;
    }

}
