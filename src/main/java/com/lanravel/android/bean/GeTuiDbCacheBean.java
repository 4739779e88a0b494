package com.lanravel.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table getui_info_cache. Column order id, json, time is what GeTuiCacheDBUtils reads back.
 */
@DatabaseTable(tableName = "getui_info_cache")
public class GeTuiDbCacheBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 主键：订单号 */
	@DatabaseField(columnName = "id", id = true)
	public String id;

	/** 推送内容(JSON) */
	@DatabaseField(columnName = "json")
	public String json;

	/** 收到时间(毫秒) */
	@DatabaseField(columnName = "time")
	public long time;

	public GeTuiDbCacheBean() {
	}

	public GeTuiDbCacheBean(String id, String json, long time) {
		this.id = id;
		this.json = json;
		this.time = time;
	}
}
