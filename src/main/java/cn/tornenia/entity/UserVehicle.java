/*
 * Holds a vehicle brand with its models stored as a JSON array string, plus the user's vehicle id,
 * chosen model id and certification status. getModelList parses the models text on each call, and
 * getVehicleModel searches that list for modelid to get the model name.
 */
package cn.tornenia.entity;

import cn.tornenia.common.util.JSONHelper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆品牌及用户车辆
 */
public class UserVehicle extends BaseEntity {
	private int brandid;
	private String brand;
	private String icon;
	private String initial;
	/**
	 * Kept as raw JSON text and parsed only on demand, so a setModels call takes effect on the
	 * next getModelList call.
	 */
	private String models; // 车型列表 [{modelid,model}]
	private int vehicleid;
	private int modelid;
	private int status; // 0 未认证 1 认证中 2 已认证

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public int getVehicleid() {
		return vehicleid;
	}

	public void setVehicleid(int vehicleid) {
		this.vehicleid = vehicleid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Builds a fresh list on every call; absent keys fall back to the defaults passed to
	 * JSONHelper, 0 for modelid and an empty string for model.
	 */
	public List<UserVehicleModel> getModelList() {
		List<UserVehicleModel> list = new ArrayList<UserVehicleModel>();
		JSONArray array = JSONHelper.string2JSONArray(models);
		for (int i = 0; i < array.length(); i++) {
			// The cast assumes each array element is a JSON object.
			JSONObject item = (JSONObject) JSONHelper.getObject(array, i);
			UserVehicleModel model = new UserVehicleModel();
			model.setModelid(JSONHelper.getInt(item, "modelid", 0));
			model.setModel(JSONHelper.getString(item, "model", ""));
			list.add(model);
		}
		return list;
	}

	/**
	 * 用户车辆的车型名称
	 */
	public String getVehicleModel() {
		// Returns the first model whose id equals modelid; e.g. models [{modelid:3,model:"A"}]
		// with modelid 3 gives "A", and no match gives an empty string.
		for (UserVehicleModel model : getModelList()) {
			if (model.getModelid() == modelid) {
				return model.getModel();
			}
		}
		return "";
	}
}
