/*
 * Pages one BaitaiFragment per Media entry, with the media name as the page title. setMedia
 * rebuilds both lists in step, so index i of each refers to the same media, and getCount reports
 * zero until it is called. getItemPosition returns POSITION_NONE, so after setMedia and
 * notifyDataSetChanged the pager discards its current pages and requests new ones rather than
 * keeping stale fragments.
 */
package app.ui.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralrorel.app.data.pojo.Baitai.Body.ResponseInfo.Media;
import com.ralrorel.app.fragment.BaitaiFragment;

import java.util.ArrayList;
import java.util.List;

public final class BaitaiPagerAdapter extends FragmentPagerAdapter {
  	
  	public ArrayList<BaitaiFragment> fragments;
  	public ArrayList<String> pageTitles;

  	public BaitaiPagerAdapter(FragmentManager fm) {
  		super(fm);
  	}
  	@Override
  	public Fragment getItem(int position) {

  		return (Fragment)this.fragments.get(position);
  	}

	public void setMedia(List<Media> list){
  		
		fragments = new ArrayList<BaitaiFragment>();
	  	pageTitles = new ArrayList<String>();
	  	
	  	for(Media media : list )
		{
			
			BaitaiFragment f = BaitaiFragment.newInstance(media);
		  	fragments.add(f);
	  	   	pageTitles.add(media.getMediaName());
  		}
  	}
  	
  	@Override
  	public int getCount() {				
  		return fragments == null? 0: fragments.size();
  	}

  	
  	@Override
  	public int getItemPosition(Object object) {
  	    return POSITION_NONE;
  	}
  
  	
  	
  	@Override   
  	public CharSequence getPageTitle(int position) {  
  	    return pageTitles.get(position);   
  	}
  
  
  }
