/*
 * Side menu fragment whose buttons choose the content its host shows. Clicks go to onClick, which
 * either calls selectFragment with a number or opens FeatureSelectActivity and finishes the host.
 * selectFragment creates each content fragment once, caches it in a field and hands it to the host
 * through switchFragment. The host must be a MainSlidingActivity, because both the resource branch
 * and switchFragment cast to it.
 */
package com.teltelix.sportdv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.FeatureSelectActivity;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.utils.VersionInfo;
import com.teltelix.sportdv.view.RoundedImageView;

/**
 * 左边slidingMenu
 */
public class LeftSlidingMenuFragment extends Fragment  implements View.OnClickListener{
	
	private View mResBtnLayout;//资源管理按钮  
	private View mMallBtnLayout;//商城按钮
	private View mSettingBtnLayout;//设置按钮
	private RoundedImageView roundedImageView;
	
	/** fragment编号，0表示没有fragment */
	public static final int NONE_FRAGMENT = 0;
	public static final int RES_FRAGMENT = 1;
	public static final int MALL_FRAGMENT = 2;
	public static final int SETTING_FRAGMENT = 3;
	
	/** 资源fragment */
	private ResGroupFragment mResFragment = null;
	/** 商城fragment */
	private MallFragment mMallFragment;
	/** 设置fragment */
	private SettingsFragment mSettingsFragment;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before inflation so that any resource change it makes applies to the inflated
		// layout's text.
		CarDvApplication.UpdateLanguage(this.getActivity().getResources());
		View view = inflater.inflate(R.layout.main_left_fragment, container, false);
		mResBtnLayout = view.findViewById(R.id.resBtnLayout);
		mResBtnLayout.setOnClickListener(this);
		mMallBtnLayout = view.findViewById(R.id.mallBtnLayout);
		mMallBtnLayout.setOnClickListener(this);
		// The mall entry stays visible only when the VersionInfo check returns true.
		if(!VersionInfo.isLenovo()){
			//移除商城入口
			mMallBtnLayout.setVisibility(View.GONE);
		}
		mSettingBtnLayout = view.findViewById(R.id.settingBtnLayout);
		mSettingBtnLayout.setOnClickListener(this);
		roundedImageView = (RoundedImageView) view.findViewById(R.id.headImageView);
		roundedImageView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resBtnLayout:
			selectFragment(RES_FRAGMENT);
			break;
		case R.id.mallBtnLayout:
			selectFragment(MALL_FRAGMENT);
			break;
		case R.id.settingBtnLayout:
			selectFragment(SETTING_FRAGMENT);
			break;
		case R.id.headImageView:
			Intent intent = new Intent(getActivity(), FeatureSelectActivity.class);
			startActivity(intent);
			// The host is finished after the feature screen starts, so pressing back does not
			// return to this menu.
			getActivity().finish();
		}
		
	}
	
	/**
	 * 切换当前显示的fragment
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment){
		// A detached fragment has no host to switch, so the call is dropped.
		if (getActivity() == null)
			return;
		MainSlidingActivity ms = (MainSlidingActivity) getActivity();
		ms.switchContent(fragment);
	}
	
	/**
	 * Position values other than 1, 2 or 3, including NONE_FRAGMENT, leave newContent null and
	 * change nothing. Cached fragments are reused, so repeated clicks show the same instance.
	 */
	public void selectFragment(int position){
		Fragment newContent = null;
		switch(position){
		case RES_FRAGMENT:
			if(mResFragment == null){
				if (getActivity() == null)
				{
					// Without a host a fresh ResGroupFragment is made. With a host, the host's own
					// instance is used so that both share it.
					mResFragment = new ResGroupFragment();
				}else
				{
					MainSlidingActivity ms = (MainSlidingActivity) getActivity();
					mResFragment = ms.getResGroupFragment();
				}
			}
			newContent = mResFragment;
			break;
		case MALL_FRAGMENT:
			if(mMallFragment == null){
				mMallFragment = new MallFragment();
			}
			newContent = mMallFragment;
			break;
		case SETTING_FRAGMENT:
			if(mSettingsFragment == null){
				mSettingsFragment = new SettingsFragment();
			}
			newContent = mSettingsFragment;
			break;
		}
		if(newContent != null){
			switchFragment(newContent);
		}
	}

}
