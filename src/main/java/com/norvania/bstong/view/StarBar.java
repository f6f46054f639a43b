/*
 * A row of five stars taken from an inflated layout, where setRating marks a leading run of them
 * as selected.
 */
package com.norvania.bstong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvania.bstong.R;

import java.util.ArrayList;
import java.util.List;

public class StarBar extends FrameLayout {

	private List<ImageView> mStarIcons;

	public StarBar(Context context) {
		super(context);
		init(context);
	}

	public StarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.star_bar, null);
		addView(contentView);
		// List order matters: index 0 is the first star that setRating fills.
		mStarIcons = new ArrayList<ImageView>();
		mStarIcons.add((ImageView) contentView.findViewById(R.id.icon_star_1));
		mStarIcons.add((ImageView) contentView.findViewById(R.id.icon_star_2));
		mStarIcons.add((ImageView) contentView.findViewById(R.id.icon_star_3));
		mStarIcons.add((ImageView) contentView.findViewById(R.id.icon_star_4));
		mStarIcons.add((ImageView) contentView.findViewById(R.id.icon_star_5));
	}

	/**
	 * 设置评价的等级，范围0~5
	 * 
	 * @param rating
	 */
	public void setRating(int rating) {
		// Star i is selected when i < rating. Rating 3 selects the first three stars, 0 or below
		// selects none, and 5 or more selects all five.
		for (int i = 0; i < mStarIcons.size(); i++)
			mStarIcons.get(i).setSelected(i < rating);
	}

}
