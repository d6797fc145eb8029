/*
 * Builds HTTP requests for one web-service host and hands each parsed JSON reply to a single
 * shared listener. Each public operation method appends an operation name to serverHost. It then
 * sends either a GET with a hand-built query string through publicGetFunction, or a POST with form
 * fields through publicFunPost. Both helpers first call hasNet, which only shows a toast, and then
 * remove an XML string wrapper from the reply before parsing the rest as a JSONObject. Callers get
 * the shared object through getInstance and must set the listener before starting a request. The
 * lower-case uploadFile method posts without ever notifying the listener.
 */
package com.pribedor.aiwuliu.net;

import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pribedor.aiwuliu.AbsActivity;
import com.pribedor.aiwuliu.AbsSubActivity;
import com.pribedor.aiwuliu.MyApplication;
import com.pribedor.aiwuliu.Settings;

import org.apache.http.Header;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class MainServerRequest {
	/**
	 * One listener serves every request. publicGetFunction copies it and publicFunPost receives it
	 * as an argument when a request is sent, so a later setListener call redirects only requests
	 * sent after that call.
	 */
	public MainServerListener listener = null;

	public MainServerListener getListener() {
		return listener;
	}

	public void setListener(MainServerListener listener) {
		this.listener = listener;
	}

	/**
	 * Created on the first getInstance call and then reused by every later call.
	 */
	private static MainServerRequest instance = null;
	/**
	 * Read at the moment each method builds its URL, so reassigning this static field changes only
	 * later requests. Operation names are appended directly, so the value must end with a slash.
	 */
	public static String serverHost = "http://www.logistics.example/api.asmx/";// 正式服务器
	
	public static MainServerRequest getInstance() {
		if (instance == null) {
			instance = new MainServerRequest();
		}
		return instance;
	}

	/**
	 * The credentials travel as POST form fields, not in the URL.
	 */
	public void Login(String loginName, String loginPwd) {
		String urlPath = serverHost;
		urlPath += "Login";
		RequestParams param = new RequestParams();
		param.add("loginName", loginName);
		param.add("loginPwd", loginPwd);
		publicFunPost(listener, urlPath, param);
	}

	public void GetMyAcount(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "GetMyAcount?";
		// The parameter name is sent as "TokenKey" here but as "tokenKey" elsewhere. Each name is
		// sent exactly as written, so keep the case the server expects.
		urlPath += "TokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	public void RegisterCompany(String strJson) {
		String urlPath = serverHost;
		urlPath += "RegisterCompany";
		RequestParams param = new RequestParams();
		param.add("strJson", strJson);
		// Sets UTF-8 as the content encoding for the form body, so non-ASCII text inside strJson
		// is sent as UTF-8. Methods without this call use whatever encoding RequestParams applies
		// by default.
		param.setContentEncoding(HTTP.UTF_8);
		publicFunPost(listener, urlPath, param);
	}

	public void RegisterTruckTeam(String strJson) {
		String urlPath = serverHost;
		urlPath += "RegisterTruckTeam";
		RequestParams param = new RequestParams();
		param.add("strJson", strJson);
		param.setContentEncoding(HTTP.UTF_8);
		publicFunPost(listener, urlPath, param);
	}

	/**
	 * The truck id and token travel as separate form fields next to the JSON body rather than
	 * inside it.
	 */
	public void SaveTruck(String strJson, String tokenKey, String TruckMemId) {
		String urlPath = serverHost;
		urlPath += "SaveTruck";
		RequestParams param = new RequestParams();
		param.add("strJson", strJson);
		param.add("TruckMemId", TruckMemId);
		param.add("tokenKey", tokenKey);
		param.setContentEncoding(HTTP.UTF_8);
		publicFunPost(listener, urlPath, param);
	}

	public void IsLogin(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "IsLogin?";
		urlPath += "tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 退出登录
	 * 
	 * @param tokenKey
	 */
	public void LoginOut(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "LoginOut?";
		urlPath += "tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 修改密码
	 * 
	 * @param tokenKey
	 */
	public void ChangePassWord(String oldpasswd, String newpasswd, String tokenKey) {
		String urlPath = serverHost;
		urlPath += "ChangePassWord";
		RequestParams param = new RequestParams();
		param.add("oldpasswd", oldpasswd);
		param.add("newpasswd", newpasswd);
		param.add("tokenKey", tokenKey);
		publicFunPost(listener, urlPath, param);
	}
	
	/**
	 * 重设密码
	 * @param newpasswd
	 * @param TelePhone
	 * @param validateCode
	 */
	public void ReSetPassWord(String newpasswd, String TelePhone,
			String validateCode) {
		String urlPath = serverHost;
		urlPath += "ReSetPassWord";
		RequestParams param = new RequestParams();
		param.add("newpasswd", newpasswd);
		param.add("TelePhone", TelePhone);
		param.add("validateCode", validateCode);
		publicFunPost(listener, urlPath, param);
	}

	/**
	 * 上传文件
	 * 
	 * @param fileString
	 * @param fileName
	 * @param TypeId
	 */
	public void UploadFile(String fileString, String fileName,
			String TypeId) {
		// Unlike the lower-case uploadFile below, this variant also sends TypeId and reports the
		// reply to the listener.
		String urlPath = serverHost;
		urlPath += "UploadFile";
		RequestParams params = new RequestParams();
		params.put("fileName", fileName);
		params.put("fileString", fileString);
		params.put("TypeId", TypeId);
		publicFunPost(listener, urlPath, params);
	}
	/**
	 *  修改图片
	 *  @param imageUrl  --图片地址
	 */
	public void UpMiniPic(String tokenKey,String imageUrl){
		// The query values are appended without URL-encoding, so imageUrl is sent exactly as
		// given, followed by the token.
		String urlPath = serverHost ;
		urlPath += "UpMiniPic?";
		urlPath += "imageUrl=" + imageUrl;
		urlPath += "&tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}
	/**
	 * 获取我的车辆列表
	 * 
	 * @param tokenKey
	 * @param audit
	 */
	public void GetMyTruckList(String tokenKey, String audit) {
		String urlPath = serverHost;
		urlPath += "GetMyTruckList?";
		urlPath += "tokenKey=" + tokenKey;
		urlPath += "&audit=" + audit;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取车辆订单列表
	 * 
	 * @param TruckMemId
	 * @param TruckTeamMemId
	 * @param status
	 * @param pageIndex
	 */
	public void GetTruckOrders(String TruckMemId, String TruckTeamMemId,
			String status, String pageIndex) {
		// For example, TruckMemId "5", TruckTeamMemId "2", status "1" and pageIndex "1" give
		// serverHost + "GetTruckOrders?TruckMemId=5&TruckTeamMemId=2&status=1&pageIndex=1".
		String urlPath = serverHost;
		urlPath += "GetTruckOrders?";
		urlPath += "TruckMemId=" + TruckMemId;
		urlPath += "&TruckTeamMemId=" + TruckTeamMemId;
		urlPath += "&status=" + status;
		urlPath += "&pageIndex=" + pageIndex;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取我的排队后订单列表
	 * 
	 * @param tokenKey
	 * @param status
	 * @param pageIndex
	 */
	public void GetMyTruckOrders(String tokenKey, String status, String pageIndex) {
		String urlPath = serverHost;
		urlPath += "GetMyTruckOrders?";
		urlPath += "tokenKey=" + tokenKey;
		urlPath += "&status=" + status;
		urlPath += "&pageIndex=" + pageIndex;
		publicGetFunction(urlPath);
	}

	/**
	 * 查询我的排队记录集
	 * 
	 * @param tokenKey
	 */
	public void GetTruckQueuingRecordSet(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "GetTruckQueuingRecordSet?";
		urlPath += "tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取排队后订单详情
	 * 
	 * @param OrderId
	 * @param tokenKey
	 */
	public void GetOrderDetail(String OrderId, String tokenKey) {
		String urlPath = serverHost;
		urlPath += "GetOrderDetail?";
		urlPath += "OrderId=" + OrderId;
		urlPath += "&tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取我的待排队码头列表
	 */
	public void SelectPile() {
		// No parameters are added, so the request ends with a bare "?".
		String urlPath = serverHost;
		urlPath += "SelectPile?";
		publicGetFunction(urlPath);
	}

	/**
	 * 增加排队
	 * 
	 * @param tokenKey
	 * @param strJson
	 */
	public void AddQueuing(String tokenKey, String strJson, String TypeId) {
		String urlPath = serverHost;
		urlPath += "AddQueuing";
		RequestParams params = new RequestParams();
		params.put("strJson", strJson);
		params.put("TypeId", TypeId);
		params.put("tokenKey", tokenKey);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 获取码头排队情况
	 * 
	 * @param WharfId
	 * @param Keyword
	 * @param pageIndex
	 */
	public void GetWharfSituation(String WharfId, String Keyword, String pageIndex) {
		String urlPath = serverHost;
		urlPath += "GetWharfSituation?";
		urlPath += "WharfId=" + WharfId;
		// This is the only value here passed through Uri.encode. Free-text keywords with spaces or
		// non-ASCII characters are percent-encoded, for example "A B" becomes "A%20B". The other
		// values go in unchanged.
		urlPath += "&Keyword=" + Uri.encode(Keyword);
		urlPath += "&pageIndex=" + pageIndex;
		publicGetFunction(urlPath);
	}

	/**
	 * 查询我的排队
	 * 
	 * @param tokenKey
	 */
	public void GetMyQueuing(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "GetMyQueuing?";
		urlPath += "tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 重新排队
	 * 
	 * @param tokenKey
	 */
	public void ReQueuing(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "ReQueuing?";
		// The query begins with "&", giving for example "ReQueuing?&tokenKey=abc". Several methods
		// below build their URL the same way.
		urlPath += "&tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 退出排队
	 * 
	 * @param tokenKey
	 */
	public void ExitQueuing(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "ExitQueuing?";
		urlPath += "&tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 码头列表
	 * 
	 * @param CityId
	 */
	public void GetWharfList(String CityId) {
		String urlPath = serverHost;
		urlPath += "GetWharfList?";
		urlPath += "CityId=" + CityId;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取码头作业区
	 * 
	 * @param WharfId
	 */
	public void GetWharfAreaList(String WharfId) {
		String urlPath = serverHost;
		urlPath += "GetWharfAreaList?";
		urlPath += "WharfId=" + WharfId;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取码头泊位
	 * 
	 * @param WharfAreaId
	 */
	public void GetWharfBerthList(String WharfAreaId) {
		String urlPath = serverHost;
		urlPath += "GetWharfBerthList?";
		urlPath += "WharfAreaId=" + WharfAreaId;
		publicGetFunction(urlPath);
	}

	/**
	 * 查询排队车辆列表
	 */

	public void GetQueuingCompanyList() {
		// Sent as a POST with an empty parameter set, whereas the other no-argument lookups below
		// use GET.
		String urlPath = serverHost;
		urlPath += "GetQueuingCompanyList";
		RequestParams param = new RequestParams();
		publicFunPost(listener, urlPath, param);
	}

	/**
	 * 获取货物类型列表(排队界面)
	 */
	public void GetQueuingGoodList() {
		String urlPath = serverHost;
		urlPath += "GetQueuingGoodList";
		RequestParams param = new RequestParams();
		publicFunPost(listener, urlPath, param);
	}

	/**
	 * 获取司机当前订单 is 未发货
	 * 
	 * @param tokenKey
	 */
	public void GetTruckCurrentOrder(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "GetTruckCurrentOrder?";
		urlPath += "tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 车队获取车辆当前订单 is 未发货
	 * 
	 * @param truckID
	 */
	public void TruckTeamGetTruckCurrentOrder(String truckID) {
		String urlPath = serverHost;
		urlPath += "TruckTeamGetTruckCurrentOrder?";
		// The value passed in as truckID is sent to the server under the name TruckMemId.
		urlPath += "TruckMemId=" + truckID;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取零担货源列表
	 * 
	 * @param DestinationCityId
	 * @param Audit
	 * @param IsLoading
	 * @param tokenKey
	 * @param pageIndex
	 * @param dateTime
	 */
	public void GetGoodsList(String DestinationCityId, String Audit,
			String IsLoading, String tokenKey, String pageIndex,
			String dateTime) {
		// Six query parameters are appended in a fixed order, and each value is sent as the
		// caller's string unchanged.
		String urlPath = serverHost;
		urlPath += "GetGoodsList?";
		urlPath += "DestinationCityId=" + DestinationCityId;
		urlPath += "&Audit=" + Audit;
		urlPath += "&IsLoading=" + IsLoading;
		urlPath += "&tokenKey=" + tokenKey;
		urlPath += "&pageIndex=" + pageIndex;
		urlPath += "&dateTime=" + dateTime;
		publicGetFunction(urlPath);
	}

	/**
	 * 新增修改零担货源
	 * 
	 * @param strJson
	 * @param tokenKey
	 */
	public void SaveGoodsInfo(String strJson, String tokenKey) {
		String urlPath = serverHost;
		urlPath += "SaveGoodsInfo";
		RequestParams param = new RequestParams();
		param.add("strJson", strJson);
		param.add("tokenKey", tokenKey);
		param.setContentEncoding(HTTP.UTF_8);
		publicFunPost(listener, urlPath, param);
	}

	/**
	 * 获取零担货源详情
	 * 
	 * @param GoodId
	 */
	public void GetGoodsInfo(String GoodId) {
		String urlPath = serverHost;
		urlPath += "GetGoodsInfo?";
		urlPath += "GoodId=" + GoodId;
		publicGetFunction(urlPath);
	}

	/**
	 * 车辆抢零担单
	 * 
	 * @param GoodId
	 * @param tokenKey
	 */
	public void TruckAddOrder(String GoodId, String tokenKey) {
		String urlPath = serverHost;
		urlPath += "TruckAddOrder?";
		urlPath += "GoodId=" + GoodId;
		urlPath += "&tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 车队分配零担单给车辆
	 * 
	 * @param GoodId
	 * @param TruckMemId
	 */
	public void TruckTeamAddOrder(String GoodId, String TruckMemId) {
		String urlPath = serverHost;
		urlPath += "TruckTeamAddOrder?";
		urlPath += "GoodId=" + GoodId;
		urlPath += "&TruckMemId=" + TruckMemId;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取零担已接单列表
	 * 
	 * @param GoodId
	 * @param Status
	 * @param pageIndex
	 */
	public void GetGoodsOrderList(String GoodId, String Status,
			String pageIndex) {
		String urlPath = serverHost;
		urlPath += "GetGoodsOrderList?";
		urlPath += "GoodId=" + GoodId;
		urlPath += "&Status=" + Status;
		urlPath += "&pageIndex=" + pageIndex;
		publicGetFunction(urlPath);
	}

	/**
	 * 司机装货完成
	 * 
	 * @param OrderId
	 * @param LocationWeight
	 * @param ContainerSn
	 * @param ContainerFengSn
	 * @param ContainerSpec
	 */
	public void LocationTruckWeighed(String OrderId, String LocationWeight,
			String ContainerSn, String ContainerFengSn, String ContainerSpec) {
		String urlPath = serverHost;
		urlPath += "LocationTruckWeighed?";
		urlPath += "OrderId=" + OrderId;
		urlPath += "&LocationWeight=" + LocationWeight;
		urlPath += "&ContainerSn=" + ContainerSn;
		urlPath += "&ContainerFengSn=" + ContainerFengSn;
		urlPath += "&ContainerSpec=" + ContainerSpec;
		publicGetFunction(urlPath);
	}

	/**
	 * 司机到达目的地
	 * 
	 * @param OrderId
	 * @param DestinationWeight
	 * @param DestContainerSn
	 * @param DestContainerFengSn
	 * @param DestContainerSpec
	 */
	public void DestinationTruckWeighed(String OrderId,
			String DestinationWeight, String DestContainerSn,
			String DestContainerFengSn, String DestContainerSpec) {
		String urlPath = serverHost;
		urlPath += "DestinationTruckWeighed?";
		urlPath += "OrderId=" + OrderId;
		urlPath += "&DestinationWeight=" + DestinationWeight;
		urlPath += "&DestContainerSn=" + DestContainerSn;
		urlPath += "&DestContainerFengSn=" + DestContainerFengSn;
		urlPath += "&DestContainerSpec=" + DestContainerSpec;
		publicGetFunction(urlPath);
	}

	/**
	 * 车辆取消零担单
	 * 
	 * @param tokenKey
	 */
	public void TruckCancelOrder(String tokenKey) {
		String urlPath = serverHost;
		urlPath += "TruckCancelOrder?";
		urlPath += "&tokenKey=" + tokenKey;
		// Only the token identifies what to cancel. No order or goods id is sent.
		publicGetFunction(urlPath);
	}

	/**
	 * 零担单退回待接单
	 * 
	 * @param OrderId
	 */
	public void TruckTeamCancelOrder(String OrderId) {
		String urlPath = serverHost;
		urlPath += "TruckTeamCancelOrder?";
		urlPath += "&OrderId=" + OrderId;
		publicGetFunction(urlPath);
	}

	/**
	 * 获取货物类型
	 */
	public void GetGoodTypeList() {
		String urlPath = serverHost;
		// A trailing "?" with no parameters. GetTruckTypeList and the lookups after it omit the
		// "?".
		urlPath += "GetGoodTypeList?";
		publicGetFunction(urlPath);
	}

	/**
	 * 获取城市列表
	 */
	public void GetCityList() {
		String urlPath = serverHost;
		urlPath += "GetCityList";
		RequestParams param = new RequestParams();
		// Another parameterless operation sent as POST.
		publicFunPost(listener, urlPath, param);
	}

	/**
	 * 获取车辆类型
	 */
	public void GetTruckTypeList() {
		String urlPath = serverHost;
		urlPath += "GetTruckTypeList";
		publicGetFunction(urlPath);
	}

	/**
	 * 获取包装类型
	 */
	public void GetPackingTypeList() {
		String urlPath = serverHost;
		urlPath += "GetPackingTypeList";
		publicGetFunction(urlPath);
	}

	/**
	 * 获取货物种类
	 */
	public void GetIndustryInList() {
		String urlPath = serverHost;
		urlPath += "GetIndustryInList";
		publicGetFunction(urlPath);
	}

	/**
	 * 获取数量单位
	 */
	public void GetUnitList() {
		String urlPath = serverHost;
		urlPath += "GetUnitList";
		publicGetFunction(urlPath);
	}

	/**
	 * 获取车辆信息
	 */
	public void GetTruckInfo(String TruckMemId) {
		String urlPath = serverHost;
		urlPath += "GetTruckInfo?";
		urlPath += "&TruckMemId=" + TruckMemId;
		publicGetFunction(urlPath);
	}

	/**
	 * 删除车辆
	 * 
	 * @param TruckMemId
	 * @param tokenKey
	 */
	public void DelTruck(String TruckMemId, String tokenKey) {
		String urlPath = serverHost;
		urlPath += "DelTruck?";
		urlPath += "&TruckMemId=" + TruckMemId;
		urlPath += "&tokenKey=" + tokenKey;
		publicGetFunction(urlPath);
	}

	/**
	 * 添加车辆位置集合
	 * 
	 * @param jsonAry
	 */
	public void AddTruckLocation(String jsonAry) {
		String urlPath = serverHost;
		urlPath += "AddTruckLocation";
		RequestParams params = new RequestParams();
		// The whole location array is sent as one form field holding the caller's JSON text.
		params.put("jsonAry", jsonAry);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 轨迹记录集
	 * 
	 * @param TruckMemId
	 */
	public void GetTruckLocationList(String TruckMemId) {
		String urlPath = serverHost;
		urlPath += "GetTruckLocationList";
		RequestParams params = new RequestParams();
		params.put("TruckMemId", TruckMemId);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 验证验证码
	 * 
	 * @param telPhone
	 *            手机号
	 * @param Code
	 *            验证码
	 */
	public void IsVerificationCode(String telPhone, String Code) {
		String urlPath = serverHost;
		urlPath += "IsVerificationCode";
		RequestParams params = new RequestParams();
		params.put("telPhone", telPhone);
		params.put("Code", Code);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 发送验证码
	 * 
	 * @param telPhone
	 *            手机号
	 */
	public void SendVerificationCode(String telPhone) {
		String urlPath = serverHost;
		urlPath += "SendVerificationCode";
		RequestParams params = new RequestParams();
		params.put("telPhone", telPhone);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 获取整车单列表
	 * 
	 * @param GoodsId
	 *            货源ID
	 * @param Status
	 *            订单状态
	 * @param iDateTime
	 *            刷新时间
	 */
	public void GetCompanyOrderList(String GoodsId, String Status,
			String iDateTime) {
		String urlPath = serverHost;
		urlPath += "GetCompanyOrderList";
		RequestParams params = new RequestParams();
		// The Java parameter GoodsId is sent under the server field name "GoodId".
		params.put("GoodId", GoodsId);
		params.put("Status", Status);
		params.put("iDateTime", iDateTime);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 设置支付完毕
	 * 
	 * @param OrderId
	 *            订单ID
	 * @param Amount
	 * @param PayType
	 *            支付类型
	 */
	public void SetPayComplete(String OrderId, String Amount, String PayType) {
		String urlPath = serverHost;
		urlPath += "SetPayComplete";
		RequestParams params = new RequestParams();
		params.put("OrderId", OrderId);
		params.put("Amount", Amount);
		params.put("PayType", PayType);
		// Amount is sent as the caller's string, with no number formatting applied here.
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 获取广告列表
	 * 
	 */
	public void GetAdvertList(String TypeId) {
		String urlPath = serverHost;
		urlPath += "GetAdvertList";
		RequestParams params = new RequestParams();
		params.put("TypeId", TypeId);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * 获取最新版本
	 */
	public void GetVersion() {
		// The URL is built inline and has no query string.
		publicGetFunction(serverHost + "GetVersion");
	}

	public void AddBug(String strJson) {
		String urlPath = serverHost;
		urlPath += "AddBug";
		RequestParams params = new RequestParams();
		params.put("strJson", strJson);
		publicFunPost(listener, urlPath, params);
	}

	/**
	 * Sends a GET and maps the reply to exactly one listener callback: requestSuccess with the
	 * parsed object, or requestFailure with a string.
	 */
	private void publicGetFunction(String urlPath) {
		hasNet();
		// Copied into a final local so the response reaches the listener that was set when the
		// request started, even if setListener is called before the reply arrives.
		final MainServerListener listener = this.listener;
		// A fresh client is created for every request, so no client settings carry over between
		// calls.
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlPath,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the bytes with the platform default charset.
						String response = new String(responseBody);
						try {
							// strip the XML wrapper around the JSON payload
							response = response.replace(
									"<?xml version=\"1.0\" encoding=\"utf-8\"?>",
									"");
							response = response.trim().replace(
									"<string xmlns=\"http://tempuri.org/\">",
									"");
							response = response.replace("</string>", "");
							// Throws JSONException when the remaining text is not a JSON object,
							// such as an array, plain text or an HTML error page. Control then
							// falls to requestFailure below.
							JSONObject json = new JSONObject(response);
							if (json != null) {
								if (listener != null) {
									listener.requestSuccess(json);
								}
								// Returning here keeps the failure callback below from also firing
								// after a successful parse.
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached only when parsing threw. The listener receives the stripped
						// text, not the raw body.
						if (listener != null) {
							listener.requestFailure(response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (listener != null) {
							// The status code and body are dropped. The listener receives only the
							// error's string form, or "null" when error is null.
							listener.requestFailure(String.valueOf(error));
						}

					}
				});

	}

	/**
	 * Mirrors publicGetFunction for POST. Every caller passes the listener field, so the listener
	 * is fixed when the request is sent.
	 */
	private void publicFunPost(final MainServerListener listener,
			String urlPath, RequestParams params) {
		hasNet();
		final AsyncHttpClient client = new AsyncHttpClient();

		client.post(urlPath, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (listener != null) {
					listener.requestFailure(String.valueOf(error));
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Applies the same wrapper removal and trimming as the GET path, in a single chain
				// outside the try.
				String response = new String(responseBody).replace(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>", "")
						.trim().replace(
								"<string xmlns=\"http://tempuri.org/\">", "")
						.replace("</string>", "");
				try {
					// A parse failure calls requestFailure with the stripped text. Otherwise the
					// listener gets requestSuccess.
					JSONObject json = new JSONObject(response);
					if (listener != null) {
						listener.requestSuccess(json);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.requestFailure(response);
					}
				}
			}

		});

	}

	/**
	 * asyn Post function
	 * 
	 * @param fileName
	 *            (图片的字符串)
	 * @param fileString
	 *            (图片从File String 得到的)
	 * @throws Exception
	 */
	public void uploadFile(String fileName, String fileString) throws Exception {

		// Runs before the null check, so the no-network toast can appear even when the method
		// returns without sending anything.
		hasNet();
		// If either argument is null, no request is made.
		if (fileName == null || fileString == null) {
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("fileName", fileName);
		params.put("fileString", fileString);

		String url = serverHost + "UploadFile";

		client.post(url, params, new AsyncHttpResponseHandler() {

			/**
			 * Fired when a request returns successfully, override to handle in
			 * your own code
			 * 
			 * @param statusCode
			 *            the status code of the response
			 * @param headers
			 *            return headers, if any
			 * @param responseBody
			 *            the body of the HTTP response from the server
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				response.toString();
			}

			/**
			 * Fired when a request fails, override to handle in your own code
			 * 
			 * @param statusCode
			 *            the status code of the response
			 * @param headers
			 *            return headers, if any
			 * @param responseBody
			 *            the body of the HTTP response from the server
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
					response.toString();
				}
			}

			/**
			 * Called when the file transfer has progressed.
			 * 
			 * @param bytesWritten
			 *            the current amount of bytes that have been uploaded
			 * @param totalSize
			 *            the total number of bytes to be uploaded
			 */
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// call when file uploading...
				int count = (int) (((double) bytesWritten / totalSize) * 100);
				// The toast depends only on bytes written, so it can appear before onSuccess or
				// onFailure runs, whatever the server then answers.
				if (count == 100) {
					Toast.makeText(
							MyApplication.getInstance()
									.getApplicationContext(), count + "%"
									+ ",上传成功", Toast.LENGTH_LONG).show();
				}
			}

			/**
			 * Called when request is retried
			 * 
			 * @param retryNo
			 *            number of retry
			 */
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
			}
		});

	}
	
	/**
	 * Only shows a toast. It never stops the caller, so the request is still sent when the flag
	 * reports no network.
	 */
	private void hasNet() {
		// The role id read here decides which activity's static hasNet flag is checked.
		Settings s = new Settings(MyApplication.getInstance().getApplicationContext());
		// Role 3 reads AbsSubActivity.hasNet, and every other role reads AbsActivity.hasNet. Both
		// branches show the same message.
		if (s.getRoleId() == 3) {
			if (AbsSubActivity.hasNet == false) {
				Toast.makeText(
						MyApplication.getInstance().getApplicationContext(),
						"没有网络信号!", Toast.LENGTH_LONG).show();
			}
		}else {
			if (AbsActivity.hasNet == false) {
				Toast.makeText(
						MyApplication.getInstance().getApplicationContext(),
						"没有网络信号!", Toast.LENGTH_LONG).show();
			}
		}
		
	}

}
