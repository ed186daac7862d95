package me.syrovio.bowlingscorekeeper.loading;

import android.animation.Animator;
import android.support.v4.app.FragmentManager;

public class LoadingTools {
    /**
     * One shared instance is reused by every show and hide call.
     */
    private static final String LOADING_DIALOG_FRAGMENT_TAG = "loadingDialogFragment_tag";
    static LoadingDialogFragment loadingDialogFragment = null;

    public static void showLoading(FragmentManager fragmentManager) {
        if (loadingDialogFragment == null) {
            loadingDialogFragment = new LoadingDialogFragment();
        }

        // The tag lets the FragmentManager find the dialog by name. One already showing, or still
        // fading away, is left as it is. showNow builds its view at once, so a hide that follows
        // soon after, such as a restore that fails fast, finds it.
        if (!loadingDialogFragment.isAdded()) loadingDialogFragment.showNow(fragmentManager, LOADING_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Dismisses only after the fade ends or is cancelled. Before any showLoading call this does
     * nothing.
     */
    public static void hideLoading() {
        if (loadingDialogFragment != null) {
            loadingDialogFragment.fadeAway(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    loadingDialogFragment.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    loadingDialogFragment.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }
}
