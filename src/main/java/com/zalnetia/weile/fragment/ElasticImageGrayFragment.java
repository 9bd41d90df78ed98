/*
 * Builds a horizontal strip of square thumbnails for a shop detail's images, inside an
 * ElasticHorScrView that is given the enclosing ViewPager. Instances come from newInstance, which
 * stores the position, image list and pager in fields. onCreateView adds one BorderImageView per
 * entry, loads its small image or else its big image through AQuery, and on tap opens
 * ImageBrowserActivity at that index with all big-image URLs. Only mContent goes through the
 * saved-state bundle; after recreation the other fields are unset, and a null list gives an empty
 * strip.
 */
package com.zalnetia.weile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.entity.LeShopDetailImageEntity;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.BorderImageView;
import com.zalnetia.weile.view.ElasticHorScrView;

import java.util.ArrayList;

/**
 * 详情图片的弹性效果
 */
public class ElasticImageGrayFragment extends Fragment {

	private ElasticHorScrView elasticScrView;
	private static final String KEY_CONTENT = "ElasticImageGrayFragment:Content";
	private String mContent = "???";
	private LinearLayout gl_detailIcon;
	private int position;
	private ArrayList<LeShopDetailImageEntity> icoArrayList;
	private ViewPager viewPager;

	public ElasticImageGrayFragment() {
	}

	private ElasticImageGrayFragment(int position,
			ArrayList<LeShopDetailImageEntity> icoArrayList, ViewPager viewPager) {
		this.position = position;
		this.icoArrayList = icoArrayList;
		this.viewPager = viewPager;
	}

	public static ElasticImageGrayFragment newInstance(int position,
			ArrayList<LeShopDetailImageEntity> content, ViewPager viewPager) {
		ElasticImageGrayFragment fragment = new ElasticImageGrayFragment(
				position, content, viewPager);

		// mContent becomes the list's string form repeated twenty times with single spaces
		// between; deleteCharAt drops the trailing space.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUitl.SystemOut("onSaveInstanceState  =====");
		outState.putString(KEY_CONTENT, mContent);
	}

	private AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.elastic_image_fragment,
				container, false);

		aq = new AQuery(getActivity(), view);
		gl_detailIcon = (LinearLayout) view.findViewById(R.id.gl_detailIcon);

		elasticScrView = (ElasticHorScrView) view
				.findViewById(R.id.elasticScrView);
		// The scroll view receives the pager directly through its public field.
		elasticScrView.viewPager = viewPager;

		gl_detailIcon.removeAllViews();
		int imgWidth = ScreenUtil.dip2px(60);
		// Each thumbnail side is the screen width minus 60dp, divided by 3; with a 1080px screen
		// and 60dp at 180px, that gives (1080 - 180) / 3 = 300px.
		int screenHeight = (ScreenUtil.getScreenWidth(getActivity()) - imgWidth) / 3;
		int j;
		if (icoArrayList == null) {
			icoArrayList = new ArrayList<LeShopDetailImageEntity>();
		}
		j = icoArrayList.size();
		for (int i = 0; i < j; i++) {
			BorderImageView iv = new BorderImageView(getActivity());
			iv.setImageResource(R.drawable.non_pic_defaults);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenHeight,
					screenHeight);

			// Every thumbnail except the last gets a 10dp right margin.
			if (icoArrayList.size() - 1 > i) {
				lp.setMargins(0, 0, ScreenUtil.dip2px(10), 0);
			}
			iv.setLayoutParams(lp);
			iv.setTag(i);
			gl_detailIcon.addView(iv);

			LeShopDetailImageEntity leShopDetailImage = icoArrayList.get(i);
			// The small image is preferred and the big one is the fallback; with neither, the
			// placeholder set above stays.
			if (leShopDetailImage.getSmallImage() != null) {
				aq.id(iv)
						.image(leShopDetailImage.getSmallImage(), true, true,
								0, R.drawable.non_pic_defaults_zf)
						.background(R.drawable.non_pic_defaults_zf);
			} else if (leShopDetailImage.getBigImage() != null) {
				aq.id(iv)
						.image(leShopDetailImage.getBigImage(), true, true, 0,
								R.drawable.non_pic_defaults_zf)
						.background(R.drawable.non_pic_defaults_zf);
			}

			// This index tag is read back in onClick as the browser's starting position.
			iv.setTag(i);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Collects big-image URLs for every entry, null ones included, so list indexes
					// match the thumbnails' tags.
					ArrayList<String> big_list = new ArrayList<String>();
					int j = icoArrayList.size();
					for (int i = 0; i < j; i++) {
						big_list.add(icoArrayList.get(i).getBigImage());
					}

					Intent intent = new Intent(getActivity(),
							ImageBrowserActivity.class);
					intent.putExtra("images", big_list);
					intent.putExtra("position", (Integer) v.getTag());
					intent.putExtra("image_type", "image_album");
					startActivity(intent);
				}
			});

		}

		return view;
	}

}
