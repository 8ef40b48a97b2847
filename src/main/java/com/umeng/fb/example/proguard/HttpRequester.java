package com.umeng.fb.example.proguard;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP helper. Both methods do the network work on the calling thread and report the
 * result through the callback rather than returning it.
 */
public class HttpRequester {
  public interface ResponseCallback {
    /**
     * 获取响应后的回调
     *
     * @param status  响应码，请求异常时为404
     * @param message 消息
     * @param data    返回来的数据
     * @param cookies 合并了Set-Cookie后的cookie
     */
    public void onResponse(int status, String message, String data, ParamMap cookies);
  }

  /**
   * With a null urlString this does nothing and never calls back. On any exception before the
   * answer the callback gets status 404 with null message, data and cookies, so callers must check
   * the status before using them.
   */
  public void get(String urlString, ParamMap cookies, ResponseCallback callback) {
    // 建立连接读取数据
    if (urlString != null) {
      HttpURLConnection conn = null;
      InputStream is = null;
      StringBuffer response = new StringBuffer();
      boolean answered = false;
      try {
        URL url = new URL(urlString);
        conn = (HttpURLConnection) url.openConnection();
        // Only connecting is limited to 5 s; no read timeout is set here.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        if (cookies != null) {
          // A ParamMap with no params still sends a Cookie header, with an empty value.
          conn.setRequestProperty("Cookie", cookies.params == null ? "" : cookies.toString());
        }
        is = conn.getInputStream();
        // 将流转化为string  是通过读取一行的形式
        InputStreamReader irs = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(irs);
        String line = null;

        // Each line gets a trailing "\n", so the body ends with a newline and line breaks come
        // back as "\n".
        while ((line = br.readLine()) != null) {
          response.append(line);
          response.append("\n");
        }
        // Without caller cookies, a fresh ParamMap takes the Set-Cookie header; otherwise
        // addParams merges it into the caller's map. The callback is not called again with 404 if
        // it throws.
        answered = true;
        if (cookies == null) {
          callback.onResponse(conn.getResponseCode(), conn.getResponseMessage(), response.toString(), new ParamMap().addParams(conn.getHeaderField("Set-Cookie")));
        } else {
          callback.onResponse(conn.getResponseCode(), conn.getResponseMessage(), response.toString(), cookies.addParams(conn.getHeaderField("Set-Cookie")));
        }
      } catch (Exception e) {
        Log.e("-----1e1", e.toString());
        e.printStackTrace();
        if (callback != null && !answered) {
          callback.onResponse(404, null, null, null);
        }
      } finally {
        // Runs on success and on failure. The stream is closed before the connection is dropped.
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            Log.e("-----1e2", e.toString());
            e.printStackTrace();
          }
        }
        if (conn != null) {
          conn.disconnect();
        }
      }
    }
  }

  /**
   * Url Post请求
   *
   * @param urlString String
   * @param cookies   ParamMap
   * @param params    请求头
   * @param data      请求体
   * @param callback  ResponseCallback
   */
  public void post(String urlString, ParamMap cookies, HashMap<String, String> params, byte[] data, ResponseCallback callback) {
    // Unlike get, failures here are only logged and the callback is not called. cookies is
    // dereferenced once the response arrives, so it must be non-null.
    HttpURLConnection conn = null;
    InputStream inputStream = null;
    if (urlString != null) {
      StringBuffer result = new StringBuffer();
      try {
        URL url = new URL(urlString);
        conn = (HttpURLConnection) url.openConnection();

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charsert", "UTF-8");
        if (cookies != null) {
          conn.setRequestProperty("Cookie", cookies.params == null ? "" : cookies.toString());
        }

        // 添加请求头
        if (params != null) {
          for (Map.Entry<String, String> entry : params.entrySet()) {
            // These are set after Cookie, so a "Cookie" entry here replaces it.
            conn.setRequestProperty(entry.getKey(), entry.getValue());
          }
        }

        // Opening and writing the output stream before getInputStream sends the body first.
        OutputStream outStream = conn.getOutputStream();
        outStream.write(data);

        inputStream = conn.getInputStream();
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(isr);

        String line = null;
        // Lines are joined with no separator, so a multi-line body loses its line breaks.
        while ((line = br.readLine()) != null) {
          result.append(line);
        }
        callback.onResponse(conn.getResponseCode(), conn.getResponseMessage(), result.toString(),
                cookies.addParams(conn.getHeaderField("Set-Cookie")));
      } catch (Exception e) {
        Log.e("-----1e3", e.toString());
        e.printStackTrace();
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            Log.e("-----1e4", e.toString());
            e.printStackTrace();
          }
        }
        if (conn != null) {
          conn.disconnect();
        }
      }
    }
  }
}
