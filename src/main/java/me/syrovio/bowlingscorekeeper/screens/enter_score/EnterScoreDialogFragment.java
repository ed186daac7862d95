/*
 * Shows a paged dialog with an on-screen keypad for entering one game's numbers, one per page:
 * score, strikes, spares, open frames, splits and split conversions. Typed digits build curScore,
 * which is written into the matching Game field whenever the display refreshes or the page
 * changes, and each page fragment reads its field back to show it. On each page change the cap
 * highNum is recomputed from values already entered, and check_btns disables any digit that would
 * push the number past it. A value of -1 marks a page as skipped. Moving past the last page hands
 * the Game to the host activity through OnSaveGame.
 */
package me.syrovio.bowlingscorekeeper.screens.enter_score;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.layout_helpers.ViewPagerCustomDuration;

public class EnterScoreDialogFragment extends DialogFragment {
    private OnSaveGame mListener;

    private ViewPagerCustomDuration mScoreViewPager;
    private ScoresPagerAdapter mScoresPagerAdapter;

    /**
     * Score thresholds for the strikes cap: the index of the first entry greater than the entered
     * score is the most strikes allowed.
     */
    private static int[] strikeMap = {10, 20, 30, 40, 50, 60, 70, 90, 130, 180, 240, 300};
    /**
     * Number being typed for the current page; -1 means the page was skipped.
     */
    private int curScore = 0;
    /**
     * Largest value the current page accepts; check_btns disables digits that would exceed it.
     */
    private int highNum = 300;

    /**
     * Order matters: indexes 0 to 9 are the digit keys, 10 is back/delete and 11 is next/done, as
     * communicateBtns and check_btns assume.
     */
    private static final int[] btn_ids = {
            R.id.btn_in_0,
            R.id.btn_in_1,
            R.id.btn_in_2,
            R.id.btn_in_3,
            R.id.btn_in_4,
            R.id.btn_in_5,
            R.id.btn_in_6,
            R.id.btn_in_7,
            R.id.btn_in_8,
            R.id.btn_in_9,
            R.id.btn_in_back,
            R.id.btn_in_next,
    };

    private Fragment[] fragments = null;

    private Button[] btns = new Button[12];
    private int curLoc = 0;
    private Game myGame = null;
    private boolean is_edit = false;


    protected interface UpdateUI {
        void updateUI(Game currentGame);
    }


    public interface OnSaveGame {
        void saveGame(Game myGame, boolean is_edit);
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement OnSaveGame, otherwise this cast throws
        // ClassCastException.
        mListener = (OnSaveGame) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Six page fragments, one per Game field, indexed the same way as applyCurrentScore.
        fragments = new Fragment[6];
        if (savedInstanceState == null) {
            for (int i = 0; i < 6; i++) {
                createNew(i);
            }
        } else {
            for (int i = 0; i < 6; i++) {
                // Only pages that were attached when state was saved have a stored entry; the rest
                // are built fresh.
                if (savedInstanceState.containsKey(String.format(Locale.ENGLISH, "score-%d", i))) {
                    fragments[i] = getChildFragmentManager().getFragment(savedInstanceState, String.format(Locale.ENGLISH, "score-%d", i));
                } else {
                    createNew(i);
                }
            }
        }
    }

    private void createNew(int pos) {
        Bundle args = new Bundle();
        // LOC tells the page which Game field it reads in updateUI.
        args.putInt("LOC", pos);
        Fragment fragment = new ScoreFillFragment();
        fragment.setArguments(args);
        fragments[pos] = fragment;
    }

    /**
     * Overrides @NonNull onCreateDialog(Bundle savedInstanceState)
     *
     * Removes the dialog title and sets the dialog background to the primary color
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        FrameLayout root = new FrameLayout(getActivity());

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        root.setLayoutParams(layoutParams);

        // The title feature must be requested before setContentView below, or the window rejects
        // it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        return dialog;
    }


    private Point getDisplaySize() {
        Rect windowSize = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(windowSize);
        Log.e("WINDOW", windowSize.toString());
        return new Point(windowSize.width(), windowSize.height());
    }

    public int dpToPx(int dp) {
        // Scales by horizontal dpi over the default density, so 50 dp at 320 xdpi gives 100 px.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enter_score, container, false);
        for (int i = 0; i < btn_ids.length; i++) {
            btns[i] = (Button) rootView.findViewById(btn_ids[i]);
        }

        // On a fresh start a Game already given through setScore is kept; only a missing one is
        // replaced by a blank Game.
        if (savedInstanceState != null) {
            curScore = savedInstanceState.getInt("curScore");
            highNum = savedInstanceState.getInt("highNum");
            curLoc = savedInstanceState.getInt("curLoc");
            myGame = savedInstanceState.getParcelable("myGame");
            is_edit = savedInstanceState.getBoolean("is_edit");
        } else if (myGame == null) {
            myGame = new Game();
        }

        setPager(rootView);
        communicateBtns(btns);
        check_btns();
        // Refreshing after a delay instead of at once gives the current page fragment time to
        // create its view and bind txtScore, which updateUI writes to.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayCurrentInfo();
            }
        }, 250);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("curScore", curScore);
        outState.putInt("highNum", highNum);
        outState.putInt("curLoc", curLoc);
        outState.putParcelable("myGame", myGame);
        outState.putBoolean("is_edit", is_edit);
        for (int i = 0; i < 6; i++) {
            // Only fragments the child manager currently holds can be stored with putFragment;
            // others are recreated by onCreate.
            if (getChildFragmentManager().findFragmentById(fragments[i].getId()) != null) {
                getChildFragmentManager().putFragment(outState, String.format(Locale.ENGLISH, "score-%d", i), fragments[i]);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the dialog into edit mode for an existing game, starting at the score page with the
     * game's score as the typed value.
     */
    public void setScore(Game myGame) {
        this.is_edit = true;
        this.curLoc = 0;
        this.curScore = myGame.score;
        this.myGame = myGame;
        displayCurrentInfo();
        check_btns();
    }

    /**
     * Displays the current info: The applied number and the current score set
     */
    private void displayCurrentInfo() {
        // Writes the typed value into the game before the page fragment reads it back; before
        // setPager has run, only the game is updated.
        applyCurrentScore(myGame, curScore, curLoc);
        if (mScoresPagerAdapter != null) {
            ((UpdateUI) fragments[curLoc]).updateUI(myGame);
        }
    }

    /**
     * Inits the ViewPager and Adapters
     *
     * @param view the fragment's view
     */
    public void setPager(View view) {
        mScoresPagerAdapter = new ScoresPagerAdapter(getChildFragmentManager());
        mScoreViewPager = (ViewPagerCustomDuration) view.findViewById(R.id.score_pager);
        mScoreViewPager.setScrollDurationFactor(2);
        mScoreViewPager.setAdapter(mScoresPagerAdapter);
        mScoreViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setOnPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Performs actions based on the current page selected on the ViewPager
     */
    public void setOnPageChange(int position) {
        // The value typed on the page being left must be written into the game before curLoc
        // changes, or it would be stored into the new page's field.
        applyCurrentScore(myGame, curScore, curLoc);
        curLoc = position;

        switch (position) {
            case 0:
                highNum = 300;
                break;
            case 1:
                //If less than the map value, set the new high
                highNum = strikeMap.length;
                for (int j = 0; j < strikeMap.length; j++) {
                    if (myGame.score < strikeMap[j]) {
                        highNum = j;
                        break;
                    }
                }
                break;
            case 2:
                // With more than two strikes the cap is 12 minus strikes, e.g. 5 strikes allow 7
                // spares; otherwise it stays 10.
                highNum = (myGame.strikes > 2) ? 12 - myGame.strikes : 10;
                break;
            case 3:
                // Skipped strikes or spares (-1) count as 0, so 4 strikes and 3 spares leave a cap
                // of 5 open frames.
                highNum = 12 - (myGame.strikes != -1 ? myGame.strikes : 0) - (myGame.spares != -1 ? myGame.spares : 0);
                break;
            case 4:
                // When strikes was skipped the cap is 12.
                highNum = (myGame.strikes != -1) ? 12 - myGame.strikes : 12;
                break;
            case 5:
                // Split conversions can't exceed the splits recorded.
                highNum = myGame.splits;
                break;
            default:
                highNum = 12;
                break;
        }

        // Loads the stored value of the new page so typing continues from what was entered before.
        curScore = getCurrentScore(myGame, curLoc);
        displayCurrentInfo();
        check_btns();
    }

    /**
     * Sets up all the onClick actions for the buttons including next, prev, and numbers
     * <p>
     * Next & Back call nextSlide() and prevSlide()
     *
     * @param buttons array of buttons to attach actions to
     */
    private void communicateBtns(Button[] buttons) {
        // Each digit key carries its digit as its tag, so one listener shape serves keys 1 to 9.
        for (int i = 1; i < 10; i++) {
            buttons[i].setTag(i);
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addScore((Integer) v.getTag());
                }
            });
        }
        buttons[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing typed (0 or skipped) this key steps back a page; otherwise it
                // deletes the last digit.
                if (curScore <= 0) {
                    prevSlide();
                } else {
                    removeScore(false);
                }
            }
        });
        buttons[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing next on a skipped page records 0 instead of leaving it skipped.
                if (curScore == -1) {
                    curScore = 0;
                }
                nextSlide();
            }
        });
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On any page but the score page, 0 with nothing typed means skip: the page gets
                // -1 and the pager moves on; otherwise it appends a 0 digit.
                if ((curLoc != 0) && (curScore == 0 || curScore == -1)) {
                    curScore = -1;
                    nextSlide();
                } else {
                    addScore(0);
                }
            }
        });
    }

    /**
     * Goes to the next page
     * If this is the last page, it saves and exits
     */
    private void nextSlide() {
        if (curLoc != 5) {
            // Changing the pager item fires onPageSelected, which saves the current value via
            // setOnPageChange.
            mScoreViewPager.setCurrentItem(curLoc + 1);
        } else {
            saveAndClose();
        }
    }

    /**
     * Goes to the prev page
     * If this is the first page, it exits
     */
    private void prevSlide() {
        if (curLoc != 0) {
            mScoreViewPager.setCurrentItem(curLoc - 1);
        } else {
            // Leaving from the first page dismisses without calling the listener, so nothing is
            // saved.
            dismiss();
        }
    }

    /**
     * Applies the currently set score to the correct part of the Game,
     * passes the game to the listener and closes the dialog
     */
    private void saveAndClose() {
        // Stores the last page's value, since no page change follows it.
        applyCurrentScore(myGame, curScore, curLoc);
        if (mListener != null) {
            mListener.saveGame(myGame, is_edit);
        }
        dismiss();
    }

    public Game getGameData() {
        return myGame;
    }

    /**
     * Starts a blank game in create mode; curLoc and highNum stay as they were.
     */
    public void resetInfo() {
        this.curScore = 0;
        this.is_edit = false;
        this.myGame = new Game();
        for (int i = 0; i < mScoresPagerAdapter.getCount(); i++) {
            // Pages the pager has not built yet show the new game once they are built.
            if (fragments[i].getView() != null) {
                ((UpdateUI) fragments[i]).updateUI(myGame);
            }
        }
        check_btns();
    }

    /**
     * Removes the last digit from the score
     * <p>
     * If all is false, it only removes the last number
     * If all is true, it resets the whole number
     */
    private void removeScore(Boolean all) {
        if (all) {
            curScore = 0;
        } else {
            // Integer division drops the last digit, so 47 becomes 4 and a single digit becomes 0.
            curScore = curScore / 10;
        }
        displayCurrentInfo();
        check_btns();
    }

    /**
     * Adds a number to the score.
     * If it is set to -1,
     * it will remove the -1 and set a one-digit number
     *
     * @param num_to_add The num that is being added
     */
    private void addScore(Integer num_to_add) {
        // A skipped page starts fresh, so typing 3 after a skip gives 3, not an appended -1.
        if (curScore == -1)
            curScore = 0;
        // Appends the digit: 4 followed by 7 gives 47.
        curScore = curScore * 10 + num_to_add;
        displayCurrentInfo();
        check_btns();
    }

    /**
     * Sets which buttons are enabled/disabled
     * <p>
     * Button 0 is either 0 or skip depending on the number.
     * del/back button is also changed.
     * Button 11 next/done label is changed
     */
    private void check_btns() {
        // The buttons are only found in onCreateView, so calls made before the view exists, such
        // as from setScore or resetInfo, change no buttons.
        if (btns[0] != null) {

            if ((curLoc != 0) && (curScore <= 0))
                btns[0].setText("skip");
            else
                btns[0].setText("0");

            btns[10].setText((curScore <= 0) ? "back" : "del");

            for (int j = 0; j < 10; j++) {
                // A digit is allowed only if appending it stays within highNum; with highNum 30
                // and 3 typed, 0 gives 30 and stays enabled while 1 to 9 are disabled.
                int tempScore = (curScore > 0) ? curScore : 0;
                tempScore = tempScore * 10 + j;
                if (tempScore > highNum) {
                    disable_btn(btns[j]);
                } else if (tempScore <= highNum) {
                    enable_btn(btns[j]);
                }
            }
            if (curLoc == 5) {
                btns[11].setText("done");
            } else {
                btns[11].setText("next");
            }
        }
    }


    private void disable_btn(Button btn_disable) {
        btn_disable.setEnabled(false);
        btn_disable.setAlpha(.4f);
    }

    private void enable_btn(Button btn_enable) {
        btn_enable.setEnabled(true);
        btn_enable.setAlpha(1);
    }

    /**
     * Determines which part of the Game to apply the number to
     *
     * @param num Current Score to set the status to
     * @param loc Which part of Game to apply the score to
     */
    protected static void applyCurrentScore(Game myGame, int num, int loc) {
        // Any loc outside 0 to 5 leaves the game unchanged.
        switch (loc) {
            case 0:
                myGame.score = num;
                break;
            case 1:
                myGame.strikes = num;
                break;
            case 2:
                myGame.spares = num;
                break;
            case 3:
                myGame.open_frames = num;
                break;
            case 4:
                myGame.splits = num;
                break;
            case 5:
                myGame.split_conversions = num;
                break;
        }
    }

    /**
     * Reads the number stored in the given part of the Game
     *
     * @param myGame the game to read from
     * @param loc    Which part of Game to read
     * @return number stored in the game part
     */
    protected static int getCurrentScore(Game myGame, int loc) {
        // Any loc outside 0 to 5 reads as 0.
        int num = 0;
        switch (loc) {
            case 0:
                num = myGame.score;
                break;
            case 1:
                num = myGame.strikes;
                break;
            case 2:
                num = myGame.spares;
                break;
            case 3:
                num = myGame.open_frames;
                break;
            case 4:
                num = myGame.splits;
                break;
            case 5:
                num = myGame.split_conversions;
                break;
        }
        return num;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Sized now and again after 100 ms, so the size is recomputed from the visible display
        // frame a second time after the dialog is shown.
        resizeFrame();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resizeFrame();
            }
        }, 100);
    }

    private void resizeFrame() {
        Point dims = getDisplaySize();
        // The fixed popup size is used only when the visible frame is larger in both directions;
        // otherwise the dialog fills the frame less 50 dp each way.
        if ((dims.x > getResources().getDimensionPixelSize(R.dimen.popup_width)) && (dims.y > getResources().getDimensionPixelSize(R.dimen.popup_height))) {
            int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
            getDialog().getWindow().setLayout(width, height);
        } else {
            getDialog().getWindow().setLayout(dims.x - dpToPx(50), dims.y - dpToPx(50));
        }
    }

    /**
     * One keypad page; it shows the Game field chosen by its LOC argument.
     */
    public static class ScoreFillFragment extends Fragment implements UpdateUI {

        @BindView(R.id.txt_in_score)
        TextView txtScore;

        private int loc;

        public ScoreFillFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_score_fill, container, false);
            ButterKnife.bind(this, rootView);

            // Shows 0 until updateUI supplies the game's value.
            txtScore.setText("0");
            loc = getArguments().getInt("LOC");
            return rootView;
        }

        @Override
        public void updateUI(Game myGame) {
            int score = getCurrentScore(myGame, loc);
            // A skipped field (-1) is shown as 0.
            txtScore.setText(String.format(Locale.ENGLISH, "%d", ((score == -1) ? 0 : (score))));
        }
    }

    /**
     * Serves the six prebuilt fragments instead of creating new ones, so the dialog keeps
     * references for updateUI and state saving.
     */
    public class ScoresPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public ScoresPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Must match the length of fragments, which getItem indexes directly.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            // Titles follow the same page order as applyCurrentScore; other positions return null.
            switch (position) {
                case 0:
                    title = "SCORE";
                    break;
                case 1:
                    title = "STRIKES";
                    break;
                case 2:
                    title = "SPARES";
                    break;
                case 3:
                    title = "OPEN FRAMES";
                    break;
                case 4:
                    title = "SPLITS";
                    break;
                case 5:
                    title = "SPLIT CONVERSIONS";
                    break;
            }
            return title;
        }
    }
}
