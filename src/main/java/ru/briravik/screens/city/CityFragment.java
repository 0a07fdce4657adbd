/*
 * Lets the user pick one city from a searchable list. The list first comes from CityStorage, then
 * again after an async request actualizes the stored cities. Each refresh runs fetchItems, which
 * fills mCities, then updateUI, which filters by the search text into mFilterCities, sorts it and
 * rebinds the adapter. Tapping a row stores it in mCity, which the holders read to place the check
 * mark. The check button returns mCity as the activity result and finishes, and keyboard
 * visibility changes restyle the search bar.
 */
package ru.briravik.screens.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.briravik.R;
import ru.briravik.common.AbstractTextWatcher;
import ru.briravik.common.Application;
import ru.briravik.common.FragmentActivity;
import ru.briravik.common.KeyboardVisibilityListener;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.City;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.utils.CityTitleComparator;
import ru.briravik.db.utils.CityTitleFilter;
import ru.briravik.network.Actualizer;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultCity;

public class CityFragment extends VisibleFragment {
    private static final String TAG = CityFragment.class.getName();
    private static final String ARG_CITY = "city";

    private RecyclerView mCityRecyclerView;
    private CityAdapter mCityAdapter;

    /**
     * This is the list the adapter shows, and RecyclerView positions index into it, so it must be
     * rebuilt through updateUI whenever mCities or the query changes.
     */
    private List<City> mFilterCities = new ArrayList<>();
    private List<City> mCities = new ArrayList<>();

    /**
     * Holds the current selection, starting from the argument and possibly null; bindCity reads it
     * and returnResult sends it back.
     */
    private City mCity = null;

    private EditText mSearchEditText;
    private RelativeLayout mSearchRelativeLayout;
    private ImageView mLoupeImageView;
    private ImageButton mClearImageButton;
    private FrameLayout mBackImageButton;
    private FrameLayout mCheckImageButton;

    public static CityFragment newInstance(City city) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CITY, city);

        CityFragment cityFragment = new CityFragment();
        cityFragment.setArguments(args);
        return cityFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FragmentActivity)getActivity()).keyboardVisibility.setListener(new KeyboardVisibilityListener() {
            @Override
            public void keyboardVisibilityChanged(boolean keyboardVisible) {
                if (!keyboardVisible) {
                    ((FragmentActivity) getActivity()).getActivityRootView().requestFocus();
                    mSearchRelativeLayout.setBackground(getResources().getDrawable(R.drawable.background_search_green));
                    mLoupeImageView.setImageResource(R.drawable.loupe_dark_image);
                    mClearImageButton.setBackground(getResources().getDrawable(R.drawable.button_clear_green));
                } else {
                    mSearchRelativeLayout.setBackground(getResources().getDrawable(R.drawable.background_search_white));
                    mLoupeImageView.setImageResource(R.drawable.loupe_light_image);
                    mClearImageButton.setBackground(getResources().getDrawable(R.drawable.button_clear_yellow));
                }
            }
        });

        mCity = getArguments().getParcelable(ARG_CITY);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city, container, false);

        mBackImageButton = (FrameLayout) view.findViewById(R.id.back_button_wrapper);
        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling setResult, so the caller gets the activity's default
                // result rather than a city.
                getActivity().finish();
            }
        });

        mCheckImageButton = (FrameLayout) view.findViewById(R.id.check_button_wrapper);
        mCheckImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before finish so the caller receives it; it is sent even if
                // the selection never changed, and mCity may be null.
                returnResult();
                getActivity().finish();
            }
        });

        mSearchRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_relative_layout);

        mLoupeImageView = (ImageView) view.findViewById(R.id.loupe_image_view);

        mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        mSearchEditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateUI();
            }
        });

        mClearImageButton = (ImageButton) view.findViewById(R.id.clear_image_button);
        mClearImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText already fires the watcher, which calls updateUI; the explicit call then
                // filters again with the same empty query.
                mSearchEditText.setText("");
                updateUI();
            }
        });

        mCityRecyclerView = (RecyclerView) view.findViewById(R.id.city_recycler_view);
        mCityRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Stored cities are shown at once, before the network response arrives.
        fetchItems();
        updateUI();

        // On completion the stored cities are actualized from the server list and its last-update
        // value, then re-read and redrawn.
        RequestApi.getCities(new Request.ResultCallback<ResultCity>() {
            @Override
            public void onCompleted(ResultCity result) {
                Actualizer.actualizeCities(Application.get(), result.getCities(), result.getLastUpdate());
                fetchItems();
                updateUI();
            }
        }).executeAsync();

        return view;
    }

    private void fetchItems() {
        // Only replaces mCities; nothing is shown until updateUI filters and sorts it.
        mCities = CityStorage.get(Application.get()).getCities();
    }

    /**
     * Builds the list fresh on each call. For example, the query "sk" keeps "Omsk" and "Tomsk" and
     * drops "Kazan", and the survivors are ordered by CityTitleComparator.
     */
    private void updateUI() {
        // The typed text is matched as a literal, case-insensitive substring of the title.
        mFilterCities = Lists.newArrayList(Collections2.filter(mCities, new CityTitleFilter(mSearchEditText.getText().toString())));
        Collections.sort(mFilterCities, new CityTitleComparator());

        // The adapter is created and attached once; because it reads mFilterCities directly, later
        // calls only need to notify it.
        if (mCityAdapter == null) {
            mCityAdapter = new CityAdapter();
            mCityRecyclerView.setAdapter(mCityAdapter);
        } else {
            mCityAdapter.notifyDataSetChanged();
        }
    }

    public void returnResult() {
        // A null context gives an intent with no component; it exists only to carry the city extra
        // that CityActivity.getExtra reads back.
        Intent intent = CityActivity.newIntent(null, mCity);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private class CityAdapter extends RecyclerView.Adapter<CityHolder> {

        /**
         * One listener is shared by all rows, and it finds the tapped item from the view's layout
         * position.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = mCityRecyclerView.getChildLayoutPosition(v);

                // getChildLayoutPosition returns -1 when the view has no layout position, so such
                // taps are ignored.
                if (itemPosition > -1) {
                    // The position indexes the currently filtered list; updateUI then rebinds the
                    // rows so the check mark moves to the new choice.
                    mCity = mFilterCities.get(itemPosition);
                    updateUI();
                }
            }
        };

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item, parent, false);
            view.setOnClickListener(mOnClickListener);
            return new CityHolder(view);
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int position) {
            City city = mFilterCities.get(position);
            holder.bindCity(city);
        }

        @Override
        public int getItemCount() {
            return mFilterCities.size();
        }
    }

    private class CityHolder extends RecyclerView.ViewHolder {

        private TextView mCityTextView;
        private ImageView mCheckImageView;

        public CityHolder(View itemView) {
            super(itemView);

            mCityTextView = (TextView)itemView.findViewById(R.id.title_text_view);

            mCheckImageView = (ImageView)itemView.findViewById(R.id.check_image_view);
            // The check mark starts hidden, and bindCity decides its visibility for each city.
            mCheckImageView.setVisibility(View.GONE);
        }

        public void bindCity(City city) {
            mCityTextView.setText(city.getTitle());

            // Matching by id rather than by object still marks the selection after the list is
            // re-read from storage with new objects.
            if (mCity != null && mCity.getId() == city.getId()) {
                mCheckImageView.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so a row that showed the check mark for another city must
                // hide it again.
                mCheckImageView.setVisibility(View.GONE);
            }
        }
    }
}
