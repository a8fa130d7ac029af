package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.MessageCountChangedEvent;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.fragment.MessageListFragment;
import com.syrimex.market.fragment.ReceiveReplyListFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.widget.BigRedDotView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import me.evdanor.adapter.FragmentArrayPagerAdapter;
import me.evdanor.psts.PagerSlidingTabStrip;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registered for events so onEvent can refresh the message-tab badge while this screen is alive.
 */
@AutoRegister
@PageHistoryDisabled
public class MessageCenterActivity extends TemplateActivity implements MessageListFragment.ToolbarHost {
    private BigRedDotView unreadDot;
    private SimpleMenu clearAllItem;

    @Override
    public final boolean isValidIntent(Intent intent, Bundle bundle) {
        return true;
    }

    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        clearAllItem = new SimpleMenu(getBaseContext())
                .setTextRes(R.string.clear_all_msg);

        toolbar.addMenuItem(clearAllItem);
        // Starts hidden; its later visibility is left to whoever gets it through getToolbar2.
        clearAllItem.setVisible(false);
    }

    @Override
    public SimpleMenu getToolbar2() {
        // Null until onToolbarAttached has run.
        return clearAllItem;
    }

    @Subscribe
    public void onEvent(MessageCountChangedEvent events) {
        if (unreadDot != null) {
            unreadDot.setNumber(BadgeCounter.getUnreadMessageCount());
        }
    }

    @Override
    public final int getLayoutResId() {
        // Must agree with the isReady() branch in initViews: when not ready, a single list is
        // shown in this layout; otherwise the three-tab pager.
        return ! isReady() ? R.layout.activity_fragments : R.layout.fragment_view_pager;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initViews() {
        // Mirrors getLayoutResId, so the views looked up below exist in the layout actually
        // inflated.
        if (!isReady()) {
            setTitle(R.string.title_messageCenter);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_fragments_content, new MessageListFragment())
                    .commit();
            return;
        }
        setTitle(R.string.text_my_message);
        toolbarHelper.setTransparent(false);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip_viewPagerFragment_tabs);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager_viewPagerFragment_content);

        final String[] titleTexts = new String[]{
                getString(R.string.text_received_reply),
                getString(R.string.title_upComment_receive),
                getString(R.string.title_messageCenter)};
        // Order must match titleTexts and the badge indices 0, 1, 2 used below.
        final Fragment[] fragments = new Fragment[] {
                new ReceiveReplyListFragment(),
                UserPraiseListFragment.newInstance(getFeatureInfo().userName, false),
                new MessageListFragment()
                };
        pager.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments));

        int replyNum = BadgeCounter.getUnreadReplyCount();
        int upCommentNum = BadgeCounter.getUnreadPraiseCount();
        final int msgNum = BadgeCounter.getUnreadMessageCount();
        // Opens on the first tab with unread items, checked as replies, praises, then messages; if
        // all are zero the pager keeps its default item.
        if (replyNum > 0) {
            pager.setCurrentItem(0);
        } else if (upCommentNum > 0) {
            pager.setCurrentItem(1);
        } else if (msgNum > 0) {
            pager.setCurrentItem(2);
        }

        tabStrip.setViewPager(pager);
        new TabStripStyler(this, tabStrip).applyStyle();
        tabStrip.setTabViewFactory(new TabPagerAdapter(this, titleTexts));

        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                StatFactory.createEventBuilder("ScrollToTopClick").addParam("secondTabClick","normal").send(getBaseContext());
                ScrollToTopHelper.scrollChildFragmentsToTop(MessageCenterActivity.this.getSupportFragmentManager());
            }
        });

        final BigRedDotView reply = (BigRedDotView) tabStrip.getTabView(0).findViewById(R.id.text_pagerTab_numberRemind);
        final BigRedDotView upComment = (BigRedDotView) tabStrip.getTabView(1).findViewById(R.id.text_pagerTab_numberRemind);
        // Kept in a field for onEvent; it stays null in the single-list layout and before
        // initViews runs.
        unreadDot = (BigRedDotView) tabStrip.getTabView(2).findViewById(R.id.text_pagerTab_numberRemind);
        reply.setNumber(replyNum);
        upComment.setNumber(upCommentNum);
        unreadDot.setNumber(msgNum);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Read after setCurrentItem above, so the first switch clears the badge of the tab
            // actually shown on entry.
            private int currentPosition = pager.getCurrentItem();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // clear the badge of the tab being left
                if (currentPosition == 0) {
                    reply.setNumber(0);
                } else if (currentPosition == 1) {
                    upComment.setNumber(0);
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
