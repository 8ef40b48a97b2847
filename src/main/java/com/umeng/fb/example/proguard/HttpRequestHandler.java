/*
 * Answers HTTP requests from peers by dispatching on the request verb and the "method" parameter.
 * GET can stream a shared file, report this device's own identity, return the stored online-server
 * list or replace it; POST takes a list of files a peer wants to send. The list is kept in
 * SystemSettings under "onLineServer": OnlineServerNotifier writes it and getOnLineServer reads
 * it. Any request that no branch answers falls through to a final block that streams this app's
 * own package file.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.text.TextUtils;

import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.SystemSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpRequestHandler extends BaseHttpServer {
	private Context context;
	private SystemSettings store;
	private OnlineServerNotifier notifier;

	public HttpRequestHandler(Context context) throws IOException {
		// Passes 8000 and the current directory to BaseHttpServer; its IOException propagates to
		// the caller.
		super(8000, new File("."));
		this.context = context;
		this.store = new SystemSettings(context);
		this.notifier = new OnlineServerNotifier(context);
	}

	@Override
	public Response serve(String uri, String method, Properties header,
					  Properties params, Properties files) {
		Response response = null;
		// Lower-casing makes "GET" and "get" equal; other verbs go straight to the package-file
		// fallback.
		switch (method.toLowerCase()) {
			case "get":
				if (params.containsKey("method")) {
					switch (params.get("method").toString()) {
						case "downLoadFile":
							if (params.containsKey("filePath")) {
								String filePath = params.get("filePath").toString();
								AppLogger.error("filepath"+filePath);
								try {
									// A "%" not followed by two hex digits is escaped to "%25" so
									// decoding keeps it literally: "a%zb" becomes "a%25zb" and
									// decodes to "a%zb", while "a%20b" decodes to "a b".
									filePath = URLDecoder.decode(filePath.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
									AppLogger.error("filepath"+filePath);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									AppLogger.error("filepath");
								}
								if (!TextUtils.isEmpty(filePath)
										&& AvatarResources.sharedFiles.containsKey(filePath)) {
									File file = new File(filePath);
									try {
										file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										// Any exception from here on, including from the
										// ChatDatabase lookup, is swallowed and the request ends
										// in the package-file fallback.
										if (file.exists() && file.isFile()) {
											response = new Response("200 OK",
													"application/octet-stream",
													new FileInputStream(file));
											response.addHeader(
													"Content-Disposition",
													"attachment; filename=\""
															+ file.getName() + "\"");
											response.addHeader("Content-Length",
													"" + file.length());
											// 检索您要分享对方的名字和头像URL
											ServerPeopleInfo info=  ChatDatabase.getInstance().getPeerInfo(header.getProperty("toip"));
											response.addHeader("toname",
													info.name);
											response.addHeader("toavatar",
													info.avatar);
											// For an installed package, the name comes from the
											// parent directory: "/data/app/pkg-1/base.apk" gives
											// "pkg-1.apk".
											if (filePath.endsWith("base.apk")) {
												String dirPath = filePath.substring(0,filePath.lastIndexOf("/"));
												String apkName = dirPath.substring(dirPath.lastIndexOf("/")+1 , dirPath.length());
												apkName = apkName + ".apk";
												response.addHeader("filename",apkName);
											}else {
												response.addHeader("filename", file.getName());
											}
											response.addHeader("filepath",filePath);
											response.addHeader("toip",info.ip);
											return response;
										}

									} catch (Exception e) {
									}
								}
							}
							break;
						case "isYou":
							ArrayList<ServerPeopleInfo> list = new ArrayList<>();
							ServerPeopleInfo info = IpProvider.getInstance().getLocalServerInfo();
							list.add(info);
							return new Response("200 OK", "text/json", info.toJson(list));
						case "getOnLineServer":
							AppLogger.info("getOnLineServer");
							// Returns the raw stored string, the JSON last saved by
							// OnlineServerNotifier.pushOnlineServers.
							return new Response("200 OK", "text/json",
									store.getSetting("onLineServer"));
						case "refreshOnLineServer":
							if (params.containsKey("onLineServer")) {
								WifiHelper helper = new WifiHelper(context);
								// The pushed list is applied only while WifiHelper.isApEnabled()
								// is false; the reply is an empty 200 either way.
								if (!helper.isApEnabled()) {
									ArrayList<ServerPeopleInfo> peopleInfos = new ServerPeopleInfo()
											.fromJson(URLDecoder.decode(params
													.get("onLineServer")
													.toString())); // 在线服务器
									notifier.pushOnlineServers(peopleInfos);
								}
							}
							return new Response("200 OK", "text/json", "");
						default:
							response = null;
							break;
					}
				}
				break;
			case "post":
				AppLogger.info("处理post请求");
				if (params.containsKey("method")) {
					switch (params.get("method").toString()) {
						case "getFile":
							String fileUrl = params.getProperty("fileUrl");
							if (!TextUtils.isEmpty(fileUrl)) {
								AppLogger.info("对方发送post给自己的的文件地址" + fileUrl);
								try {
									// Everything from the first "[" is parsed as a JSON array of
									// paths; with no "[" indexOf gives -1, and the resulting
									// StringIndexOutOfBoundsException is caught below.
									String pathsJson = fileUrl
											.substring(
													fileUrl.indexOf("["),
													fileUrl.length());
									JSONArray json = new JSONArray(
											pathsJson);
									for (int i = 0; i < json
											.length(); i++) {
										String filepath = json
												.getString(i);
										filepath = filepath
												.substring(
														filepath.lastIndexOf("/") + 1,
														filepath.length());
										AppLogger.info("对方分享的文件" + filepath);
										// The type is the text after the last dot, or the whole
										// name when there is none (-1 + 1 = 0), so "/x/photo.jpg"
										// creates downloadDir + "jpg".
										String filetype = filepath
												.substring(filepath.lastIndexOf(".") + 1);
										File typeDir = new File(AvatarResources.downloadDir + filetype);
										if (!typeDir.exists()) {
											typeDir.mkdirs();
										}
									}
									// fileUrl goes to the "adddownload" listeners unchanged, and
									// only after the type directories exist; a parse error skips
									// this post, but the reply is still 200.
									EventBus.getInstance().post("adddownload", fileUrl);
								} catch (JSONException | StringIndexOutOfBoundsException e) {
									e.printStackTrace();
								}
								return new Response("200 OK", "", "");
							}
							break;
						default:
							response = null;
							break;
					}
				}
				break;
		}
		// Every request not answered above ends here, receiving the app's package file as
		// "screenoff.apk". If this block throws, response keeps whatever it held before, possibly
		// null.
		try {
			File file = new File(context.getPackageResourcePath());
			response = new Response("200 OK", "application/octet-stream",
					new FileInputStream(file));
			response.addHeader("Content-Disposition",
					"attachment; filename=\"screenoff.apk\"");
			response.addHeader("Content-Length", "" + file.length());
			// 设置目标要分享对方的名字
			ServerPeopleInfo info=  ChatDatabase.getInstance().getPeerInfo(header.getProperty("toip"));
			response.addHeader("toname", info.name);
			response.addHeader("toavatar", info.avatar);
			response.addHeader("toip",info.ip);
		} catch (Exception e) {
		}
		return response;
	}
}
