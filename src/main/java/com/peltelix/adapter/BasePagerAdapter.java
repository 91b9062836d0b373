package com.peltelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.o;

import com.peltelix.ApplicationController;
import com.peltelix.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter
  extends o
{
  private ApplicationController controller;
  /**
   * pages and titles are parallel lists. addPage is their only writer and keeps the indexes
   * aligned.
   */
  private List<BaseFragment> pages = new ArrayList<>();
  private List<String> titles = new ArrayList<>();
  
  public BasePagerAdapter(ApplicationController controller, k fragmentManager)
  {
    super(fragmentManager);
    this.controller = controller;
  }
  
  @Override
  public Fragment a(int position)
  {
    // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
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
    // Returns the title at the same index as the page from a(position).
    return titles.get(position);
  }
}
