/*
 * Runs the wait-room step of an order. It shows the measurement date and address, lets the user
 * take a sign-in photo and upload it, and lets them report a failed measurement with a reason
 * picked from a server list. On start it loads the failure reasons first and only then asks for
 * any sign-in image already stored for the order. Pressing next walks a token request, a
 * background image compression, a Qiniu upload through the Handler, and a sign-in POST. After that
 * it opens the order edit screen. Each server reply comes back to requestFinished under the tag
 * string its request was sent with.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.lanravel.android.R;
import com.lanravel.android.activity.OrderInfoEditActivity;
import com.lanravel.android.activity.WaitRoomActivity;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.bean.Items;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.utils.DataTempSaveUtils;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.ImageCache;
import com.lanravel.android.utils.M;
import com.lanravel.android.utils.QiniuUploadUitls;
import com.lanravel.android.utils.ToastUtil;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;
import com.lanravel.android.view.AlertGetuiWindow;
import com.lanravel.android.view.LoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WaitRoomFragment extends BaseFragment implements
		View.OnClickListener {
	private View layout;
	private LoadingLayout loadingLayout;
	/**
	 * 量房
	 */
	private TextView time, address;
	private Items items;
	private Bundle bundle;
	private ImageView openCamera;
	/**
	 * path holds the temporary photo directory, and imageCameraSavePath holds the full file path
	 * inside it that the camera writes to and the upload reads from.
	 */
	private String path, imageCameraSavePath;
	private TextView btNext_not_click, btNext_click;
	private PopupWindow pop;
	/**
	 * Holds the text of the checked radio button, which is a key of map and not the value sent to
	 * the server.
	 */
	private String liangfang_fail_why;
	/**
	 * 量方失败原因
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Set once the photo is on Qiniu, or when the server already has a sign-in image; it lets next
	 * skip a second upload.
	 */
	private boolean isUploadImage = false;
	/**
	 * Set once the sign-in is recorded on the server; after that, next only opens the edit screen.
	 */
	private boolean isUploadImageInfo = false;
	/**
	 * Set after a photo is taken here, so that a later server image reply does not replace the
	 * local photo.
	 */
	private boolean isSetImage = false;
	/**
	 * URL returned by the Qiniu upload and sent as image_name in the sign-in POST.
	 */
	private String qiniuFileImageUrl;
	private String getServiceImageUrl;
	private String localSdImageUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field so that onViewCreated can hand it to setContentView and findbyid can
		// look up its views.
		layout = inflater.inflate(R.layout.fragment_wait_room, null);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setContentView(layout);
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// findbyid must run before initView, because initView writes into time and address and
		// starts requests that use loadingLayout.
		actionbar();
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化ActionBar
	 */
	private void actionbar() {
		((SherlockFragmentActivity) getActivity())
				.getSupportActionBar().show();
		ActionBarView actionBarView = new ActionBarView(
				(BaseFragMentActivity) getActivity(), true);
		actionBarView.getBar_title().setText("订单管理");
		actionBarView.getBar_icon();

	}

	private void initView() {
		bundle = getArguments();
		// Without arguments there is no order to show, so the host activity is closed instead.
		if (bundle == null) {
			getActivity().finish();
			return;
		}
		// items supplies the order_id that every later request URL is built from.
		items = (Items) bundle.getSerializable(Config.items);
		time.setText(items.measure_date);
		address.setText(items.address);
		getData();
	}

	private void findbyid() {
		TextView liangfang_fail = (TextView) layout.findViewById(R.id.liangfang_fail);
		liangfang_fail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		time = (TextView) layout.findViewById(R.id.time);
		loadingLayout = (LoadingLayout) layout.findViewById(R.id.loadingLayout);
		address = (TextView) layout.findViewById(R.id.address);
		openCamera = (ImageView) layout.findViewById(R.id.openCamera);
		openCamera.setOnClickListener(this);
		btNext_not_click = (TextView) layout
				.findViewById(R.id.btNext_not_click);
		btNext_click = (TextView) layout.findViewById(R.id.btNext_click);
		btNext_click.setOnClickListener(this);
		liangfang_fail.setOnClickListener(this);
	}
	@Override
	public void open(GetuiReceiverBean json2obj) {
		AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(), this, json2obj, null);
		agw.show(loadingLayout, Gravity.BOTTOM, 0, 0);
	}
	private void getData() {
		// The first request on entry; its reply under the tag measure_fail_reason leads on to
		// getImageUrl.
		loadingLayout.doGet(Utils.getUrl(Config.measure_fail_reason), null,"measure_fail_reason", this);
	}

	/**
	 * Branches on the tag string given with each request. Each branch parses the JSON reply into
	 * JsonString, except the token branch, which uses the raw response.
	 */
	private void requestFinished(String response, String method) {
		if ("measure_fail_reason".equals(method)) {
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(response, JsonString.class);
			if (jsonObj != null && "ok".equals(jsonObj.status) && jsonObj.data != null && jsonObj.data.items != null && jsonObj.data.items.size() > 0) {
				for (int i = 0; i < jsonObj.data.items.size(); i++) {
					// The map is stored display text to key: the val is shown on a radio button,
					// and the key is sent as the reason. A repeated val keeps the last key.
					map.put(jsonObj.data.items.get(i).val,jsonObj.data.items.get(i).key);
				}
				// The server sign-in image is only looked up after the reasons load; an empty or
				// failed list shows the no-data layout instead.
				getImageUrl();
			} else {
				loadingLayout.noDataLayout();
			}
		} else if ("action_fail".equals(method)) {
			dialogDismiss();
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(response, JsonString.class);
			if (jsonObj != null && "ok".equals(jsonObj.status)) {
				Utils.showToast(getActivity(), R.drawable.face_success,jsonObj.message, Toast.LENGTH_SHORT);
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
			} else if (jsonObj != null && jsonObj.error != null && !TextUtils.isEmpty(jsonObj.error.message)) {
				Utils.showToast(getActivity(), R.drawable.face_fail,jsonObj.error.message, Toast.LENGTH_SHORT);
			} else {
				Utils.showToast(getActivity(), R.drawable.face_fail,"网络异常", Toast.LENGTH_SHORT);
			}
		} else if ("users_get_upload_token".equals(method)) {
			// The whole response body is used as the upload token, without JSON parsing.
			final String token = response;
			// Decoding and compressing the photo happens off the main thread. A failed decode
			// still sends a null byte array on to the Handler.
			new Thread(){
				public void run() {
					byte[] imgByte = null;
					Bitmap bitmap = Utils.revitionImageSize(imageCameraSavePath);
					if (bitmap != null) {
						imgByte = Utils.compressImageToByte(bitmap,Config.imageCompressionSizeKb);
					}
					List<Object> list = new ArrayList<Object>();
					list.add(token);
					list.add(imgByte);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = list;
					// Passes the token and bytes, in that order, to handle, which reads them back
					// by index 0 and 1.
					handle.sendMessage(msg);
				};
			}.start();
		} else if ("designer_signin".equals(method)) {
			dialogDismiss();
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(response, JsonString.class);
			if (jsonObj != null && "ok".equals(jsonObj.status)) {
				isUploadImageInfo = true;
				Utils.showToast(getActivity(), R.drawable.face_success, "上传成功!",Toast.LENGTH_SHORT);
				// Marks both order list tabs for a refresh, since the order's state has changed.
				DataTempSaveUtils.getInstance(getActivity()).isPullToRefreshTab1 = true;
				DataTempSaveUtils.getInstance(getActivity()).isPullToRefreshTab2 = true;
				startOrderInfoEditActivity();
			} else if (jsonObj != null && !TextUtils.isEmpty(jsonObj.message)) {
				Utils.showToast(getActivity(), R.drawable.face_fail,jsonObj.message, Toast.LENGTH_SHORT);
			} else {
				Utils.showToast(getActivity(), R.drawable.face_fail,"上传失败", Toast.LENGTH_SHORT);
			}
		}else if ("get_signin_image".equals(method)) {
			dialogDismiss();
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(response, JsonString.class);
			if (jsonObj != null && jsonObj.data!=null && !TextUtils.isEmpty(jsonObj.data.image_url)) {
				getServiceImageUrl=jsonObj.data.image_url;
				//用户没有设置图片 就用服务器图片
				if(!isSetImage){
					isUploadImage=true;
					isUploadImageInfo=true;
					btNext_not_click.setVisibility(View.GONE);
					btNext_click.setVisibility(View.VISIBLE);
					ImageCache.display(jsonObj.data.image_url, openCamera,R.drawable.sign_in);
				}
				
			} 
		}
	}
	private void getImageUrl() {
		HttpUtils.getInstance(getActivity()).doGet(Utils.getQiangUrl(items.order_id, Config.get_signin_image),"","get_signin_image", this);
	}
	private void requestFailure(Throwable t, String method) {
		dialogDismiss();
		Utils.showToast(getActivity(), R.drawable.face_fail,"哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. The Qiniu upload is started from there, not from the worker thread.
	 */
	private Handler handle = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<Object> list = (List<Object>) msg.obj;
				QiniuUploadUitls.getInstance()
				.uploadImage((String) list.get(0),(byte[]) list.get(1),new QiniuUploadUitls.QiniuUploadUitlsListener() {

					@Override
					public void onSucess(String fileUrl) {
						
						M.e(getActivity(), "008");
						isUploadImage = true;
						// This URL is kept so that, if the sign-in POST fails, a later tap on next
						// resends only the POST without uploading again.
						qiniuFileImageUrl = fileUrl;
						upLoadImageInfo();
					}

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onError(int errorCode, String msg) {
						dialogDismiss();
						Utils.showToast(getActivity(), R.drawable.face_fail,"上传失败，请稍后再试!", Toast.LENGTH_SHORT);
					}
				});
				break;
			}
		};
	};

	private void upLoadImageInfo() {
		// For a fileUrl of abc.jpg the body becomes "&image_name=abc.jpg". The reply arrives under
		// designer_signin.
		String args = String.format("&image_name=%s", qiniuFileImageUrl);
		HttpUtils.getInstance(getActivity()).doPost(Utils.getQiangUrl(
				items.order_id, Config.designer_signin),
				"designer_signin", args, this);
	}
	private void startOrderInfoEditActivity() {
		 // Stores the host activity in the shared singleton before opening the edit screen,
		 // passing on the same arguments bundle.
		 DataTempSaveUtils.getInstance(getActivity()).waitRoomactivity=(WaitRoomActivity) getActivity();
		 Intent intent = new Intent(getActivity(),OrderInfoEditActivity.class);
		 intent.putExtra(Config.bundle, bundle);
		 startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liangfang_fail:
			View view = View.inflate(getActivity(),R.layout.popwindow_wait_room, null);
			// Builds a new full-screen popup on each tap. The translucent dark background dims the
			// screen behind the Group panel.
			pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			final RelativeLayout group = (RelativeLayout) view.findViewById(R.id.Group);
			pop.setFocusable(true);
			pop.setOutsideTouchable(false);
			// 设置PopupWindow可获得焦点
			pop.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			pop.setBackgroundDrawable(dw);
			pop.showAtLocation((View) layout.findViewById(R.id.loadingLayout),
					Gravity.CENTER_VERTICAL, 0, 0);
			// Consumes every touch. On release it dismisses the popup when the point falls outside
			// the Group panel's horizontal range or, failing that, its vertical range.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int left = view.findViewById(R.id.Group).getLeft();
					int top = view.findViewById(R.id.Group).getTop();
					
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!(x >= left && x <= (left+group.getWidth()))) {
							pop.dismiss();
						} else {
							if (!(y >= top && y <= (top+group.getHeight()))) {
								pop.dismiss();
							}
						}
					}
					return true;
				}
			});
			RadioGroup fail_why_list = (RadioGroup) view.findViewById(R.id.fail_why_list);
			// Rebuilds one radio button per map key. HashMap gives no fixed order, so the order of
			// reasons may vary.
			fail_why_list.removeAllViews();
			final Iterator<Map.Entry<String,String>> iterator = map.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String,String >entry = iterator.next();
				String keys =entry.getKey();
				RadioButton child_rb = new RadioButton(getActivity());
			    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			    child_rb.setLayoutParams(lp);
			    child_rb.setText(keys);
			    fail_why_list.addView(child_rb);
			}
			
			fail_why_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
						RadioGroup group, int checkedId) {
					// Reads the checked button's label, which is a key of map and is looked up
					// again when the reason is sent.
					RadioButton radioButton = (RadioButton) fail_why_list.findViewById(fail_why_list.getCheckedRadioButtonId());
					liangfang_fail_why = radioButton.getText().toString();

				}
			});
			Button comment = (Button) view.findViewById(R.id.comment);
			// this is the fragment, so the confirm button is handled by the R.id.comment case
			// below.
			comment.setOnClickListener(this);
			break;
		case R.id.openCamera:
			if (Utils.hasSDCard()) {
				M.e(getActivity(), "007");
			    path = Utils.getImagePath(".temp");
				// Names the file from the current time, giving a name of the form
				// yyyyMMdd_hhmmss.jpg inside the temp directory.
				String fileName = new DateFormat().format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				// Remembered in a field because the camera writes to this file and does not return
				// the image in onActivityResult.
				imageCameraSavePath= path + fileName;
				Uri imageUri = Uri.fromFile(new File(imageCameraSavePath));
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(openCameraIntent, 1);
			} else {
				Utils.showToast(getActivity(), R.drawable.face_fail,"请插入sd卡!", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btNext_click:
			// Next needs either a server image or a local photo. It then opens the edit screen,
			// resends only the POST, or starts the full upload, in that order of preference.
			if(TextUtils.isEmpty(getServiceImageUrl)&&TextUtils.isEmpty(localSdImageUrl)){
				Utils.showToast(getActivity(), R.drawable.face_fail, "请先拍照", Toast.LENGTH_SHORT);
				break;
			}
			if (isUploadImageInfo) {
				startOrderInfoEditActivity();
				break;
			}
			if (isUploadImage && !TextUtils.isEmpty(qiniuFileImageUrl)) {
				upLoadImageInfo();
				break;
			}
			getImageLoadauth();
			break;
		case R.id.comment:
			if (TextUtils.isEmpty(liangfang_fail_why)) {
				ToastUtil.showMidShort(getActivity(), "请选择失败原因");
				break;
			}
			dialogShow();
			// Maps the chosen display text back to its key, so the server receives the key from
			// the reason list, for example "&reason=<key>".
			String args = String.format("&reason=%s", map.get(liangfang_fail_why));
			HttpUtils.getInstance(getActivity()).doPut(
					Utils.getQiangUrl(items.order_id, Config.action_fail),
					args, "action_fail", this);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture for request code 1 replaces the image.
		if (requestCode == 1 && resultCode == SherlockFragmentActivity.RESULT_OK) {
			if (Utils.hasSDCard()) {
				ImageCache.display(imageCameraSavePath, openCamera);
				btNext_not_click.setVisibility(View.GONE);
				btNext_click.setVisibility(View.VISIBLE);
				localSdImageUrl=imageCameraSavePath;
				// A new photo resets both upload flags, so the next tap uploads it even if an
				// earlier image was already sent.
				isUploadImageInfo=false;
				isUploadImage=false;	
				isSetImage=true;
			}else{
				Utils.showToast(getActivity(), R.drawable.face_fail,"请插入sd卡!", Toast.LENGTH_SHORT);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// path is only set once the camera has been opened, so the temp directory is emptied only
		// in that case.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				Utils.deleteDirContent(file);
			}
		}
	}

	private void getImageLoadauth() {
		// Starts the upload chain; the token reply arrives under users_get_upload_token.
		dialogShow();
		HttpUtils.getInstance(getActivity()).doGet(Utils.getUrl(Config.users_get_upload_token),"","users_get_upload_token", this);
	}

}
