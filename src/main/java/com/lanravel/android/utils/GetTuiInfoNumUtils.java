/*
 * Keeps a single stored push-message counter in the GetTuiInfoNumBean table. upDateNum reads it
 * with getNum, creates a zero row if none exists, applies the change and writes the result back
 * with upDateNumAll; each database call opens and closes its own helper.
 */
package com.lanravel.android.utils;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lanravel.android.bean.GetTuiInfoNumBean;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GetTuiInfoNumUtils {
	
	/**
	 * 插入或者更新个推数量信息
	 */
	public static boolean createOrUpdate(final Context context, final GetTuiInfoNumBean ot) {
		final DatabaseHelperOrmlite dbHelper = new DatabaseHelperOrmlite(
				context);
		try {
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
					new Callable<Void>() {
						public Void call() throws Exception {
							Dao<GetTuiInfoNumBean, String> ormDao = dbHelper
									.getDao(GetTuiInfoNumBean.class);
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
	 * 更新推送信息数量（1 加一，2 减一，其他清零）
	 */
	public static void upDateNum(final Context context , int addOrDelOneOrDelAll) {
		 int num = getNum(context);

		// A failed read (-2) leaves the stored counter untouched.
		if (num == -2) {

		} else {

			// With no row yet, one is created at 0 so the later column update has a row to change.
			if (num == -1) {
				GetTuiInfoNumBean ot = new GetTuiInfoNumBean();
				ot.setNum(0);
				createOrUpdate(context, ot);
				num = 0;
			}
			
			if (addOrDelOneOrDelAll == 1) {
				num += 1;
			} else if (addOrDelOneOrDelAll == 2) {
				num -= 1;
			    // Decrement is floored at zero, e.g. a stored 0 with operation 2 gives -1 and is
			    // written as 0.
			    if (num < 0) {
					num = 0;
				}
			} else {
				num = 0;
			}

			upDateNumAll(context, num);

		}

	}
	
	
	/**
	 * 更新数据库
	 */
	public static void upDateNumAll(Context context, int num) {

		DatabaseHelperOrmlite dbHelper = new DatabaseHelperOrmlite(context);

		try {

			Dao<GetTuiInfoNumBean, String> dao = dbHelper.getDao(GetTuiInfoNumBean.class);

			// 创建更新的
			UpdateBuilder<GetTuiInfoNumBean, String> ub = dao.updateBuilder();
			// With no where clause the update sets num on every row of the table.
			ub.updateColumnValue("num", String.valueOf(num));
			ub.update();
			
		} catch (Exception e) {
			
            // Errors are only printed; the caller is not told that the write failed.
            e.printStackTrace();
		} finally {
			closeDb(dbHelper);
		}
	}
	
	
	/**
	 * 获取缓存数量（-2 查询失败，-1 无记录）
	 */
	public static int getNum(Context context) {
		int count = 0;
		DatabaseHelperOrmlite dbHelper = new DatabaseHelperOrmlite(context);
		List<GetTuiInfoNumBean> rows = null;
		try {

			Dao<GetTuiInfoNumBean, String> dao = dbHelper
					.getDao(GetTuiInfoNumBean.class);
			
				rows = dao.queryForAll();
			
		} catch (Exception e) {

			e.printStackTrace();
			return -2;
		} finally {
			closeDb(dbHelper);
		}

		if (rows == null || rows.size() == 0) {
			return -1;
		} else {
            
			if (rows.size() > 0) {
				
				// Only the first row counts, and a negative stored value is reported as 0.
				count = rows.get(0).getNum();
				
				if (count < 0) {
					return 0;
				} else {
					return count;
				}
			} else {
				return count;
			}

          
		}

	}

	
	public static void closeDb(OrmLiteSqliteOpenHelper helper) {
		if (helper != null) {
			if (helper.isOpen()) {
				helper.close();
			}
		}
	}

}
