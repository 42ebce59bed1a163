/*
 * Runs the screen for creating or editing a hotel room type. A HourseInfo passed in the intent, or
 * restored from saved state, puts the screen in edit mode and pre-fills four collapsible sections
 * and a price area; without one, the screen creates a new room type. The section checkboxes behave
 * as an accordion through checked(). The breakfast and bed-type pickers open in a shared bottom
 * popup, and confirming copies the chosen value into a field. Photos live in pictureItemList,
 * whose add-button item is kept last while there is room. Saving validates the fields in order,
 * then uploads local photos and submits the room type on a worker thread, reporting back on the UI
 * thread.
 */
package com.u6u.merchant.bargain.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.AddHotelImageAdapter;
import com.u6u.merchant.bargain.domain.HourseInfo;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.domain.PictureType;
import com.u6u.merchant.bargain.http.FileHttpTool;
import com.u6u.merchant.bargain.http.HotelHttpTool;
import com.u6u.merchant.bargain.http.response.CommonResult;
import com.u6u.merchant.bargain.http.response.UploadImageResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.DisplayUtils;
import com.u6u.merchant.bargain.utils.ImageUtils;
import com.u6u.merchant.bargain.widget.BedTypeWheel;
import com.u6u.merchant.bargain.widget.BottomPopupWindow;
import com.u6u.merchant.bargain.widget.BreakfastWheel;
import com.u6u.merchant.bargain.widget.CustomGridView;
import com.u6u.merchant.bargain.widget.CustomProgressDialog;
import com.u6u.merchant.bargain.widget.NumberEditText;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑房型
 */
public class EditHourseActivity extends BaseActivity implements AddHotelImageAdapter.DeleteSelectPictureListener {

	/**
	 * Time of the last click that onClick accepted. It is used for the 500 ms debounce, and
	 * ignored clicks do not update it.
	 */
	private long lastClickTime = 0;
	private LayoutInflater inflater = null;
	private TopMenuBar titleBar = null;
	/**
	 * The one popup currently shown, shared by the breakfast, bed-type and photo menus. Each show
	 * method replaces it, and each menu listener dismisses whatever it holds at that moment.
	 */
	private BottomPopupWindow dialog = null;
	/**
	 * Null means a new room type and non-null means edit mode. Every init method and saveHourse
	 * branch on this, so it must be set before the init calls in onCreate.
	 */
	private HourseInfo hourseInfo = null;
	
	/**
	 * Static handle to the live screen. It is set in onCreate and cleared in onDestroy, so it is
	 * null whenever no instance exists.
	 */
	public static EditHourseActivity instance = null;
	
	/**
	 * The two photo request codes are matched in onActivityResult. This code is used only for the
	 * reference-price screen started from onClick.
	 */
	private static final int EDIT_REFERENCE_PRICE_REQUEST_CODE = 1;
	private static final int SELECT_ALBUM_REQUEST_CODE = 10001;
	private static final int TAKE_PHOTO_REQUEST_CODE = 10004;
	
	EditText hourseNameView;
	TextView breakfastView;
	EditText areaView;
	TextView personNumView;
	EditText startFloorView;
	EditText endFloorView;
	EditText otherView;
	TextView bedTypeView;
	EditText bedWidthView;
	TextView bedNumView;
	NumberEditText priceView;
	NumberEditText minPriceView;
	TextView currentDayPriceView;
	TextView currentDayMinPriceView;
	CheckBox basicInfoCheckBox;
	CheckBox bedInfoCheckBox;
	CheckBox pictureInfoCheckBox;
	CheckBox otherInfoCheckBox;
	EditText convenientFacilityView;
	EditText techFacilityView;
	EditText foodFacilityView;
	EditText showerFacilityView;
	EditText landscapeFacilityView;
	EditText otherFacilityView;
	/**
	 * Chosen breakfast text. It comes from hourseInfo when editing, or from the breakfast wheel's
	 * confirm, and saveHourse rejects it when empty.
	 */
	String breakfast;
	BreakfastWheel breakfastWheel;
	BedTypeWheel bedTypewheel;
	/**
	 * Chosen bed type, kept the same way as breakfast and checked by saveHourse.
	 */
	String bedType;
	CustomGridView pictureGridView;
	AddHotelImageAdapter pictureAdapter;
	/**
	 * Backing list of the photo grid. Real photos are inserted at index 0, so the ICON add-button
	 * item, when present, is always the last entry.
	 */
	List<PictureItem> pictureItemList;
	String capturePath;	//保存拍照照片的绝对路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting TAG right after super.onCreate means any later logging in the base class uses
		// this screen's name.
		TAG = EditHourseActivity.class.getSimpleName();
		setContentView(R.layout.activity_edit_hourse);
		
		pictureGridView = null;
		// The list must exist before initPictureInfo fills it and before onActivityResult inserts
		// into it.
		pictureItemList = new ArrayList<PictureItem>();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		instance = this;
		
		if (getIntent() != null && getIntent().hasExtra("hourseInfo")) {
			hourseInfo = (HourseInfo) getIntent().getSerializableExtra("hourseInfo");
		}
		
		// Saved state is read after the intent extra, so after a re-creation the saved copy wins.
		// That copy carries any prices changed through setCurrentDayPrice.
		if (savedInstanceState != null && savedInstanceState.containsKey("hourseInfo")) {
			hourseInfo = (HourseInfo) savedInstanceState.getSerializable("hourseInfo");
		}
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}
		
		// The init methods run in a fixed order. initTitleBar must come first because the popups
		// are anchored to titleBar, and each later method reads hourseInfo to decide whether to
		// pre-fill its views.
		initTitleBar();
		initHourseBasicInfo();
		initBedInfo();
		initPriceInfo();
		initPictureInfo();
		initOtherInfo();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("hourseInfo", hourseInfo);
		// The camera's target file, for its result after a re-creation.
		outState.putString("capturePath", capturePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled camera or album leaves the list and
		// capturePath unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_ALBUM_REQUEST_CODE) {
				@SuppressWarnings("unchecked")
				ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>) data.getSerializableExtra("selectImageList");
				for (PictureItem pictureItem : selectImageList) {
					String picturePath = pictureItem.getImagePath();
					String newPicturePath = picturePath;
					// A path outside the app's own Bargain folder is copied to projectPath plus
					// the current time as a .jpg, so that compressImage works on the copy and not
					// on the album original. A path already under /Bargain/ is compressed in
					// place.
					if (picturePath.indexOf("/Bargain/") < 0) { // 说明是相册选择的图片
						newPicturePath = BargainApplication.getInstance().getStringAppParam("projectPath") + System.currentTimeMillis() + ".jpg";
						ImageUtils.copyFile(picturePath, newPicturePath);
					}
					ImageUtils.compressImage(newPicturePath);
					// The item is updated in place, so the list inserted below holds the copied,
					// compressed paths.
					pictureItem.setImagePath(newPicturePath);
				}
				// Album picks go in front, so the add-button item stays last. A full pick gives 9
				// items, and dropping the last removes the add button and leaves 8 photos.
				pictureItemList.addAll(0, selectImageList);
				if (pictureItemList.size() > 8) {
					pictureItemList.remove(pictureItemList.size() - 1);
				}
				refreshPictureList();
			}
			else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
				// capturePath was set when the camera was started, or restored from saved state,
				// and the photo is compressed where the camera wrote it.
				ImageUtils.compressImage(capturePath);
				pictureItemList.add(0, new PictureItem(capturePath));
				// For example, 7 photos plus the add button makes 8 items; the new photo makes 9,
				// and dropping the last item removes the add button, leaving 8 photos.
				if (pictureItemList.size() > 8) {
					pictureItemList.remove(pictureItemList.size() - 1);
				}
				refreshPictureList();
			}
		}
	}
	
	/**
	 * 初始化 title bar
	 */
	@Override
	protected void initTitleBar() {
		titleBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		// The title bar serves both creating and editing. Its left button goes back and its right
		// button saves, and both route through this activity's onClick, so they share its
		// debounce.
		titleBar.setTitle("编辑房型");

		Button titleLeftButton = titleBar.getLeftButton();
		Drawable topBackIcon = getResources().getDrawable(R.drawable.selector_icon_top_back);
		// setCompoundDrawables needs explicit bounds, so the icon is sized to its intrinsic
		// dimensions before it is attached.
		topBackIcon.setBounds(0, 0, topBackIcon.getIntrinsicWidth(), topBackIcon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(topBackIcon, null, null, null); // 左
		titleLeftButton.setOnClickListener(this);
		
		titleBar.getRightButton().setText("保存");
		titleBar.getRightButton().setOnClickListener(this);
	}

	/**
	 * 房型基本信息
	 */
	private void initHourseBasicInfo() {
		final LinearLayout basicInfoLayout = (LinearLayout) findViewById(R.id.basic_info_layout);
		basicInfoCheckBox = (CheckBox) findViewById(R.id.basic_info_expand);
		// Expanding shows the section and collapses the others through checked(). Collapsing only
		// hides this section and relabels it.
		basicInfoCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				basicInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				buttonView.setText(isChecked ? "点击收起" : "点击展开");
				if (isChecked) {	//如果正在展开，则收起其他信息
					checked(basicInfoCheckBox);
				}
			}
		});
		
		// Tapping the section title flips the checkbox, which runs the same listener as tapping
		// the checkbox itself.
		findViewById(R.id.basic_info_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				basicInfoCheckBox.setChecked(!basicInfoCheckBox.isChecked());
			}
		});
		
		hourseNameView = (EditText) findViewById(R.id.hourse_name);
		breakfastView = (TextView) findViewById(R.id.breakfast);
		breakfastView.setOnClickListener(this);
		areaView = (EditText) findViewById(R.id.area);
		TextView powerUnit = (TextView) findViewById(R.id.power);
		// Builds the area unit as an "m" followed by a superscript 2, with a size derived from 2
		// dp converted to pixels.
		powerUnit.setText(Html.fromHtml("m<sup><span style='font-size:" + DisplayUtils.dip2px(context, 2) + "px;'>2</span></sup>"));
		findViewById(R.id.decrease_person_num).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The person count is parsed from the label and can't go below 1. The increment
				// button below has no upper bound.
				int num = Integer.valueOf(personNumView.getText().toString());
				if (num > 1) {
					personNumView.setText(String.valueOf(num - 1));
				}
			}
		});
		// The label is looked up after the decrement listener is attached. This still works
		// because the listener only reads the field when it is clicked.
		personNumView = (TextView) findViewById(R.id.person_num);
		findViewById(R.id.increase_person_num).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(personNumView.getText().toString());
				personNumView.setText(String.valueOf(num + 1));
			}
		});
		startFloorView = (EditText) findViewById(R.id.start_floor);
		endFloorView = (EditText) findViewById(R.id.end_floor);
		otherView = (EditText) findViewById(R.id.other);

		if (hourseInfo != null) { // 编辑房型才要设置这些
			hourseNameView.setText(hourseInfo.name);
			areaView.setText(hourseInfo.area);
			// A dash counts as a separator only after position 0. For example, "3-5" fills 3 and
			// 5, while "7" fills both fields with 7. Saving always rejoins the fields as
			// start-end, so "7" comes back as "7-7".
			if (hourseInfo.floor.indexOf("-") > 0) {
				startFloorView.setText(hourseInfo.floor.split("-")[0]);
				endFloorView.setText(hourseInfo.floor.split("-")[1]);
			}
			else {
				startFloorView.setText(hourseInfo.floor);
				endFloorView.setText(hourseInfo.floor);
			}
			// An empty or null person count falls back to "1", so the stepper and saveHourse
			// always find a number to parse.
			personNumView.setText(hourseInfo.persion != null && !hourseInfo.persion.equals("") ? hourseInfo.persion : "1");
			breakfastView.setText(hourseInfo.breakfast);
			// The breakfast field is seeded as well as the label, so saving an unchanged room
			// passes the breakfast check.
			breakfast = hourseInfo.breakfast;
		}
	}
	
	/**
	 * 床型信息
	 */
	private void initBedInfo() {
		final LinearLayout bedInfoLayout = (LinearLayout) findViewById(R.id.bed_info_layout);
		bedInfoCheckBox = (CheckBox) findViewById(R.id.bed_info_expand);
		bedInfoCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bedInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				buttonView.setText(isChecked ? "点击收起" : "点击展开");
				if (isChecked) {	//如果正在展开，则收起其他信息
					checked(bedInfoCheckBox);
				}
			}
		});
		
		findViewById(R.id.bed_info_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bedInfoCheckBox.setChecked(!bedInfoCheckBox.isChecked());
			}
		});
		
		bedTypeView = (TextView) findViewById(R.id.bed_type);
		bedTypeView.setOnClickListener(this);
		bedWidthView = (EditText) findViewById(R.id.bed_width);
		findViewById(R.id.decrease_bed_num).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same stepper rule as the person count: the minimum is 1 and there is no maximum.
				int num = Integer.valueOf(bedNumView.getText().toString());
				if (num > 1) {
					bedNumView.setText(String.valueOf(num - 1));
				}
			}
		});
		bedNumView = (TextView) findViewById(R.id.bed_num);
		findViewById(R.id.increase_bed_num).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(bedNumView.getText().toString());
				bedNumView.setText(String.valueOf(num + 1));
			}
		});
		
		if (hourseInfo != null) { // 编辑房型才要设置这些
			bedTypeView.setText(hourseInfo.bed);
			// Seeding bedType lets an unchanged edit pass the bed-type check in saveHourse, and
			// also sets the wheel's initial selection.
			bedType = hourseInfo.bed;
			bedNumView.setText(hourseInfo.bedNums != null && !hourseInfo.bedNums.equals("") ? hourseInfo.bedNums : "1");
			bedWidthView.setText(hourseInfo.bedArea);
		}
	}
	
	/**
	 * 价格信息
	 */
	private void initPriceInfo() {
		priceView = (NumberEditText) findViewById(R.id.price);
		minPriceView = (NumberEditText) findViewById(R.id.min_price);
		
		// In edit mode the price inputs are hidden. The current prices are shown read-only, and
		// the row opens the reference-price screen. A new room type instead uses the two
		// NumberEditText inputs read by saveHourse.
		if (hourseInfo != null) { // 编辑房型
			findViewById(R.id.new_price_layout).setVisibility(View.GONE);
			findViewById(R.id.new_price_desc).setVisibility(View.GONE);
			findViewById(R.id.new_vip_layout).setVisibility(View.GONE);
			findViewById(R.id.new_vip_desc).setVisibility(View.GONE);
			
			findViewById(R.id.set_price_layout).setVisibility(View.VISIBLE);
			// This listener is attached only in edit mode, so the set_price_layout case in onClick
			// can read hourseInfo.houseId.
			findViewById(R.id.set_price_layout).setOnClickListener(this);
			currentDayPriceView = (TextView) findViewById(R.id.set_price);
			currentDayPriceView.setText("网络价" + hourseInfo.price + "元");
			currentDayMinPriceView = (TextView) findViewById(R.id.set_min_price);
			currentDayMinPriceView.setText("会员价" + hourseInfo.vipPrice + "元");
		}
		else {
			findViewById(R.id.new_price_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.new_price_desc).setVisibility(View.VISIBLE);
			findViewById(R.id.new_vip_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.new_vip_desc).setVisibility(View.VISIBLE);
			findViewById(R.id.set_price_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 房型图信息
	 */
	private void initPictureInfo() {
		final LinearLayout pictureInfoLayout = (LinearLayout) findViewById(R.id.picture_info_layout);
		pictureInfoCheckBox = (CheckBox) findViewById(R.id.picture_info_expand);
		pictureInfoCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pictureInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				buttonView.setText(isChecked ? "点击收起" : "点击展开");
				if (isChecked) {	//如果正在展开，则收起其他信息
					checked(pictureInfoCheckBox);
				}
			}
		});
		
		findViewById(R.id.picture_info_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureInfoCheckBox.setChecked(!pictureInfoCheckBox.isChecked());
			}
		});
		
		pictureGridView = (CustomGridView) findViewById(R.id.image_grid_view);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PictureItem item = (PictureItem) pictureGridView.getItemAtPosition(position);
				// A tap on a photo opens the full-screen viewer, and a tap on the ICON item opens
				// the add-photo menu.
				if (item.imageType != PictureType.ICON.getIndex()) { // 非添加图片
					Intent intent = new Intent(context, ImagePagerActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < pictureItemList.size(); i++) {
						if (pictureItemList.get(i).imageType != PictureType.ICON.getIndex()) {
							String imagePath = pictureItemList.get(i).imagePath;
							if (pictureItemList.get(i).imageType == PictureType.LOCAL.getIndex()) {
								imagePath = "file://" + imagePath;
							}
							else if (pictureItemList.get(i).imageType == PictureType.REMOTE.getIndex()) {
								imagePath = BargainApplication.SERVER_HOSTS + imagePath;
							}
							urls.add(imagePath);
						}
					}
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
				else {
					showUploadImagePopMenu();
				}
			}
		});
		
		if (hourseInfo != null && hourseInfo.imgs != null) {
			// Existing server images become REMOTE items. Their paths stay relative, and the host
			// is only prepended for the viewer.
			for (String img : hourseInfo.imgs) {
				PictureItem item = new PictureItem(PictureType.REMOTE.getIndex());
				item.imagePath = img;
				pictureItemList.add(item);
			}
		}
		// The add button is appended only while fewer than 8 photos are held. With 8 existing
		// images the grid starts full.
		if (pictureItemList.size() < 8) {
			pictureItemList.add(new PictureItem(PictureType.ICON.getIndex())); // 上传图片按钮
		}
		// The adapter reports deletions back through onDelete, which keeps the add-button rule.
		pictureAdapter = new AddHotelImageAdapter(this, pictureItemList, pictureGridView);
		pictureAdapter.setListener(this);
		pictureGridView.setAdapter(pictureAdapter);
	}
	
	/**
	 * 设置当日价格
	 * @param type		0:网络价	1:会员价
	 * @param price		价格
	 */
	public void setCurrentDayPrice(int type, String price) {
		if (type == 0) {
			hourseInfo.price = price;
		}
		else {
			hourseInfo.vipPrice = price;
		}
		currentDayPriceView.setText("网络价" + hourseInfo.price + "元");
		currentDayMinPriceView.setText("会员价" + hourseInfo.vipPrice + "元");
	}

	@Override
	public void onDelete(PictureItem item) {
		// After a removal, the add button is restored if the last entry is now a photo. For
		// example, removing one of 8 photos leaves 7 and adds the button back.
		pictureItemList.remove(item);
		if (pictureItemList.get(pictureItemList.size() - 1).imageType != PictureType.ICON.getIndex()) {
			pictureItemList.add(new PictureItem(PictureType.ICON.getIndex())); // 上传图片按钮
		}
		refreshPictureList();
	}
	
	/**
	 * 刷新上传图片列表
	 */
	private void refreshPictureList() {
		// The adapter gets the same list instance each time, followed by a full redraw.
		pictureAdapter.setList(pictureItemList);
		pictureAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 其他信息
	 */
	private void initOtherInfo() {
		final LinearLayout otherInfoLayout = (LinearLayout) findViewById(R.id.other_info_layout);
		otherInfoCheckBox = (CheckBox) findViewById(R.id.other_info_expand);
		otherInfoCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				otherInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				buttonView.setText(isChecked ? "点击收起" : "点击展开");
				if (isChecked) {	//如果正在展开，则收起其他信息
					checked(otherInfoCheckBox);
				}
			}
		});
		
		findViewById(R.id.other_info_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherInfoCheckBox.setChecked(!otherInfoCheckBox.isChecked());
			}
		});
		
		convenientFacilityView = (EditText) findViewById(R.id.convenient_facility);
		techFacilityView = (EditText) findViewById(R.id.tech_facility);
		foodFacilityView = (EditText) findViewById(R.id.food_facility);
		showerFacilityView = (EditText) findViewById(R.id.shower_facility);
		landscapeFacilityView = (EditText) findViewById(R.id.landscape_facility);
		otherFacilityView = (EditText) findViewById(R.id.other_facility);
		
		// Facility text maps by index to six fixed fields. A shorter array leaves the later fields
		// blank, and saveHourse writes the same six slots back in the same order.
		if (hourseInfo != null && hourseInfo.facility != null) { // 编辑房型才要设置这些
			if (hourseInfo.facility.length > 0) {
				convenientFacilityView.setText(hourseInfo.facility[0].trim());
			}
			if (hourseInfo.facility.length > 1) {
				techFacilityView.setText(hourseInfo.facility[1].trim());
			}
			if (hourseInfo.facility.length > 2) {
				foodFacilityView.setText(hourseInfo.facility[2].trim());
			}
			if (hourseInfo.facility.length > 3) {
				showerFacilityView.setText(hourseInfo.facility[3].trim());
			}
			if (hourseInfo.facility.length > 4) {
				landscapeFacilityView.setText(hourseInfo.facility[4].trim());
			}
			if (hourseInfo.facility.length > 5) {
				otherFacilityView.setText(hourseInfo.facility[5].trim());
			}
		}
	}
	
	/**
	 * 收起以上 checkbox(除了传进来的 checkBox)
	 * @param checkbox
	 */
	private void checked(CheckBox checkbox) {
		// The passed box is compared by reference. Each other box is unchecked, which fires its
		// own listener with false, so its section hides without calling checked() again.
		if (basicInfoCheckBox != checkbox) {
			basicInfoCheckBox.setChecked(false);
		}
		if (bedInfoCheckBox != checkbox) {
			bedInfoCheckBox.setChecked(false);
		}
		if (pictureInfoCheckBox != checkbox) {
			pictureInfoCheckBox.setChecked(false);
		}
		if (otherInfoCheckBox != checkbox) {
			otherInfoCheckBox.setChecked(false);
		}
	}
	
	/**
	 * 保存房型
	 */
	private void saveHourse() {
		// A fresh object is built each time, and only houseId is carried over from the edited
		// room. Fields are then copied in one at a time, and the first empty or invalid field
		// shows a tip and stops the save.
		final HourseInfo hourse = new HourseInfo();
		if (hourseInfo != null) {
			hourse.houseId = hourseInfo.houseId;
		}
		
		// 房型基本信息
		final String name = hourseNameView.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showTipMsg("请填写房型名称");
			return;
		}
		hourse.name = name;
		if (TextUtils.isEmpty(breakfast)) {
			showTipMsg("请选择早餐信息");
			return;
		}
		hourse.breakfast = breakfast;
		final String area = areaView.getText().toString().trim();
		if (TextUtils.isEmpty(area)) {
			showTipMsg("请填写面积信息");
			return;
		}
		hourse.area = area;
		final String persion = personNumView.getText().toString();
		// The steppers keep these counts at 1 or more, so this check guards only the minimum.
		if (Integer.valueOf(persion) < 1) {
			showTipMsg("请填写可住人数");
			return;
		}
		hourse.persion = persion;
		final String startFloor = startFloorView.getText().toString().trim();
		if (TextUtils.isEmpty(startFloor)) {
			showTipMsg("请填写楼层信息");
			return;
		}
		final String endFloor = endFloorView.getText().toString().trim();
		if (TextUtils.isEmpty(endFloor)) {
			showTipMsg("请填写楼层信息");
			return;
		}
		// Two floor fields are joined as start-end. This is the format initHourseBasicInfo splits
		// when editing.
		final String floor = startFloor + "-" + endFloor;
		hourse.floor = floor;
		final String typeName = otherView.getText().toString().trim();
		hourse.typeName = typeName;
		
		// 床型信息
		final String bed = bedType;
		if (TextUtils.isEmpty(bed)) {
			showTipMsg("请选择床型信息");
			return;
		}
		hourse.bed = bed;
		final String bedArea = bedWidthView.getText().toString().trim();
		if (TextUtils.isEmpty(bedArea)) {
			showTipMsg("请填写床宽信息");
			return;
		}
		hourse.bedArea = bedArea;
		final String bedNums = bedNumView.getText().toString();
		if (Integer.valueOf(bedNums) < 1) {
			showTipMsg("请填写床数信息");
			return;
		}
		hourse.bedNums = bedNums;
		
		// 价格信息
		String price = priceView.getText();
		// When editing, the hidden inputs are ignored, and the prices come from hourseInfo as last
		// set by setCurrentDayPrice.
		if (hourseInfo != null) { // 编辑房间
			price = hourseInfo.price;
		}
		if (TextUtils.isEmpty(price)) {
			showTipMsg("请填写参考价");
			return;
		}
		hourse.price = price;
		String minPrice = minPriceView.getText();
		if (hourseInfo != null) { // 编辑房间
			minPrice = hourseInfo.vipPrice;
		}
		if (TextUtils.isEmpty(minPrice)) {
			showTipMsg("请填写保护价");
			return;
		}
		hourse.minPrice = minPrice;
		
		// 其他信息
		String[] facilityArr = new String[6];
		facilityArr[0] = convenientFacilityView.getText().toString().trim();
		facilityArr[1] = techFacilityView.getText().toString().trim();
		facilityArr[2] = foodFacilityView.getText().toString().trim();
		facilityArr[3] = showerFacilityView.getText().toString().trim();
		facilityArr[4] = landscapeFacilityView.getText().toString().trim();
		facilityArr[5] = otherFacilityView.getText().toString().trim();
		hourse.facility = facilityArr;
		
		if (CommonUtils.isNetworkAvailable(context)) {
			// The dialog stays up until one of the UI-thread callbacks below dismisses it.
			final CustomProgressDialog loadingDialog = CustomProgressDialog.show(this, "请稍候...", true, null);
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					/** 上传房型图片   **/
					boolean isUploadSuccess = true;
					final List<String> pictures = new ArrayList<String>();
					// Uploads run one at a time in list order, so server URLs keep the grid order.
					// LOCAL items are uploaded, REMOTE paths pass through unchanged, and the ICON
					// item matches neither branch and is skipped. The first failed upload stops
					// the loop and cancels the submit.
					for (int i = 0; i < pictureItemList.size(); i++) {
						int imageType = pictureItemList.get(i).getImageType();
						String picturePath = pictureItemList.get(i).getImagePath();
						if (imageType == PictureType.LOCAL.getIndex()) {
							UploadImageResult result = FileHttpTool.getSingleton().uploadImage(context, picturePath);
							if (result == null || result.status != 1) {
								isUploadSuccess = false;
								break;
							}
							pictures.add(result.data.imgUrl);
						}
						else if (imageType == PictureType.REMOTE.getIndex()){
							pictures.add(picturePath);
						}
					}
					
					// 上传图片失败
					if (!isUploadSuccess) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isValidContext(context) && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								showTipMsg("编辑失败，请检查网络或稍后重试");
							}
						});
					}
					else {
						/** 提交房型信息   **/
						hourse.imgs = pictures.toArray(new String[pictures.size()]);
						// The save request also runs on this worker thread, and only its result is
						// handed to the UI thread.
						final CommonResult result = HotelHttpTool.getSingleton().saveHouse(context, hourse);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is dismissed only while the activity is not
								// finishing. On success the screen closes, and on failure it stays
								// open with the entered data for another try.
								if (!isFinishing() && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								if (result != null && result.status == 1) {
									showTipMsg("编辑成功");
									finish();
								}
								else {
									showTipMsg("编辑失败，请检查网络或稍后重试");
								}
							}
						});
						
					}
				}
			}).start();
		}
		else {
			showTipMsg(getString(R.string.no_network_tip));
		}
	}
	
	/**
	 * 显示早餐信息弹出菜单
	 */
	private void showBreakfastPopMenu() {
		View popView = inflater.inflate(R.layout.view_hourse_info_picker, null);
		popView.findViewById(R.id.ok_btn).setOnClickListener(breakfastPopMenuClickListener);
		popView.findViewById(R.id.cancel_btn).setOnClickListener(breakfastPopMenuClickListener);
		// The wheel starts at the current breakfast value, and the popup is anchored at the
		// bottom, relative to the title bar.
		breakfastWheel = new BreakfastWheel(context, popView, breakfast);
		dialog = new BottomPopupWindow(context, popView);
		dialog.showAtLocation(titleBar, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
	}
	private View.OnClickListener breakfastPopMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ok_btn) {
				// Confirm stores the wheel's value in breakfast, which saveHourse checks, and in
				// the label. Cancel leaves both unchanged.
				breakfast = breakfastWheel.getBreakfast();
				breakfastView.setText(breakfast);
				if (isValidContext(context) && dialog.isShowing())
					dialog.dismiss();
			}
			else if (v.getId() == R.id.cancel_btn) {
				if (isValidContext(context) && dialog.isShowing())
					dialog.dismiss();
			}
		}
	};
	
	/**
	 * 显示床型选择信息菜单
	 */
	private void showBedTypePopMenu() {
		View popView = inflater.inflate(R.layout.view_hourse_info_picker, null);
		popView.findViewById(R.id.ok_btn).setOnClickListener(bedTypePopMenuClickListener);
		popView.findViewById(R.id.cancel_btn).setOnClickListener(bedTypePopMenuClickListener);
		// Same pattern as the breakfast menu, using the same picker layout with a bed-type wheel.
		bedTypewheel = new BedTypeWheel(context, popView, bedType);
		dialog = new BottomPopupWindow(context, popView);
		dialog.showAtLocation(titleBar, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
	}
	private View.OnClickListener bedTypePopMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ok_btn) {
				// Confirm copies the choice into bedType and the label. Cancel only closes the
				// popup.
				bedType = bedTypewheel.getBedType();
				bedTypeView.setText(bedType);
				if (isValidContext(context) && dialog.isShowing())
					dialog.dismiss();
			}
			else if (v.getId() == R.id.cancel_btn) {
				if (isValidContext(context) && dialog.isShowing())
					dialog.dismiss();
			}
		}
	};
	
	/**
	 * 显示上传图片弹出菜单
	 */
	private void showUploadImagePopMenu() {
		View popView = inflater.inflate(R.layout.view_choose_photo, null);
		popView.findViewById(R.id.take_photo).setOnClickListener(imagePopMenuClickListener);
		popView.findViewById(R.id.album).setOnClickListener(imagePopMenuClickListener);
		popView.findViewById(R.id.cancel).setOnClickListener(imagePopMenuClickListener);
		dialog = new BottomPopupWindow(context, popView);
		dialog.showAtLocation(pictureGridView, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
	}
	private View.OnClickListener imagePopMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:
				// The returned path is kept in capturePath, which the TAKE_PHOTO_REQUEST_CODE
				// branch of onActivityResult reads and onSaveInstanceState preserves.
				capturePath = ImageUtils.takePhoto(EditHourseActivity.this);
				if (isValidContext(context) && dialog.isShowing())
					dialog.dismiss();
				break;
			case R.id.album:
				Intent intent = new Intent(context, AlbumActivity.class);
				// Because the list includes the add-button item, this equals 8 minus the photo
				// count. For example, 3 photos give a size of 4 and a limit of 5.
				intent.putExtra("maxSelectNumber", 8 - pictureItemList.size() + 1);
				startActivityForResult(intent, SELECT_ALBUM_REQUEST_CODE);
				if (isValidContext(context) && dialog.isShowing())
					dialog.dismiss();
				break;
			case R.id.cancel:
				if (isValidContext(context) && dialog.isShowing())
					dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted one are dropped. For example, clicks at 0, 300
		// and 600 ms run the first and third. This covers only the views wired to this listener,
		// not the steppers or the popup buttons.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_btn_right:
			saveHourse();
			break;
		case R.id.breakfast:
			showBreakfastPopMenu();
			break;
		case R.id.bed_type:
			showBedTypePopMenu();
			break;
		case R.id.set_price_layout:
			// Passes the edited room's id to the reference-price screen.
			startActivityForResult(new Intent(context, SetReferencePriceActivity.class).
					putExtra("houseId", hourseInfo.houseId), EDIT_REFERENCE_PRICE_REQUEST_CODE);
			break;
		}
	}
	
}
