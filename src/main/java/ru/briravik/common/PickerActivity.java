/*
 * Carries a picker list through three layers. newIntent puts the title, the items and the optional
 * marked element in the intent, and createFragment copies those extras into PickerFragment's
 * arguments. The fragment then keeps the marked element in mSelected, which the tap listener
 * updates, the holders read to place the checkmark, and returnResult writes back. The result uses
 * the same "selected" key as the request, so getExtra reads what returnResult put.
 * FragmentActivity builds the fragment only when none is in the container, so a recreated activity
 * keeps its existing fragment rather than building one from the extras again.
 */
package ru.briravik.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.R;
import ru.briravik.db.models.PickerElement;

/**
 * Lets the user choose one of the given elements. Tapping a row marks it; the check button returns
 * the marked element (read it with getExtra) as RESULT_OK, and back closes without a result.
 */
public class PickerActivity extends FragmentActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ITEMS = "items";
    private static final String EXTRA_SELECTED = "selected";

    /**
     * selected may be null: then no row is marked until one is tapped.
     */
    public static Intent newIntent(Context context, String title, List<? extends PickerElement> items,
                                   @Nullable PickerElement selected) {
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // Copied into an ArrayList because the intent only takes that type; the copy also lets a
        // List of any PickerElement subclass be passed.
        intent.putParcelableArrayListExtra(EXTRA_ITEMS, new ArrayList<PickerElement>(items));
        intent.putExtra(EXTRA_SELECTED, selected);
        return intent;
    }

    /**
     * The chosen element from a result intent, to be cast to the type that was passed in.
     */
    public static PickerElement getExtra(Intent data) {
        // Null when the user confirmed with no row marked, because returnResult then puts a null
        // element.
        return data.getParcelableExtra(EXTRA_SELECTED);
    }

    @Override
    protected Fragment createFragment() {
        // The explicit type argument and cast pin the generic getters to PickerElement so the
        // values match newInstance's parameters.
        return PickerFragment.newInstance(getIntent().getStringExtra(EXTRA_TITLE),
                getIntent().<PickerElement>getParcelableArrayListExtra(EXTRA_ITEMS),
                (PickerElement) getIntent().getParcelableExtra(EXTRA_SELECTED));
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    public static class PickerFragment extends Fragment {
        private static final String ARG_TITLE = "title";
        private static final String ARG_ITEMS = "items";
        private static final String ARG_SELECTED = "selected";

        private RecyclerView mPickerRecyclerView;
        private PickerAdapter mPickerAdapter;

        private String mTitle;
        private List<PickerElement> mItems;
        /** The marked element, matched to the rows by id. May be null. */
        private PickerElement mSelected;

        public static PickerFragment newInstance(String title, ArrayList<PickerElement> items,
                                                 @Nullable PickerElement selected) {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putParcelableArrayList(ARG_ITEMS, items);
            args.putParcelable(ARG_SELECTED, selected);

            PickerFragment fragment = new PickerFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mTitle = getArguments().getString(ARG_TITLE);
            mItems = getArguments().getParcelableArrayList(ARG_ITEMS);
            mSelected = getArguments().getParcelable(ARG_SELECTED);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_picker, container, false);

            view.findViewById(R.id.back_button_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            view.findViewById(R.id.check_button_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result has to be set before finish() for the caller to receive it.
                    returnResult();
                    getActivity().finish();
                }
            });

            ((TextView) view.findViewById(R.id.title_text_view)).setText(mTitle);

            // Kept in a field so the adapter's listener can map a tapped view to its position.
            mPickerRecyclerView = (RecyclerView) view.findViewById(R.id.picker_recycler_view);
            mPickerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mPickerAdapter = new PickerAdapter();
            mPickerRecyclerView.setAdapter(mPickerAdapter);

            return view;
        }

        /**
         * Puts mSelected, possibly null, under EXTRA_SELECTED and sets RESULT_OK. The back button
         * never calls this, so that path leaves the activity's default result.
         */
        private void returnResult() {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED, mSelected);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        private class PickerAdapter extends RecyclerView.Adapter<PickerHolder> {

            /**
             * One listener for every row, reading the tapped position from the view itself.
             */
            private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = mPickerRecyclerView.getChildLayoutPosition(v);

                    // getChildLayoutPosition gives -1 (RecyclerView.NO_POSITION) for a view with
                    // no layout position, as can happen while the list changes; such taps are
                    // ignored.
                    if (itemPosition > -1) {
                        mSelected = mItems.get(itemPosition);
                        // Re-binds the rows so the checkmark moves to the tapped element.
                        notifyDataSetChanged();
                    }
                }
            };

            @Override
            public PickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, parent, false);
                // Wired once per created view; onBindViewHolder only swaps the content, so the
                // listener stays valid when the view is reused.
                view.setOnClickListener(mOnClickListener);
                return new PickerHolder(view);
            }

            @Override
            public void onBindViewHolder(PickerHolder holder, int position) {
                holder.bind(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                // The row count is the size of the list read from the arguments in onCreate.
                return mItems.size();
            }
        }

        private class PickerHolder extends RecyclerView.ViewHolder {

            private TextView mTitleTextView;
            private ImageView mCheckImageView;

            PickerHolder(View itemView) {
                super(itemView);
                mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
                mCheckImageView = (ImageView) itemView.findViewById(R.id.check_image_view);
                // Hidden at creation; bind sets the visibility again each time, since a recycled
                // view may still show the previous row's check.
                mCheckImageView.setVisibility(View.GONE);
            }

            /**
             * For example, with items of ids 3, 5 and 7 and mSelected id 5, only the second row
             * shows the check. A tap on the third row sets mSelected to id 7, and the rebind moves
             * the check there.
             */
            void bind(PickerElement element) {
                mTitleTextView.setText(element.getTitle());

                // Elements are matched by id rather than by object.
                if (mSelected != null && mSelected.getId() == element.getId()) {
                    mCheckImageView.setVisibility(View.VISIBLE);
                } else {
                    mCheckImageView.setVisibility(View.GONE);
                }
            }
        }
    }
}
