package com.u6u.merchant.bargain.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.merchant.bargain.BargainApplication;
import com.u6u.merchant.bargain.R;
import com.u6u.merchant.bargain.domain.HourseInfo;

import java.util.List;

/**
 * 选择报价房型的列表：每个房型的小图、名称、早餐与床宽、网络价与会员价
 */
public class SelectHourseAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<HourseInfo> list = null;

	public SelectHourseAdapter(Activity context, List<HourseInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public HourseInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_hourse, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HourseInfo hourseInfo = getItem(position);
		// 房型图片是相对服务器地址的路径，没有图片时显示默认封面
		if (hourseInfo.imgs != null && hourseInfo.imgs.length > 0) {
			ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + hourseInfo.imgs[0], holder.portrait);
		} else {
			holder.portrait.setImageResource(R.drawable.whcd_base_default_cover);
		}
		holder.hourseName.setText(hourseInfo.name);
		holder.hourseSpec.setText(Html.fromHtml(hourseInfo.breakfast + "&nbsp;&nbsp;&nbsp;&nbsp;" + hourseInfo.bed));
		holder.hoursePrice.setText("网络价：￥" + hourseInfo.price + "  会员价：￥" + hourseInfo.vipPrice);
		return convertView;
	}

	static final class ViewHolder {
		ImageView portrait;
		TextView hourseName;
		TextView hourseSpec;
		TextView hoursePrice;

		public ViewHolder(View v) {
			portrait = (ImageView) v.findViewById(R.id.portrait);
			hourseName = (TextView) v.findViewById(R.id.hourse_name);
			hourseSpec = (TextView) v.findViewById(R.id.hourse_spec);
			hoursePrice = (TextView) v.findViewById(R.id.hourse_price);
		}
	}
}
