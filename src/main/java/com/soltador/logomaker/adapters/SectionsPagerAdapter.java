/*
 * Supplies the main screen's tabbed pages: saved gallery, shared gallery, community and downloaded
 * gallery. Every fragment is created in the constructor, and getItem hands back those same
 * instances instead of building new ones. On the Amazon platform only the saved gallery is
 * created, and getCount reports a single page. Page titles come from string resources in the same
 * order as the pages.
 */
package com.soltador.logomaker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soltador.common.Platform;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;
import com.soltador.logomaker.enums.FragmentType;
import com.soltador.logomaker.fragments.CommunityTabFragment;
import com.soltador.logomaker.fragments.FragmentsListener;
import com.soltador.logomaker.fragments.GalleryFragment;
import com.soltador.logomaker.fragments.SharedGalleryFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

	private final GalleryFragment galleryFragment;
	private SharedGalleryFragment shareFragment;
	private CommunityTabFragment communityFragment;
	private GalleryFragment downloadedFragment;
	Resources mResources;

	public SectionsPagerAdapter(Context context, FragmentManager fm,
			FragmentsListener listener) {
		super(fm);
		
		mResources = context.getResources();
		galleryFragment = GalleryFragment.newInstance(FragmentType.GALLERY);
		galleryFragment.setListener(listener);
		// The other three fragments are only created when the platform is not Amazon; on Amazon
		// they stay null, and getCount returns 1 there so they are never asked for.
		if (AppConstants.PLATFORM !=Platform.AMAZON) {
			shareFragment = SharedGalleryFragment
					.newInstance(FragmentType.SHARED);
			shareFragment.setListener(listener);

			communityFragment = CommunityTabFragment.newInstance();
			
			downloadedFragment = GalleryFragment.newInstance(FragmentType.DOWNLOADED);
			downloadedFragment.setListener(listener);
		}
		
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		Fragment fragment = null;

		// Any position outside 0 to 3 returns null.
		switch (position) {
		case 0:
			fragment = galleryFragment;
			break;
		case 1:
			fragment = shareFragment;
			break;
			
		case 2:
			fragment = communityFragment;
			break;
		case 3:
			fragment = downloadedFragment;
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must stay in step with getItem: four pages need all four fragments, and those exist only
		// when the platform is not Amazon.
		return AppConstants.PLATFORM == Platform.AMAZON ? 1 : 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;
		switch (position) {
		case 0:
			title = mResources.getString(R.string.main_tab_saved);
			break;
		case 1:
			title = mResources.getString(R.string.main_tab_shared);
			break;
		case 2:
			title = mResources.getString(R.string.main_tab_community);
			break;
		case 3:
			title = mResources.getString(R.string.main_tab_downloaded);
			break;

		}
		return title;
	}
}
