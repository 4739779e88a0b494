/*
 * Stores, prunes, counts and queries cached push messages in the getui_info_cache table. Each
 * method opens its own DatabaseHelperOrmlite, runs one operation and closes the helper through
 * closeDb in a finally block, so no connection is kept between calls. Failures are reported
 * through the return value (false, -1 or null) rather than thrown.
 */
package com.lanravel.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.lanravel.android.bean.GeTuiDbCacheBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/***
 * 个推缓存数据库工具类
 * 
 */
public class GeTuiCacheDBUtils {


	/**
	 * 插入或者更新个推缓存信息
	 */
	public static boolean createOrUpdate(final Context context, final GeTuiDbCacheBean ot) {
		final DatabaseHelperOrmlite dbHelper = new DatabaseHelperOrmlite(
				context);
		try {
			// The write runs in a transaction; an SQLException from it returns false, and the
			// helper is closed either way.
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							Dao<GeTuiDbCacheBean, String> ormDao = dbHelper
									.getDao(GeTuiDbCacheBean.class);
					        ormDao.createOrUpdate(ot);
							return null;
						}
					});
		} catch (SQLException e) {
			return false;
		} finally {
			closeDb(dbHelper);
		}
		return true;
	}


	/***
	 * 删除指定时间之前的缓存数据
	 */
	public static boolean delGeTuiCache(Context context, String times) {

		DatabaseHelperOrmlite dbHelper = new DatabaseHelperOrmlite(context);
		try {

			Dao<GeTuiDbCacheBean, String> ormDao = dbHelper
					.getDao(GeTuiDbCacheBean.class);
			
			DeleteBuilder<GeTuiDbCacheBean, String> delBuilder = ormDao.deleteBuilder();
			// Deletes every row whose time column is less than times, e.g. times 100 removes a row
			// at 99 and keeps one at 100.
			delBuilder.where().lt("time", times);
			delBuilder.delete();
		} catch (SQLException e) {
			return false;
		} finally {
			closeDb(dbHelper);
		}
		return true;
	}

	/***
	 * 获取个推缓存数据的数量
	 */
	public static long getGeTuiCount(Context context) {

		long count = 0;
		DatabaseHelperOrmlite dbHelper = new DatabaseHelperOrmlite(context);
		try {
			Dao<GeTuiDbCacheBean, String> ormDao = dbHelper
					.getDao(GeTuiDbCacheBean.class);
			count = ormDao.countOf();
		} catch (Exception e) {
			// -1 marks any failure, distinct from a real count of 0.
			count = -1;
			e.printStackTrace();
		} finally {
			closeDb(dbHelper);
		}
		return count;
	}


	/**
	 * 获取缓存数据
	 */
	public static List<GeTuiDbCacheBean> getGeTuiCaches(Context context,
			String conditions, String order,
			String limit) {

		DatabaseHelperOrmlite dbHelper = new DatabaseHelperOrmlite(context);
		List<GeTuiDbCacheBean> caches = new ArrayList<GeTuiDbCacheBean>();
		// The arguments are pasted into the SQL as given; an empty one leaves its clause out.
		// Example: conditions "time > 5", order "time desc", limit "10" give
		// "select * from getui_info_cache  where time > 5 order by time desc limit 10".
		String sql = "select * from getui_info_cache "
				+ (TextUtils.isEmpty(conditions) ? "" : " where " + conditions)
				+ (TextUtils.isEmpty(order) ? "" : " order by " + order)
				+ (TextUtils.isEmpty(limit) ? "" : " limit " + limit);

		sql = sql.trim();

		try {

			Dao<GeTuiDbCacheBean, String> ormDao = dbHelper
					.getDao(GeTuiDbCacheBean.class);
			GenericRawResults<GeTuiDbCacheBean> rawCaches = ormDao
					.queryRaw(
							sql,
							new RawRowMapper<GeTuiDbCacheBean>() {
								@Override
								public GeTuiDbCacheBean mapRow(
										String[] columnNames,
										String[] resultColumns) throws SQLException {


									// Columns are read by position: the first two fill the bean's
									// first two constructor arguments and the third is parsed as a
									// long, so the table's column order must match.
									return new GeTuiDbCacheBean(
											resultColumns[0], 
											resultColumns[1], 
											Long.parseLong(resultColumns[2]));
								}
							});
			for (GeTuiDbCacheBean message : rawCaches) {
				caches.add(message);
			}
		} catch (SQLException e) {
			// A query failure returns null, while a query with no matching rows returns an empty
			// list.
			return null;
		} finally {
			closeDb(dbHelper);
		}
		return caches;
	}

	/**
	 * Null helpers and helpers that are not open are left alone.
	 */
	public static void closeDb(OrmLiteSqliteOpenHelper helper) {
		if (helper != null) {
			if (helper.isOpen()) {
				helper.close();
			}
		}
	}

	
}
