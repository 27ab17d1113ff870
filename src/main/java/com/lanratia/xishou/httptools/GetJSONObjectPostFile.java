/*
 * Uploads one image file together with text fields as a multipart POST through the shared HTTP
 * client and reports the outcome to a GetJsonListener. The request starts inside the constructor,
 * so creating the object is the call. The returned HttpHandler is kept so the caller can reach the
 * running request through getHttpHandler. Both network failures and unparseable replies end in
 * onFailed, so the listener gets one of its two methods per request.
 */
package com.lanratia.xishou.httptools;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GetJSONObjectPostFile
 * @Description: 上传单张图片至服务器
 */
public class GetJSONObjectPostFile {

    /**
     * Set from send's return value in the constructor.
     */
    private HttpHandler<String> handler;

    /**
     * Sends a multipart POST right away: every entry in params becomes a text field, and the file
     * at filePath becomes the file field img_base. A reply that is not a JSON object is reported
     * through onFailed.
     */
    public GetJSONObjectPostFile(String address, HashMap<String, String> params,
            String filePath, final GetJsonListener listener) {

        RequestParams tempParams = new RequestParams("utf-8");
        for (Map.Entry<String, String> e : params.entrySet()) {
            tempParams.addBodyParameter(e.getKey(), e.getValue());
        }
        // new File only wraps the path; the file is read when the request body is written.
        tempParams.addBodyParameter("img_base", new File(filePath));

        handler = SingleInstanceUtils.getHttpUtilsInstance().send(
                HttpRequest.HttpMethod.POST, address, tempParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listener.onFailed(error, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result.result);
                        } catch (JSONException e) {
                            // The JSONException is wrapped as an HttpException so that a parse
                            // failure reaches the listener on the same onFailed path as a network
                            // error, with the parser's message as msg.
                            listener.onFailed(new HttpException(e), e.getMessage());
                            return;
                        }
                        listener.onSuccessed(jsonObject);
                    }

                });
    }

    public HttpHandler<String> getHttpHandler() {
        return handler;
    }

}
