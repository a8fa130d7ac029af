/*
 * Shows the two splash logos from bundled drawable resources with nothing to fetch, so the view
 * counts as ready as soon as it exists.
 */
package com.syrimex.market.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.widget.SelroVanImageView;

@PageHistoryDisabled
public class SplashBaseFragment extends SelroVanFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_splash_base;
    }

    @Override
    public boolean isViewReady() {
        // Always true, since both logos come from local resources and showData and loadData do
        // nothing.
        return true;
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        SelroVanImageView splashLogo = (SelroVanImageView) findChildView(R.id.image_splashBaseFragment);
        SelroVanImageView mzwSplashLogo = (SelroVanImageView) findChildView(R.id.image_mzw_splashBaseFragment);
        splashLogo.disableFilter = true;
        mzwSplashLogo.disableFilter = true;
        splashLogo.setImageType(7708);
        mzwSplashLogo.setImageType(7708);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves decoded
        // memory for each logo but drops alpha.
        splashLogo.getOptions().setBitmapConfig(Bitmap.Config.RGB_565);
        mzwSplashLogo.getOptions().setBitmapConfig(Bitmap.Config.RGB_565);

        splashLogo.loadImage(R.drawable.ic_logo);
        mzwSplashLogo.loadImage(R.drawable.ic_mzc_logo);
    }

    @Override
    public void showData() {
    }

    @Override
    public void loadData() {

    }

    @Override
    public void scrollToTop() {

    }
}
