/*
 * Uploads form fields and a list of image files in one multipart POST, then reports the response
 * to a GetJsonListener as a parsed JSONObject. The constructor does all the work: it copies each
 * map entry into the body, attaches each image under an indexed field name, and sends the request
 * through the shared HttpUtils from SingleInstanceUtils. The request therefore starts as soon as
 * the object is built. getHttpHandler returns the handle that send produced.
 */
package com.lanratia.xishou.httptools;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvotro.multiphotopicker.model.ImageItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GetJSONObjectPostFile4
 * @Description: 上传多张图片至服务器，待返回图片URL
 */
public class GetJSONObjectPostFile4 {

    private HttpHandler<String> handler;

    public GetJSONObjectPostFile4(String address,
            HashMap<String, String> params, List<ImageItem> plist,
            final GetJsonListener listener) {

        RequestParams tempParams = new RequestParams("utf-8");
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> e : set) {
            tempParams.addBodyParameter(e.getKey(), e.getValue());
        }
        // Field names follow list position, so three images go as img_base[0], img_base[1] and
        // img_base[2]. An empty list sends only the text fields.
        for (int i = 0; i < plist.size(); i++) {
            File file = new File(plist.get(i).sourcePath);
            tempParams.addBodyParameter("img_base[" + i + "]", file);
        }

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
                        // A body that does not parse as a JSON object goes to the listener through
                        // onFailed, wrapped in an HttpException, rather than through onSuccessed.
                        try {
                            jsonObject = new JSONObject(result.result);
                            listener.onSuccessed(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(new HttpException(e), e.getMessage());
                        }

                    }

                });
    }

    public HttpHandler<String> getHttpHandler() {
        return handler;
    }

}
