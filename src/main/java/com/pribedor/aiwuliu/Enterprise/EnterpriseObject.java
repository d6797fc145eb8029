/*
 * Holds one enterprise user record as public string fields that are read from and written to JSON,
 * using each field name as its key. fromJson copies only the keys present in the input, so a field
 * missing from the JSON keeps whatever value it had; a second call can overlay a partial object.
 * toJson writes every field and returns the text of the object. Enterprise_Me relies on this round
 * trip: it turns the cached user into JSON, replaces MinPic and saves the result back to settings.
 */
package com.pribedor.aiwuliu.Enterprise;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseObject {
	public String Account; //账号
	public String Id;	//用户ID
	public String Question; //问题
	public String Nickname;	//昵称
	public String Answer;	//答案
	public String Telephone;	//联系电话
	public String Email;	//邮箱地址
	public String RoleId; //角色Id
	public String GroupId; //组Id
	/**
	 * The screens treat "1" as audited and any other non-null value as not audited; null leaves
	 * the label unset.
	 */
	public String Audit; //是否已审核
	public String Status;	//状态
	public String ValidataCode;	//验证码
	/**
	 * Avatar URL; after a successful upload, Enterprise_Me replaces it with the URL the server
	 * returns.
	 */
	public String MinPic;	//头像图片地址
	public String RegistTime;	//注册时间
	public String LastIp;	//最后一次登录ip
	public String LastTime;	//最后时间
	public String CompanyId ;// 公司Id
	/**
	 * EnterpriseInfo shows this together with CompanyTelephone, while Enterprise_Me shows
	 * ContactMen and Telephone instead.
	 */
	public String CompanyName;	//企业名称
	public String ContactMen;	//公司联系人,也是个人联系人
	public String IndustryIn;	//所属行业
	public String CompanyTelephone;	//公司电话，也是个人电话
	public String WxOpenId; //微信id
	public String Fax;//传真
	public String Zip;//邮编
	public String Address;//地址
	public String Intro ; // 简介
	public String IdentityCard;  //身份证
	public String OrganizationCode;  //组织机构代码
	public String Licence;  //营业执照
	
	/**
	 * getString turns a non-string value into its text, so a number such as 3 becomes "3" and a
	 * JSON null becomes the literal "null". This is why Enterprise_Me checks for "null" before
	 * loading the avatar. A key of the wrong shape does not throw here; only a missing key is
	 * skipped.
	 */
	public void fromJson(JSONObject jobject) throws JSONException {
		if (jobject.has("Account")) {
			Account = jobject.getString("Account");
		}
		if (jobject.has("Id")) {
			Id = jobject.getString("Id");
		}
		if (jobject.has("Question")) {
			Question = jobject.getString("Question");
		}
		if (jobject.has("Nickname")) {
			Nickname = jobject.getString("Nickname");
		}
		if (jobject.has("Answer")) {
			Answer = jobject.getString("Answer");
		}
		if (jobject.has("Telephone")) {
			Telephone = jobject.getString("Telephone");
		}
		if (jobject.has("Email")) {
			Email = jobject.getString("Email");
		}
		if (jobject.has("RoleId")) {
			RoleId = jobject.getString("RoleId");
		}
		if (jobject.has("GroupId")) {
			GroupId = jobject.getString("GroupId");
		}
		if (jobject.has("Audit")) {
			Audit = jobject.getString("Audit");
		}		
		if (jobject.has("Status")) {
			Status = jobject.getString("Status");
		}
		if (jobject.has("ValidataCode")) {
			ValidataCode = jobject.getString("ValidataCode");
		}
		if (jobject.has("MinPic")) {
			MinPic= jobject.getString("MinPic");
		}
		if (jobject.has("RegistTime")) {
			RegistTime = jobject.getString("RegistTime");
		}		
		if (jobject.has("LastIp")) {
			LastIp = jobject.getString("LastIp");
		}
		if (jobject.has("LastTime")) {
			LastTime = jobject.getString("LastTime");
		}
		
		if (jobject.has("CompanyId")) {
			CompanyId = jobject.getString("CompanyId");
		}
		if (jobject.has("CompanyName")) {
			CompanyName = jobject.getString("CompanyName");
		}
		if (jobject.has("ContactMen")) {
			ContactMen= jobject.getString("ContactMen");
		}
		if (jobject.has("IndustryIn")) {
			IndustryIn = jobject.getString("IndustryIn");
		}		
		if (jobject.has("CompanyTelephone")) {
			CompanyTelephone = jobject.getString("CompanyTelephone");
		}
		if (jobject.has("WxOpenId")) {
			WxOpenId = jobject.getString("WxOpenId");
		}
		if (jobject.has("Fax")) {
			Fax= jobject.getString("Fax");
		}
		if (jobject.has("Zip")) {
			Zip = jobject.getString("Zip");
		}		
		if (jobject.has("Address")) {
			Address = jobject.getString("Address");
		}
		
		if (jobject.has("Intro")) {
			Intro = jobject.getString("Intro");
		}
		if (jobject.has("IdentityCard")) {
			IdentityCard= jobject.getString("IdentityCard");
		}
		if (jobject.has("OrganizationCode")) {
			OrganizationCode = jobject.getString("OrganizationCode");
		}		
		
		if (jobject.has("Licence")) {
			Licence = jobject.getString("Licence");
		}
	}
	
	
	/**
	 * put with a null value removes that key, so fields that are still null do not appear in the
	 * output. Feeding the text back through fromJson therefore leaves those fields unchanged. For
	 * example, with Audit "1" and all other fields null, the result is {"Audit":"1"}.
	 */
	public String toJson() throws JSONException{
		JSONObject jobject = new JSONObject();
		jobject.put("Account", Account);
		jobject.put("Id",Id);
		jobject.put("Question",Question);
		jobject.put("Nickname",Nickname);
		jobject.put("Answer",Answer);
		jobject.put("Telephone",Telephone);
		jobject.put("Email",Email);
		jobject.put("RoleId",RoleId);
		jobject.put("GroupId", GroupId);
		jobject.put("Audit", Audit);		
		jobject.put("Status",Status);
		jobject.put("ValidataCode",ValidataCode);
		jobject.put("MinPic",MinPic);
		jobject.put("RegistTime",RegistTime);
		jobject.put("LastIp",LastIp);
		jobject.put("LastTime",LastTime);
		jobject.put("CompanyId", CompanyId);
		jobject.put("CompanyName", CompanyName);
		jobject.put("ContactMen", ContactMen);
		jobject.put("IndustryIn", IndustryIn);		
		jobject.put("CompanyTelephone", CompanyTelephone);
		jobject.put("WxOpenId", WxOpenId);
		jobject.put("Fax", Fax);
		jobject.put("Zip", Zip);
		jobject.put("Address", Address);
		jobject.put("Intro", Intro);
		jobject.put("IdentityCard", IdentityCard);
		jobject.put("OrganizationCode", OrganizationCode);
		jobject.put("Licence", Licence);
		
		// Returns the compact JSON text, not the JSONObject; callers that need to edit it must
		// parse it again.
		return jobject.toString();
		
	}

}
