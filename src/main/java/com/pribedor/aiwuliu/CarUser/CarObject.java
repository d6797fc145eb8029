/*
 * Holds one account's profile fields and its truck's fields as public strings, read from and
 * written to JSON. fromJson copies only the keys present in the given object, so fields it lacks
 * keep their previous values, null for a new object. toJson writes every field into a new
 * JSONObject and returns its text form.
 */
package com.pribedor.aiwuliu.CarUser;

import org.json.JSONException;
import org.json.JSONObject;

public class CarObject {
	
	public String Account;
    public String Nickname;
    public String Answer;
    public String Question;
    public String Telephone;
    public String Email;
    public String LastIp;
    public String LastTime;
    public String RegistTime;
    public String Audit;
    public String Status;
    public String MinPic;
    public String Id;
    public String GroupId;
    public String RoleId;
    public String ValidataCode;
    
    public String  TruckId;
    public String  PlateNumber;
    public String  ContactMen;
    public String  TruckTeamMemId;
    public String  TruckTeamName;
    public String  TruckTelephone;
    public String  BeAttached;
    public String  TypeId;
    public String  CarBody;
    public String  CarLoad;
    public String  DrivingLicense;
    public String  Licence;
    
    /**
     * Each field is read only if its key exists, so this can fill an object in stages from several
     * partial replies; getString gives numbers back as text.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json.has("Account"))
        	Account = json.getString("Account");
        if (json.has("Id"))
        	Id = json.getString("Id");
        if (json.has("Question"))
        	Question = json.getString("Question");
        if (json.has("Nickname"))
        	Nickname = json.getString("Nickname");
        if (json.has("Answer"))
        	Answer = json.getString("Answer");
        if (json.has("Telephone"))
        	Telephone = json.getString("Telephone");
        if (json.has("Email"))
        	Email = json.getString("Email");
        if (json.has("RoleId"))
        	RoleId = json.getString("RoleId");
        if (json.has("GroupId"))
        	GroupId = json.getString("GroupId");
        if (json.has("Audit"))
        	Audit = json.getString("Audit");
        if (json.has("Status"))
        	Status = json.getString("Status");
        if (json.has("ValidataCode"))
        	ValidataCode = json.getString("ValidataCode");
        if (json.has("MinPic"))
        	MinPic = json.getString("MinPic");
        if (json.has("RegistTime"))
        	RegistTime = json.getString("RegistTime");
        if (json.has("LastIp"))
        	LastIp = json.getString("LastIp");
        if (json.has("LastTime"))
        	LastTime = json.getString("LastTime");
        if (json.has("TruckId"))
        	TruckId = json.getString("TruckId");
        if (json.has("PlateNumber"))
        	PlateNumber = json.getString("PlateNumber");
        if (json.has("ContactMen"))
        	ContactMen = json.getString("ContactMen");
        if (json.has("TruckTeamMemId"))
        	TruckTeamMemId = json.getString("TruckTeamMemId");
        if (json.has("TruckTeamName"))
        	TruckTeamName = json.getString("TruckTeamName");
        if (json.has("TruckTelephone"))
        	TruckTelephone = json.getString("TruckTelephone");
        if (json.has("BeAttached"))
        	BeAttached = json.getString("BeAttached");
        if (json.has("CarBody"))
        	CarBody = json.getString("CarBody");
        if (json.has("CarLoad"))
        	CarLoad = json.getString("CarLoad");
        if (json.has("TypeId"))
        	TypeId = json.getString("TypeId");
        if (json.has("DrivingLicense"))
        	DrivingLicense = json.getString("DrivingLicense");
        if (json.has("Licence"))
        	Licence = json.getString("Licence");
    }
	
	/**
	 * With the Android JSONObject, put with a null value removes the key, so fields never set are
	 * left out of the output.
	 */
	public String toJson() throws JSONException{
		
		JSONObject json=new JSONObject();
		
		json.put("Account",Account);
		json.put("Id",Id);
		json.put("Question",Question);
		json.put("Nickname",Nickname);
		json.put("Answer",Answer);
		json.put("Telephone",Telephone);
		json.put("Email",Email);
		json.put("RoleId",RoleId);
		json.put("GroupId",GroupId);
		json.put("Audit",Audit);
		json.put("Status",Status);
		// ValidataCode is written under "free_user", which fromJson doesn't read, so a round trip
		// through both methods leaves ValidataCode unset.
		json.put("free_user",ValidataCode);
		json.put("MinPic",MinPic);		 
		json.put("RegistTime", RegistTime);
		json.put("LastIp",LastIp);
		json.put("LastTime",LastTime);
		json.put("TruckId",TruckId);
		json.put("PlateNumber",PlateNumber);
		json.put("ContactMen",ContactMen);
		json.put("TruckTeamMemId",TruckTeamMemId);
		json.put("TruckTeamName",TruckTeamName);
		json.put("TruckTelephone",TruckTelephone);
		json.put("BeAttached",BeAttached);
		json.put("CarBody",CarBody);
		json.put("CarLoad",CarLoad);
		json.put("TypeId",TypeId);
		json.put("DrivingLicense",DrivingLicense);
		json.put("Licence",Licence);
		
		// The caller gets the text form, not the JSONObject.
		return json.toString();
	}
	
	

}
