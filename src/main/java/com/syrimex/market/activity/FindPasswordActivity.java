/*
 * Shows two FindPasswordFragment pages in a swipeable pager with a tab strip above them. The page
 * built with newInstance(true) sits under the phone label and newInstance(false) under the mail
 * label. initViews only finds the pager and the strip; initData then fills the pager, styles the
 * strip, gives it tab labels, and binds it to the pager last.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.FindPasswordFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.view.ViewPagerCompat;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class FindPasswordActivity extends TemplateActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPagerCompat viewPager;

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // Sends a register_page event on every launch. Validation itself always passes.
        StatFactory.createEventBuilder("register_page").send(getBaseContext());
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initViews() {
        viewPager = (ViewPagerCompat) findViewById(R.id.pager_findPasswordActivity);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_findPasswordActivity);

        toolbarHelper.setEnabled(false);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public void initData() {
        setTitle(R.string.title_find_password);

        // The fragment order has to match the label order below: index 0 is phone and index 1 is
        // mail.
        Fragment[] fs = new Fragment[]{FindPasswordFragment.newInstance(true), FindPasswordFragment.newInstance(false)};
        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), fs);
        viewPager.setAdapter(adapter);

        new TabStripStyler(getBaseContext(), tabStrip).applyStyle();
        tabStrip.setTabViewFactory(new TabPagerAdapter(this, new String[]{getString(R.string.arr_register_phone), getString(R.string.arr_register_mail)}));

        // The strip is bound only after the adapter and the tab factory are set, so its tabs are
        // built from both.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void scrollToTop() {

    }
}
