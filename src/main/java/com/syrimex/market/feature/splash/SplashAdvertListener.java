/*
 * Callback run after the advert manager has saved a new advert image.
 */
package com.syrimex.market.feature.splash;

public interface SplashAdvertListener {

    void onAdvertChanged(SplashAdvertManager manager);

}
