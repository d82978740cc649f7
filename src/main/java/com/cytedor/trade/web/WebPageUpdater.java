/*
 * Keeps a local directory of web page files in step with a server copy. createRecord builds a
 * PageInfo naming the sources and directories, and resolveDir and resolveFile map it to local
 * paths. updatePages does its work on a background thread. It first seeds the directory from a
 * bundled zip when meta.js is missing. It then compares the "version" in the local meta.js with
 * the server's meta.js, and when they differ it downloads the zip into a cache directory, unpacks
 * it over the local directory and deletes the cache. The per-record updating flag skips
 * overlapping runs.
 */
package com.cytedor.trade.web;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import com.base.http.HttpRequest;
import com.base.net.HttpClient;
import com.base.util.DecodeUtils;
import com.base.util.FileUtils;
import com.base.util.Logger;

public class WebPageUpdater {
	
	/**
	 * Mutable record shared by the caller and the update thread. dirName and cacheName are passed
	 * to FileUtils.getDir, and remotePath is appended to baseUrl to build the zip URL.
	 */
	public final class PageInfo {
		public String cacheName; // 缓存ZIP目录
		public String baseUrl; // 地址前缀
		public String remotePath; // 远程路径
		public String dirName; // 本地路径
		public String fileName; // 文件名称
		public String sourceUrl; // 源url
		public boolean updating; 
	}
	
	public WebPageUpdater(Context context, HttpClient httpClient) {
		this.context = context;
		this.httpClient = httpClient;
	}
	
	public final File resolveDir(PageInfo info) {
		if(info == null) return null;
		return FileUtils.getDir(context, info.dirName);
	}
	
	public final PageInfo createRecord(String baseUrl, String dirName, String sourceUrl, String remotePath, String fileName, String cacheName) {
		PageInfo info = new PageInfo();
		info.baseUrl = baseUrl;
		info.dirName = dirName;
		info.sourceUrl = sourceUrl;
		info.remotePath = remotePath;
		info.fileName = fileName;
		info.cacheName = cacheName;
		info.updating = false;
		return info;
	}
	
	public final File resolveFile(PageInfo info) {
		if(info == null) return null;
		// The file may not exist yet if no seed or update has filled the directory.
		return new File(resolveDir(info), info.fileName);
	}
	
	public final void clearCache(PageInfo info) {
		if(info == null) return;
		try {
			// Removes the whole cacheName directory, not only the downloaded zip. Errors are
			// logged and swallowed.
			FileUtils.delete(FileUtils.getDir(context,info.cacheName));
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	public final void updatePages(final PageInfo info) {
		if(info == null) return;
		// A call made while a run for the same record is still active returns at once instead of
		// starting a second thread.
		if(info.updating) return;
		info.updating = true;
		try {
			new Thread(new Runnable() {
				@Override
				public final void run() {
					try {
						File dir = resolveDir(info);
						if(dir == null) {
							info.updating = false;
							return;
						}
						String localVersion = null;
						// 只有当本地资源文件缺失的情况下才释放asset资源
						if(!dir.exists() || 
								(!new File(dir,"meta.js").exists())) {
							dir.mkdir();
							if(info.sourceUrl != null) {
								if(info.sourceUrl.contains("asset://")) {
									try{
										String path = info.sourceUrl.substring("asset://".length());
										Logger.debug("assets zip url = " + path);
										FileUtils.unzip(context.getAssets().open(path), dir);
									}catch(IOException e2) {
										// The directory stays unseeded and localVersion stays
										// null, so any remote version then triggers a download.
										Logger.debug("assets zip not found");
									}
								}else {
									FileUtils.unzip(WebPageUpdater.class.getResourceAsStream(info.sourceUrl), dir);
								}
							}
						}
						// 读取本地版本
						String localString = FileUtils.readText(new File(dir, "meta.js"));
						if(localString != null) {
							JSONObject json = DecodeUtils.parseJson(localString);
							if(json != null && !json.isNull("version")) {
								localVersion = json.getString("version");
							}
						}
						if(localVersion == null) {
							Logger.warn("Unable to read local version [" + localString + "]");
						}
						// 开始检查服务器版本
						if(info.baseUrl == null || info.baseUrl.equals("")) {
							info.updating = false;
							return;
						}
						// The server's meta.js sits directly under baseUrl, so baseUrl needs a
						// trailing separator: ".../pages/" gives ".../pages/meta.js".
						HttpRequest request = httpClient.get(info.baseUrl + "meta.js");
						request.execute(true);
						if(request.getStatusCode() == 200) {
							JSONObject json = request.getJson();
							if (json != null && !json.isNull("version")) {
								String remoteVersion = json.getString("version");
								// This is plain string equality, not ordering, so any difference,
								// even a lower remote version, replaces the local files.
								if(remoteVersion.equals(localVersion)) {
									Logger.info("Web pages need not update! (version = " + remoteVersion + ")");
								}else {
									File zip = FileUtils.getFile(context, info.cacheName, info.remotePath);
									request = httpClient.download(info.baseUrl + info.remotePath, zip); 
									request.execute(true);
									FileInputStream in = new FileInputStream(zip);
									// The zip is unpacked over the existing directory, so files
									// missing from the new zip are kept.
									FileUtils.unzip(in, dir);
									Logger.info("Web pages have been updated! ( " + localVersion + "==>" + remoteVersion + ")");
									in.close();
									FileUtils.delete(zip);
									clearCache(info);
								}
							}
						}
					} catch (Exception e) {
						Logger.error(e);
					}
					// Also reached after a caught exception, so a failed run does not block later
					// calls.
					info.updating = false;
				}
			}).start();
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	
	
	Context context; 
	HttpClient httpClient;
}
