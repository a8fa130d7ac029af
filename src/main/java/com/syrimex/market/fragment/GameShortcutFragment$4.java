package com.syrimex.market.fragment;

import android.view.View;

import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;

import java.util.ArrayList;

/**
 * Receives the server-filtered game package names and hands them to a background task that builds
 * the list.
 */
final class GameShortcutFragment$4 extends ResponseListener {
    final GameShortcutFragment fragment;
    final boolean keepContent;

    GameShortcutFragment$4(GameShortcutFragment fragment2, boolean flag) {
        super();
        fragment = fragment2;
        keepContent = flag;
    }

    public final void onSuccess(Object result) {
        ArrayList arraylist = (ArrayList)result;
        (new GameShortcutFragment$5(fragment, arraylist)).execute(new String[] {
            ""
        });
    }

    public final void onError(RequestError requesterror) {
        fragment.loadingText.setVisibility(View.GONE);
        // With keepContent set, a failure leaves the shown list alone and only hides the loading
        // text.
        if(!keepContent)
            requesterror.bindHintView(fragment.hintView, new android.view.View.OnClickListener() {

                public final void onClick(View view) {
                    fragment.endExternalProcess();
                }

            });
    }

}
