/*
 * Hosts three tab labels and swaps three child fragments in one container, keeping each child once
 * created and only toggling visibility afterwards. findbyid points all tabs at one click listener
 * and marks tab1 as selected; initView then shows the first tab's child. Clicking a different tab
 * restyles the old and new labels, logs a code through M.e and calls initFragment. initFragment
 * hides the previous child and either adds or shows the chosen one in a single transaction on the
 * child fragment manager.
 */
package com.lanravel.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.utils.M;

/**
 * @ClassName: LeftMainFragment
 * @Description: Left main
 */
public class LeftMainFragment extends BaseFragment {

    /**
     * Set only by the one-argument constructor; it stays null when the framework recreates the
     * fragment through the no-argument constructor.
     */
    private MainFragment mainfragment;
    private View layout;
    private TextView tab1;

    private TextView tab2;

    private TextView tab3;

    /**
     * Currently selected tab
     */
    private TextView currentChooseView;

    /**
     * @Title: FRAGMENT UTIL
     */
    private FragmentManager fragmentManager;
    /**
     * Replaced by a fresh transaction on each initFragment call.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * The child currently shown; null until the first initFragment call, so that call hides
     * nothing.
     */
    private Fragment currentFragment;

    /**
     * Each tab's child is created on its first selection and then kept, so a non-null field means
     * it has already been added to the container.
     */
    public LeftTab1Fragment leftTab1;
    private LeftTab2Fragment leftTab2;
    private LeftTab3Fragment leftTab3;

    public LeftMainFragment(MainFragment mainfragment) {
        this.mainfragment = mainfragment;
    }

    public LeftMainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_left_main, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setContentView(layout);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findbyid must come first: initView passes tab1 to initFragment, which does nothing while
        // that view is null.
        findbyid();
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        // Matches currentChooseView, which findbyid sets to tab1, so the first child shown and the
        // selected label agree.
        initFragment(tab1);
    }

    private void findbyid() {
        tab1 = (TextView) layout.findViewById(R.id.tab1);
        tab2 = (TextView) layout.findViewById(R.id.tab2);
        tab3 = (TextView) layout.findViewById(R.id.tab3);

        tab1.setOnClickListener(tabListener);
        tab2.setOnClickListener(tabListener);
        tab3.setOnClickListener(tabListener);

        // Because tab1 starts as the selection, clicking tab1 before any other tab changes
        // nothing.
        currentChooseView = tab1;
    }

    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the already selected tab returns at once, so no transaction runs and no
            // code is logged.
            if (currentChooseView != v) {
                currentChooseView.setTextColor(
                        getActivity().getResources().getColor(R.color.color_ffffff));
                currentChooseView.setBackgroundColor(
                        getActivity().getResources().getColor(R.color.color_333333));
                // The cast holds because the listener is registered only on the three TextView
                // tabs; the old label gets the color_ffffff on color_333333 look and the new one
                // color_372e00 on color_FFD600.
                currentChooseView = (TextView) v;

                currentChooseView.setTextColor(
                        getActivity().getResources().getColor(R.color.color_372e00));
                currentChooseView.setBackgroundColor(
                        getActivity().getResources().getColor(R.color.color_FFD600));

                // Each tab logs its own fixed code through M.e before its child is shown.
                switch (v.getId()) {
                    case R.id.tab1:
                        M.e(getActivity(), "001");
                        initFragment(tab1);
                        break;
                    case R.id.tab2:
                        M.e(getActivity(), "002");
                        initFragment(tab2);
                        break;
                    case R.id.tab3:
                        M.e(getActivity(), "003");
                        initFragment(tab3);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Hides the current child fragment and shows the one for the given tab,
     * creating it on first use.
     *
     * @param v the tab view
     */
    private void initFragment(View v) {
        // A null view skips everything, which covers a call made before findbyid has assigned the
        // tabs.
        if (v != null) {
            // The child fragment manager is fetched once and reused, so every child lives inside
            // this fragment rather than in the activity.
            if (fragmentManager == null)
                fragmentManager = getChildFragmentManager();

            fragmentTransaction = fragmentManager.beginTransaction();

            // Hiding first and then adding or showing in the same transaction means the switch
            // happens in one commit.
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }

            // Example: tab1 first adds leftTab1 under tag "left"; tab2 then hides it and adds
            // leftTab2 under "tab2"; returning to tab1 hides leftTab2 and, since leftTab1 and
            // currentFragment are both set, looks up "left" and shows it.
            if (v == tab1) {
                String tag = "left";
                if (leftTab1 == null) {
                    leftTab1 = new LeftTab1Fragment();
                    fragmentTransaction.add(R.id.fragment_container, leftTab1, tag);
                } else if (currentFragment != null) {
                    // The field is reassigned from the tag lookup, so the instance shown is the
                    // one the child manager holds under that tag.
                    leftTab1 = (LeftTab1Fragment) fragmentManager.findFragmentByTag(tag);
                    fragmentTransaction.show(leftTab1);
                }
                currentFragment = leftTab1;
            } else if (v == tab2) {
                String tag = "tab2";
                if (leftTab2 == null) {
                    leftTab2 = new LeftTab2Fragment();
                    fragmentTransaction.add(R.id.fragment_container, leftTab2, tag);
                } else if (currentFragment != null) {
                    leftTab2 = (LeftTab2Fragment) fragmentManager.findFragmentByTag(tag);
                    fragmentTransaction.show(leftTab2);
                }
                currentFragment = leftTab2;
            } else if (v == tab3) {
                String tag = "tab3";
                if (leftTab3 == null) {
                    leftTab3 = new LeftTab3Fragment();
                    fragmentTransaction.add(R.id.fragment_container, leftTab3, tag);
                } else if (currentFragment != null) {
                    leftTab3 = (LeftTab3Fragment) fragmentManager.findFragmentByTag(tag);
                    fragmentTransaction.show(leftTab3);
                }
                currentFragment = leftTab3;
            }
            // commit schedules the transaction instead of running it at once, so the container
            // changes after this method returns.
            fragmentTransaction.commit();
        }
    }

}
