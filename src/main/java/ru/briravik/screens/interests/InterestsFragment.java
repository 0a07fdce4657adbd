/*
 * Shows the main categories as a vertical list. Each row is either a single checkable tag or, when
 * the category has sub-categories, an expandable flow of sub-category tags with a counter.
 * fetchItems loads categories from storage and marks them checked from the stored filter ids. The
 * holders then change the checked and expanded flags on those same model objects, so the lists
 * themselves hold the selection state that the buttons later read. In onboarding mode the footer
 * buttons store interests and move authorization to its next state; in settings mode the check
 * button saves the filter locally and then requests a token asynchronously.
 */
package ru.briravik.screens.interests;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.arealidea.flowlayout_lib.FlowLayout;
import ru.arealidea.flowlayout_lib.TagAdapter;
import ru.arealidea.flowlayout_lib.TagFlowLayout;
import ru.arealidea.flowlayout_lib.TagView;
import ru.briravik.R;
import ru.briravik.authorization.Authorization;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.Category;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.UserPreference;
import ru.briravik.db.utils.CategoryUtils;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultToken;
import ru.briravik.screens.interests.strategy.TagSelector;

public class InterestsFragment extends VisibleFragment {

	private static final String TAG = InterestsFragment.class.getName();
	private static final String ARG_START_FROM_SETTINGS = "START_FROM_SETTINGS";

	/**
	 * Chooses between the settings layout (back and check buttons) and the onboarding layout
	 * (footer). Its negation is also passed when the stored ids are applied.
	 */
	private boolean mStartFromSettings;
	private RecyclerView mCategoryRecyclerView;
	private CategoryAdapter mCategoryAdapter;
	private ScrollView mScrollView;
	private Button mSaveButton;
	private Button mNotNowButton;
	private Authorization mAuthorization;
	/**
	 * Shared model: holders write checked and expanded flags into these objects, and the save,
	 * not-now and check handlers read them back through CategoryUtils.
	 */
	private List<Category> mCategories;
	private Map<Category, List<Category>> mCategoriesAndSubCategories;
	private View mFooterView;

	private FrameLayout mBackImageButton;
	private FrameLayout mCheckImageButton;
	/**
	 * Built over the same two collections and told about each toggle, using the main category's
	 * index and the sub position (null for a category without sub-categories).
	 */
	private TagSelector mTagSelector;

	public static InterestsFragment newInstance(boolean startFromSettings) {
		Bundle args = new Bundle();
		args.putBoolean(ARG_START_FROM_SETTINGS, startFromSettings);

		InterestsFragment fragment = new InterestsFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAuthorization = Authorization.get(getActivity());
		// Arguments come from newInstance; a missing key gives false, i.e. onboarding mode.
		mStartFromSettings = getArguments().getBoolean(ARG_START_FROM_SETTINGS, false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater
			, @Nullable ViewGroup container
			, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.interests_fragment, container, false);

		mCategoryRecyclerView = (RecyclerView) v.findViewById(R.id.category_recycler_view);
		mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		mScrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		// Consume every touch so the scroll view itself never scrolls
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mSaveButton = (Button) v.findViewById(R.id.save_button);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only checked categories become interests, and the next authorization state
				// starts before this activity finishes.
				List<Category> selectedCategories = CategoryUtils.getCheckedCategories(
						mCategories, mCategoriesAndSubCategories
				);

				mAuthorization.fillInterests(selectedCategories);
				mAuthorization.startNextState(getActivity());
				getActivity().finish();
			}
		});

		mNotNowButton = (Button) v.findViewById(R.id.not_no_button);
		mNotNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping stores every category, checked or not, as an interest.
				List<Category> selectedCategories = CategoryUtils.getAllCategories(
						mCategories, mCategoriesAndSubCategories
				);
				mAuthorization.fillInterests(selectedCategories);
				mAuthorization.startNextState(getActivity());
				getActivity().finish();
			}
		});


		mBackImageButton = (FrameLayout) v.findViewById(R.id.back_button_wrapper);
		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved; changes made to the in-memory categories are lost with the
				// activity.
				getActivity().finish();
			}
		});

		mCheckImageButton = (FrameLayout) v.findViewById(R.id.check_button_wrapper);
		mCheckImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Category> selectedCategories = CategoryUtils.getCheckedCategories(
						mCategories, mCategoriesAndSubCategories
				);
				// The filter is written locally before the token request, so it persists whether
				// or not the request succeeds.
				User.get(getContext()).setFilterCategories(selectedCategories).apply();

				RequestApi.getToken(new Request.ResultCallback<ResultToken>() {
					@Override
					public void onCompleted(ResultToken result) {
						// No token is a request that failed: the stored one stays, and no toast.
						if (result.getToken().isEmpty()) return;
						// The toast appears only after the new token is stored. The token is kept even
						// when the user has left the screen; only the toast needs the fragment.
						User.get(getContext()).setToken(result.getToken()).apply();
						if (!isAdded()) {
							return;
						}

						Toast.makeText(
								getActivity()
								, getString(R.string.interests_updated)
								, Toast.LENGTH_SHORT).show();
					}
				}).executeAsync();
			}
		});

		mFooterView = v.findViewById(R.id.footer_view);

		// INVISIBLE keeps the header buttons' space in onboarding mode, while the footer is
		// removed entirely (GONE) in settings mode.
		if (mStartFromSettings) {
			mFooterView.setVisibility(View.GONE);
			mBackImageButton.setVisibility(View.VISIBLE);
			mCheckImageButton.setVisibility(View.VISIBLE);
		}

		else {
			mFooterView.setVisibility(View.VISIBLE);
			mBackImageButton.setVisibility(View.INVISIBLE);
			mCheckImageButton.setVisibility(View.INVISIBLE);
		}

		// fetchItems must run first: the adapter created by updateUI reads mCategories for its
		// item count and binding.
		fetchItems();
		updateUI();

		return v;
	}

	private void fetchItems() {
		CategoryStorage cs = CategoryStorage.get(getContext());
		mCategories = cs.getMainCategories();
		mCategoriesAndSubCategories = cs.getCategoriesAndSubCategories(mCategories);

		// Stored filter ids decide which categories start checked before the tag selector is built
		// from them.
		int[] categoryIds = UserPreference.getFilterCategoryIds(getContext());
		CategoryUtils.setCheckedCategoryForCategoryIds(mCategories
				, mCategoriesAndSubCategories
				, categoryIds
				, !mStartFromSettings
		);

		mTagSelector = new TagSelector(mCategories, mCategoriesAndSubCategories);
	}

	private void updateUI() {
		// The adapter reads the fragment's fields directly, so a later call only needs to rebind
		// rows.
		if (mCategoryAdapter == null) {
			mCategoryAdapter = new CategoryAdapter();
			mCategoryRecyclerView.setAdapter(mCategoryAdapter);
		}
		else{
			mCategoryAdapter.notifyDataSetChanged();
		}
	}

	class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {

		@Override
		public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater
					.from(getContext())
					.inflate(R.layout.tag_flow_layout_item, parent, false);
			return new CategoryHolder(v);
		}

		@Override
		public void onBindViewHolder(CategoryHolder holder, int position) {
			Category category = mCategories.get(position);
			// The lookup uses the category object as a key. Null means no sub-categories, and
			// bindCategories then treats the row as one toggleable tag.
			List<Category> subCategories = mCategoriesAndSubCategories.get(category);
			holder.bindCategories(category, subCategories, position);
		}

		@Override
		public int getItemCount() {
			return mCategories.size();
		}
	}

	/**
	 * A single row. The title click either toggles the category or expands it, depending on
	 * whether sub-categories exist. Tag clicks and selection changes keep the model and the
	 * counter in step.
	 */
	class CategoryHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener
			, TagFlowLayout.OnTagClickListener
			, TagFlowLayout.OnSelectListener {

		TextView categoryTitleTextView;
		TextView tagsCounterTextView;
		TagFlowLayout categoryTagFlowLayout;
		TagView tagView;
		Category category;
		List<Category> subCategories;
		CategoryTagAdapter categoryTagAdapter;

		CategoryHolder(View v) {
			super(v);
			tagView = (TagView) v.findViewById(R.id.tag_view);

			categoryTitleTextView = (TextView) v.findViewById(R.id.tag_text_view);
			categoryTitleTextView.setOnClickListener(this);

			tagsCounterTextView = (TextView) v.findViewById(R.id.tags_counter_text_view);
			tagsCounterTextView.setVisibility(View.GONE);

			categoryTagFlowLayout = (TagFlowLayout) v.findViewById(R.id.tag_flow_layout);
			categoryTagFlowLayout.setOnTagClickListener(this);
			categoryTagFlowLayout.setOnSelectListener(this);
			categoryTagFlowLayout.setVisibility(View.GONE);
		}

		/**
		 * Rows are recycled, so every view state is rebuilt from the model flags, including a
		 * fresh tag adapter for the sub-categories.
		 */
		void bindCategories(Category category, List<Category> subCategories, int position) {
			this.category = category;
			this.subCategories = subCategories;

			tagView.setChecked(this.category.isChecked());

			if (this.subCategories != null) {
				categoryTagAdapter = new CategoryTagAdapter(this.subCategories);
				categoryTagFlowLayout.setAdapter(categoryTagAdapter);

				boolean isExpanded = this.category.isExpanded();
				categoryTagFlowLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
				itemView.setActivated(isExpanded);

				Set<Integer> checkedPositions = CategoryUtils.getCheckedPositions(
						this.subCategories
				);
				categoryTagAdapter.setSelectedList(checkedPositions);

				tagsCounterTextView.setVisibility(View.VISIBLE);
				// When every sub-category is checked, one is left out of the count
				if (checkedPositions.size() == this.subCategories.size()) {
					// For example, 3 of 3 checked shows 2, and 2 of 3 checked also shows 2.
					tagsCounterTextView.setText(String.valueOf(checkedPositions.size() - 1));
				}
				else {
					tagsCounterTextView.setText(String.valueOf(checkedPositions.size()));
				}
			}

			else {
				categoryTagFlowLayout.setVisibility(View.GONE);
				itemView.setActivated(false);
				tagsCounterTextView.setVisibility(View.GONE);
			}

			categoryTitleTextView.setText(this.category.getTitle());
		}

		@Override
		public void onClick(View view) {
			// Without sub-categories the click checks or unchecks the whole category, and the
			// model copies the tag's new state.
			if (subCategories == null) {
				tagView.toggle();
				category.setChecked(tagView.isChecked());
				mTagSelector.modifySelectedPosTag(
						mCategories.indexOf(category), null, tagView.isChecked()
				);
				// Rebinding every row refreshes check marks and counters from the model.
				mCategoryAdapter.notifyDataSetChanged();
			}
			else {
				// The new state is the opposite of what is on screen: a hidden tag flow expands, a
				// visible one collapses.
				boolean isExpanded = categoryTagFlowLayout.getVisibility() == View.GONE
						&& subCategories != null;

				// Stored on the model so the expansion survives rebinding and recycling.
				category.setExpanded(isExpanded);

				ChangeBounds bounds = new ChangeBounds();
				bounds.setDuration(300);

				categoryTagFlowLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
				// Row bounds inside the recycler view animate over 300 ms.
				TransitionManager.beginDelayedTransition(mCategoryRecyclerView, bounds);
				itemView.setActivated(isExpanded);
			}
		}

		@Override
		public boolean onTagClick(View view, int position, FlowLayout parent) {
			// The checked state is read from the TagView wrapping the clicked view and copied into
			// the matching sub-category.
			boolean isChecked = ((TagView) view.getParent()).isChecked();
			subCategories.get(position).setChecked(isChecked);

			mTagSelector.modifySelectedPosTag(
					mCategories.indexOf(category), position, isChecked
			);

			// The rebind recomputes this row's counter and tag state from the updated model.
			mCategoryAdapter.notifyDataSetChanged();

			return true;
		}

		@Override
		public void onSelected(Set<Integer> selectPosSet) {
			// Applies the same count rule as bindCategories, so the counter updates while tags are
			// being selected.
			if (selectPosSet.size() == subCategories.size()) {
				tagsCounterTextView.setText(String.valueOf(selectPosSet.size() - 1));
			}
			else{
				tagsCounterTextView.setText(String.valueOf(selectPosSet.size()));
			}
		}

		/**
		 * Supplies one view per sub-category to the row's tag flow layout.
		 */
		class CategoryTagAdapter extends TagAdapter<Category> {

			CategoryTagAdapter(List<Category> datas) {
				super(datas);
			}

			@Override
			public View getView(FlowLayout parent
					, int position
					, Category category) {
				View v = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.tag_item, categoryTagFlowLayout, false);
				TextView tagTextView = (TextView) v.findViewById(R.id.tag_text_view);
				// Sub tags get their own background and a hidden counter, because they have no
				// children of their own.
				tagTextView.setBackground(getResources().getDrawable(R.drawable.sub_tag_background));
				tagTextView.setText(category.getTitle());
				((TextView) v.findViewById(R.id.tags_counter_text_view)).setVisibility(View.GONE);
				return v;
			}
		}
	}
}
