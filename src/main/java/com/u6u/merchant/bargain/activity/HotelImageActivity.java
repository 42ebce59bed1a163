/*
 * Shows the hotel's photo album, held in the shared hotel info on `BargainApplication.instance`,
 * as a grid with filter tabs for all, outdoor and indoor images, and a delete mode. `onResume`
 * rebuilds the combined URL array and the tab counts from that shared info on every call, then
 * hands the adapter the list for the current filter. `changeImageList` reuses `onResume` to switch
 * filters. In delete mode, `selectList` collects the relative URLs chosen for deletion. Deleting
 * sends the images to keep, indoor first and then outdoor, on a background thread, and updates the
 * shared arrays and the cover after each success.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.Gson;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.ImageAdapter;
import com.u6u.merchant.bargain.domain.ImageDetailInfo;
import com.u6u.merchant.bargain.domain.ImageInfo;
import com.u6u.merchant.bargain.domain.SessionInfo;
import com.u6u.merchant.bargain.http.BaseHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.widget.BottomPopupWindow;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店相册
 */
public class HotelImageActivity extends BaseActivity {
	
	// 标题
	private TopMenuBar topMenuBar = null;
	/**
	 * Time of the last accepted click; `onClick` drops any click that comes within 500 ms of it.
	 */
	private long lastClickTime = 0;
	
	// 弹出窗口
	private LayoutInflater inflater = null;
	/**
	 * Built anew each time "管理" is pressed outside delete mode; the cancel, add and manage
	 * handlers dismiss it, so they expect it to exist already.
	 */
	private BottomPopupWindow dialog = null;
	
	// 分类过滤
	private Button allBtn = null;
	private Button innerBtn = null;
	private Button outsideBtn = null;
	
	private ImageInfo imageInfo = null;
	private ImageAdapter imageAdapter = null;
	/**
	 * One of "all", "out" or "inside". `onResume` and the grid click handler treat any value other
	 * than "all" and "out" as indoor.
	 */
	private String select = "all";		// 当前过滤条件
	
	/**
	 * Outdoor URLs first, then indoor URLs, rebuilt on each `onResume`; null when there are no
	 * images at all.
	 */
	private String[] all = null;	// 全部
	
	/**
	 * Every change to this flag is copied to the adapter through `setInDeleteMode`.
	 */
	private boolean isInDeleteMode = false; // 是否进入删除模式
	/**
	 * Relative URLs, matched against `ImageDetailInfo.url` when the delete request builds its
	 * lists of images to keep.
	 */
	private List<String> selectList = new ArrayList<String>();	// 删除列表

	/**
	 * 检测该图片是否选中
	 * @param url	图片url
	 * @return
	 */
	public boolean isInSelectList(String url) {
		// Linear scan using `equals` on the argument, so `url` must not be null.
		boolean ret = false;
		for (String item : selectList) {
			if (url.equals(item)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 添加到删除列表
	 * @param url	图片url
	 */
	public void addToSelectList(String url) {
		// No duplicate check: adding the same URL twice stores it twice, and a single
		// `removeFromSelectList` call removes only one copy.
		selectList.add(url);
	}
	
	/**
	 * 移除删除列表
	 * @param url	图片url
	 */
	public void removeFromSelectList(String url) {
		for (String item : selectList) {
			if (url.equals(item)) {
				// Removing inside a for-each loop is only safe because of the `break` right after;
				// another iteration would throw `ConcurrentModificationException`.
				selectList.remove(item);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = HotelImageActivity.class.getSimpleName();
		setContentView(R.layout.activity_hotel_image);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The filter buttons and the adapter must exist before `onResume` runs, because it sets
		// their text and list.
		initTitleBar();
		initFilterBar();
		initImageList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 初始化图片列表
		imageInfo = BargainApplication.instance.myHotelInfo.imgs;
		int outLen = 0;
		if (imageInfo.out != null)
			outLen = imageInfo.out.length;
		int insideLen = 0;
		if (imageInfo.inside != null)
			insideLen = imageInfo.inside.length;
		
		// Example: 2 outdoor and 3 indoor images give an array of 5; indexes 0–1 come from `out`,
		// and indexes 2–4 come from `inside[i - 2]`.
		if (outLen + insideLen > 0) {
			all = new String[outLen + insideLen];
			for (int i = 0; i < outLen; i++) {
				all[i] = imageInfo.out[i].url;
			}
			for (int i = outLen; i < all.length; i++) {
				all[i] = imageInfo.inside[i - outLen].url;
			}
		} else {
			all = null;
		}
		
		allBtn.setText("全部(" + (outLen + insideLen) + ")");
		outsideBtn.setText("外景(" + outLen + ")");
		innerBtn.setText("内景(" + insideLen + ")");
		
		// 加载图片列表
		String[] list = null;
		
		// A filtered list is sized from `outLen` or `insideLen`, so a null array yields an empty
		// list instead of a null.
		if (!select.equals("all")) {
			if (select.equals("out")) { // 外景
				list = new String[outLen];
				for (int i = 0; i < list.length; i++) {
					list[i] = imageInfo.out[i].url;
				}
			} else {					// 内景
				list = new String[insideLen];
				for (int i = 0; i < list.length; i++) {
					list[i] = imageInfo.inside[i].url;
				}
			}
			imageAdapter.setList(list);
		} else {
			imageAdapter.setList(all);
		}
		
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar)findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("酒店相册");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(icon, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.getRightButton().setText("管理");
		topMenuBar.getRightButton().setOnClickListener(this);
	}
	
	/**
	 * 初始化分类过滤栏
	 */
	private void initFilterBar() {
		allBtn = (Button)findViewById(R.id.all_btn);
		allBtn.setOnClickListener(this);
		outsideBtn = (Button)findViewById(R.id.outside_btn);
		outsideBtn.setOnClickListener(this);
		innerBtn = (Button)findViewById(R.id.inner_btn);
		innerBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化相册列表
	 */
	private void initImageList() {
		GridView imageGridView = (GridView)findViewById(R.id.image_grid_view);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The URL list is built with the same filter as the grid, so `position` points to
				// the same image in the pager. Each relative URL is prefixed with `SERVER_HOSTS`.
				// Example: with 2 outdoor images, position 3 under "all" is `inside[1]`.
				Intent intent = new Intent(context,ImagePagerActivity.class);
                ArrayList<String> imageUrls = new ArrayList<String>();
                if (select.equals("all")) {
                	for (int i = 0; i < all.length; i++) {
                		imageUrls.add(BargainApplication.SERVER_HOSTS + all[i]);
                	}
                } else if (select.equals("out")) {			// 外景
                	for (int i = 0; i < imageInfo.out.length; i++) {
                		imageUrls.add(BargainApplication.SERVER_HOSTS + imageInfo.out[i].url);
                	}
                } else {									// 内景
                	for (int i = 0; i < imageInfo.inside.length; i++) {
                		imageUrls.add(BargainApplication.SERVER_HOSTS + imageInfo.inside[i].url);                		
                	}
                }
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra("image_index", position);
                startActivity(intent);
			}
		});
		// The adapter starts with a null list, and delete mode is still false here; `onResume`
		// supplies the first list.
		imageAdapter = new ImageAdapter(
				this, 
				null,
				imageGridView,
				isInDeleteMode);
		imageGridView.setAdapter(imageAdapter);
	}
	
	// ========================================
	// 用户交互
	// ========================================
	/**
	 * 切换图片列表
	 */
	private void changeImageList(String selected) {
		// Choosing the filter that is already active does nothing; any other choice rebuilds the
		// lists through `onResume`.
		if (!selected.equals(select)) {
			select = selected;
			
			onResume();
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 删除相册后，要重新判断封面和头像
	 */
	private void setLocalHotelCover() {
		// If the cover path no longer matches any outdoor or indoor URL, clears it and the saved
		// session face, then stores the session again. A null or empty cover is left as it is. The
		// delete thread calls this after each side's array is replaced.
		String litpic = BargainApplication.instance.myHotelInfo.litpic;
		if (litpic != null && !litpic.equals("")) {
			boolean isExistPic = false;
			ImageDetailInfo[] outs = BargainApplication.instance.myHotelInfo.imgs.out;
			if (outs != null && outs.length != 0) {
				for (int i = 0; i < outs.length; i++) {
					if (outs[i].url.equals(litpic)) {
						isExistPic = true;
						break;
					}
				}
			}
			ImageDetailInfo[] insides = BargainApplication.instance.myHotelInfo.imgs.inside;
			// The indoor scan runs only when the outdoor scan found no match.
			if (!isExistPic && insides != null && insides.length != 0) {
				for (int i = 0; i < insides.length; i++) {
					if (insides[i].url.equals(litpic)) {
						isExistPic = true;
						break;
					}
				}
			}
			
			if (!isExistPic) {
				BargainApplication.instance.myHotelInfo.litpic = "";
				
				// 保存头像
				SessionInfo session = BaseHttpTool.getSingleton().getLoginInfo(context);
				session.info.face = "";
				BaseHttpTool.getSingleton().saveLoginInfo(context, session);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The timestamp moves only when a click is accepted, so a burst of taps spaced under 500
		// ms apart passes only the first.
		if ((System.currentTimeMillis() - lastClickTime) >= 500) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return;
		}
		
		switch (v.getId()) {
		case R.id.title_btn_left:	// 返回或取消按钮
			// The left button means "cancel" in delete mode: it restores the back icon and "管理",
			// and clears the selection. Outside delete mode it goes back.
			if (isInDeleteMode) {
				// 取消按钮
				Button titleLeftButton = topMenuBar.getLeftButton();
				titleLeftButton.setText("");
				Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				titleLeftButton.setCompoundDrawables(icon, null, null, null);
				topMenuBar.getRightButton().setText("管理");
				selectList.clear();
				isInDeleteMode = false;
				imageAdapter.setInDeleteMode(isInDeleteMode);
				imageAdapter.notifyDataSetChanged();
			} else {
				// 返回按钮
				back();
			}
			break;
		case R.id.title_btn_right:	// 管理或删除按钮
			if (isInDeleteMode) {
				// 没有选择照片
				if (selectList.size() <= 0) {
					Button titleLeftButton = topMenuBar.getLeftButton();
					titleLeftButton.setText("");
					Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
					icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
					titleLeftButton.setCompoundDrawables(icon, null, null, null);
					topMenuBar.getRightButton().setText("管理");
					selectList.clear();
					isInDeleteMode = false;
					imageAdapter.setInDeleteMode(isInDeleteMode);
					imageAdapter.notifyDataSetChanged();
					break;
				}
				
				// 删除按钮
				if (CommonUtils.isNetworkAvailable(context)) {
					final CustomProgressDialog loadingDialog = CustomProgressDialog.show(context, "请稍候...", true, null);
					loadingDialog.show();
					
					// The lists hold the images to keep, not the deleted ones. Example: out [a,
					// b], inside [c], selected {b} gives outList [a] and inside [c].
					final List<ImageDetailInfo> outList = new ArrayList<ImageDetailInfo>();
					ImageDetailInfo[] out = imageInfo.out;
					if (out != null) {
						for (ImageDetailInfo image : out) {
							if (!isInSelectList(image.url)) {
								outList.add(image);
							}
						}
					}
					
					final List<ImageDetailInfo> inside = new ArrayList<ImageDetailInfo>();
					ImageDetailInfo[] in = imageInfo.inside;
					if (in != null) {
						for (ImageDetailInfo image : in) {
							if (!isInSelectList(image.url)) {
								inside.add(image);
							}
						}
					}
					
					// Network calls run off the UI thread. The outdoor request is sent only if the
					// indoor one returns status 1.
					new Thread(new Runnable() {
						@Override
						public void run() {
							CommonResult insideResult = HotelHttpTool.getSingleton().setHotelPictures(context, "inside", new Gson().toJson(inside));
							if (insideResult != null && insideResult.status == 1) {
								// `imageInfo` is the same object as `myHotelInfo.imgs` (assigned
								// in `onResume`), so `setLocalHotelCover` already sees the new
								// array.
								imageInfo.inside= new ImageDetailInfo[inside.size()];
								for (int i = 0; i < inside.size(); i++) {
									imageInfo.inside[i] = inside.get(i);
								}
								
								// 判断头像和封面
								setLocalHotelCover();
								
								// If this outdoor request fails, the indoor deletions stay applied
								// both on the server and locally.
								CommonResult outResult = HotelHttpTool.getSingleton().setHotelPictures(context, "out", new Gson().toJson(outList));
								if (outResult != null && outResult.status == 1) {
									imageInfo.out= new ImageDetailInfo[outList.size()];
									for (int i = 0; i < outList.size(); i++) {
										imageInfo.out[i] = outList.get(i);
									}
									
									// 判断头像和封面
									setLocalHotelCover();
									
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showTipMsg("删除成功");
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (isValidContext(context) && loadingDialog.isShowing()){
												loadingDialog.dismiss();
											}
											showTipMsg("外景删除失败，请检查网络或稍后重试");
											
											Button titleLeftButton = topMenuBar.getLeftButton();
											titleLeftButton.setText("");
											Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
											icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
											titleLeftButton.setCompoundDrawables(icon, null, null, null);
											topMenuBar.getRightButton().setText("管理");
											selectList.clear();
											isInDeleteMode = false;
											imageAdapter.setInDeleteMode(isInDeleteMode);
											onResume();
										}
									});
								}
								
								// Runs after the outdoor attempt, whatever its result. It resets
								// the title bar, the selection and the mode, then `onResume`
								// refreshes the grid and counts from the updated arrays.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isValidContext(context) && loadingDialog.isShowing()){
											loadingDialog.dismiss();
										}
										Button titleLeftButton = topMenuBar.getLeftButton();
										titleLeftButton.setText("");
										Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back);
										icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
										titleLeftButton.setCompoundDrawables(icon, null, null, null);
										topMenuBar.getRightButton().setText("管理");
										selectList.clear();
										isInDeleteMode = false;
										imageAdapter.setInDeleteMode(isInDeleteMode);
										onResume();
									}
								});
							} else {
								// On indoor failure, delete mode and the selection are kept, so
								// the same images can be deleted again.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isValidContext(context) && loadingDialog.isShowing()){
											loadingDialog.dismiss();
										}
										showTipMsg("删除失败，请检查网络或稍后重试");
									}
								});
							}
						}
					}).start();
				} else {
					// Without a network nothing is sent, and delete mode and the selection stay as
					// they were.
					showTipMsg(getString(R.string.no_network_tip));
					return;
				}
			} else {
				// 进入管理状态
				View popView = inflater.inflate(R.layout.view_edit_hotel_image, null);
				popView.findViewById(R.id.add_hotel_image).setOnClickListener(this);
				popView.findViewById(R.id.edit_hotel_image).setOnClickListener(this);
				popView.findViewById(R.id.cancel).setOnClickListener(this);
				
				dialog = new BottomPopupWindow(context, popView);
				dialog.showAtLocation(topMenuBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.all_btn:				// 【全部】
		{
			// The button of the active filter is disabled and the other two are enabled.
			allBtn.setEnabled(false);
			innerBtn.setEnabled(true);
			outsideBtn.setEnabled(true);
			changeImageList("all");
		}
			break;
		case R.id.outside_btn:			// 【外景】
		{
			allBtn.setEnabled(true);
			innerBtn.setEnabled(true);
			outsideBtn.setEnabled(false);
			changeImageList("out");
		}
			break;
		case R.id.inner_btn:			// 【内景】
		{
			allBtn.setEnabled(true);
			innerBtn.setEnabled(false);
			outsideBtn.setEnabled(true);
			changeImageList("inside");
		}
			break;
		case R.id.cancel:				// 【取消】
			if (isValidContext(context) && dialog.isShowing()){
				dialog.dismiss();
			}
			break;
		case R.id.add_hotel_image: {		// 编辑-添加照片
			startActivity(new Intent(context, AddHotelImageActivity.class));
			
			if (isValidContext(context) && dialog.isShowing()){
				dialog.dismiss();
			}
		}
			break;
		case R.id.edit_hotel_image: {		// 编辑-管理
			if (isValidContext(context) && dialog.isShowing()){
				dialog.dismiss();
			}
			
			// Entering delete mode: the left button becomes "取消" with no icon and the right button
			// becomes "删除".
			topMenuBar.getLeftButton().setText("取消");
			topMenuBar.getLeftButton().setCompoundDrawables(null, null, null, null);
			topMenuBar.getRightButton().setText("删除");
			isInDeleteMode = true;
			imageAdapter.setInDeleteMode(isInDeleteMode);
			imageAdapter.notifyDataSetChanged();
		}
		break;
		default:
			break;
		}
	}
	
}
