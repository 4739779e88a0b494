/*
 * Generic list adapter base that keeps its rows in one ArrayList, plus a loading dialog tied to
 * the owning activity and created on first use. Subclasses supply getView and read rows through
 * getList. add and addList append rows and refresh the view, while clear empties the list without
 * notifying. dialogShow and dialogDismiss pair the dialog's animation with showing and dismissing
 * it.
 */
package com.lanravel.android.adapter;

import android.widget.BaseAdapter;

import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.view.MyLoadingNowPageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter的基类
 */
public abstract class BaseYouziAdapter<T> extends BaseAdapter {

	public BaseFragMentActivity context = null;
	private List<T> mList = null;
	public MyLoadingNowPageDialog myLoadingNowPageDialog = null;

	public BaseYouziAdapter(BaseFragMentActivity context) {
		this.context = context;
		mList = new ArrayList<T>();
	}

	/**
	 * 向adapter添加一个存放很多view的list
	 */
	public boolean addList(List<T> list) {
		// Null or empty lists are ignored and return false, so callers can tell whether anything
		// was appended.
		if (list != null && list.size() > 0) {
			mList.addAll(list);
			notifyDataSetChanged();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns the live backing list; changes made through it need a manual notifyDataSetChanged.
	 */
	public List<T> getList() {
		return mList;
	}

	/**
	 * 向adapter添加一个view
	 */
	public boolean add(T t) {
		if (t != null) {
			mList.add(t);
			notifyDataSetChanged();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清空这个集合
	 */
	public void clear() {
		// No notifyDataSetChanged here, so the view refreshes only when a later add, addList or
		// other notify call runs.
		if (mList != null)
			mList.clear();
	}

	public int getCount() {
		return mList.size();
	}

	public T getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever earlier rows are removed.
		return position;
	}

	/**
	 * 取消进度条
	 */
	public void dialogDismiss() {
		if (myLoadingNowPageDialog != null && myLoadingNowPageDialog.isShowing()) {
			myLoadingNowPageDialog.stopAnimation();
			myLoadingNowPageDialog.dismiss();
		}
	}

	/**
	 * 显示进度条
	 */
	public void dialogShow() {
		dialogShow(true);
	}

	/**
	 * 显示进度条
	 * 
	 * @param flag
	 *            点击屏幕是否自动消失
	 */
	public void dialogShow(boolean flag) {
		// The dialog is built once and reused; the touch-outside flag is reapplied on every call.
		if (myLoadingNowPageDialog == null) {
			myLoadingNowPageDialog = new MyLoadingNowPageDialog(context);
		}
		myLoadingNowPageDialog.setCanceledOnTouchOutside(flag);// 点击屏幕自动消失
		myLoadingNowPageDialog.startAnimation();
		// The animation restarts even if the dialog is already visible, but show is called only
		// when it is hidden.
		if (!myLoadingNowPageDialog.isShowing()) {
			myLoadingNowPageDialog.show();
		}
	}
}
