/*
 * Wraps one shared OkHttpClient to run asynchronous HTTP calls: a multipart POST upload, a plain
 * GET, and a download that saves the body to a file. Each method derives a per-call client with
 * 500-second write, connect and read timeouts from the shared one and enqueues the call. Results
 * reach OkHttpCallBack or OnDownloadListener on OkHttp's background callback thread rather than
 * the caller's thread. Responses without a success status are closed and reported as failures. The
 * download streams the body to disk in chunks and reports percentage progress when the length is
 * known.
 */
package com.welvano.civilServantsTest.utils;

import android.util.Log;

import cn.jiguang.share.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp网络请求方法封装(get、文件上传、文件下载)
 */
public class OKHttpUtils {

    protected static final String TAG = "OkHttpUtils";

    /**
     * Base client for every call here; newBuilder copies it, so derived clients share its
     * connection pool and dispatcher while changing only the timeouts.
     */
    static OkHttpClient mOkHttpClient = new OkHttpClient();


    /**
     * OKHttp请求返回回调接口
     */
    public static interface OkHttpCallBack {
        void onFailure();

        /**
         * Receives the complete response body already read into a string.
         */
        void onSuccess(String paramString);
    }

    /**
     * OKHttp下载返回回调接口
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(String absolutePath);

        /**
         * 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }

    /**
     * Sends every non-null entry of param as one part of a multipart/form-data POST, with File
     * values as file parts and anything else as text fields.
     */
    public static void upLoadFile(String submitUrl, HashMap<String,Object> param
            , OkHttpCallBack callBack) {
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            // Keys come through a raw Iterator and are cast to String, so a non-String key throws
            // ClassCastException, which the outer catch turns into onFailure.
            Iterator it = param.keySet().iterator();
            while (it.hasNext()) {

                String key = (String) it.next();
                Object val = param.get(key);
                // Null values are left out of the form rather than sent as empty fields.
                if (val == null) {
                    continue;
                }
                if (!(val instanceof File)) {
                    // Non-file values are sent as their String.valueOf text, so an Integer 5
                    // becomes the field value "5".
                    builder.addFormDataPart(key, String.valueOf(val));
                } else {
                    String fileMimeType = "";
                    File file = (File) val;
                    // A MIME type is chosen only for the keys audiofile and imgfile; the part's
                    // filename is the file's own name.
                    if (key.equals("audiofile")) {
                        fileMimeType = "audio/*";
                    } else if (key.equals("imgfile")) {
                        fileMimeType = "image/*";
                    }
                    builder.addFormDataPart(key, file.getName(),
                            RequestBody.create(
                                    MediaType.parse(fileMimeType),
                                    file));
                }
            }

            //建立请求
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder().url(submitUrl).post(requestBody).build();

            // The same 500-second timeouts for write, connect and read are applied in all three
            // request methods.
            OkHttpClient okHttpClient = mOkHttpClient.newBuilder()
                    .writeTimeout(500, TimeUnit.SECONDS)
                    .connectTimeout(500, TimeUnit.SECONDS)
                    .readTimeout(500, TimeUnit.SECONDS)
                    .build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException arg1) {
                    Log.e(TAG, "response ----->" + arg1.toString());
                    callBack.onFailure();
                }

                @Override
                public void onResponse(Call call, Response resp) throws IOException {
                    if (resp.isSuccessful()) {
                        // string() reads the whole body into memory and closes it, so the
                        // connection is released before the callback runs.
                        String result = resp.body().string();
                        Log.e(TAG, "response ----->" + result);
                        callBack.onSuccess(result);
                    } else {
                        // Closing the unsuccessful response frees its connection, because the body
                        // is never read on this path.
                        resp.close();
                        callBack.onFailure();
                    }
                }
            });
        } catch (Exception e) {
            // Errors raised while building the request, such as a malformed URL in
            // Request.Builder.url, go to the same failure callback as network errors.
            callBack.onFailure();
        }
    }

    /**
     * Get请求
     *
     * @param url      请求地址
     * @param callBack 请求结果回调,可为null
     */
    public static void request(String url, final OkHttpCallBack callBack) {

        Request request = new Request.Builder().url(url).build();

        OkHttpClient okHttpClient = mOkHttpClient.newBuilder()
                .writeTimeout(500, TimeUnit.SECONDS)
                .connectTimeout(500, TimeUnit.SECONDS)
                .readTimeout(500, TimeUnit.SECONDS)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException arg1) {
                // callBack is optional here, so each path checks it before calling.
                if (callBack == null) return;
                callBack.onFailure();
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                if (resp.isSuccessful()) {
                    // The body is read before the null check, so the response is consumed and
                    // closed even when nobody listens.
                    String result = resp.body().string();
                    if (callBack == null) return;
                    callBack.onSuccess(result);
                } else {
                    resp.close();
                    if (callBack == null) return;
                    callBack.onFailure();
                }
            }
        });
    }

    /**
     * 文件下载
     *
     * @param fileUrl
     * @param callBack
     */
    public static void downloadFile(String fileUrl, final String fileName, final String fileDir, final OnDownloadListener callBack) {
        Request request = new Request.Builder().url(fileUrl).build();
        OkHttpClient okHttpClient = mOkHttpClient.newBuilder()
                .writeTimeout(500, TimeUnit.SECONDS)
                .connectTimeout(500, TimeUnit.SECONDS)
                .readTimeout(500, TimeUnit.SECONDS)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException arg1) {
                Logger.e(TAG, "response ----->" + arg1.toString());
                if (callBack != null) {
                    callBack.onDownloadFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                int progress;
                long sum = 0;
                FileOutputStream fos = null;
                try {
                    is = resp.body().byteStream();
                    // The stream is opened before the status check so finally can close it. A
                    // non-success status throws into the catch, which calls onDownloadFailed.
                    if (!resp.isSuccessful()) throw new IOException("HTTP " + resp.code());
                    // contentLength is -1 when the server sends no length, which turns off
                    // progress reports below.
                    long total = resp.body().contentLength();
                    // The target directory is resolved inside the try, so an exception here
                    // reaches onDownloadFailed.
                    String savePath = FileUtil.isExistDir(fileDir);
                    File file = new File(savePath, fileName);

                    Log.e("123456", "savePath" + file.getAbsolutePath());

                    fos = new FileOutputStream(file);
                    // Copies in chunks of up to 2048 bytes and calls onDownloading after each
                    // chunk.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Float math avoids integer truncation before scaling: sum 1024 of
                            // total 4096 gives 0.25 × 100 = 25.
                            progress = (int) (sum * 1.0f / total * 100);
                            callBack.onDownloading(progress);
                        }
                    }
                    // Flushing before reporting success means the file's contents are written when
                    // the listener gets the path.
                    fos.flush();
                    callBack.onDownloadSuccess(file.getAbsolutePath());

                } catch (Exception e) {
                    callBack.onDownloadFailed();
                } finally {
                    // Errors while closing are ignored so that a failure on one stream still lets
                    // the other one close.
                    try {
                        if (is != null) {
                            is.close();

                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();

                        }
                    } catch (IOException e) {
                    }
                }
            }

        });
    }

}
