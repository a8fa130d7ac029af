/*
 * Shows one group of recommended apps in a grid, where tapping an app toggles whether it is
 * selected. onCreate reads the group and its position from the arguments and parses two colours
 * from group strings, onViewStateRestored applies them to the header, and showData builds the grid
 * adapter. Selection is kept in each AppInfo's adFlag, and selectionListener, a public field set
 * by the owner, is told after every toggle. loadData does nothing and isViewReady is always true,
 * since all data comes in with the arguments.
 */
package com.syrimex.market.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.InstallNecessaryItemFactory;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppGroup;
import com.syrimex.market.model.AppInfo;

public class AppRecommendFragment extends SelroVanFragment {
    private RelativeLayout topLayout;
    private TextView titleView;
    private GridView gridView;
    /**
     * Parsed in onCreate, or the selrovan_blue colour resource when parsing fails.
     */
    private int backgroundColor;
    private int titleColor;
    private View emptyHintView;
    private me.evdanor.adapter.ItemListAdapter adapter;

    private AppGroup recommendGroup;
    private int position;
    /**
     * Public and may stay null; it is checked before each call.
     */
    public SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Serializable AppGroup under "item" and an int under
        // "position".
        Bundle bundle = getArguments();

        recommendGroup = (AppGroup) bundle.getSerializable("item");
        position = bundle.getInt("position");

        if (recommendGroup == null) {
            getActivity().finish();
        }

        // Any failure in either parse gives both fallback colours, so subtitle "#FF0000" with
        // iconUrl "x" still ends with the blue background and a white title.
        try {
            backgroundColor = Color.parseColor(recommendGroup.subtitle);
            titleColor = Color.parseColor(recommendGroup.iconUrl);
        } catch (Exception e) {
            backgroundColor = getResources().getColor(R.color.selrovan_blue);
            titleColor = Color.WHITE;
        }
        setLogTag("NewInstallRecommend-" + position);
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        topLayout = (RelativeLayout) view.findViewById(R.id.layout_app_recommend_top);
        titleView = (TextView) view.findViewById(R.id.textView_app_recommend_title);
        gridView = (GridView) view.findViewById(R.id.grid_app_recommend_content);
        emptyHintView = view.findViewById(R.id.empty_hint);

        topLayout.setBackgroundColor(backgroundColor);
        titleView.setTextColor(titleColor);
    }

    @Override
    public final void showData() {
        titleView.setText(recommendGroup.title);
        // A null or empty app list shows the empty hint and hides the grid, leaving adapter null.
        if (recommendGroup.apps != null && recommendGroup.apps.size() > 0) {
            adapter = new me.evdanor.adapter.ItemListAdapter(recommendGroup.apps);
            adapter.addFactory(new InstallNecessaryItemFactory(new InstallNecessaryItemFactory.InstallNecessaryClickListener() {
                @Override
                public void onItemClick(AppInfo item) {
                    // The flag is flipped on the group's own AppInfo, and the stat action is
                    // chosen from its new value, so a select followed by a deselect logs
                    // app_select then app_un_select.
                    item.adFlag = !item.adFlag;
                    adapter.notifyDataSetChanged();

                    StatFactory.createEventBuilder("new_installed_necessary").action(
                            item.adFlag ? "app_select" : "app_un_select", null).send(getActivity());

                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged();
                    }
                }
            }));

            // The hint and grid visibilities are set on both paths, since a later showData can
            // switch from one case to the other.
            emptyHintView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);
        } else {
            emptyHintView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_app_recommend;
    }

    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void scrollToTop() {

    }
}
