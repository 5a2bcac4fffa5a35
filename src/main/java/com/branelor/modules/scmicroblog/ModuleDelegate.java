package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModule;
import com.branelor.FragmentInfo;
import com.branelor.PageRequest;

public class ModuleDelegate extends BaseModule
{
  @Override
  public FragmentInfo getPageFragmentInfo(Context paramContext, PageRequest paramPageRequest)
  {
    if (paramPageRequest.getPageType().equals("microblog")) {
      Bundle localBundle = new Bundle();
      localBundle.putString("PAGE_ID", paramPageRequest.getPageId());
      return new FragmentInfo(MicroBlogListFragment.class.getName(), localBundle);
    }
    return null;
  }
}
