/*
 * Holds a user account record as public string fields and converts it to and from JSON, using the
 * field names as keys. fromJson copies only the keys present in the given object, so it can fill a
 * fresh instance or update an existing one in place. toJson writes each field back under the same
 * key and returns the text, which fromJson can read again.
 */
package com.pribedor.aiwuliu.CarUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserObject {
	/**
	 * Every field starts as null and changes only through fromJson or direct assignment.
	 */
	public 	String Account;            //用户名
	public 	String Id;                 //用户ID
	public 	String Question;           //密码保护问题
	public 	String Nickname;           //昵称
	public 	String Answer;             //密码保护答案
	public 	String Telephone;          //手机号码
	public 	String Email;              //邮箱
	public 	String RoleId;             //登陆角色ID
	public 	String GroupId;
	public 	String Audit;
	public 	String Status;             //帐号是否启用
	public 	String ValidataCode;       //密码恢复校验码
	public 	String MinPic;             //头像缩略图
	public 	String RegistTime;         //注册时间
	public 	String LastIp;             //最后登陆IP
	public 	String LastTime;           //最后登陆时间
	public 	String TruckTeamId;        //个人所属车队ID
	public 	String TruckTeamName;      //个人所属车队名称
	public 	String ContactMen;         //所属车队联系人
	public 	String TruckTeamTelephone; //所属车队联系方式
	public 	String WxOpenId;           //手机微信OpenId
	public 	String Fax;                //发货人、承运人的传真
	public 	String Zip;                //发货人、承运人的邮编
	public 	String Address;            //发货人、承运人的地址
	public 	String Intro;              //发货人、承运人的简介
	public 	String IdentityCard;       //身份证号码
	public 	String OrganizationCode;   //组织机构代码证号码
	public 	String Licence;                //营业执照号码


	/**
	 * Each field is read only when its key exists, and absent keys leave the current value
	 * untouched. For example, an object holding just "Nickname" changes Nickname alone. If
	 * getString throws JSONException partway through, the fields already copied keep their new
	 * values and the rest keep their old ones.
	 */
	public void fromJson(JSONObject jobj) throws JSONException {
			if(jobj.has("Account"))
				Account = jobj.getString("Account");
			
			if(jobj.has("Id"))
				Id = jobj.getString("Id");
			
			if(jobj.has("Question"))
				Question = jobj.getString("Question");
			
			if(jobj.has("Nickname"))
				Nickname = jobj.getString("Nickname");
			
			if(jobj.has("Answer"))
				Answer = jobj.getString("Answer");
			
			if(jobj.has("Telephone"))
				Telephone = jobj.getString("Telephone");
			
			if(jobj.has("Email"))
				Email = jobj.getString("Email");
			
			if(jobj.has("RoleId"))
				RoleId = jobj.getString("RoleId");
			
			if(jobj.has("GroupId"))
				GroupId = jobj.getString("GroupId");
			
			if(jobj.has("Audit"))
				Audit = jobj.getString("Audit");
			
			if(jobj.has("Status"))
				Status = jobj.getString("Status");
			
			if(jobj.has("ValidataCode"))
				ValidataCode = jobj.getString("ValidataCode");
			
			if(jobj.has("MinPic"))
				MinPic = jobj.getString("MinPic");
			
			if(jobj.has("RegistTime"))
				RegistTime = jobj.getString("RegistTime");
			
			if(jobj.has("LastIp"))
				LastIp = jobj.getString("LastIp");
			
			if(jobj.has("LastTime"))
				LastTime = jobj.getString("LastTime");
			if(jobj.has("TruckTeamId"))
				TruckTeamId = jobj.getString("TruckTeamId");
			if(jobj.has("TruckTeamName"))
				TruckTeamName = jobj.getString("TruckTeamName");
			
			if(jobj.has("ContactMen"))
				ContactMen = jobj.getString("ContactMen");
			
			if(jobj.has("TruckTeamTelephone"))
				TruckTeamTelephone = jobj.getString("TruckTeamTelephone");
			
			if(jobj.has("WxOpenId"))
				WxOpenId = jobj.getString("WxOpenId");
			
			if(jobj.has("Fax"))
				Fax = jobj.getString("Fax");
			
			if(jobj.has("Zip"))
				Zip = jobj.getString("Zip");
			
			if(jobj.has("Address"))
				Address = jobj.getString("Address");
			
			if(jobj.has("Intro"))
				Intro = jobj.getString("Intro");
			
			if(jobj.has("IdentityCard"))
				IdentityCard = jobj.getString("IdentityCard");
			
			if(jobj.has("OrganizationCode"))
				OrganizationCode = jobj.getString("OrganizationCode");
			
			if(jobj.has("Licence"))
				Licence = jobj.getString("Licence");
		}

	
	/**
	 * Android's JSONObject.put removes a key when the value is null, so fields that were never set
	 * are left out of the output rather than written as null. Reading that text back with fromJson
	 * then leaves those fields unchanged on the target. The key names here match the ones fromJson
	 * checks one for one.
	 */
	public String toJson() throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("Account", Account);
		jobj.put("Id", Id);
		jobj.put("Question", Question);
		jobj.put("Nickname", Nickname);
		jobj.put("Answer", Answer);
		jobj.put("Telephone", Telephone);
		jobj.put("Email", Email);
		jobj.put("RoleId", RoleId);
		jobj.put("GroupId", GroupId);
		jobj.put("Audit", Audit);
		jobj.put("Status", Status);
		jobj.put("ValidataCode", ValidataCode);
		jobj.put("MinPic", MinPic);
		jobj.put("RegistTime", RegistTime);
		jobj.put("LastIp", LastIp);
		jobj.put("LastTime", LastTime);
		jobj.put("TruckTeamId", TruckTeamId);
		jobj.put("TruckTeamName", TruckTeamName);
		jobj.put("ContactMen", ContactMen);
		jobj.put("TruckTeamTelephone", TruckTeamTelephone);
		jobj.put("WxOpenId", WxOpenId);
		jobj.put("Fax", Fax);
		jobj.put("Zip", Zip);
		jobj.put("Address", Address);
		jobj.put("Intro", Intro);
		jobj.put("IdentityCard", IdentityCard);
		jobj.put("OrganizationCode", OrganizationCode);
		jobj.put("Licence", Licence);
		// The result is the serialized text rather than the JSONObject, so callers that need an
		// object must parse it again.
		return jobj.toString();
	}

}
