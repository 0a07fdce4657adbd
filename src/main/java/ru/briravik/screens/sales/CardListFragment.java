/*
 * Shows discounts as a horizontal carousel of snapping cards. The adapter lists the history cards
 * first, built from stored stats whenever the stats broadcast arrives, followed by one card for
 * each shop and discount pair that the host activity pushes in. The distance cards are sorted by
 * distance to the last known location. While mShowNearestLocation is true, every UI refresh
 * scrolls to the first distance card. Snapping to a card or a shop click turns the flag off, and a
 * snap also asks the host to move the map to that card's shop.
 */
package ru.briravik.screens.sales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Multimap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.briravik.R;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.utils.CardItemDistanceComparator;
import ru.briravik.db.utils.StatUtils;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.helpers.CustomLinearSnapHelper;
import ru.briravik.helpers.DateUtils;
import ru.briravik.helpers.DiscountHelper;
import ru.briravik.utils.DistanceUtils;
import ru.briravik.utils.PriceUtils;

public class CardListFragment extends Fragment
                          implements SalesActivityCallbacksForCardListFragment
{
	private final static String TAG = "ru.briravik.screens.sales.CardListFragment";
	/**
	 * Stays null until the first OnLocationChanged. While it is null, nothing is sorted and the
	 * cards show an empty distance.
	 */
	private Location mLocation;

	/**
	 * Adapter position p maps to mHistoryCardItems when p is less than its size, and otherwise to
	 * mDistanceCardItems at p minus that size.
	 */
	private List<CardItem> mHistoryCardItems = new ArrayList<>();
	private List<CardItem> mDistanceCardItems = new ArrayList<>();
	/**
	 * While this is true, each updateUI scrolls to position mHistoryCardItems.size(), which is the
	 * first distance card and the nearest shop once sorted.
	 */
	private boolean mShowNearestLocation = true;

	private RecyclerView mCardRecyclerView;
	private CardAdapter mCardAdapter;

	private CardListFragmentCallbacks mCardListFragmentCallbacks;

	public static Fragment newInstance()
	{
		return new CardListFragment();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The cast throws ClassCastException unless the host activity implements
		// CardListFragmentCallbacks.
		mCardListFragmentCallbacks = (CardListFragmentCallbacks)getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_card_list, container, false);

		mCardRecyclerView = (RecyclerView)v.findViewById(R.id.card_recycler_view);
		mCardRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The padding on each side is 23.9% of the screen width, and a card is 52.2% wide, so one
		// card sits centred. On a 1080 px screen that gives 258 + 563 + 258 px.
		int card_margin = (int)(0.239 * displayMetrics.widthPixels);

		mCardRecyclerView.setPadding(card_margin, 0, card_margin, 0);

		CustomLinearSnapHelper snapHelper = new CustomLinearSnapHelper(
				mCustomLinearSnapHelperCallbacks
		);
		// The snap helper reports each snapped position through mCustomLinearSnapHelperCallbacks.
		snapHelper.attachToRecyclerView(mCardRecyclerView);

		// The first call creates the adapter. updateUI uses mCardRecyclerView, which is only set
		// from here on.
		updateUI();

		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The receiver is registered before the broadcast is sent, so this fragment gets its own
		// broadcast and rebuilds the history cards on every start.
		registerOnStatsUpdated();
		// Only receivers holding ru.briravik.PRIVATE get this broadcast.
		getActivity().sendBroadcast(new Intent("ru.briravik.ACTION_STATS_UPDATED"), "ru.briravik.PRIVATE");
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Pairs with the registration in onStart, so the receiver is active only between start and
		// stop.
		unregisterOnStatsUpdated();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the reference to the activity that was set in onAttach.
		mCardListFragmentCallbacks = null;
	}

	@Override
	public void OnLocationChanged(Location location)
	{
		mLocation = location;

		// When the flag is off, the list keeps its current order, so card positions do not change.
		if(mLocation != null && mShowNearestLocation)
		{
			Collections.sort(mDistanceCardItems,
			                 new CardItemDistanceComparator(mLocation));
		}

		updateUI();
	}

	@Override
	public void OnDiscountsUpdated(Multimap<Shop, Discount> discountMultimap)
	{
		// The list is replaced, not appended. A shop with three discounts yields three cards, and
		// a null stat marks each one as a non-history card.
		mDistanceCardItems = new ArrayList<>();

		for(Shop shop : discountMultimap.keySet())
		{
			for(Discount discount : discountMultimap.get(shop))
			{
				mDistanceCardItems.add(new CardItem(shop, discount, null));
			}
		}

		if(mLocation != null && mShowNearestLocation)
		{
			Collections.sort(mDistanceCardItems,
			                 new CardItemDistanceComparator(mLocation));
		}

		updateUI();
	}

	@Override
	public void ShowNearestLocation()
	{
		// updateUI then scrolls back to the first distance card.
		mShowNearestLocation = true;
		updateUI();
	}

	@Override
	public void NotShowNearestLocation()
	{
		// Does not refresh anything; it only stops the later auto-scrolls in updateUI.
		mShowNearestLocation = false;
	}

	@Override
	public void OnShopClick(Shop shop)
	{
		NotShowNearestLocation();

		// The probe carries only the shop, so a hit depends on how CardItem.equals compares. On -1
		// nothing scrolls.
		int shopIndex = mDistanceCardItems.indexOf(new CardItem(shop, null, null));
		if(shopIndex > -1)
		{
			// Adds the history count because history cards come first. For example, 2 history
			// cards and distance index 3 give adapter position 5.
			shopIndex += mHistoryCardItems.size();
			mCardRecyclerView.getLayoutManager().scrollToPosition(shopIndex);
		}
	}

	@Override
	public LatLng getNearestShopLocation()
	{
		// The first element is the nearest shop only after a location-based sort. Returns null
		// when there are no distance cards.
		if(mDistanceCardItems.size() > 0)
		{
			CardItem cardItem = mDistanceCardItems.get(0);
			return new LatLng(cardItem.getShop().getLt(), cardItem.getShop().getLn());
		}

		return null;
	}

	private void updateUI()
	{
		// The adapter is created once; later calls only notify it that the data changed.
		if(mCardAdapter == null)
		{
			mCardAdapter = new CardAdapter();
			mCardRecyclerView.setAdapter(mCardAdapter);
		}
		mCardAdapter.notifyDataSetChanged();

		if(mShowNearestLocation)
		{
			mCardRecyclerView.getLayoutManager().scrollToPosition(mHistoryCardItems.size());
		}
	}

	/**
	 * Rebuilds the history cards from all stored stats, keeping the enter-discount stats and then
	 * the unique ones. It resolves each stat's shop and discount ids and skips any stat whose shop
	 * or discount lookup returns null. Registered with a null handler, so it runs on the main
	 * thread.
	 */
	private final BroadcastReceiver mOnStatsUpdated = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			List<Stat> enterDiscountStats =
					StatUtils.filteredEnterDiscountStats(StatStorage.get(context)
					                                                .getStats());

			List<Stat> uniqueStats = StatUtils.filteredUniqueStats(enterDiscountStats);

			List<CardItem> historyCardItems = new ArrayList<>();

			ShopStorage shopStorage = ShopStorage.get(context);
			DiscountStorage discountStorage = DiscountStorage.get(context);

			for(Stat stat : uniqueStats)
			{
				Shop shop = shopStorage.getShop(stat.getShopId());
				Discount discount = discountStorage.getDiscount(stat.getDiscountId());

				if(shop != null && discount != null)
					historyCardItems.add(new CardItem(shop, discount, stat));
			}

			// The whole list is swapped, and updateUI then redraws with the new history count
			// offsetting the distance cards.
			mHistoryCardItems = historyCardItems;

			updateUI();
		}
	};

	private void registerOnStatsUpdated()
	{
		IntentFilter statsUpdatedFilter = new IntentFilter("ru.briravik.ACTION_STATS_UPDATED");
		// With this permission, only senders holding ru.briravik.PRIVATE get their broadcasts
		// delivered to this receiver.
		getActivity().registerReceiver(mOnStatsUpdated,
		                               statsUpdatedFilter,
		                               "ru.briravik.PRIVATE",
		                               null);
	}
	private void unregisterOnStatsUpdated()
	{
		getActivity().unregisterReceiver(mOnStatsUpdated);
	}

	/**
	 * Turns a snapped position into a card using the same history-then-distance mapping as the
	 * adapter, then stops auto-scrolling and asks the host to centre the map on that card's shop.
	 */
	private final CustomLinearSnapHelper.Callbacks
			mCustomLinearSnapHelperCallbacks = new CustomLinearSnapHelper.Callbacks()
	{
		@Override
		public void snapToPosition(int position)
		{
			CardItem cardItem = null;

			// A position of -1 means no snap target and is ignored. For example, with 2 history
			// cards, position 3 reads distance index 1.
			if(position < mHistoryCardItems.size() && position != -1)
			{
				cardItem = mHistoryCardItems.get(position);
			}
			else if(position != -1)
			{
				cardItem = mDistanceCardItems.get(position - mHistoryCardItems.size());
			}

			if(cardItem != null)
			{
				Shop shop = cardItem.getShop();
				LatLng location = new LatLng(shop.getLt(), shop.getLn());

				NotShowNearestLocation();
				mCardListFragmentCallbacks.MoveToLocation(location);
			}
		}
	};

	private class CardHolder
			extends RecyclerView.ViewHolder
	{
		private CardItem mCardItem;

		private View mCardView;
		private View mBigPotatoView;

		private ImageView mBannerImageView;

		private TextView mPriceWithDiscountTextView;
		private TextView mPriceTextView;
		private TextView mMeasurementTextView;
		private View mDiagonallyDividerView;

		private TextView mWholePartDiscountTextView;
		private TextView mFractionalPartDiscountTextView;

		private TextView mDescriptionTextView;
		private TextView mDistanceTextView;

		public CardHolder(View itemView)
		{
			super(itemView);

			mCardView = itemView.findViewById(R.id.relative_layout1);
			mBigPotatoView = itemView.findViewById(R.id.big_potato_view);

			mBannerImageView = (ImageView)itemView.findViewById(R.id.banner_image_view);

			mPriceWithDiscountTextView = (TextView)itemView.findViewById(R.id.price_with_discount_text_view);
			mPriceTextView = (TextView)itemView.findViewById(R.id.price_text_view);
			mMeasurementTextView = (TextView)itemView.findViewById(R.id.measurement_text_view);
			mDiagonallyDividerView = itemView.findViewById(R.id.diagonally_divider_view);

			mWholePartDiscountTextView = (TextView)itemView.findViewById(R.id.discount_text_view);
			mFractionalPartDiscountTextView = (TextView)itemView.findViewById(R.id.decimal_part_discount_text_view);

			mDescriptionTextView = (TextView)itemView.findViewById(R.id.description_text_view);

			mDistanceTextView = (TextView)itemView.findViewById(R.id.distance_text_view);
		}

		public void bindCardItem(CardItem cardItem, boolean isHistory)
		{
			mCardItem = cardItem;

			// Green marks a history card and yellow a distance card.
			if(isHistory)
			{
				mBigPotatoView.setBackground(getResources().getDrawable(R.drawable.big_green_potato));
			}
			else
			{
				mBigPotatoView.setBackground(getResources().getDrawable(R.drawable.big_yellow_potato));
			}

			Shop shop = mCardItem.getShop();
			Discount discount = mCardItem.getDiscount();

			Picasso.with(getContext())
			       .load("https://sales.example" + discount.getBannerUrl())
			       .into(mBannerImageView);

			// Holders are reused, so each branch sets every price view to avoid leaving the
			// previous card's text. A price above 0 shows the discounted price, the unit and the
			// original price; otherwise a single "discount on all" text is shown.
			if(discount.getPrice() > 0)
			{
				double priceWithDiscount = PriceUtils.calculatePriceWithDiscount(discount.getPrice(),
				                                                                 discount.getDiscountValue());

				mPriceWithDiscountTextView.setText(PriceUtils.priceStringFormat(priceWithDiscount));

				// Formats a ruble sign, a slash and the unit, for example " ₽/kg" when the unit is
				// "kg".
				String measurement = String.format(
						" \u20bd/%s",
						discount.getMeasurement());
				mMeasurementTextView.setText(measurement);

				mPriceTextView.setText(PriceUtils.priceStringFormat(discount.getPrice()));

				mDiagonallyDividerView.setVisibility(View.VISIBLE);
			}
			else
			{
				mPriceWithDiscountTextView.setText(getString(R.string.discount_on_all));
				mMeasurementTextView.setText("");
				mPriceTextView.setText("");

				mDiagonallyDividerView.setVisibility(View.GONE);
			}

			DiscountHelper discountHelper = new DiscountHelper(discount.getDiscountValue());

			mWholePartDiscountTextView.setText(discountHelper.getWholePart());

			// getFractionalPart must return a decimal integer string or parseInt throws. A value
			// of "5" shows as ",5", and "0" shows nothing.
			if(Integer.parseInt(discountHelper.getFractionalPart()) > 0)
			{
				mFractionalPartDiscountTextView.setText("," + discountHelper.getFractionalPart());
			}
			else
			{
				mFractionalPartDiscountTextView.setText("");
			}

			mDescriptionTextView.setText(discount.getAnons());

			// Sets the text in both branches, because a reused view would otherwise keep the
			// previous card's distance.
			if(mLocation == null)
			{
				mDistanceTextView.setText("");
			}
			else
			{
				double distance = DistanceUtils.distanceBetween(
						mLocation.getLatitude(), mLocation.getLongitude(),
						shop.getLt(), shop.getLn());
				mDistanceTextView.setText(DistanceUtils.distanceStringFormat((float)distance));
			}

			// Ended discounts are drawn at half opacity, and active ones are reset to full opacity
			// on reuse.
			if(DateUtils.discountIsEnd(discount.getDiscountEndTime()))
			{
				mCardView.setAlpha(0.5f);
			}
			else
			{
				mCardView.setAlpha(1f);
			}
		}
	}

	private class CardAdapter
			extends RecyclerView.Adapter<CardHolder>
	{
		@Override
		public CardHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Inflating with a null parent drops the root's XML layout params, so size params are
			// set explicitly below.
			View view = inflater.inflate(R.layout.card_list_item, null);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Both sizes come from the screen width. On 1080 px the width is 563 and the height is
			// 1080*100/214 = 504 after integer division.
			int cardWidth = (int)(displayMetrics.widthPixels * 0.522);
			int cardHeight = displayMetrics.widthPixels * 100 / 214;

			view.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, cardHeight));
			// One listener instance serves every card and finds the card's position at click time.
			view.setOnClickListener(OnCardItemClickListener);

			return new CardHolder(view);
		}

		@Override
		public void onBindViewHolder(CardHolder holder, int position)
		{
			if(position < mHistoryCardItems.size())
			{
				CardItem cardItem = mHistoryCardItems.get(position);
				holder.bindCardItem(cardItem, true);
			}
			else
			{
				CardItem cardItem = mDistanceCardItems.get(position - mHistoryCardItems.size());
				holder.bindCardItem(cardItem, false);
			}
		}

		@Override
		public int getItemCount()
		{
			// The history count plus the distance count. This matches the position split in
			// onBindViewHolder.
			return mHistoryCardItems.size() + mDistanceCardItems.size();
		}

		private final View.OnClickListener OnCardItemClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns -1 when the view has no layout position, and the click is then ignored.
				int position = mCardRecyclerView.getChildLayoutPosition(v);
				if(position > -1)
				{
					// Concatenating history then distance cards lets the adapter position index
					// the list directly.
					List<CardItem> cardItems = new ArrayList<>(mHistoryCardItems);
					cardItems.addAll(mDistanceCardItems);

					CardItem cardItem = cardItems.get(position);

					// mLocation may still be null here.
					Intent intent = SalesPagerActivity.newIntent(getActivity(),
					                                             cardItem,
					                                             mLocation);
					startActivity(intent);
				}
			}
		};
	}
}
