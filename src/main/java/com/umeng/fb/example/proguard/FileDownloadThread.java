/*
 * Downloads one URL into filePath on its own thread and reports progress as JSON strings posted to
 * the EventBus "upload" topic. The peer's name, avatar and ip come from ChatDatabase.getPeerInfo
 * for the URL host. Each message carries a fresh random msgId, direct 2, and the current
 * percentage and status. A post follows every chunk read; on any exception, the msgId's status is
 * set to 1 in the database and a null payload is posted instead.
 */
package com.umeng.fb.example.proguard;

import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class FileDownloadThread extends Thread {
    private float progress = 0;
    private long totalLength;
    private URL url;
    private boolean running = false;
    private String filePath;

    public FileDownloadThread(URL url, String path) {
        this.url = url;
        this.filePath = path;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        running = true;
        String msgId = UUID.randomUUID().toString();
        try {

            // Plain GET with 5-second connect and read timeouts; the toip header sends this
            // device's local IP to the server.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("toip", IpProvider.getInstance().getLocalIpAddress());
            AppLogger.info("下载方链接header response告知对方（上传方），上传再解析头部，发给了谁（自己） " + IpProvider.getInstance().getLocalIpAddress());
            conn.connect();
            // -1 when the server sends no length, as with chunked transfer.
            totalLength = conn.getContentLengthLong();
            JSONObject json = new JSONObject();
            ServerPeopleInfo peerInfo = ChatDatabase.getInstance().getPeerInfo(this.url.getHost());
            AppLogger.info("下载了：" + this.url.getHost() + "的url地址：" + this.url.toString());
            json.put("toname", peerInfo.name);
            json.put("toavatar", peerInfo.avatar);
            json.put("toip", peerInfo.ip);
            json.put("filename", new File(filePath).getName());
            json.put("filepath", filePath);
            json.put("filesize", totalLength);
            json.put("fileprocess", 0);
            json.put("msgId", msgId);
            json.put("status", 0);
            json.put("direct", 2);

            int bytesRead = 0;
            long total = 0;
            // Each chunk is flushed at once, so the file on disk keeps pace with the progress that
            // is posted.
            byte[] bytes = new byte[8096];
            inputStream = new BufferedInputStream(conn.getInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
            while ((bytesRead = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, bytesRead);
                outputStream.flush();
                total += bytesRead;
                // Fraction of the known length: 4048 of 8096 bytes gives 0.5, which is 50 percent.
                // An unknown length leaves it at 0 until the end-of-stream post below.
                progress = totalLength > 0 ? total / (totalLength * 1.0f) : 0;
                int progressPercent = (int) (progress * 100);
                json.put("fileprocess", progressPercent);
                // Status 2 marks completion once the truncated percentage reaches 100.
                if (progressPercent == 100) {
                    AppLogger.info("下载成功STATUS_SUCCESS");
                    json.put("status", 2);
                }
                // Posted for every chunk, even when the percentage has not changed since the last
                // post.
                EventBus.getInstance().post("upload", json.toString());
            }
            if (totalLength < 0) {
                // Without a length, the download is complete when the stream ends.
                json.put("filesize", total);
                json.put("fileprocess", 100);
                json.put("status", 2);
                EventBus.getInstance().post("upload", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the same msgId that was placed in the posted JSON, so this affects only a row
            // stored under that id.
            ChatDatabase.getInstance().updateMessageStatus(msgId, 1);
            AppLogger.error("下载失败STATUS_FAILED");
            EventBus.getInstance().post("upload", null);
        } finally {
            // Each stream is closed only if it was opened.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
