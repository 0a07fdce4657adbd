/*
 * Lets the user pick one extra-discount tier (Increase) for a given discount and returns the pick
 * to the calling activity. onCreate loads the tiers that match the discount id from
 * IncreaseStorage and sorts them. onCreateView binds three fixed row slots, and updateUI then
 * fills them from the first three tiers; through mAllInactive, updateUI also decides whether any
 * tier has a value above zero. Taps go through one shared listener, which stores the pick in
 * mIncrease. The check button sends that pick back through returnResult, and onSaveInstanceState
 * keeps it across recreation.
 */
package ru.briravik.screens.sales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.briravik.R;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.Increase;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.utils.IncreaseComparator;
import ru.briravik.db.utils.IncreaseUtils;

public class IncreaseDiscountFragment extends VisibleFragment {

    private static final String TAG = IncreaseDiscountFragment.class.getName();

    private static final String ARG_DISCOUNT_ID = "discount_id";
    private static final String ARG_INCREASE = "increase";

    /**
     * Discount whose tiers are listed; it is 0 if the argument is absent.
     */
    private int mDiscountId;
    /**
     * Current pick. It is null until a row whose value is not negative is tapped, unless one was
     * passed in or restored.
     */
    private Increase mIncrease;

    /**
     * Tiers for mDiscountId in IncreaseComparator order; only indexes 0 to 2 get a row on screen.
     */
    private List<Increase> mIncreases;

    /**
     * Starts true and is cleared by updateUI as soon as one shown tier has a value above zero.
     * Nothing sets it back to true, so a later updateUI call can only keep it false.
     */
    private boolean mAllInactive = true;

    /**
     * These view lists are parallel: index i in each belongs to the row for mIncreases.get(i),
     * which matches the tag that updateUI sets.
     */
    private List<View> mIncreaseViews;
    private List<View> mDashViews;
    private List<ToggleButton> mIncreaseToggleButtons;
    private List<TextView> mIncreaseSumTextViews;
    private List<TextView> mIncreasePercentTextViews;
    private TextView mIncreaseRuleTextViewOne;
    private TextView mIncreaseRuleTextViewTwo;
    private TextView mIncreaseRuleTextViewThree;
    private TextView mIncreaseRuleTextViewFour;
    private FrameLayout mCheckButton;

    /**
     * Shared by each row container and its toggle, and both carry the row index as tag. A tier
     * with a negative value is only highlighted and never becomes the pick; any other value, zero
     * included, is stored in mIncrease.
     */
    private final View.OnClickListener mIncreaseOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag was set as an Integer, so toString followed by valueOf turns it back into
            // the row index.
            int i = Integer.valueOf(view.getTag().toString());

            if (mIncreases.get(i).getDiscountValue() < 0) {
                for (int j = 0; j < mIncreaseToggleButtons.size(); j++) {
                    // Sets every other toggle unchecked, so after any tap only the tapped row's
                    // toggle stays checked.
                    mIncreaseToggleButtons.get(j).setChecked(i == j);
                }
                // When no tier is active, tapping a negative tier reveals the second rule text,
                // which updateUI leaves invisible.
                if (mAllInactive) {
                    mIncreaseRuleTextViewTwo.setVisibility(View.VISIBLE);
                }
            } else {
                for (int j = 0; j < mIncreaseToggleButtons.size(); j++) {
                    mIncreaseToggleButtons.get(j).setChecked(i == j);
                }
                mIncrease = mIncreases.get(i);
            }
        }
    };

    /**
     * The increase may be null when nothing is preselected; it is stored in the arguments as
     * given.
     */
    public static Fragment newInstance(int discountId, @Nullable Increase increase) {
        Bundle args = new Bundle();
        args.putInt(ARG_DISCOUNT_ID, discountId);
        args.putParcelable(ARG_INCREASE, increase);

        Fragment fragment = new IncreaseDiscountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mDiscountId = args.getInt(ARG_DISCOUNT_ID, 0);
        // After recreation the pick saved in onSaveInstanceState wins over the argument, as the
        // restored toggles show it.
        mIncrease = (savedInstanceState != null ? savedInstanceState : args).getParcelable(ARG_INCREASE);

        // Loaded once per fragment instance; a view recreated later reuses this list and its
        // order.
        mIncreases = IncreaseUtils.selectIncreasesForDiscountId(IncreaseStorage.get(getActivity()).getIncreases(), mDiscountId);
        Collections.sort(mIncreases, new IncreaseComparator());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_increase_discount, container, false);

        View backButtonWrapper = v.findViewById(R.id.back_button_wrapper);
        backButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, unlike the check button.
                getActivity().finish();
            }
        });

        mCheckButton = (FrameLayout) v.findViewById(R.id.check_button_wrapper);
        mCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that the caller receives it.
                returnResult();
                getActivity().finish();
            }
        });

        mIncreaseViews = new ArrayList<>();
        mIncreaseViews.add(v.findViewById(R.id.percent_relative_layout_5));
        mIncreaseViews.add(v.findViewById(R.id.percent_relative_layout_6));
        mIncreaseViews.add(v.findViewById(R.id.percent_relative_layout_7));

        mIncreaseToggleButtons = new ArrayList<>();
        mIncreaseToggleButtons.add((ToggleButton) v.findViewById(R.id.increase_toggle_button));
        mIncreaseToggleButtons.add((ToggleButton) v.findViewById(R.id.increase_toggle_button_2));
        mIncreaseToggleButtons.add((ToggleButton) v.findViewById(R.id.increase_toggle_button_3));

        mIncreaseSumTextViews = new ArrayList<>();
        mIncreaseSumTextViews.add((TextView) v.findViewById(R.id.increase_sum_text_view));
        mIncreaseSumTextViews.add((TextView) v.findViewById(R.id.increase_sum_text_view_2));
        mIncreaseSumTextViews.add((TextView) v.findViewById(R.id.increase_sum_text_view_3));

        mDashViews = new ArrayList<>();
        mDashViews.add(v.findViewById(R.id.view_13));
        mDashViews.add(v.findViewById(R.id.view_19));
        mDashViews.add(v.findViewById(R.id.view_25));

        mIncreasePercentTextViews = new ArrayList<>();
        mIncreasePercentTextViews.add((TextView) v.findViewById(R.id.increase_percent_text_view));
        mIncreasePercentTextViews.add((TextView) v.findViewById(R.id.increase_percent_text_view_2));
        mIncreasePercentTextViews.add((TextView) v.findViewById(R.id.increase_percent_text_view_3));

        mIncreaseRuleTextViewOne = (TextView) v.findViewById(R.id.increase_discount_rule_2_text_view);
        mIncreaseRuleTextViewTwo = (TextView) v.findViewById(R.id.increase_discount_rule_2_a_text_view);
        mIncreaseRuleTextViewThree = (TextView) v.findViewById(R.id.increase_discount_rule_3_text_view);
        mIncreaseRuleTextViewFour = (TextView) v.findViewById(R.id.increase_discount_rule_4_text_view);


        // updateUI indexes every view list by row, so all of them must be filled first.
        updateUI();
        return v;
    }

    private void updateUI() {
        // Example: values [-2, 5, 10] hide row 0, show rows 1 and 2 with +5 and +10, and clear
        // mAllInactive.
        for (int i = 0; i < 3; i++) {
            if (mIncreases.size() > i) {

                mIncreaseViews.get(i).setVisibility(View.VISIBLE);
                mIncreaseViews.get(i).setTag(i);
                mIncreaseViews.get(i).setOnClickListener(mIncreaseOnClickListener);

                mIncreaseToggleButtons.get(i).setTag(i);
                // Checked only when it equals the current choice, via Increase.equals.
                mIncreaseToggleButtons.get(i).setChecked(mIncrease != null && mIncrease.equals(mIncreases.get(i)));
                mIncreaseToggleButtons.get(i).setOnClickListener(mIncreaseOnClickListener);
                // Both sums are rounded to whole numbers by %.0f.
                mIncreaseSumTextViews.get(i).setText(String.format("от %.0f до %.0f руб.", mIncreases.get(i).getFromSum(), mIncreases.get(i).getToSum()));

                // Tiers at zero or below hide their row here; the all-inactive block below may
                // show it again.
                if (mIncreases.get(i).getDiscountValue() > 0) {
                    mAllInactive = false;
                    mDashViews.get(i).setVisibility(View.VISIBLE);
                    mIncreasePercentTextViews.get(i).setVisibility(View.VISIBLE);
                    mIncreasePercentTextViews.get(i).setText(String.format("+%.0f", mIncreases.get(i).getDiscountValue()));
                } else {
                    mIncreaseViews.get(i).setVisibility(View.GONE);
                }
            } else {
                mIncreaseViews.get(i).setVisibility(View.GONE);
            }
        }

        // These are the default rule texts for when at least one tier is active; the block below
        // overrides them.
        mIncreaseRuleTextViewOne.setVisibility(View.VISIBLE);
        mIncreaseRuleTextViewTwo.setVisibility(View.INVISIBLE);
        mIncreaseRuleTextViewThree.setVisibility(View.VISIBLE);
        mIncreaseRuleTextViewFour.setVisibility(View.VISIBLE);

        // Example: values [-1, -3] keep mAllInactive true. Both rows are then shown without dash
        // or percent, the check button is hidden so no result can be sent, and only the fourth
        // rule text remains.
        if (mAllInactive) {
            mCheckButton.setVisibility(View.INVISIBLE);
            for (int i = 0; i < 3; i++) {
                if (mIncreases.size() > i) {
                    mDashViews.get(i).setVisibility(View.GONE);
                    mIncreasePercentTextViews.get(i).setVisibility(View.GONE);
                    mIncreaseViews.get(i).setVisibility(View.VISIBLE);
                }
            }
            mIncreaseRuleTextViewOne.setVisibility(View.INVISIBLE);
            mIncreaseRuleTextViewTwo.setVisibility(View.INVISIBLE);
            mIncreaseRuleTextViewThree.setVisibility(View.INVISIBLE);
            mIncreaseRuleTextViewFour.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pick, possibly null, under the same key that onCreate reads back.
        outState.putParcelable(ARG_INCREASE, mIncrease);
    }

    /**
     * Sends the discount id and the current pick, or null if nothing was picked, back as RESULT_OK
     * data.
     */
    private void returnResult() {
        Intent data = IncreaseDiscountActivity.newIntent(null, mDiscountId, mIncrease);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    private void showMessageError() {
        Toast.makeText(getActivity(),
                "По данной акции дополнительные скидки не действуют",
                Toast.LENGTH_SHORT).show();
    }
}
