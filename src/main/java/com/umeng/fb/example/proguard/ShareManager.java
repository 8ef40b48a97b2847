/*
 * Discovers other devices running the app's HTTP server on port 8000 and exchanges peer lists and
 * files with them. loadOnlineServers first reports the local entry. It then probes peers through
 * checkServer: each ARP peer when this device hosts the hotspot, otherwise host 1 of the local
 * subnet. Found peers go into one shared list, which is reported through ServerListCallback and
 * saved under onLineServer. The other methods push the list or a file offer to a peer, or test
 * whether the current network's SSID starts with ShareAp-.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braterix.www.sharefly.fragment.GroupMemberListFragment;
import com.braterix.www.sharefly.model.ArpInfo;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.SystemSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ShareManager {
  /**
   * onServersLoaded may fire many times with a growing list, and onAllServersLoaded marks the end
   * of probing. Both receive the same list object, which later probes keep extending.
   */
  public interface ServerListCallback {
    public void onServersLoaded(ArrayList<ServerPeopleInfo> list);
    public void  onAllServersLoaded(ArrayList<ServerPeopleInfo> list);
  }

  /**
   * Result of one isYou probe: onFailed gets the HTTP status (404 when the request threw), and
   * onServersFound gets the parsed peer list.
   */
  public interface ServerCallback {
    public void onFailed(int code);

    public void onServersFound(ArrayList<ServerPeopleInfo> list);
  }

  public Context context;
  public WifiHelper wifiHelper;
  public IpAddressHelper ipHelper;

  private SystemSettings dataStore;
  private HttpRequester httpRequester;

  /**
   * Counts finished probes in the hotspot branch of loadOnlineServers. It is reset to zero on each
   * call and compared with the ARP entry count.
   */
  private int finishedCount;

  public ShareManager(Context context) {
    this.context = context;
    this.wifiHelper = new WifiHelper(context);
    this.ipHelper = new IpAddressHelper(context);
    this.dataStore = new SystemSettings(context);
    this.httpRequester = new HttpRequester();
  }

  public ServerPeopleInfo getSelfInfo() {
    return IpProvider.getInstance().getLocalServerInfo();
  }

  /**
   * The whole URL, scheme included, is percent-encoded as one value. If encoding fails, the empty
   * string is returned.
   */
  public String buildDownloadUrl(String fileName) {
    String url = "";
    try {
      url = URLEncoder.encode(this.ipHelper.getServerUrl()
              + "?method=downLoadFile&filePath=" + fileName, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      AppLogger.error(e);
    }
    return url;
  }

  public void loadOnlineServers(ServerListCallback callback) {
    if (callback == null) {
      return;
    }
    final ArrayList<ServerPeopleInfo> list = new ArrayList<>();
    ServerPeopleInfo self = this.getSelfInfo();
    // The local entry goes first and is reported before any probe, so the first callback already
    // holds one item.
    list.add(self);
    callback.onServersLoaded(list);

    if (this.wifiHelper.isApEnabled()) {
      AppLogger.info("初始化，自己是热点，获取接入人信息");

      ArrayList<ArpInfo> arpInfoList = this.wifiHelper.getArpEntries();
      final int count = arpInfoList.size();
      // With no ARP entries no probe runs, so onAllServersLoaded is not called on this branch.
      this.finishedCount = 0;
      // subscribeOn puts all emissions on one new thread, and each checkServer blocks inside
      // httpRequester.get. Peers are therefore probed one after another, and finishedCount is only
      // changed on that thread.
      Observable.from(arpInfoList).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Object o) {
          processPeer((ArpInfo) o);
        }

        public void processPeer(ArpInfo arpInfo) {
          ShareManager.this.checkServer(arpInfo.ipAddress, new ServerCallback() {
            @Override
            public void onFailed(int code) {
              // Pre-increment counts this probe before comparing. For example, with 3 peers, the
              // third finished probe, whether it succeeded or failed, triggers the final callback
              // and save.
              if (count == ++ShareManager.this.finishedCount) {
                //刷新在线列表
                callback.onAllServersLoaded(list);

                AppLogger.info("此人没有链接，设置下线保存" + list.toString());
                dataStore.saveSetting("onLineServer", new ServerPeopleInfo().serializeList(list));
              }
            }

            @Override
            public void onServersFound(ArrayList<ServerPeopleInfo> foundList) {
              // Found peers are appended and saved at once, before the completion check.
              list.addAll(foundList);

              AppLogger.info("此人在线保存他" + foundList.toString());
              dataStore.saveSetting("onLineServer", new ServerPeopleInfo().serializeList(list));

              //刷新在线列表
              callback.onServersLoaded(list);

              //在线状态发生改变  刷新列表
              if (count == ++ShareManager.this.finishedCount) {
                //刷新在线列表
                callback.onAllServersLoaded(list);

                dataStore.saveSetting("onLineServer", new ServerPeopleInfo().serializeList(list));
              }
            }
          });
        }
      });
    } else {
      final String subnet = this.ipHelper.getSubnet();
      if (subnet != null) {

        // A separate thread keeps the blocking request off the caller's thread.
        new Thread(new Runnable() {
          @Override
          public void run() {
            ShareManager.this.checkServer(subnet + "1", new ServerCallback() {
              @Override
              public void onFailed(int code) {

              }

              @Override
              public void onServersFound(ArrayList<ServerPeopleInfo> foundList) {
                list.addAll(foundList);

                //刷新在线列表
                callback.onServersLoaded(list);

                //在线状态发生改变  刷新列表
                callback.onAllServersLoaded(list);

                dataStore.saveSetting("onLineServer", new ServerPeopleInfo().serializeList(list));


              }
            });
          }
        }).start();

      }
    }
  }

  public void checkServer(String ipString, final ServerCallback callback) {
    if (!TextUtils.isEmpty(ipString) && callback != null) {
      httpRequester.get("http://" + ipString + ":8000?method=isYou", new ParamMap(), new HttpRequester.ResponseCallback() {
        @Override
        public void onResponse(int status, String message, String data, ParamMap cookies) {

          // Success needs status 200 and a non-empty body. The body is parsed as a peer list, and
          // the online-change subject is told to refresh before the callback runs.
          if (status == 200 && !TextUtils.isEmpty(data)) {
            ArrayList<ServerPeopleInfo> list = new ArrayList<ServerPeopleInfo>();

            list.addAll(new ServerPeopleInfo().parseList(data));
            GroupMemberListFragment.onlineChangeSubject.onNext("notification_online_refresh");

            callback.onServersFound(list);
          } else {
            callback.onFailed(status);
          }
        }
      });
    }
  }

  public void refreshOnlineServers(String ipString, ArrayList<ServerPeopleInfo> list) {
    // Runs only while this device hosts the hotspot. The serialized list travels in the query, and
    // the response is ignored.
    if (!TextUtils.isEmpty(ipString) && list != null && this.wifiHelper.isApEnabled()) {
      this.httpRequester.get("http://" + ipString + ":8000?method=refreshOnLineServer&onLineServer="
              + URLEncoder.encode(new ServerPeopleInfo().serializeList(list)), new ParamMap(), new HttpRequester.ResponseCallback() {
        @Override
        public void onResponse(int status, String message, String data, ParamMap cookies) {

        }
      });
    }
  }

  public void sendFile(String ipAddress, JSONArray fileList) {

    String fileListUrls = fileList.toString();
    // The file list JSON goes into the query as is, and it is also sent in the body after the
    // local address. post calls back only when the request completes, so failures are only logged.
    this.httpRequester.post("http://" + ipAddress + ":8000?method=getFile&fileUrl=" + fileListUrls, new ParamMap(), null, ("fileUrl=http://" + ipHelper.getLocalIp() + ":8000?filePath=" + fileListUrls).getBytes(), new HttpRequester.ResponseCallback() {
      @Override
      public void onResponse(int status, String message, String data, ParamMap cookies) {
        Log.e("=>yc-sendFileCB", "status:" + status + " message:" + message + " data:" + data + " cookieutils:" + cookies.toString());
      }
    });
  }

  /**
   * 是否连接了本应用的热点，或者自己开启了本应用的热点
   */
  public boolean isOwnNetworkActive() {
    // True when connected to, or hosting, a network whose SSID starts with ShareAp-. The Wi-Fi
    // check is made first.
    return (wifiHelper.isWifiEnabled() && wifiHelper.getConnectedWifiInfo().ssid.startsWith("ShareAp-"))
            || (wifiHelper.isApEnabled() && wifiHelper.getApConfig().ssid.startsWith("ShareAp-"));
  }

  /**
   * 是否开启了本应用的热点
   */
  public boolean isOwnHotspotEnabled() {
    return wifiHelper.isApEnabled() && wifiHelper.getApConfig().ssid.startsWith("ShareAp-");
  }

  public boolean isOwnWifiConnected() {

    return wifiHelper.isWifiEnabled() && wifiHelper.getConnectedWifiInfo().ssid.startsWith("ShareAp-");
  }


}
