/*
 * Exposes a static facade over one shared TradeEngine kept in a private field. start creates and
 * starts the engine once, and the balance, listener and command methods then forward to it. Each
 * forwarding method calls ensureStarted first, so it throws a RuntimeException until start has run
 * and the engine reports itself running. The PARAM_ constants name keys for the Bundle passed to
 * start, and the TB_ constants are values for the ToolbarStyle key.
 */
package com.cytedor.trade;

import android.app.Application;
import android.os.Bundle;

import com.base.util.Logger;
import com.cytedor.trade.web.TradeEngine;

/**
 * 交易服务，处理游戏中货币的相关操作
 */
public abstract class TradeService {
	/**
	 * Read only inside start, so setting it after start does not turn logging back on.
	 */
	public static boolean DEBUG = false; // 调试输出开关
	
	public static final boolean ONLINEGAMES_SDK = true;
	public static final boolean BASE_DOMAIN_AS = false;
	public static final String BUILD = "2015.11.23.1";
	public static final String VERSION = "1.8"; // 版本
	
	/**
	 * 启动时传递的参数
	 */
	public static final String PARAM_BASE_DOMAIN = "BaseDomain";
	public static final String PARAM_FORCE_REMOTE = "ForceRemote";
	public static final String PARAM_CHANNEL = "Channel"; // 渠道号
	public static final String PARAM_GO2CENTER = "Go2Center";
	public static final String PARAM_PUSH_CHANNEL = "PushChannel";
	public static final String PARAM_MINIKIT_URL = "MiniKitUrl";
	public static final String PARAM_MINIKIT_RES = "MiniKitRes";
	public static final String PARAM_MINIKIT_CATE = "MiniKitCate";
	public static final String PARAM_NOTIF_RID_PUSH_TITLE = "NotifRidTitle";
	public static final String PARAM_NOTIF_RID_PUSH_DESC = "NotifRidDesc"; // 推送描述
	public static final String PARAM_NOTIF_RID_SMALL_ICON = "NotifRidSmallIcon";
	public static final String PARAM_NOTIF_RID_BIG_ICON = "NotifRidBigIcon";
	public static final String PARAM_NOTIF_RID_LAYOUT = "NotifRidLayout";
	public static final String PARAM_NEW_MSG_TIME = "NewMsgTime";
	public static final String PARAM_LOCATION_CHECK_TIME = "LocationCheckTime"; 
	public static final String PARAM_LOCATION_GET_LAST_GPS_TIME = "LocationLastGPSTime";
	public static final String PARAM_LOADING_MESSAGE = "LoadingMessage";
	public static final String PARAM_LOADING_TITLE = "LoadingTitle";
	public static final String PARAM_LOCALE = "locale"; // 当前语言
	public static final String PARAM_MAIN_ACTIVITY = "MainActivity";
	public static final String PARAM_IMEI = "IMEI"; // IMEI
	public static final String PARAM_IMSI = "IMSI"; // IMSI
	public static final String PARAM_TOOLBAR_STYLE = "ToolbarStyle";
	
	public static final String PARAM_API_URL_BASE = "ApiUrlBase"; // Api
	public static final String PARAM_SDK_URL_BASE = "SdkUrlBase"; // Sdk
	public static final String PARAM_PAGE_URL_BASE = "PageUrlBase"; // 单页面
	public static final String PARAM_OFFER_URL_BASE = "OfferUrlBase"; // 任务网
	public static final String PARAM_OFFERWALL_URL_BASE = "OfferwallDataUrlBase"; 
	public static final String PARAM_CAMPAIGN_URL_BASE = "CampaignUrlBase";
	public static final String PARAM_GO2CENTER_URL_BASE = "Go2CenterUrlBase";
	public static final String PARAM_GO2CENTER_MG_URL_BASE = "Go2CenterMGUrlBase";
	public static final String PARAM_GO2CENTER_SERV_URL_BASE = "Go2CenterServUrlBase";
	public static final String PARAM_BILLING_URL_BASE = "BillingUrlBase";
	public static final String PARAM_BILLING_CHARGE_URL_BASE = "BillingChargeUrlBase";
	
	/**
	 * ToolbarStyle取值
	 */

	public static final int TB_CAPTURE = 1;
	public static final int TB_CUSTOM_SERVICE = 2;

	/**
	 * Null until start. It is never cleared, so isStarted relies on the engine's own running
	 * state.
	 */
	private static TradeEngine service = null;

	/**
	 * 初始化交易服务
	 */
	public static void start(
			final Application app, 
			final String user,
			final String passport, 
			final Bundle bundle) {
		// A second call while the engine runs only logs, keeping the existing engine, user and
		// bundle. If the old engine has stopped, a new engine replaces it.
		if (isStarted()) {
			Logger.info("TradeService is already running.");
		} else {
			// Logging is switched off before the engine starts, so its start-up messages are
			// suppressed unless DEBUG is true.
			if(!DEBUG) {
				Logger.setEnabled(false);
			}
			service = new TradeEngine();
			service.start(app, user, passport, bundle);
		}
	}
	
	/**
	 * 交易服务是否正在运行
	 */
	public static boolean isStarted() {
		// Both checks are needed: an engine that was created but is no longer running counts as
		// not started.
		return (service != null && service.isRunning());
	}

	/**
	 * Shared guard for every forwarding method. getInstance does not use it.
	 */
	private static void ensureStarted() {
		if (!isStarted()) {
			throw new RuntimeException("TradeService has not been started!");
		}
	}

	/**
	 * 获取货币余额
	 */
	public static int getBalance(boolean wait) {
		ensureStarted();
		// wait is passed through unchanged; what it does is decided by the engine's getBalance.
		return service.getBalance(wait);
	}
	
	/**
	 * 增减货币余额时触发的事件
	 */
	public static void setOnBalanceChangedListener(ICallback cb) {
		ensureStarted();
		service.setOnBalanceChangedListener(cb);
	}
	
	/**
	 * 执行命令
	 */
	public static void execute(String cmd, ICallback cb, Bundle args) {
		ensureStarted();
		service.execute(cmd, cb, args);
	}
	
	/**
	 * 接收推送时触发的事件
	 */
	public static void setOnPushReceivedListener(IPushCallback cb) {
		ensureStarted();
		service.setOnPushReceivedListener(cb);
	}
	
	/**
	 * 获得实例
	 */
	public static Object getInstance() {
		// Returns the engine without any state check, so callers get null before start and must
		// cast the result themselves.
		return service;
	}
}
