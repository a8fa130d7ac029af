/*
 * Hosts a single AppSetListFragment as a child in its content layout and forwards scroll-to-top to
 * it. onCreate takes the child back from the child fragment manager or creates a new one, and
 * onViewStateRestored shows or adds it each time the view is restored. The page has no data of its
 * own: loadData and showData do nothing and isViewReady is always true.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.log.PageHistoryDisabled;

@PageHistoryDisabled
public class AppSetHomeFragment extends SelroVanFragment {
    private AppSetListFragment listFragment;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_app_set_home;
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The add or show is not put on the back stack, so pressing back does not undo it.
        transaction.disallowAddToBackStack();
        // A child already attached is only shown again, so it is never added to the same container
        // twice.
        if (listFragment.isAdded()) {
            transaction.show(listFragment);
        } else {
            transaction.add(R.id.layout_appSetHome_content, listFragment);
        }
        // Allows the commit even after the host's state has been saved, though a transaction
        // committed then is not part of that saved state.
        transaction.commitAllowingStateLoss();

        // Marks the child as visible to the user each time it is shown here.
        listFragment.setUserVisibleHint(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A page made again (night switch, skin, sign-in) gets its list back from the fragment manager.
        listFragment = (AppSetListFragment) getChildFragmentManager().findFragmentById(R.id.layout_appSetHome_content);
        if (listFragment == null) {
            listFragment = AppSetListFragment.newInstance();
        }
    }

    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final void showData() {

    }

    @Override
    public final void scrollToTop() {
        // listFragment is set in onCreate, so scrolling does nothing only when called before then.
        if (listFragment != null) {
            listFragment.scrollToTop();
        }
    }
}
