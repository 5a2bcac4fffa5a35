/*
 * Maps a page request to the fragment that shows it: only page type microblog is handled, opening
 * MicroBlogListFragment with the page id under PAGE_ID, while every other type yields null.
 */
package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModule;
import com.branelor.FragmentInfo;
import com.branelor.PageRequest;

public class ModuleDelegate extends BaseModule
{
  @Override
  public FragmentInfo getPageFragmentInfo(Context context, PageRequest pageRequest)
  {
    if (pageRequest.getPageType().equals("microblog")) {
      Bundle arguments = new Bundle();
      arguments.putString("PAGE_ID", pageRequest.getPageId());
      return new FragmentInfo(MicroBlogListFragment.class.getName(), arguments);
    }
    return null;
  }
}
