/*
 * Hosts the share picker as three tabs, apps, images and storage files, and gathers what their
 * pages select into the send list held by AnyShareDispatchActivity. Child pages report changes
 * through the ShareListener methods; each change updates the confirm button's count and posts the
 * new count as an IntHolder on the default EventBus. The confirm button and onSelectionChanged2
 * both forward to the nearest SendConfirmListener ancestor. loadData sizes its pages from
 * tabTitles, so onViewStateRestored must run first.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareDispatchActivity;
import com.syrimex.market.eventbus.IntHolder;
import com.syrimex.market.feature.share.ShareListener;
import com.syrimex.market.feature.imagepicker.SelectionListener;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.mainui.TabPagerAdapter;
import com.syrimex.market.mainui.TabStripStyler;
import com.syrimex.market.view.ViewPagerCompat;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import me.evdanor.psts.PagerSlidingTabStrip;

@PageHistoryDisabled
public class AnyShareDispatchFragment extends SelroVanFragment implements ShareListener, SelectionListener {
    private String[] tabTitles;

    private PagerSlidingTabStrip tabStrip;
    private me.evdanor.adapter.FragmentArrayPagerAdapter pagerAdapter;
    private ViewPagerCompat viewPager;

    private TextView confirmButton;
    private Fragment[] pages;

    private String imagePickerKey;

    /**
     * The key is required: onCreate throws IllegalArgumentException when it is absent or empty,
     * and it is passed on to the image page.
     */
    public static AnyShareDispatchFragment newInstance(String imagePickerKey) {
        Bundle args = new Bundle();
        args.putString("imagePickerKey", imagePickerKey);
        AnyShareDispatchFragment fragment = new AnyShareDispatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            imagePickerKey = arguments.getString("imagePickerKey");
        }
        if (TextUtils.isEmpty(imagePickerKey)) {
            throw new IllegalArgumentException("Not found param imagePickerKey");
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_anyshare_dispatch_selector;
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.anyShare_dispatch_tab_host);
        viewPager = (ViewPagerCompat) view.findViewById(R.id.anyShare_dispatch_tab_content);
        confirmButton = (TextView) findChildView(R.id.anyShare_dispatch_file_sure);

        // Title order must match the page order built in loadData: apps, images, storage.
        tabTitles = new String[]{getString(R.string.arr_anyShareDispatch_app), getString(R.string.arr_anyShareDispatch_image), getString(R.string.arr_anyShareDispatch_sdCard)};

        confirmButton.setText(R.string.button_any_share_send_confirm);
        // Starts disabled; updateConfirmButton at the end enables it if the send list already
        // holds items.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendConfirmListener listener = findAncestor(SendConfirmListener.class);
                if (listener != null) {
                    listener.onSendConfirm();
                }
            }
        });

        TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), tabTitles);
        tabStrip.setTabViewFactory(adapter);
        TabStripStyler styler = new TabStripStyler(getActivity(), tabStrip);
        styler.applyStyle();

        tabStrip.setOnDoubleClickTabListener(new PagerSlidingTabStrip.OnDoubleClickTabListener() {
            @Override
            public void onDoubleClickTab() {
                // Scrolls fragments of the activity's fragment manager, not this fragment's child
                // manager.
                ScrollToTopHelper.scrollChildFragmentsToTop(AnyShareDispatchFragment.this.getActivity().getSupportFragmentManager());
            }
        });

        if (getActivity() instanceof BaseActivity2) {
            ((BaseActivity2) getActivity()).toolbarHelper.setEnabled(false);
        }
        updateConfirmButton();
    }

    public interface SendConfirmListener {
        void onSendConfirm();
    }

    @Override
    public final void onSelectionChanged2() {
        SendConfirmListener listener = findAncestor(SendConfirmListener.class);
        if (listener != null) {
            listener.onSendConfirm();
        }
    }

    @Override
    public final boolean isViewReady() {
        return pagerAdapter != null;
    }

    @Override
    public final void showData() {
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page's fragment alive instead of destroying
        // off-screen ones.
        viewPager.setOffscreenPageLimit(pages.length);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public final void loadData() {
        pages = new Fragment[tabTitles.length];
        pages[0] = new AnyShareChooseAppFragment();
        pages[1] = ImagePickerFolderListFragment.newInstance(imagePickerKey);
        pages[2] = new AnyShareChooseFileFragment();
        // Child fragment manager, so the pages belong to this fragment.
        pagerAdapter = new me.evdanor.adapter.FragmentArrayPagerAdapter(getChildFragmentManager(), pages);
        beginExternalProcess();
    }

    @Override
    public final void onVisibilityUpdated(boolean currentVisibility, boolean oldVisibility) {
        super.onVisibilityUpdated(currentVisibility, oldVisibility);
        // When the page comes back into view after its pages exist, the button and the count event
        // are refreshed from the send list.
        if (currentVisibility && pagerAdapter != null) {
            updateConfirmButton();
            notifySelectionChanged();
        }
    }

    @Override
    public final void onReceiveListChanged(List<ShareItem> contract) {
        // Only an AnyShareDispatchActivity host holds the send list; with any other host the
        // change is ignored.
        if (getActivity() instanceof AnyShareDispatchActivity) {
            for (ShareItem currentItem : contract) {
                // List.remove matches by equals, and AnyShareChooseFileFragment builds a fresh
                // ShareItem on each click.
                AnyShareDispatchActivity.getSendItems().remove(currentItem);
            }
            updateConfirmButton();
            notifySelectionChanged();
        }
    }

    @Override
    public final void onSendListChanged(List<ShareItem> contract) {
        if (getActivity() instanceof AnyShareDispatchActivity) {
            // Adds without checking for an equal item already in the list.
            AnyShareDispatchActivity.getSendItems().addAll(contract);
            updateConfirmButton();
            notifySelectionChanged();
        }
    }

    private void updateConfirmButton() {
        if (getActivity() instanceof AnyShareDispatchActivity) {
            int size = AnyShareDispatchActivity.getSendItems().size();
            // With three items the button is enabled and shows the confirm text formatted with 3;
            // with zero it shows the plain label and is disabled.
            if (size > 0) {
                confirmButton.setEnabled(true);
                confirmButton.setText(getString(R.string.any_share_send_confirm, size));
            } else {
                confirmButton.setEnabled(false);
                confirmButton.setText(getString(R.string.button_any_share_send_confirm));
            }
        }
    }

    /**
     * Unlike the methods above it does not check the host type; a null send list counts as zero.
     */
    private static void notifySelectionChanged() {
        List<ShareItem> sendItems = AnyShareDispatchActivity.getSendItems();
        int selected = sendItems != null ? sendItems.size() : 0;
        IntHolder event = new IntHolder(selected);
        EventBus.getDefault().post(event);
    }

    @Override
    public final void scrollToTop() {

    }
}
