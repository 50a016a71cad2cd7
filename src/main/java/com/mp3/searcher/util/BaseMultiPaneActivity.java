package com.mp3.searcher.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

/**
 * A screen of several panes: an activity that a subclass substitutes opens as a fragment in one
 * of its containers instead of as a new screen.
 */
public abstract class BaseMultiPaneActivity extends BaseActivity {

	@Override
	public void openActivityOrFragment(Intent intent) {
		for (ResolveInfo info : getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY)) {
			FragmentReplaceInfo fri = onSubstituteFragmentForActivityLaunch(info.activityInfo.name);
			if (fri != null) {
				Fragment fragment = Fragment.instantiate(this, fri.fragmentClass.getName(),
						intentToFragmentArguments(intent));
				getSupportFragmentManager().beginTransaction()
						.replace(fri.containerId, fragment, fri.tag).commit();
				return;
			}
		}
		super.openActivityOrFragment(intent);
	}

	/**
	 * Null opens the activity itself.
	 */
	public FragmentReplaceInfo onSubstituteFragmentForActivityLaunch(String activityClassName) {
		return null;
	}

	/**
	 * Which fragment stands in for an activity, under which tag and in which container.
	 */
	public static class FragmentReplaceInfo {
		private Class<? extends Fragment> fragmentClass;
		private String tag;
		private int containerId;

		public FragmentReplaceInfo(Class<? extends Fragment> fragmentClass, String tag,
				int containerId) {
			this.fragmentClass = fragmentClass;
			this.tag = tag;
			this.containerId = containerId;
		}
	}
}
