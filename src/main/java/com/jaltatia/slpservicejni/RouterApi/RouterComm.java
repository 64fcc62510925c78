/*
 * Bridges Java to a native library loaded as RouterCommJNI. It declares native calls for a cloud
 * side (appCloud…) and a local SLP side (appSLP…): property get and set, method calls, tokens,
 * instances and address helpers. Most public wrappers log the native name through LogUtil.warn and
 * then pass their arguments straight through, returning the native int status or a wrapper entity
 * that holds the value. On top of these sits capability detection: isFeatureSupported maps a
 * numeric CID to queries against the "function" group under ConfigKeys.moduleSpecName, using
 * helpers that count instances, read string lists, read int flags or scan display names. Those
 * helpers reach the router through MainApplication.getRouterComm() rather than this, so they read
 * from whatever instance that returns.
 */
package com.jaltatia.slpservicejni.RouterApi;

import core.config.cloud.router.ConfigKeys;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.slpservicejni.RouterEntity.IntValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.LongValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.SlpDeviceWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.StringValueWrapperEntity;
import com.jaltatia.slpservicejni.RouterEntity.ValidInfoWrapperEntity;

import java.util.ArrayList;

public class RouterComm {

	static {
		// Runs once, when the class is initialised. If the library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError, class initialisation fails, and no native method below can
		// be called.
		System.loadLibrary("RouterCommJNI");
	}

	/**
	 * The native declarations have no Java bodies. Their parameter order is the contract, and the
	 * wrappers further down bind to it by position only, so a wrapper's parameter names do not
	 * always match the native slot they fill.
	 */
	public native int appCloudCloseNative();

	public native int appCloudInitNative(String szDeviceIDIn, String szAppIDInOld, String szAppIDIn);

	public native int appCloudCallMethodNative(String cMethod, int iReqID);

	public native int appCloudSetStringValueNative(String cProperty, String cValue,
			String szValueEncodeIn);

	/**
	 * Value getters return wrapper entities instead of bare values. Within this class, string
	 * wrappers are read with getStringValue, and int wrappers with getIntValue plus getErrorCode,
	 * where a negative error code means the read failed.
	 */
	public native StringValueWrapperEntity appCloudGetStringValueNative(String cProperty,
			String szValueEncodeOut);

	public native int appCloudSetStringValueAtNative(String cProperty,
			String cValue, int iIndexIn, String szValueEncodeIn);

	public native StringValueWrapperEntity appCloudGetStringValueAtNative(String cProperty,
			String szValueEncodeOut, int iIndexIn);

	public native int appCloudNumInstanceForPropertyInGetNative(String cProperty,
			String szValueEncodeOut);

	public native int appCloudSetLongValueNative(String cProperty, String cValue,
			long dwValue);

	public native LongValueWrapperEntity appCloudLongValueNative(String cProperty,
																 String szValueEncodeOut);

	public native int appCloudSetLongValueAtNative(String cProperty,
			String cValue, int iIndexIn, long dwValue);

	public native LongValueWrapperEntity appCloudGetLongValueAtNative(String cProperty,
			String szValueEncodeOut, int iIndexIn);

	public native int appCloudSetIntValueAtNative(String cProperty, String cValue,
			int iIndexIn, int iValue);

	public native int appCloudSetIntValueNative(String cProperty, String cValue,
			int iValue);

	public native IntValueWrapperEntity appCloudGetIntValueNative(String cProperty, String cValue);

	public native IntValueWrapperEntity appCloudGetIntValueAtNative(String cProperty,
			String szValueEncodeOut, int iIndexIn);

	public native int appCloudGetPropertyMaxNative(String cProperty, String szValueEncodeOut);

	public native String appCloudGetDeviceIDNative();

	public native int appCloudGetConnectionTypeNative();

	public native void appCloudSetConnectionTypeNative(int conType);

	public native void appCloudSetDeviceIDNative(String deviceID);

	public native int appCloudCheckEmailAddressNative(String emailAddr);

	public native void appCloudSetMethodNotificationNative();

	public native String appCloudGetLastErrorNative();

	public native String appCloudGetTokenNative();

	public native void appSLPSetTokenNative(String szTokenIn);

	public native String appSLPGetTokenNative();

	public native int appSLPInitNative(String strLocalIP);

	public native int appSLPCloseNative();

	public native int appSLPAddInstanceNative(String strMac, int iUpdateFlag);

	public native int appSLPRemoveInstanceNative(int iInstanceID);

	public native int appSLPFindFirstAvailIndexNative(String cProperty,
			String cValue, int iUpdateFlag);

	public native void appSLPSetRouterIPNative(String strRouterIP);

	public native String appSLPGetRouterIPNative();

	public native int appSLPCallMethodNative(String cMethod, int iReqID);

	public native int appSLPSetStringValueNative(String strToken, String cProperty,
			String cValue, String szValueEncodeIn);

	public native StringValueWrapperEntity appSLPGetStringValueNative(String strToken,
																	   String cProperty,
																   String cValue);

	public native int appSLPSetStringValueAtNative(String strToken, String cProperty,
			String cValue, int iInstanceID, int iIndexIn, String szValueEncodeIn);

	public native StringValueWrapperEntity appSLPGetStringValueAtNative(String strToken,
																		String cProperty,
																		String cValue, int iInstanceID, int iIndexIn);

	public native StringValueWrapperEntity appSLPGetInstanceIPNative(int iInstanceID);

	public native int appSLPSetInstanceIPNative(int iInstanceID, String strIP);

	public native int appSLPGetInstanceIndexNative(String strToken, String cProperty,
			int iInstanceID, int iIndexIn);

	public native int appSLPNumInstanceForPropertyInGetNative(String strToken,
			String cProperty, String cValue, int iUpdateFlag);

	public native int appSLPNumInstanceForPropertyInSetNative(String strMac,
			String cProperty, String cValue, int iUpdateFlag);

	public native int appSLPSetLongValueNative(String strToken, String cProperty,
			String cValue, long dwValue);

	public native LongValueWrapperEntity appSLPGetLongValueNative(String strToken,
																  String cProperty,
																  String cValue);

	public native int appSLPSetLongValueAtNative(String strToken, String cProperty,
			String cValue, int iInstanceID, int iIndexIn, long dwValue);

	public native LongValueWrapperEntity appSLPGetLongValueAtNative(String strToken,
																	String cProperty,
																	String cValue, int iInstanceID,
			int iIndexIn);

	public native int appSLPSetIntValueNative(String strToken, String cProperty,
			String cValue, int iValue);

	public native IntValueWrapperEntity appSLPGetIntValueNative(String strToken,
														  String cProperty,
																			   String cValue);

	public native int appSLPSetIntValueAtNative(String strToken, String cProperty,
			String cValue, int iInstanceID, int iIndexIn, int iValue);

	public native IntValueWrapperEntity appSLPGetIntValueAtNative(String strToken,
															  	   String cProperty,
															  	   String cValue,
			int iInstanceID, int iIndexIn);

	public native int appSLPSetCurInstanceNative(int iIndex);

	public native int appSLPGetCurInstanceNative();

	public native SlpPropertyWrapperEntity appSLPGetPropertyNative(String strToken,
																	String cProperty,
																   String cValue);

	public native SlpDeviceWrapperEntity appSLPDiscoverDeviceNative(int dwTimeOut);

	public native int appSLPGetValueDisplayNameIndexNative(String strToken,
			String cProperty, String cValueName, String cValue);

	public native String appSLPGetLastErrorNative();

	public native int appSLPCheckIfInSameSubnetNative(int dwSubnet1, int dwSubnet2,
			int dwIpAddr1, int dwIpAddr2);

	public native int appSLPCheckIfBroadcastOrSubnetIPNative(int dwSubnet, int dwIpAddr);

	public native int appSLPCheckEmailAddressNative(String strEmailAddr);

	public native IntValueWrapperEntity appSLPGetMessageFromErrorCodeNative(int nErrorcode);

	public native ValidInfoWrapperEntity appSLPGetValidInfoNative(String strToken, String cProperty,
			int iUpdateFlag);

	public native StringValueWrapperEntity appCallPassThroughNative(String cMessage,
																	 int dwMsgSize,
																	 int dwReqID);

	public native int appCallSLPMethodNative(String cMdMethod, int iReqID);

	public native void appSetTokenNative(String token);

	public native String appGetTokenNative();

	public native int appSLPHasEptManageNative();

	public native StringValueWrapperEntity appGetMessageFromErrorCodeNative(int nErrorcode);

	public native LongValueWrapperEntity appSLPValidateMACAddressNative(String strMAC);

	public native IntValueWrapperEntity appSLPValidateIPAddressNative(String strMAC);

	public native IntValueWrapperEntity appSLPConvertStringToIntNative(String strIPorMac);

	public native String appSLPConvertToIPAddressStringNative(int dwIP);

	public native String appSLPConvertToMACAddressStringNative(long ullMAC);

	public native String appGetLastErrorMessageNative();

	/**
	 * Only prints a trace line. It sets up neither the cloud nor the SLP side; initCloud and
	 * initSlp must be called separately before the getters are used.
	 */
	public RouterComm() {
		System.out.println("new RouterComm");
	}
	
	public int callCloudMethod(String method, int requestId) {
		// The DNS check is gated by substring. Only a method whose name contains
		// "getNewestAppVersionWithPlatform" or "login" needs AppUtil.isDnsValid() to be true;
		// every other name goes straight to the native call. For example, "user_login" with
		// invalid DNS returns -1 without reaching native code, while "reboot" always goes through.
		// A null method throws NullPointerException.
		if ((method.indexOf("getNewestAppVersionWithPlatform") < 0 && (method.indexOf("login") < 0))||AppUtil.isDnsValid()) {
			LogUtil.warn("appCloudCallMethod");
			return appCloudCallMethodNative(method,requestId);
		}
		LogUtil.warn("Dns Resolve error!");
		return -1;
	}

	/**
	 * 初始化云端
	 */
	public int initCloud(String deviceID, String secretKey, String hdid) {
		// Arguments pass by position: deviceID fills szDeviceIDIn, secretKey fills szAppIDInOld
		// and hdid fills szAppIDIn.
		LogUtil.warn("appCloudInit");
		return appCloudInitNative(deviceID,secretKey,hdid);
	}

	public void setCloudConnectionType(int connectionType) {
		LogUtil.warn("appCloudSetConnectionType");
		appCloudSetConnectionTypeNative(connectionType);
	}

	public void setCloudDeviceID(String deviceID) {
		LogUtil.warn("appCloudSetDeviceID");
		appCloudSetDeviceIDNative(deviceID);
	}
	
	/**
	 * 云端属性设置
	 */
	public int setCloudStringValue(String cloudProperty, String strValue, String keyword) {
		LogUtil.warn("appCloudSetStringValue");
		return appCloudSetStringValueNative(cloudProperty, strValue, keyword);
	}
	
	/**
	 * Maps onto the native (cProperty, cValue, iIndexIn, szValueEncodeIn) by position, so
	 * cloudTValue lands in the fourth, encoding slot, not a value slot.
	 */
	public int setCloudStringValueAt(String cloudProperty, String cloudTParam, int instanceIndex, String cloudTValue) {
		LogUtil.warn("appCloudSetStringValueAt");
		return appCloudSetStringValueAtNative(cloudProperty,cloudTParam,instanceIndex,cloudTValue);
	}

	public int setCloudIntValue(String cloudProperty, String strValue, int iValue) {
		LogUtil.warn("appCloudSetIntValue");
		return appCloudSetIntValueNative(cloudProperty, strValue, iValue);
	}
	
	public void setToken(String token) {
		LogUtil.warn("appSetToken");
		appSetTokenNative(token);
	}

	/**
	 * 云端属性获取
	 */
	public String getLastErrorMessage() {
		// Logs the message before returning it, so it appears in the log even when the caller
		// ignores the result.
		String error = appGetLastErrorMessageNative();
		LogUtil.warn("appGetLastErrorMessage:" + error);
		return error;
	}
	public String getCloudToken()
	{
		LogUtil.warn("appCloudGetToken");
		return appCloudGetTokenNative();
	}

	public LongValueWrapperEntity getCloudLongValueAt(String cloudProperty, String cloudTParam, int instanceIndex) {
		LogUtil.warn("appCloudGetLongValueAt");
		return appCloudGetLongValueAtNative(cloudProperty,cloudTParam,instanceIndex);
	}

	public StringValueWrapperEntity getCloudStringValue(String cloudProperty, String cloudTParam) {
		LogUtil.warn("appCloudGetStringValue");
		return  appCloudGetStringValueNative(cloudProperty,cloudTParam);
	}

	public StringValueWrapperEntity getCloudStringValueAt(String cloudProperty, String cloudTParam, int instanceIndex) {
		LogUtil.warn("appCloudGetStringValueAt");
		return appCloudGetStringValueAtNative(cloudProperty,cloudTParam,instanceIndex);
	}
	
	public int getCloudNumInstanceForProperty(String cloudProperty, String keywod) {
		LogUtil.warn("appCloudNumInstanceForPropertyInGet");
		return appCloudNumInstanceForPropertyInGetNative(cloudProperty,keywod);
	}

	/**
	 * Returns 1 (changeable), 2 (unchangeable) or 0 (not supported). Only CID 28 is examined; any
	 * other CID returns 0 without a query.
	 */
	public int getUsernameFeatureType(int CID) {
		int CHANGABLE = 1;
		int UNCHANGABLE = 2;
		int NOT_SUPPORT = 0;
		if (CID == 28) {
			// This first read is used only for its error code, to decide whether the router
			// reports the feature at all.
			IntValueWrapperEntity cloudDeviceFeatureEntity1 = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleSpecName, "username_changeable");
			int errorCode = cloudDeviceFeatureEntity1.getErrorCode();
			// Repeats the same query just to take the int value, so the native layer is hit twice.
			// The two reads can differ if the value changes in between.
			int value = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleSpecName, "username_changeable").getIntValue();
			if (errorCode >= 0) {
				LogUtil.warn("支持用户名特性");
				// Only 7 and 10 are mapped. Any other value breaks out of the switch and reaches
				// the final return 0. For example, a successful read of 3 gives NOT_SUPPORT, while
				// 7 gives 1.
				switch (value) {
					case 7:
						return CHANGABLE;
					case 10:
						return UNCHANGABLE;
				}
			} else {
				LogUtil.warn("不支持用户名特性");
				return NOT_SUPPORT;
			}
		}
		return NOT_SUPPORT;
	}

	public IntValueWrapperEntity getCloudIntValue(String cloudProperty,String cloudTParam)
	{
		LogUtil.warn("appCloudGetIntValue");
		return appCloudGetIntValueNative(cloudProperty,cloudTParam);
	}

	public IntValueWrapperEntity getCloudIntValueAt(String cloudTProperty,String cloudTParam,int instanceIndex)
	{
		LogUtil.warn("appCloudGetIntValueAt");
		return appCloudGetIntValueAtNative(cloudTProperty,cloudTParam,instanceIndex);
	}

	/**
	 * Positional mapping to the native: cloudTProperty becomes strToken, cloudTParam becomes
	 * cProperty, property becomes cValue, instanceID becomes iInstanceID and instanceIp becomes
	 * iIndexIn. The feature checks call it as ("function", group, item, 0, i), so they read entry
	 * i of instance 0.
	 */
	public StringValueWrapperEntity getSlpStringValueAt(String cloudTProperty,String cloudTParam,String property,int instanceID,int instanceIp)
	{
		LogUtil.warn("appSLPGetStringValueAt");
		return appSLPGetStringValueAtNative(cloudTProperty,cloudTParam,property,instanceID,instanceIp);
	}

	public IntValueWrapperEntity getSlpIntValue(String secureToken, String property, String value) {
		LogUtil.warn("appSLPGetIntValue");
		return appSLPGetIntValueNative(secureToken, property, value);
	}

	/**
	 * Same positional pattern as the string variant. getOperatorList calls it with instance 0 and
	 * entry index i.
	 */
	public IntValueWrapperEntity getSlpIntValueAt(String secureToken, String property, String value, int instanceID, int index) {
		LogUtil.warn("appSLPGetIntValueAt");
		return appSLPGetIntValueAtNative(secureToken, property, value, instanceID, index);
	}

	public LongValueWrapperEntity getSlpLongValueAt(String secureToken, String property, String value, int instanceID, int index) {
		LogUtil.warn("appSLPGetLongValueAt");
		return appSLPGetLongValueAtNative(secureToken, property, value, instanceID, index);
	}

	public int getSlpInstanceIndex(String secureToken, String property, int instanceID, int index) {
		LogUtil.warn("appSLPGetInstanceIndex");
		return appSLPGetInstanceIndexNative(secureToken, property, instanceID, index);
	}

	public String getToken() {
		LogUtil.warn("appGetToken");
		return appGetTokenNative();
	}
	
	public int initSlp(String tag) {
		LogUtil.warn("appSLPInit");
		return appSLPInitNative(tag);
	}
	
	/**
	 * The native slots are (strToken, cProperty, cValue, iUpdateFlag). The callers in this class
	 * pass "function", the group name, the item name and 0. A count of 0 or less is treated
	 * everywhere here as absent.
	 */
	public int getSlpNumInstanceForProperty(String secureToken, String keyword, String slpProperty, int iUpdateFlag) {
		LogUtil.warn("appSLPNumInstanceForPropertyInGet");
		return appSLPNumInstanceForPropertyInGetNative(secureToken,keyword,slpProperty,iUpdateFlag);
	}
	
	/**
	 * Arguments fill the native's strToken, cProperty and cValue slots in order, whatever these
	 * parameter names say.
	 */
	public StringValueWrapperEntity getSlpStringValue(String property,String value,String accessip) {
		LogUtil.warn("appSLPGetStringValue");
		return appSLPGetStringValueNative(property,value,accessip);
	}
	
	public int setSlpStringValue(String secureToken,String property,String value,String key) {
		LogUtil.warn("appSLPSetStringValue");
		return appSLPSetStringValueNative(secureToken,property,value,key);
	}
	/**
	 * Fills the native (strToken, cProperty, cValue, iInstanceID, iIndexIn, encode) by position,
	 * so iStartIndex goes into the native's instance-ID slot and iInstanceID into its index slot.
	 */
	public int setSlpStringValueAt(String secureToken,String property,String value,int iStartIndex,int iInstanceID,String key) {
		LogUtil.warn("appSLPSetStringValueAt");
		return appSLPSetStringValueAtNative(secureToken,property,value,iStartIndex,iInstanceID,key);
	}

	public int setSlpIntValue(String secureToken, String property, String value, int intValue) {
		LogUtil.warn("appSLPSetIntValue");
		return appSLPSetIntValueNative(secureToken, property, value, intValue);
	}

	/**
	 * The native takes (cProperty, cValue, iUpdateFlag), so secureToken here fills the property
	 * slot and keyword fills the value slot.
	 */
	public int findSlpFirstAvailIndex(String secureToken,String keyword, int iUpdateFlag) {
		LogUtil.warn("appSLPFindFirstAvailIndex");
		return appSLPFindFirstAvailIndexNative(secureToken,keyword,iUpdateFlag);
	}
	
	public void setSlpRouterIP(String hostname) {
		LogUtil.warn("appSLPSetRouterIP: " + hostname);
		appSLPSetRouterIPNative(hostname);
	}

	public String getSlpRouterIP() {
		LogUtil.warn("appSLPGetRouterIP");
		return appSLPGetRouterIPNative();
	}

	/**
	 * Returns the wrapper whose SlpPropertyEntity carries the display-name list. The scans in
	 * isFeatureSupported and getOperatorList index into that list.
	 */
	public SlpPropertyWrapperEntity getSlpProperty(String secureToken,String property,String accessip)
	{
		LogUtil.warn("appSLPGetProperty");
		return appSLPGetPropertyNative(secureToken,property,accessip);
	}

	public ValidInfoWrapperEntity getSlpValidInfo(String secureToken, String property, int iUpdateFlag) {
		LogUtil.warn("appSLPGetValidInfo");
		return appSLPGetValidInfoNative(secureToken, property, iUpdateFlag);
	}

	public int setSlpLongValue(String secureToken,String property,String value,long longValue)
	{
		LogUtil.warn("appSLPSetLongValue");
		return appSLPSetLongValueNative(secureToken,property,value,longValue);
	}

	public LongValueWrapperEntity getSlpLongValue(String secureToken,String property,String accessip) {
		LogUtil.warn("appSLPGetLongValue");
		return appSLPGetLongValueNative(secureToken,property,accessip);
	}


	public int setSlpIntValueAt(String secureToken,String property,String value,int iStartIndex,int iInstanceID,int intValue) {
		LogUtil.warn("appSLPSetIntValueAt");
		return appSLPSetIntValueAtNative(secureToken,property,value,iStartIndex,iInstanceID,intValue);
	}

	/**
	 * Every branch queries the router live; nothing is cached, so each call costs one or more
	 * native round trips. Cases that delegate to a helper take their rule from that helper.
	 */
	public boolean isFeatureSupported(int CID) {
		switch (CID) {
			// The default comes first but still applies only to unlisted CIDs. For example, 28 and
			// 2 to 7 are not listed here, so they return false.
			default:
				return false;
			case 1:
				// Capability data comes in two layouts, chosen by ConfigKeys.moduleSpecName. If it is not
				// "module_spec", modules are strings in module_list. Otherwise each module is its
				// own property, and it exists when its "depends" has instances.
				if (!ConfigKeys.moduleSpecName.equals("module_spec")) {
					// Scans module_list entry by entry and stops at the first string equal to
					// "cloud". A count of 0 or less skips the loop and returns false.
					boolean cloudSupport1 = false;
					int numInstance = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "module_list", 0);

					for (int j = 0; j < numInstance; ++j) {
						String tag = MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName, "module_list", 0, j).getStringValue();
						if (tag.equals("cloud")) {
							cloudSupport1 = true;
							break;
						}
					}

					if (!cloudSupport1) {
						return false;
					}
					LogUtil.warn("支持cloud");
					return true;
				} else {
					// In the "module_spec" layout, cloud counts as present when cloud/depends has
					// more than zero instances.
					boolean cloudSupport = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", "cloud", "depends", 0) > 0;
					LogUtil.warn(cloudSupport ? "支持cloud" : "不支持cloud");
					return cloudSupport;
				}
			case 8:
				return isModuleSupported("wlan_2g");
			case 9:
				return isModuleSupported("wlan_5g");
			case 17:
				return isModuleSupported("nas");
			case 18:
				return isModuleSupported("hyfi");
			case 19:
				// Dual band means no wireless5g_1_channel instances and at least one
				// wireless5g_channel instance. For example, counts (0, 3) give true, and (2,
				// anything) give false without the second query.
				int count5g1 = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless5g_1_channel", 0);
				LogUtil.warn("wireless5g_1_channel: " + count5g1);
				if (count5g1 <= 0) {
					int count5g = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless5g_channel", 0);
					LogUtil.warn("wireless5g_channel: " + count5g);
					if (count5g > 0) {
						LogUtil.warn("支持双频");
						return true;
					}
				}
				LogUtil.warn("不支持双频");
				return false;
			case 20:
				// Tri-band support rests only on wireless5g_1_channel having instances. When it
				// has none, the result is false whatever the second count is.
				int count = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless5g_1_channel", 0);
				LogUtil.warn("wireless5g_1_channel: " + count);
				if (count > 0) {
					LogUtil.warn("支持三双频");
					return true;
				} else {
					int countDual = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless5g_channel", 0);
					LogUtil.warn("wireless5g_channel: " + countDual);
					// The wireless5g_channel count here only chooses the log text; it never
					// changes the returned false.
					LogUtil.warn(countDual > 0 ? "不支持三双频" : "支持三双频");
					return false;
				}
			case 21:
				return isFunctionSupported("wlan_bs");
			case 22:
				return isFunctionSupported("wireless5g_vhtmubfer");
			case 23:
				return isFunctionSupported("host_time_mng_type");
			case 24:
				return isFunctionSupported("wireless5g_1_vhtmubfer");
			case 25:
				return isFunctionSupported("wireless5g_4_vhtmubfer");
			case 26:
				return isFunctionSupported("wifison");
			case 27:
				// Passes CID 27 on, since getOperatorList returns an empty list for any other CID.
				ArrayList<String> elinkOperator = MainApplication.getRouterComm().getOperatorList(CID);
				boolean elinkFlag = false;
				for (int i = 0; i < elinkOperator.size(); i++) {
					// Matches any of three operator names. The loop does not break, but a later
					// entry can only set the flag, never clear it.
					if (elinkOperator.get(i).toString().equals("elink") || elinkOperator.get(i).toString().equals("shTelCloudClient") || elinkOperator.get(i).toString().equals("zjCmCloudClient")) {
						elinkFlag = true;
					}
				}
				LogUtil.warn(elinkFlag ? "支持运营商特性" : "不支持运营商特性");
				return elinkFlag;
			case 29:
				return isFunctionSupported("guest5g");
			case 30:
				return isFunctionSupported("wifi_switch");
			case 31:
				return isFunctionSupported("mode_switch");
			case 32:
				return isFunctionSupported("host_domain_mng");
			case 33:
				// Uses the literal property names "module_spec" and "new_module_spec", regardless
				// of ConfigKeys.moduleSpecName. Either one having "hyfi" instances is enough.
				boolean isHyfiExist = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", "module_spec", "hyfi", 0) > 0
						|| MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", "new_module_spec", "hyfi", 0) > 0;
				LogUtil.warn(isHyfiExist ? "支持新版hyfi" : "不支持新版hyfi");
				return isHyfiExist;
			case 34:
				return isFunctionSupported("hnat");
			case 35:
				return isFunctionSupported("ipv6");
			case 36:
				return isFunctionSupported("wifison_mesh");
			case 37:
				return isFunctionSupported("wan_port_detect");
			case 38:
				return isFunctionSupported("sys_work_mode");
			case 39:       //LAN-WAN switch
				// LAN-WAN switching counts as supported if either the wan_port_list or the
				// wan_port_index_list item has instances. The second count is queried only when
				// the first is 0 or less.
				boolean isLanWanSupport = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wan_port_list", 0) > 0
						|| MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wan_port_index_list", 0) > 0;

				String val = isLanWanSupport ? "支持 LAN-WAN切换" : "不支持 LAN-WAN切换";
				LogUtil.warn(val);
				return isLanWanSupport;
			case 40:
				return isFunctionSupported("custom_wifi_switch");
			case 41:
				// Inverted check: true only when neither the wlan_2g module nor the wlan_5g module
				// is found. Both helper calls may run, each logging its own result.
				if (isModuleSupported("wlan_2g") || isModuleSupported("wlan_5g")) {
					return false;
				}
				return true;
			case 42:
				return isFunctionSupported("smart_dfs_wait");
			case 43:
				return isWlanServiceSupported(0, "auth");
			case 44:
				return isWlanServiceSupported(0, "twt");
			case 45:
				return isWlanServiceSupported(1, "twt");
			case 46:
				return isWlanServiceSupported(2, "twt");
			case 47:
				return isWlanServiceSupported(3, "twt");
			case 48:
				return isWlanServiceSupported(0, "ofdma");
			case 49:
				return isWlanServiceSupported(1, "ofdma");
			case 50:
				return isWlanServiceSupported(2, "ofdma");
			case 51:
				return isWlanServiceSupported(3, "ofdma");
			case 52:
				return isFunctionSupported("wireless2g_vhtmubfer");
			case 53:
				return isWlanServiceSupported(1, "auth");
			case 54:
				return isWlanServiceSupported(2, "auth");
			case 55:
				return isWlanServiceSupported(3, "auth");
			case 56:
				// The instance count bounds the scan of the property's display names for the entry
				// "104".
				int num_band3 = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless5g_channel", 0);
				
				SlpPropertyEntity entity = MainApplication.getRouterComm().getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_channel").getSlpPropertyEntity();
				boolean isSupport = false;
				for (int i = 0; i < num_band3; i++) {
					// The display-name list must hold at least num_band3 entries, or get(i) throws
					// IndexOutOfBoundsException. A count of 0 skips the scan and returns false.
					if (entity.getDisplayNameList().get(i).equals("104")) {
						isSupport = true;
					}
				}
				LogUtil.warn(isSupport? "5G支持Band3" : "5G不支持Band3");
				return  isSupport ;
			case 57:
				// Returns true when any of the first N display names of wireless5g_bandwidth
				// equals "80MHz", where N is the instance count. The same list-length precondition
				// as case 56 applies.
				int num_band3_80MHz = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless5g_bandwidth", 0);
				SlpPropertyEntity entity1 = MainApplication.getRouterComm().getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_bandwidth").getSlpPropertyEntity();
				boolean isSupport_band3_80MHZ = false;
				for (int i = 0; i < num_band3_80MHz; i++) {
					if (entity1.getDisplayNameList().get(i).equals("80MHz")) {
						isSupport_band3_80MHZ = true;
					}
				}
				LogUtil.warn(isSupport_band3_80MHZ ? "5G支持160MHz" : "5G不支持160MHz");
				return isSupport_band3_80MHZ;
			case 58:
				// Same scan as case 57, but over wireless5g_1_bandwidth.
				int num_band3_5G1_80MHz = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wireless5g_1_bandwidth", 0);
				SlpPropertyEntity entity2 = MainApplication.getRouterComm().getSlpProperty("function", ConfigKeys.moduleSpecName, "wireless5g_1_bandwidth").getSlpPropertyEntity();
				boolean isSupport_band3_5G1_80MHZ = false;
				for (int i = 0; i < num_band3_5G1_80MHz; i++) {
					if (entity2.getDisplayNameList().get(i).equals("80MHz")) {
						isSupport_band3_5G1_80MHZ = true;
					}
				}
				LogUtil.warn(isSupport_band3_5G1_80MHZ ? "5G1支持160MHz" : "5G1不支持160MHz");
				return isSupport_band3_5G1_80MHZ;
			case 59:
				return isFunctionSupported("mesh_easy_upgrade");
			case 60:
				// Defaults to true. It returns false only when the read succeeds with value 0; a
				// failed read or any nonzero value means the button is assumed present.
				IntValueWrapperEntity val1 = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleSpecName, "easymesh_button");
				if (val1.getErrorCode() >= 0 && val1.getIntValue() == 0) {
					LogUtil.warn("没有MESH按键");
					return false;
				}
				return true;
			case 61:
				return isFunctionSupported("sfp");
			case 62:
				return isFunctionSupported("massive_sta_capacity");
			case 63:
				return isFunctionSupported("port_custom");
			case 64:
				return isFunctionSupported("support_band_config");
			case 65:
				return isFunctionSupported("support_region");
			case 66:
				return isFunctionSupported("lte");
			case 67:
				return isFunctionSupported("support_special_2g");
		}
	}
	/**
	 * Reads an int flag under the "function" group and treats only an exact 1 as supported.
	 */
	private boolean isFunctionSupported(String tag) {
		IntValueWrapperEntity entity = MainApplication.getRouterComm().getSlpIntValue("function", ConfigKeys.moduleSpecName, tag);
		// A failed read (negative error code) and a value other than 1 are handled alike. For
		// example, a value of 2 with error code 0 returns false.
		if (entity.getErrorCode() < 0 || entity.getIntValue() != 1) {
			LogUtil.warn("不支持：" + tag);
			return false;
		}
		LogUtil.warn("支持：" + tag);
		return true;
	}


	/**
	 * Uses the same two layouts as case 1, but for any module tag. In the "module_spec" layout, a
	 * module exists when tag/depends has instances; otherwise the tag must appear verbatim in
	 * module_list.
	 */
	private boolean isModuleSupported(String tag) {
		boolean exist = false;
		if (ConfigKeys.moduleSpecName.equals("module_spec")) {
			int num = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", tag, "depends", 0);
			exist = (num > 0);
		} else {
			int numInstance = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "module_list", 0);
			for (int i=0; i<numInstance; ++i){
				// Compares with equals on the returned string, so a wrapper with a null string
				// value would throw here.
				String strValueAt = MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName, "module_list",
						0, i).getStringValue();
				if (strValueAt.equals(tag)) {
					exist = true;
					break;
				}
			}
		}
		LogUtil.warn((exist?"支持: " : "不支持: ")+tag);
		return exist;
	}

	// id 选择频段属性：0 2G，1 5G，2 5G_1，3 5G_4；wlan_service_attr 有值时优先使用
	private boolean isWlanServiceSupported(int id, String tag) {
		boolean flag = false;
		String propertyName = "";
		switch (id) {
			case 0:
				propertyName = "wlan_service_attr_2g";
				break;
			case 1:
				propertyName = "wlan_service_attr_5g";
				break;
			case 2:
				propertyName = "wlan_service_attr_5g_1";
				break;
			case 3:
				propertyName = "wlan_service_attr_5g_4";
				break;
		}
		// The generic wlan_service_attr list takes precedence. When it has any instances, only it
		// is searched and the band-specific list is never consulted. For example, a generic list
		// of ["auth"] with tag "twt" returns false even if the band list contains "twt".
		int numInstance = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "wlan_service_attr", 0);
		if (numInstance > 0) {
			for (int i = 0; i < numInstance; i++) {
				if (MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName, "wlan_service_attr", 0, i).getStringValue().equals(tag)) {
					flag = true;
					break;
				}
			}
		} else {
			// Fallback used only when the generic list is empty or its count is negative. It
			// searches the per-band property chosen by id, with a linear scan that stops at the
			// first match.
			numInstance = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, propertyName, 0);
			for (int i = 0; i < numInstance; i++) {
				if (MainApplication.getRouterComm().getSlpStringValueAt("function", ConfigKeys.moduleSpecName, propertyName, 0, i).getStringValue().equals(tag)) {
					flag = true;
					break;
				}
			}
		}

		LogUtil.warn(flag ? "支持: " + tag : "不支持: " + tag);
		return flag;
	}

	/**
	 * Exposes appSLPHasEptManageNative, returning its int result unchanged after logging.
	 */
	public int getSlpEptManage() {
		LogUtil.warn("appSLPGetEptManage");
		return appSLPHasEptManageNative();
	}

	public int callSlpMethod(String method,int requestID)
	{
		LogUtil.warn("appCallSLPMethod");
		return appCallSLPMethodNative(method,requestID);
	}

	/**
	 * Builds the operator names for CID 27 by turning each link_type entry's int value into a
	 * display name. Any other CID, or a link_type count of 0 or less, yields an empty list, never
	 * null.
	 */
	public ArrayList<String> getOperatorList(int CID) {

		ArrayList<String> operatorList = new ArrayList<>();
		if (CID == 27) {
			int linkNum = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName, "link_type", 0);
			LogUtil.warn("link_type num: " + linkNum);
			if (linkNum > 0) {
				LogUtil.warn("支持运营商定制");
				SlpPropertyEntity slpPropertyEntity = MainApplication.getRouterComm().getSlpProperty("function", ConfigKeys.moduleSpecName, "link_type").getSlpPropertyEntity();
				for (int i = 0; i < linkNum; i++) {
					// Only an error code of exactly 0 accepts an entry; any other code skips that
					// index silently. The value is then read again with a second native call.
					if (MainApplication.getRouterComm().getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "link_type", 0, i).getErrorCode() == 0) {
						int linkValue = MainApplication.getRouterComm().getSlpIntValueAt("function", ConfigKeys.moduleSpecName, "link_type", 0, i).getIntValue();
						// The int value is an index into the display-name list, not a position in
						// link_type. For example, entry i holding 2 adds display name 2. A value
						// outside the list's range throws IndexOutOfBoundsException.
						operatorList.add((String) slpPropertyEntity.getDisplayNameList().get(linkValue));
					}
				}
			}
		}
		return operatorList;
	}

	/**
	 * Prints a trace line and chains to Object.finalize. It releases nothing; appCloudCloseNative
	 * and appSLPCloseNative are not called from here.
	 */
	@Override
	protected void finalize() throws Throwable {
		System.out.println("delete RouterComm");
		super.finalize();
	}
}
