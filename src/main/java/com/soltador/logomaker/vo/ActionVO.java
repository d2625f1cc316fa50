/*
 * Holds one editor action (its kind, a name, and old and new values) and converts it to and from a
 * JSON object keyed "a", "nv", "ov" and "id". The JSON constructor reads the same four keys that
 * getJSONObject writes, and toString prints that JSON.
 */
package com.soltador.logomaker.vo;

import com.soltador.common.util.Logger;
import com.soltador.logomaker.enums.Action;

import org.json.JSONObject;

public class ActionVO {

	public String name;
	public Action action;
	public Object oldValue;
	public Object newValue;

	public ActionVO() {
	}

	public ActionVO(Action action) {
		this.action = action;
	}

	public ActionVO(String name, Action action) {
		this.name = name;
		this.action = action;
	}

	public ActionVO(JSONObject obj) {
		// optString gives an empty string when "a" is missing, so fromString always gets a
		// non-null argument.
		this.action = Action.fromString(obj.optString("a"));
		this.newValue = obj.opt("nv");
		this.oldValue = obj.opt("ov");
		this.name = obj.optString("id");
	}

	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// A null action throws here; the catch logs it and returns the object without any of
			// the four keys.
			json.put("a", action.getName());
			// org.json removes a key when put with null, so unset values are left out rather than
			// written as null.
			json.put("nv", newValue);
			json.put("ov", oldValue);
			json.put("id", name);
		} catch (Exception e) {
			Logger.print(e);
		}
		return json;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		try {
			return getJSONObject().toString();
		} catch (Exception e) {
			return super.toString();
		}
	}

}
