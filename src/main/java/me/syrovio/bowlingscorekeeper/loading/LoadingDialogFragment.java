package me.syrovio.bowlingscorekeeper.loading;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import me.syrovio.jklib.tools.UITools;

/**
 * This is the Dialog Fragment that requires showing in order to display loading.
 * This is created once, and then checked continuously when showing and hiding the loading display.
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One the system restores after a rotation becomes the shared instance that hideLoading
        // dismisses.
        LoadingTools.loadingDialogFragment = this;
        // Theme 0 keeps the default theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // fadeAway animates this alpha down to 0 before dismissal.
        rootView.setAlpha(1f);
        int pad = (int) UITools.dp2px(getContext(), 20);
        rootView.setPadding(pad, pad, pad, pad);

        ProgressBar progressSpinner = new ProgressBar(getContext());
        progressSpinner.setIndeterminate(true);
        // 110dp converted to pixels for the current screen density, so the spinner looks the same
        // size on all screens.
        final int dims = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dims, dims);
        layout.alignWithParent = true;
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressSpinner.setLayoutParams(layout);
        rootView.addView(progressSpinner);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Consume the Back button so it does not dismiss the dialog
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and the up event for Back. Other keys
                // return false and pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Do not dismiss on background click
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Fades the content out over 150 ms before the listener fires. With no view, nothing animates
     * and the listener is never called.
     */
    public void fadeAway(Animator.AnimatorListener listener) {
        if(getView() != null) {
            getView().animate().alpha(0f).setDuration(150).setListener(listener).start();
        }
    }
}
