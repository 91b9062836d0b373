/*
 * Feeds a ViewPager from two parallel lists: addPage appends a fragment and its title together, so
 * index i in each list belongs to the same page. FragmentStatePagerAdapter reads getCount and
 * getItem. addPage does not notify it, so pages added after the pager is attached appear only
 * after notifyDataSetChanged.
 */
package com.peltelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peltelix.ApplicationController;
import com.peltelix.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter
  extends FragmentStatePagerAdapter
{
  private ApplicationController controller;
  private List<BaseFragment> pages = new ArrayList<>();
  private List<String> titles = new ArrayList<>();
  
  public BasePagerAdapter(ApplicationController controller, FragmentManager fragmentManager)
  {
    super(fragmentManager);
    this.controller = controller;
  }
  
  @Override
  public Fragment getItem(int position)
  {
    return pages.get(position);
  }
  
  @Override
  public int getCount()
  {
    return pages.size();
  }
  
  public void addPage(BaseFragment page, String title)
  {
    pages.add(page);
    titles.add(title);
  }
  
  @Override
  public CharSequence getPageTitle(int position)
  {
    // Returns the title at the same index as the page from getItem(position).
    return titles.get(position);
  }
}
