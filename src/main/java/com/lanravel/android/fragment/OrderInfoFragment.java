/*
 * Lets the user revise the house and contact details of one existing order. Once the host activity
 * exists it sets up the action bar, binds the widgets and, given an order id in its arguments,
 * loads the current values that requestFinished copies into the fields. Address, grade and
 * decoration style are picked in separate activities and come back through onActivityResult. Room
 * and living-room counts are chosen on two wheels in a popup; the picks collect in houseType and
 * become shi and ting on submit. The commit button posts every field, and a success popup then
 * closes this screen and any stored waiting-room activity.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.lanravel.android.R;
import com.lanravel.android.activity.HouseAddressActivity;
import com.lanravel.android.activity.HouseDecorateTypeActivity;
import com.lanravel.android.activity.HouseLevelActivity;
import com.lanravel.android.activity.WaitRoomActivity;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.bean.Items;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.utils.DataTempSaveUtils;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.M;
import com.lanravel.android.utils.ToastUtil;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;
import com.lanravel.android.view.AlertGetuiWindow;
import com.lanravel.android.view.LoadingLayout;
import com.lanravel.android.wheelview.ArrayWheelAdapter;
import com.lanravel.android.wheelview.OnWheelChangedListener;
import com.lanravel.android.wheelview.WheelView;

import java.util.HashMap;
import java.util.Map;

/**
 * Also the click handler for its own fields and for the submit and cancel buttons of the
 * house-type popup, all told apart by view id.
 */
public class OrderInfoFragment extends BaseFragment implements OnClickListener {
	private Handler mHandler=new Handler();
	private View layout;
	private EditText name;
	private EditText tel;
	private TextView  address;
	private EditText area_txt;
	private LoadingLayout loading;
	private TextView  type;
	private TextView level;
	private TextView user_area;
	private TextView decorateType;
	private Button btComment;	
	private ScrollView scroll;
	/**
	 * Wheel picks while the popup is open: slot 0 holds the room label and slot 1 the living-room
	 * label, with null for no pick. cleanArrays empties it after each submit.
	 */
	private String[] houseType=new String[5];
	/**
	 * Room count sent as "shi"; -1 means unknown and leaves the key out of the post. It is set
	 * from the loaded data or from the wheel index on submit.
	 */
	private int shi=-1;
	private int ting=-1;
	/**
	 * Only the house-type popup is stored here. The success popup in requestFinished is a separate
	 * local variable that shadows this field.
	 */
	private PopupWindow pop;
	/**
	 * Label-to-index maps used on submit. arrToMap refills them each time the popup opens, and put
	 * overwrites existing keys, so reopening adds no duplicates.
	 */
	private Map<String, Integer> mapRoom=new HashMap<String, Integer>();
	private Map<String, Integer> mapLivingroom=new HashMap<String, Integer>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept in the field and handed to setContentView in onViewCreated,
		// and findbyid looks up every widget inside it.
		layout=inflater.inflate(R.layout.fragment_order_info_edit, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setContentView(layout);
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// findbyid must run before initView, because getData uses loading and the load reply
		// writes into the bound views.
		actionbar();
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}
	private Items items;
	/**
	 * Finishes the host activity when there are no arguments or the order id is empty, so no
	 * request is made without an id.
	 */
	private void initView(){
		Bundle bundle=this.getArguments();
		if (bundle==null) {
			getActivity().finish();
			return;
		}
		items= (Items) bundle.getSerializable(Config.items);
		if (TextUtils.isEmpty(items.order_id)) {
			getActivity().finish();
			return;
		}
		getData();
	}	
	private void getData(){
		// The tag string is what requestFinished compares against to choose the load branch.
		loading.doGet(Utils.getQiangUrl(items.order_id,Config.order_manage_bound_modification_message), null, "order_manage_bound_modification_message", this);
	}

	/**
	 * Picks the branch from the method tag. When loading, only non-empty fields overwrite the
	 * widgets, so the layout defaults stay for missing ones. A reply that is null, not "ok" or has
	 * no data switches loading to its no-data view.
	 */
	private void requestFinished(String response, String method) {
		if ("order_manage_bound_modification_message".equals(method)) {
			Gson gson=new Gson();
			JsonString jsonObj=gson.fromJson(response, JsonString.class);
			if (jsonObj!=null&&"ok".equals(jsonObj.status)&&jsonObj.data!=null) {
				if (!TextUtils.isEmpty(jsonObj.data.style)) {
					decorateType.setText(jsonObj.data.style);
				}
				if (!TextUtils.isEmpty(jsonObj.data.area)) {
					area_txt.setText(jsonObj.data.area);
				}
				if (!TextUtils.isEmpty(jsonObj.data.grade)) {
					level.setText(jsonObj.data.grade);
				}
				if (!TextUtils.isEmpty(jsonObj.data.address)) {
					address.setText(jsonObj.data.address);
				}
				if (!TextUtils.isEmpty(jsonObj.data.use_area)) {
					user_area.setText(jsonObj.data.use_area);
				}
				if (!TextUtils.isEmpty(jsonObj.data.name)) {
					name.setText(jsonObj.data.name);
				}
				if (!TextUtils.isEmpty(jsonObj.data.number)) {
					tel.setText(jsonObj.data.number);
				}
				// With both numeric, shi "2" and ting "1" give "2室1厅", shi 2 and ting 1. Otherwise
				// a numeric shi alone is used; if shi is not usable, a numeric ting alone is used,
				// and the other count stays -1.
				if (!TextUtils.isEmpty(jsonObj.data.shi)&&!TextUtils.isEmpty(jsonObj.data.ting)&&Utils.isNumeric(jsonObj.data.shi)&&Utils.isNumeric(jsonObj.data.ting)) {
					type.setText(jsonObj.data.shi+"室"+jsonObj.data.ting+"厅");
					shi=Integer.parseInt(jsonObj.data.shi);
					ting=Integer.parseInt(jsonObj.data.ting);
				}else {
					if (!TextUtils.isEmpty(jsonObj.data.shi)&&Utils.isNumeric(jsonObj.data.shi)) {
						type.setText(jsonObj.data.shi+"室");
						shi=Integer.parseInt(jsonObj.data.shi);
					}else if (!TextUtils.isEmpty(jsonObj.data.ting)&&Utils.isNumeric(jsonObj.data.ting)) {
						type.setText(jsonObj.data.ting+"厅");
						ting=Integer.parseInt(jsonObj.data.ting);
					}
				}
			}else {
				loading.noDataLayout();
			}
		}else if ("order_manage_bound_modification".equals(method)) {
			// Commit branch. On "ok" the progress dialog shown by pushHouseInfo closes and a
			// full-screen confirmation popup appears.
			Gson gson=new Gson();
			JsonString jsonObj=gson.fromJson(response, JsonString.class);
			if (jsonObj!=null&&"ok".equals(jsonObj.status)) {
				dialogDismiss();
				final View view=View.inflate(getActivity(), R.layout.popwindow_commit_success_editorderinfo, null);
				final PopupWindow pop= new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				final RelativeLayout group =  (RelativeLayout) view.findViewById(R.id.rl_comm_success);
				Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
				pop.setFocusable(true);
				pop.setOutsideTouchable(false);
				pop.setFocusable(true);
				ColorDrawable dw = new ColorDrawable(0xb0000000);
				pop.setBackgroundDrawable(dw);
				pop.showAtLocation((View) layout.findViewById(R.id.loading), Gravity.CENTER_VERTICAL, 0, 0);
				// The shared flag is raised as soon as the commit succeeds, before the user
				// presses confirm.
				DataTempSaveUtils.getInstance(getActivity()).isPullToRefreshTab1=true;
				// Only an ACTION_UP outside the rl_comm_success box dismisses the popup. With left
				// 40 and width 400, x 20 or x 450 dismisses, while x 200 with y inside does not.
				// Returning true consumes every touch.
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int left = view.findViewById(R.id.rl_comm_success).getLeft();
						int top = view.findViewById(R.id.rl_comm_success).getTop();
						int x = (int) event.getX();
						int y = (int) event.getY();
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (x < left || x > left + group.getWidth()) {
								pop.dismiss();
							} else if (y < top || y > top + group.getHeight()) {
								pop.dismiss();
							}
						}
						return true;
					}
				});
				// Confirm closes the popup, finishes the WaitRoomActivity kept in
				// DataTempSaveUtils if there is one, then finishes this activity.
				bt_confirm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (pop!=null&&pop.isShowing()) {
							pop.dismiss();
						}
						WaitRoomActivity waitRoomactivity=DataTempSaveUtils.getInstance(getActivity()).waitRoomactivity;
						if (waitRoomactivity!=null) {
							waitRoomactivity.finish();
						}
						getActivity().finish();
					}
				});
			}else {
				// On a failed commit the server's message is shown if it has one; otherwise a
				// fixed fallback text is shown.
				dialogDismiss();
				if (jsonObj!=null&&!TextUtils.isEmpty(jsonObj.message)) {
					ToastUtil.showMidShort(getActivity(),jsonObj.message);
				}else {
					ToastUtil.showMidShort(getActivity(),"提交失败 code1");
				}
			}
		}
	}

	/**
	 * Runs the same way for both tags: the dialog is dismissed and a generic network toast is
	 * shown.
	 */
	private void requestFailure(Throwable t, String method) {
		dialogDismiss();
		Utils.showToast(getActivity(), R.drawable.face_fail, "哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
	}

	/**
	 * 从布局获取信息
	 */
	private void findbyid() {
		scroll=(ScrollView) layout.findViewById(R.id.scroll);
		name=(EditText) layout.findViewById(R.id.name);
		// Only the name field is filtered, by mTextWatcher.
		name.addTextChangedListener(mTextWatcher);
		tel=(EditText) layout.findViewById(R.id.tel);
		address=(TextView) layout.findViewById(R.id.address);
		loading=(LoadingLayout) layout.findViewById(R.id.loading);
		area_txt=(EditText) layout.findViewById(R.id.area_txt);
		type=(TextView) layout.findViewById(R.id.type);
		level=(TextView) layout.findViewById(R.id.level);
		user_area=(TextView) layout.findViewById(R.id.user_area);
		decorateType=(TextView) layout.findViewById(R.id.decorateType);
		btComment=(Button) layout.findViewById(R.id.btComment);
		// These views all send clicks to onClick, which tells them apart by id.
		address.setOnClickListener(this);
		type.setOnClickListener(this);
		level.setOnClickListener(this);
		decorateType.setOnClickListener(this);
		btComment.setOnClickListener(this);
	}
	/**
	 * 设置标题栏
	 */
	private void actionbar(){
		// The host must be both a SherlockFragmentActivity and a BaseFragMentActivity, or these
		// casts throw.
		SherlockFragmentActivity mActivity=(SherlockFragmentActivity) getActivity();
		mActivity.getSupportActionBar().show();
		ActionBarView actionBarView=new ActionBarView((BaseFragMentActivity)getActivity(), true);
		actionBarView.getBar_title().setText("信息修订");
		actionBarView.getBar_icon();
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			if (pop!=null&&pop.isShowing()) {
				pop.dismiss();
			}
			break;
		case R.id.submit:
			// shi and ting are reset first, so a wheel left on item 0 drops its old value from the
			// next post. The non-null labels are joined in slot order to form the type text.
			StringBuffer sb=new StringBuffer();
			shi=-1;
			ting=-1;
			for (int i = 0; i < houseType.length; i++) {
				if (!TextUtils.isEmpty(houseType[i])) {
					sb.append(houseType[i]);
				}
			}
			// When both slots are null, the type text is cleared and both counts stay -1, so
			// neither key is posted.
			if (!TextUtils.isEmpty(sb.toString())) {
				// The stored value is the wheel index of the chosen name, looked up through the
				// maps filled by arrToMap. Names not in the maps leave the count at -1.
				if (mapRoom.containsKey(houseType[0])) {
					shi=mapRoom.get(houseType[0]);
				}
				if (mapLivingroom.containsKey(houseType[1])) {
					ting=mapLivingroom.get(houseType[1]);
				}
				type.setText(sb.toString());
			}else {
				type.setText("");
			}
			cleanArrays();
			break;
		case R.id.address:
			// The request codes are 1 for address, 4 for decoration and 3 for grade.
			// onActivityResult accepts each only with result code 11, 44 or 33.
			Intent intent =new Intent(getActivity(),HouseAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.decorateType:
			intent =new Intent(getActivity(),HouseDecorateTypeActivity.class);
			startActivityForResult(intent, 4);
			break;
		case R.id.level:
			intent =new Intent(getActivity(),HouseLevelActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.type:
			openSelectHouseType();
			break;
		case R.id.btComment://提交
			M.e(getActivity(), "009");
			pushHouseInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交更新房屋信息
	 */
	private void pushHouseInfo(){
		// The dialog shown here is dismissed by requestFinished or requestFailure. Every text
		// value is sent as shown, empty strings included.
		dialogShow();
		Map<String, String> args=new HashMap<String, String>();
		args.put("address", getString(address));
		args.put("style", getString(decorateType));
		args.put("grade", getString(level));
		args.put("area", area_txt.getText().toString());
		if (shi!=-1) {
			args.put("shi", String.valueOf(shi));
		}
		if (ting!=-1) {
			args.put("ting", String.valueOf(ting));
		}
		args.put("use_area", user_area.getText().toString());
		args.put("name", name.getText().toString());
		args.put("number", tel.getText().toString());
		
		// The post goes through HttpUtils with the tag "order_manage_bound_modification", which
		// selects the commit branch of requestFinished.
		HttpUtils.getInstance().doPost(Utils.getQiangUrl(items.order_id, Config.order_manage_bound_modification), "order_manage_bound_modification", args, this);
	}
	private String getString(TextView view){
		return view.getText().toString();
	}
	/**
	 * Clears the picks so that the next popup starts with none, then closes the popup if it is
	 * showing.
	 */
	private void cleanArrays(){
		for (int i = 0; i < houseType.length; i++) {
			houseType[i]=null;
		}
		if (pop!=null&&pop.isShowing()) {
			pop.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			String name=data.getExtras().getString(Config.forResultString);
			if (!TextUtils.isEmpty(name)) {
				if (requestCode==1&&resultCode==11) {
					address.setText(name);
				}else if (requestCode==2&&resultCode==22) {
					type.setText(name);
				}else if (requestCode==3&&resultCode==33) {
					level.setText(name);
				}else if (requestCode==4&&resultCode==44) {
					decorateType.setText(name);
				}
			}
		}
	}
	
	/**
	 * 把数组映射为 名称->下标，跳过0的位置
	 * @param array 
	 * @param type 0 room 1 livingroom
	 */
	private void arrToMap(String[] array,int type){
		Map<String, Integer> tempMap=null;
		switch (type) {
		case 0:
			tempMap=mapRoom;
			break;
		case 1:
			tempMap=mapLivingroom;
			break;
		default:
			break;
		}
		for (int i = 0; i < array.length; i++) {
			if (tempMap==null) break;
			if (i!=0) {
				tempMap.put(array[i], i);
			}
		}
	}
	@SuppressWarnings("deprecation")
	public void openSelectHouseType(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.wheelcity_houseinfo_layout,null);
		
		final WheelView room = (WheelView) view.findViewById(R.id.wheelhouse_room);
		final WheelView livingroom = (WheelView) view.findViewById(R.id.wheelhouse_livingroom);
		TextView submit=(TextView) view.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		TextView cancel=(TextView)view.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		final String[] roomarr = Config.roomarr;
		final String[] livingroomarr = Config.livingroomarr;
		arrToMap(roomarr, 0);
		arrToMap(livingroomarr, 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 第0项（未设定）清空该项
				switch (wheel.getId()) {
				case R.id.wheelhouse_room:
					houseType[0]=newValue == 0 ? null : roomarr[newValue];
					break;
				case R.id.wheelhouse_livingroom:
					houseType[1]=newValue == 0 ? null : livingroomarr[newValue];
					break;
				}
			}
		};
		setWheelItems(room, roomarr, 0);
		setWheelItems(livingroom, livingroomarr, 0);
		room.addChangingListener(listener);
		livingroom.addChangingListener(listener);
		// Stored in the field so that the cancel and submit cases of onClick, and cleanArrays, can
		// dismiss it.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final RelativeLayout group =  (RelativeLayout) view.findViewById(R.id.group);
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		pop.showAtLocation((View) layout.findViewById(R.id.scroll), Gravity.CENTER_VERTICAL, 0, 0);
		// Same outside-tap rule as the success popup, measured against the group box, and it also
		// consumes every touch.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int left = view.findViewById(R.id.group).getLeft();
				int top = view.findViewById(R.id.group).getTop();
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < left || x > left + group.getWidth()) {
						pop.dismiss();
					} else if (y < top || y > top + group.getHeight()) {
						pop.dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * 为滚轮设置数据并选中第一项
	 * @param wheel
	 * @param labels
	 * @param code
	 */
	private void setWheelItems(WheelView wheel, String[] labels, int code) {
		// Shows the labels at text size 20 and always selects item 0.
		ArrayWheelAdapter<String> adapter = 
			new ArrayWheelAdapter<String>(getActivity(), labels);
		adapter.setTextSize(20);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
	}

	
	/**
	 * Keeps the name field to Chinese characters only, removing anything else as soon as it is
	 * typed or pasted.
	 */
	private TextWatcher mTextWatcher=new TextWatcher() {
		private int editStart;
		private int editEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor is read before any deletion so that it can be put back where it was,
			// adjusted for the characters removed.
			editStart=name.getSelectionStart();
			editEnd=name.getSelectionEnd();
			// The watcher is detached while s is edited, since each delete would otherwise call
			// afterTextChanged again. It is reattached at the end.
			name.removeTextChangedListener(mTextWatcher);
			char[] arr=name.getText().toString().toCharArray();
			// Scanning from the end means a deletion at i does not shift the characters still to
			// be checked.
			for (int i = arr.length - 1; i >= 0; i--) {
				char tempStr=arr[i];
				if (!Utils.isChinese(tempStr)) {
					// Each non-Chinese character is removed where it stands, from the end, and the
					// cursor moves back one place if it was after it. For example, with "张a" and the
					// cursor at 2, delete(1,2) leaves "张" with the cursor at 1.
					s.delete(i, i + 1);
					if (i < editStart)
						editStart--;
					// One toast is shown for each character removed.
					Utils.showToast(getActivity(), R.drawable.face_fail, "只允许输入汉字", Toast.LENGTH_SHORT);
				}
			}
			name.setSelection(editStart);
			name.addTextChangedListener(mTextWatcher);
		}
	};
	@Override
	public void open(GetuiReceiverBean json2obj) {
		if (json2obj!=null) {
			AlertGetuiWindow agw=Utils.openGeTuiPopWindow(getActivity(), this, json2obj, null);
			agw.show(loading, Gravity.BOTTOM, 0, 0);
		}
	}

}
