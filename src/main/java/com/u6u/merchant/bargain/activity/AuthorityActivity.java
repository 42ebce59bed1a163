/*
 * Shows a read-only view of an organization's authentication details held in an AuthInfo object.
 * onCreate takes that object from the intent or from saved state, then builds the title bar and
 * fills three text fields and an image grid from it. onSaveInstanceState writes the object back
 * under the same "authInfo" key so a re-created screen can rebuild without the intent. The only
 * click handled is the title's left button, which calls back().
 */
package com.u6u.merchant.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.merchant.bargain.BaseActivity;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.adapter.AddHotelImageAdapter;
import com.u6u.merchant.bargain.domain.AuthInfo;
import com.u6u.merchant.bargain.domain.PictureItem;
import com.u6u.merchant.bargain.domain.PictureType;
import com.u6u.merchant.bargain.widget.CustomGridView;
import com.u6u.merchant.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class AuthorityActivity extends BaseActivity {

	/**
	 * Time in ms of the last accepted click. onClick drops any click within 500 ms of it: a click
	 * accepted at 10,000 makes one at 10,300 ignored, while one at 10,600 is handled and becomes
	 * the new value.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;

	AuthInfo authInfo = null;

	TextView organizationTypeView;
	TextView organizationNameView;
	TextView organizationDepartmentView;

	CustomGridView pictureGridView;

	AddHotelImageAdapter pictureAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = AuthorityActivity.class.getSimpleName();
		setContentView(R.layout.activity_authority);

		if (getIntent() != null && getIntent().hasExtra("authInfo"))
			authInfo = (AuthInfo) getIntent().getSerializableExtra("authInfo");
		// A saved copy takes priority over the intent extra. initContent reads authInfo without a
		// null check, so one of these two sources must supply it.
		if (savedInstanceState != null && savedInstanceState.containsKey("authInfo"))
			authInfo = (AuthInfo) savedInstanceState.getSerializable("authInfo");

		initTitleBar();
		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the key that onCreate reads back, so a re-created screen restores the same
		// AuthInfo.
		outState.putSerializable("authInfo", authInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("企业认证");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		// The activity is the listener, and onClick picks this button out by R.id.title_btn_left.
		titleLeftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();
	}

	private void initContent() {
		organizationTypeView = (TextView) findViewById(R.id.organization_type);
		// Only comType "1" selects the first label, and every other value, empty included, selects
		// the second. A null comType would throw here.
		organizationTypeView.setText(authInfo.comType.equals("1") ? "旅行社" : "公司");

		organizationNameView = (TextView) findViewById(R.id.organization_name);
		// trim drops surrounding whitespace. A null comName, like a null comUserName below, would
		// throw.
		organizationNameView.setText(authInfo.comName.trim());

		organizationDepartmentView = (TextView) findViewById(R.id.organization_department);
		organizationDepartmentView.setText(authInfo.comUserName.trim());

		pictureGridView = (CustomGridView) findViewById(R.id.image_grid_view);
		List<PictureItem> idCardList = new ArrayList<>();
		// Each path becomes a PictureItem marked REMOTE. With a null or empty file list the
		// adapter gets an empty list and the grid shows no pictures.
		if (authInfo.comFiles != null && authInfo.comFiles.size() != 0) {
			for (String path : authInfo.comFiles) {
				PictureItem item = new PictureItem(path);
				item.setImageType(PictureType.REMOTE.getIndex());
				idCardList.add(item);
			}
		}
		pictureAdapter = new AddHotelImageAdapter(this, idCardList, pictureGridView);
		pictureGridView.setAdapter(pictureAdapter);
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500)
			return;
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;

		default:
			break;
		}
	}
}
