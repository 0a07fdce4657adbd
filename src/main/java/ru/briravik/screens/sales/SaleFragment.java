/*
 * Shows one discount at one shop (price, percent, address, distance, opening hours, a carousel of
 * related discounts at that shop) and runs the coupon-code flow for it. onCreate restores any
 * stored GetCode stat with its code and increase, and onCreateView binds the views, sizes them
 * from the screen metrics and then draws everything through updateUI. updateUI chooses which
 * action block is visible: the place, get-code, increase, code or ended block. It decides from the
 * distance to the shop against a speed-dependent range and from whether a code is held. The fields
 * mCode, mGetCodeStat, mIncrease and mCodeViewIsHidden are shared by updateUI, the get-code reply,
 * onActivityResult and the location receiver, which is registered only between onStart and onStop.
 */
package ru.briravik.screens.sales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.R;
import ru.briravik.common.VisibleFragment;
import ru.briravik.common.view.TextViewWithTypefacesAndAutoResize;
import ru.briravik.db.models.Code;
import ru.briravik.db.models.CodeError;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Increase;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.CodeStorage;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.utils.StatUtils;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.helpers.CustomLinearSnapHelper;
import ru.briravik.helpers.DateHelper;
import ru.briravik.helpers.DateUtils;
import ru.briravik.helpers.DiscountHelper;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultCode;
import ru.briravik.services.GeofenceTransitionService;
import ru.briravik.services.StatPushService;
import ru.briravik.utils.DistanceUtils;
import ru.briravik.utils.PriceUtils;

/**
 * A host activity that implements SaleFragmentCallbacks receives the card items chosen on this
 * screen; without it those choices are dropped.
 */
public class SaleFragment extends VisibleFragment {
    private static final String TAG = "ru.briravik.screens.sales.SaleFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_CARD_ITEM = "card_item";
    private static final String ARG_LOCATION = "location";
    private static final String ARG_SHOW_BACK_BUTTON = "show_back_button";

    /**
     * Request codes that tell the two child screens apart in onActivityResult.
     */
    private static final int REQUEST_INCREASE = 1;
    private static final int REQUEST_OTHER_OFFERS = 2;

    private View mRootView;

    private Button mBackButton;
    private ImageButton mRouteImageButton;

    private TextView mAddressTextView;
    private TextView mWholePartDiscountTextView;
    private TextView mFractionalPartDiscountTextView;
    private TextView mPercentTextView;
    private TextView mHitTextView;
    private TextView mPriceWithDiscountTextView;
    private TextView mPriceTextView;
    private TextView mMeasurementTextView;
    private View mDeviderView;
    private TextView mDistanceTextView;
    private TextView mWorkingTimeTextView;

    private ImageView mLogoImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;

    private View mRelatedDiscountView;
    private RecyclerView mRelatedDiscountRecyclerView;
    private FrameLayout mLeftCardButton;
    private FrameLayout mRightCardButton;

    private Button mOtherOffersButton;

    private View mCodeView;
    private View mGetPlaceView;
    private View mGetCodeView;
    private View mIncreaseDiscountView;
    private View mDiscountEndView;
    private TextView mSmallDistanceTextView;
    private ImageView mBarcodeImageView;
    private TextView mCodeTextView;

    /**
     * The shop and discount being shown; nearly every method dereferences its shop and discount,
     * so both must be present.
     */
    private CardItem mCardItem;
    /**
     * May be null; updateUI then skips the distance and action-block logic entirely.
     */
    private Location mLocation;

    private DiscountAdapter mDiscountAdapter;
    /**
     * Backing list of the carousel adapter, starting empty so that size checks before fetchItems
     * see zero cards; fetchItems replaces the whole list.
     */
    private List<Discount> mRelatedDiscounts = new ArrayList<>();

    /**
     * Index of the centred carousel card, kept in step by the snap callback, both arrow buttons
     * and the first updateUI call.
     */
    private int mCurrentPosition = 0;
    /**
     * Distance computed by the last updateUI with a location; it is copied into the GetCode stat,
     * so it stays 0 if no location was ever known.
     */
    private float mDistanceValue;
    private boolean mShowBackButton;

    /**
     * Mirrors whether mCodeView is gone; it starts true because onCreateView hides that view, and
     * the get-code click sends a request only while it is true.
     */
    private boolean mCodeViewIsHidden = true;

    /**
     * Increase tier attached to the held code, or null; updateUI uses it to scale both the price
     * and the percent.
     */
    private Increase mIncrease;

    /**
     * The held code and the stat that records its issue; both come from onCreate or the get-code
     * reply, and updateUI clears them once the user has left the shop's range.
     */
    private Code mCode;
    private Stat mGetCodeStat;

    /**
     * True when the screen was opened with a GetCode stat in the card item; the code is then shown
     * whatever the current distance.
     */
    private boolean mGetCodeStatFromNotification = false;

    /**
     * Null when the host does not implement the interface or after onDetach, so every use checks
     * for null first.
     */
    private SaleFragmentCallbacks mSaleFragmentCallbacks;

    /**
     * The location may be null; the back button flag defaults to false in onCreate when absent.
     */
    public static SaleFragment newInstance(CardItem cardItem, Location location, boolean showBackBtn) {

        Bundle args = new Bundle();
        args.putParcelable(ARG_CARD_ITEM, cardItem);
        args.putParcelable(ARG_LOCATION, location);
        args.putBoolean(ARG_SHOW_BACK_BUTTON, showBackBtn);

        SaleFragment fragment = new SaleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a matching activity is kept; the fragment still works without one.
        if (getActivity() instanceof SaleFragmentCallbacks){
            mSaleFragmentCallbacks = (SaleFragmentCallbacks) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocation = getArguments().getParcelable(ARG_LOCATION);
        mCardItem = getArguments().getParcelable(ARG_CARD_ITEM);
        mShowBackButton = getArguments().getBoolean(ARG_SHOW_BACK_BUTTON, false);

        // A card item carrying a GetCode stat takes that stat directly and marks it as coming from
        // a notification.
        if (mCardItem.getStat() != null &&
                mCardItem.getStat().getType() == Stat.Type.GetCode) {

            mGetCodeStat = mCardItem.getStat();
            mGetCodeStatFromNotification = true;

        } else {

            // Otherwise the stat is looked up by discount id and shop id, and it may be null.
            mGetCodeStat = StatUtils.getCodeStat(getActivity(),
                    mCardItem.getDiscount().getId(), mCardItem.getShop().getId());
        }
        // With no stat, mCode and mIncrease stay null, so updateUI offers either the get-code
        // block or the place block.
        if (mGetCodeStat == null) return;

        // The code and the increase are both found through ids stored in the stat.
        mCode = CodeStorage.get(getActivity()).getCode(mGetCodeStat.getCodeId());
        mIncrease = IncreaseStorage.get(getActivity())
                .getIncrease(mGetCodeStat.getDiscountId(), mGetCodeStat.getIncreaseId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale, container, false);

        mBackButton = view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // GONE rather than INVISIBLE lets the header layout reclaim the button's space.
        if (mShowBackButton)
            mBackButton.setVisibility(View.VISIBLE);
        else
            mBackButton.setVisibility(View.GONE);

        mRouteImageButton = view.findViewById(R.id.route_image_button);
        mRouteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a navigation URI from the shop's latitude and longitude and hands it to
                // whatever app handles that scheme.
                String startUrl = "google.navigation:q=" + mCardItem.getShop().getLt() + "," + mCardItem.getShop().getLn();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl));
                getActivity().startActivity(intent);
            }
        });

        mAddressTextView = (TextViewWithTypefacesAndAutoResize) view.findViewById(R.id.address_text_view);

        mWholePartDiscountTextView = view.findViewById(R.id.fractional_part_discount_text_view);
        mFractionalPartDiscountTextView = view.findViewById(R.id.decimal_part_discount_text_view);

        mPercentTextView = view.findViewById(R.id.percent_text_view);
        mHitTextView = view.findViewById(R.id.hit_text_view);

        mPriceWithDiscountTextView = view.findViewById(R.id.price_with_discount_text_view);
        mPriceTextView = view.findViewById(R.id.price_text_view);
        mMeasurementTextView = view.findViewById(R.id.measurement_text_view);

        mDeviderView = view.findViewById(R.id.view_20);

        mDistanceTextView = view.findViewById(R.id.distance_text_view);
        mWorkingTimeTextView = view.findViewById(R.id.working_time_text_view);

        mLogoImageView = view.findViewById(R.id.logo_image_view);
        mTitleTextView = view.findViewById(R.id.title_text_view);
        mDescriptionTextView = view.findViewById(R.id.description_text_view);
        // Lets a long description scroll inside its own TextView.
        mDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());

        mRelatedDiscountView = view.findViewById(R.id.percent_relative_layout_6);
        mRelatedDiscountRecyclerView = view.findViewById(R.id.related_discount_recycler_view);
        mRelatedDiscountRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The snap helper reports the card it settled on, so the arrows always match what the user
        // swiped to.
        CustomLinearSnapHelper linearSnapHelper = new CustomLinearSnapHelper(
                new CustomLinearSnapHelper.Callbacks() {
                    @Override
                    public void snapToPosition(int position) {
                        mCurrentPosition = position;
                        updateArrowButton(mCurrentPosition);
                    }
                }
        );
        linearSnapHelper.attachToRecyclerView(mRelatedDiscountRecyclerView);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Side padding of 0.28449 of the width on each side plus a card width of 0.43102 adds up
        // to the whole width, which centres one card; at 1080 px that is 307 + 465 + 307.
        int padding = (int) (dm.widthPixels * 0.28449);
        mRelatedDiscountRecyclerView.setPadding(padding, 0, padding, 0);

        mLeftCardButton = view.findViewById(R.id.left_card_button_wrapper);
        mLeftCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow stops at index 0; the right arrow stops at the last index and
                // does nothing on an empty list.
                int tempPosition =  mCurrentPosition - 1;
                if (tempPosition > -1) {
                    mCurrentPosition = tempPosition;
                    mRelatedDiscountRecyclerView.smoothScrollToPosition(mCurrentPosition);
                    updateArrowButton(mCurrentPosition);
                }
            }
        });
        mRightCardButton = view.findViewById(R.id.right_card_button_wrapper);
        mRightCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tempPosition =  mCurrentPosition + 1;
                if (mRelatedDiscounts.size() > tempPosition) {
                    mCurrentPosition = tempPosition;
                    mRelatedDiscountRecyclerView.smoothScrollToPosition(mCurrentPosition);
                    updateArrowButton(mCurrentPosition);
                }
            }
        });

        mOtherOffersButton = view.findViewById(R.id.other_offers_button);
        mOtherOffersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card picked there comes back through onActivityResult with
                // REQUEST_OTHER_OFFERS.
                Intent intent = OtherOffersActivity.newIntent(
                        getActivity(), mCardItem, mLocation);
                startActivityForResult(intent, REQUEST_OTHER_OFFERS);
            }
        });

        // Starts hidden to match mCodeViewIsHidden; updateUI or the get-code reply reveals it.
        mCodeView = view.findViewById(R.id.percent_relative_layout_12);
        mCodeView.setVisibility(View.GONE);

        mGetPlaceView = view.findViewById(R.id.percent_relative_layout_7);

        mGetCodeView = view.findViewById(R.id.percent_relative_layout_9);
        mGetCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a code is already shown, taps send no request.
                if (mCodeViewIsHidden) {
                    // The reply may come after the user has left the screen, when the fragment
                    // has no activity; the issued code is stored through the application.
                    final Context context = getActivity().getApplicationContext();
                    // Asks the server for a code for this discount at this shop; everything below
                    // runs when the reply arrives.
                    RequestApi.getCode(mCardItem.getDiscount().getId(), mCardItem.getShop().getId(),
                            new Request.ResultCallback<ResultCode>() {
                                @Override
                                public void onCompleted(ResultCode resultCode) {
                                    // On an error, only two known kinds show a toast, and any
                                    // error returns before the UI or storage is touched.
                                    if (resultCode.hasError()) {
                                        if (resultCode.getCodeError() == CodeError.CODE_NOT_AVAILABLE) {
                                            Toast.makeText(context,
                                                    "\u0418\u0441\u0447\u0435\u0440\u043f\u0430\u043d \u043b\u0438\u043c\u0438\u0442 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0445 \u043a\u0443\u043f\u043e\u043d\u043e\u0432",
                                                    Toast.LENGTH_LONG).show();
                                        } else if (resultCode.getCodeError() == CodeError.DISCOUNT_NOT_AVAILABLE) {
                                            Toast.makeText(context,
                                                    "\u0410\u043a\u0446\u0438\u044f \u0431\u044b\u043b\u0430 \u0443\u0434\u0430\u043b\u0435\u043d\u0430 \u0438\u043b\u0438 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    // On success the code block replaces the place, get-code and
                                    // ended blocks. The increase block appears only when storage
                                    // has active increases for the discount and the preference
                                    // allows them.
                                    mCodeViewIsHidden = false;
                                    mCodeView.setVisibility(View.VISIBLE);
                                    if (IncreaseStorage.get(context)
                                            .hasActiveIncreasesForDiscount(mCardItem.getDiscount())
                                            && RangesPreference.getDiscountIncreases(context)) {
                                        mIncreaseDiscountView.setVisibility(View.VISIBLE);
                                    } else {
                                        mIncreaseDiscountView.setVisibility(View.GONE);
                                    }
                                    mGetPlaceView.setVisibility(View.GONE);
                                    mGetCodeView.setVisibility(View.GONE);
                                    mDiscountEndView.setVisibility(View.GONE);

                                    // The code is saved locally so that onCreate can restore it on
                                    // a later visit.
                                    mCode = resultCode.getCode();
                                    CodeStorage.get(context).addCode(mCode);

                                    // BAR and QR codes are shown as an image loaded by appending
                                    // the code to a fixed base path; other types are shown as
                                    // text. INVISIBLE keeps both views' space, so the block does
                                    // not change size.
                                    if (mCode.getType() == Code.Type.BAR || mCode.getType() == Code.Type.QR) {
                                        mBarcodeImageView.setVisibility(View.VISIBLE);
                                        mCodeTextView.setVisibility(View.INVISIBLE);

                                        Picasso.with(context).load("https://discounts.example" + mCode.getCode())
                                                .into(mBarcodeImageView);
                                    } else {
                                        mBarcodeImageView.setVisibility(View.INVISIBLE);
                                        mCodeTextView.setVisibility(View.VISIBLE);
                                        mCodeTextView.setText(mCode.getCode());
                                    }

                                    // Records the issue as a GetCode stat and makes it
                                    // mGetCodeStat, so that onActivityResult and updateUI can
                                    // update the same stat later. mGetCodeStatFromNotification
                                    // stays false for codes obtained here.
                                    Stat stat = new Stat();
                                    stat.setDiscountId(mCardItem.getDiscount().getId());
                                    stat.setShopId(mCardItem.getShop().getId());
                                    stat.setDistance(mDistanceValue);
                                    stat.setType(Stat.Type.GetCode);
                                    stat.setCodeId(mCode.getId());

                                    mGetCodeStat = stat;
                                    StatStorage.get(context).addStat(mGetCodeStat);
                                }
                            }).executeAsync();
                }
            }
        });

        mIncreaseDiscountView = view.findViewById(R.id.percent_relative_layout_10);
        mIncreaseDiscountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current increase, if any, to the chooser; the choice comes back with
                // REQUEST_INCREASE.
                Intent intent = IncreaseDiscountActivity.newIntent(getActivity(),
                        mCardItem.getDiscount().getId(), mIncrease);
                startActivityForResult(intent, REQUEST_INCREASE);
            }
        });

        mDiscountEndView = view.findViewById(R.id.percent_relative_layout_11);

        mSmallDistanceTextView = view.findViewById(R.id.small_distance_text_view);
        mBarcodeImageView = view.findViewById(R.id.barcode_image_view);
        mCodeTextView = view.findViewById(R.id.code_text_view);

        // The central block gets the screen height left after the width-proportional parts
        int windowWidth = dm.widthPixels;
        double scaledWidth = windowWidth * 100;

        // Each part's height is width × 100 divided by its constant, truncated separately; at 1080
        // × 1920 they are 592 + 318 + 156 + 140 = 1206, which leaves 714 for the centre.
        int heights = (int) (scaledWidth / 182.432) + (int) (scaledWidth / 339.6)
                + (int) (scaledWidth / 692.3) + (int) (scaledWidth / 771.0);
        int heightCenter = dm.heightPixels - heights;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowWidth, heightCenter);
        params.addRule(RelativeLayout.BELOW, R.id.percent_relative_layout_2);

        View v = view.findViewById(R.id.percent_relative_layout_5);
        v.setLayoutParams(params);

        mRootView = view;

        // fetchItems must run before updateUI, which binds and shows the carousel from
        // mRelatedDiscounts. updateArrowButton comes last because updateUI may move the start
        // position to 1.
        clearStatsIfNeeded();
        fetchItems();
        // Checking for other offers runs off the main thread and shows or hides its button when it
        // finishes.
        new UpdateOtherOffersButton().execute();
        updateUI(true);
        updateArrowButton(mCurrentPosition);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location updates are taken only while the fragment is started, because the receiver
        // redraws views.
        registerOnLocationChangedReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterOnLocationChangedReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so that no callback reaches a detached host.
        mSaleFragmentCallbacks = null;
    }

    /**
     * A chosen increase is written into the code stat, sent to the server and then redrawn with
     * updateUI(false), which keeps the carousel position and the address. A check with no tier
     * chosen returns no increase and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INCREASE && data != null && IncreaseDiscountActivity.getExtra(data) != null) {
            mIncrease = IncreaseDiscountActivity.getExtra(data);

            // mGetCodeStat is set whenever the increase block can be visible, because that block
            // is shown only while a code and its stat are held.
            mGetCodeStat.setIncreaseId(mIncrease.getId());
            StatStorage.get(getActivity()).updateStat(mGetCodeStat);

            RequestApi.increaseDiscount(mCardItem.getDiscount().getId(),
                    mCardItem.getShop().getId(),
                    mIncrease.getId()).executeAsync();

            updateUI(false);
        }
        // The card picked in the other-offers screen is passed on to the host, which decides how
        // to open it.
        if (requestCode == REQUEST_OTHER_OFFERS && data != null) {
            CardItem cardItem = OtherOffersActivity.getExtraCardItem(data);
            if (mSaleFragmentCallbacks != null) {
                mSaleFragmentCallbacks.OnClickCardItem(cardItem);
            }
        }
    }

    private void registerOnLocationChangedReceiver() {
        IntentFilter filter = new IntentFilter("ru.briravik.ACTION_LOCATION_CHANGED");
        // The permission argument means only broadcasters holding that permission can deliver to
        // this receiver.
        getActivity().registerReceiver(mOnLocationChangedReceiver,
                filter,
                "ru.briravik.PRIVATE",
                null);
    }

    private void unregisterOnLocationChangedReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is logged and ignored.
        try {
            getActivity().unregisterReceiver(mOnLocationChangedReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects view, enter-discount and enter-code stats through the StatUtils filters, deletes
     * them from local storage and hands the same three lists to StatPushService. When no filter
     * matches anything, nothing is deleted and no service starts.
     */
    private void clearStatsIfNeeded() {
        StatStorage statStorage = StatStorage.get(getActivity());
        List<Stat> tempStats = statStorage.getStats();
        List<Stat> viewStats = StatUtils.filteredViewDiscountStatsAfter24HoursAgo(tempStats);
        List<Stat> enterDiscountStats = StatUtils.filteredEnterDiscountStatsAfter24HoursAgo(tempStats);
        List<Stat> enterCodeStats = StatUtils.filteredEnterCodeStatsAfter24HoursAgo(tempStats);

        List<Stat> allStats = new ArrayList<>();
        allStats.addAll(viewStats);
        allStats.addAll(enterDiscountStats);
        allStats.addAll(enterCodeStats);

        if (!allStats.isEmpty()) {
            StatUtils.deleteStats(statStorage, allStats);

            getActivity().startService(StatPushService.newIntent(
                    getActivity(), enterDiscountStats, enterCodeStats, viewStats));
        }
    }

    private void fetchItems() {
        // Related ids come from the shown discount, and storage returns only the related discounts
        // that belong to this shop.
        int[] discountIds = mCardItem.getDiscount().getRelatedDiscountIds();
        int shopId = mCardItem.getShop().getId();

        mRelatedDiscounts = SpecificDiscountStorage.get(getActivity())
                .getRelatedDiscounts(discountIds, shopId);
    }

    /**
     * startPosition is true only for the first build; later calls keep the carousel position and
     * the address label.
     */
    private void updateUI(boolean startPosition) {
        // The adapter is created once, and later calls only notify it because it reads
        // mRelatedDiscounts at bind time.
        if (mDiscountAdapter == null) {
            mDiscountAdapter = new DiscountAdapter();
            mRelatedDiscountRecyclerView.setAdapter(mDiscountAdapter);
        }
        mDiscountAdapter.notifyDataSetChanged();

        // With three or more cards the carousel starts on index 1, so a neighbour shows on each
        // side; with fewer cards it stays at 0.
        if (startPosition && mRelatedDiscounts.size() >= 3) {
            mRelatedDiscountRecyclerView.getLayoutManager().scrollToPosition(1);
            mCurrentPosition = 1;
        }

        if (mRelatedDiscounts.isEmpty()) {
            mRelatedDiscountView.setVisibility(View.GONE);
        } else {
            mRelatedDiscountView.setVisibility(View.VISIBLE);
        }

        Picasso.with(getContext()).load("https://discounts.example" + mCardItem.getDiscount().getBannerUrl())
                .into(mLogoImageView);

        if (startPosition) {
            mAddressTextView.setText(mCardItem.getShop().getAddress());
        }

        mTitleTextView.setText(mCardItem.getDiscount().getTitle());

        mDescriptionTextView.setText(mCardItem.getDiscount().getDescription());

        // The multiplier is 1 plus the increase value over 100, and it scales both the discounted
        // price and the shown percent.
        double workPercent = 1;
        if (mIncrease != null) {
            workPercent += mIncrease.getDiscountValue() / 100;
        }

        // A positive price shows old and new prices with the unit; otherwise a generic all-goods
        // label replaces them and the divider is removed.
        if (mCardItem.getDiscount().getPrice() > 0) {
            String priceWithDiscount = PriceUtils.priceStringFormat(
                    PriceUtils.calculatePriceWithDiscount(
                            mCardItem.getDiscount().getPrice(),
                            mCardItem.getDiscount().getDiscountValue(),
                            workPercent));

            mPriceWithDiscountTextView.setText(priceWithDiscount);
            mMeasurementTextView.setText(String.format(" \u20BD/%s",
                    mCardItem.getDiscount().getMeasurement()));
            String price = PriceUtils.priceStringFormat(mCardItem.getDiscount().getPrice());

            mPriceTextView.setText(price);
            mDeviderView.setVisibility(View.VISIBLE);
        } else {
            mPriceWithDiscountTextView.setText(getString(R.string.discount_on_all));

            mMeasurementTextView.setText("");
            mPriceTextView.setText("");
            mDeviderView.setVisibility(View.GONE);
        }

        // With a discount value of 10 and a multiplier of 1.5, 15 is split into whole and
        // fractional parts.
        double discount = mCardItem.getDiscount().getDiscountValue() * workPercent;
        DiscountHelper discountHelper = new DiscountHelper(discount);
        mWholePartDiscountTextView.setText(discountHelper.getWholePart());
        mPercentTextView.setText("%");
        // The fractional part is parsed as a number, so "0" or "00" shows no decimals and no
        // comma.
        if (Integer.parseInt(discountHelper.getFractionalPart()) > 0) {
            mFractionalPartDiscountTextView.setText("," + discountHelper.getFractionalPart());
        } else {
            mFractionalPartDiscountTextView.setText("");
        }

        if (mLocation != null) {
            float distance = DistanceUtils.distanceBetween(
                    mLocation.getLatitude(),
                    mLocation.getLongitude(),
                    mCardItem.getShop().getLt(),
                    mCardItem.getShop().getLn());

            double codeRange;
            // Location speed is in metres per second, so ×3.6 gives km/h; 5 m/s is 18 km/h, and
            // anything above the walking limit uses the car range.
            double speedKmhCurrent = mLocation.getSpeed() * 3.6;
            if (speedKmhCurrent > RangesPreference.getWalkSpeedLimit(getActivity())) {
                codeRange = RangesPreference.getCarCodeRange(getActivity());
            } else {
                codeRange = RangesPreference.getWalkCodeRange(getActivity());
            }

            // With a code held, the current distance is compared with the distance from the last
            // stored location.
            if (mCode != null) {
                Location lastKnownLocation = SettingsPreference.getLastKnownLocation(getActivity());

                float lastKnownDistance;
                if (lastKnownLocation != null) {
                    lastKnownDistance = DistanceUtils.distanceBetween(
                            lastKnownLocation.getLatitude(),
                            lastKnownLocation.getLongitude(),
                            mCardItem.getShop().getLt(),
                            mCardItem.getShop().getLn());
                } else {
                    // With no stored location, the last distance is placed 1 inside the range (99
                    // for a range of 100), so it counts as having been inside.
                    lastKnownDistance = (float) codeRange - 1;
                }

                // The user is now outside the range but was last inside, and the code did not come
                // from a notification. The code is then treated as used: its stat is marked in
                // time and saved, and the code, stat and increase are dropped, so later calls take
                // the no-code branches.
                if (codeRange < distance && lastKnownDistance <= codeRange &&
                        !mGetCodeStatFromNotification) {
                    mGetPlaceView.setVisibility(View.VISIBLE);
                    mGetCodeView.setVisibility(View.GONE);
                    mIncreaseDiscountView.setVisibility(View.GONE);
                    mDiscountEndView.setVisibility(View.GONE);

                    if (!mCodeViewIsHidden) {
                        mCodeViewIsHidden = true;
                        mCodeView.setVisibility(View.GONE);
                    }

                    mGetCodeStat.setCodeInTime(true);
                    StatStorage.get(getActivity()).updateStat(mGetCodeStat);

                    mGetCodeStat = null;

                    mCode = null;
                    mIncrease = null;
                } else if (codeRange >= distance || mGetCodeStatFromNotification) {
                    mGetPlaceView.setVisibility(View.GONE);
                    mGetCodeView.setVisibility(View.GONE);

                    if (IncreaseStorage.get(getContext())
                            .hasActiveIncreasesForDiscount(mCardItem.getDiscount())
                            && RangesPreference.getDiscountIncreases(getContext())) {
                        mIncreaseDiscountView.setVisibility(View.VISIBLE);
                    } else {
                        mIncreaseDiscountView.setVisibility(View.GONE);
                    }

                    mDiscountEndView.setVisibility(View.GONE);

                    // Only the first reveal draws the code; later redraws leave an already shown
                    // code alone. mCode is non-null here because of the enclosing check.
                    if (mCodeViewIsHidden) {
                        mCodeViewIsHidden = false;
                        mCodeView.setVisibility(View.VISIBLE);
                        mGetPlaceView.setVisibility(View.GONE);
                        mGetCodeView.setVisibility(View.GONE);
                        if (IncreaseStorage.get(getContext())
                                .hasActiveIncreasesForDiscount(mCardItem.getDiscount())
                                && RangesPreference.getDiscountIncreases(getContext())) {
                            mIncreaseDiscountView.setVisibility(View.VISIBLE);
                        } else {
                            mIncreaseDiscountView.setVisibility(View.GONE);
                        }
                        mDiscountEndView.setVisibility(View.GONE);

                        if (mCode.getType() == Code.Type.BAR || mCode.getType() == Code.Type.QR) {
                            mBarcodeImageView.setVisibility(View.VISIBLE);
                            mCodeTextView.setVisibility(View.INVISIBLE);

                            Picasso.with(getContext()).load("https://discounts.example" + mCode.getCode())
                                    .into(mBarcodeImageView);
                        } else {
                            mBarcodeImageView.setVisibility(View.INVISIBLE);
                            mCodeTextView.setVisibility(View.VISIBLE);

                            mCodeTextView.setText(mCode.getCode());
                        }
                    }
                }
            } else if (distance <= codeRange) {
                mGetPlaceView.setVisibility(View.GONE);
                mGetCodeView.setVisibility(View.VISIBLE);
                mIncreaseDiscountView.setVisibility(View.GONE);
                mDiscountEndView.setVisibility(View.GONE);
            } else {
                mGetPlaceView.setVisibility(View.VISIBLE);
                mGetCodeView.setVisibility(View.GONE);
                mIncreaseDiscountView.setVisibility(View.GONE);
                mDiscountEndView.setVisibility(View.GONE);
            }

            // Both distance labels get the same string, which the location receiver later compares
            // against to skip redraws.
            mSmallDistanceTextView.setText(DistanceUtils.distanceStringFormat(distance, codeRange));
            mDistanceTextView.setText(DistanceUtils.distanceStringFormat(distance, codeRange));
            mDistanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            mDistanceValue = distance;
        } else {
            // Without a location, the action blocks keep their current visibility and
            // mSmallDistanceTextView keeps its text.
            mDistanceTextView.setText("");
        }

        DateHelper beginDateHelper = new DateHelper(mCardItem.getDiscount().getDiscountBeginTime());
        DateHelper endDateHelper = new DateHelper(mCardItem.getDiscount().getDiscountEndTime());

        String workingTime = DateUtils.workingTimeString(beginDateHelper, endDateHelper);
        mWorkingTimeTextView.setText(workingTime);
        // This check runs after the distance logic, so an ended discount overrides it: the code
        // block is hidden and only the ended block stays visible.
        if (DateUtils.discountIsEnd(endDateHelper.getDate())) {
            mWorkingTimeTextView.setTextColor(Color.parseColor("#ff0000"));

            mCodeViewIsHidden = true;
            mCodeView.setVisibility(View.GONE);
            mDiscountEndView.setVisibility(View.VISIBLE);
            mGetPlaceView.setVisibility(View.GONE);
            mGetCodeView.setVisibility(View.GONE);
            mIncreaseDiscountView.setVisibility(View.GONE);
        } else {
            mWorkingTimeTextView.setTextColor(Color.parseColor("#292929"));
        }

        if (mCardItem.getDiscount().isFlagman()) {
            mHitTextView.setVisibility(View.VISIBLE);
        } else {
            mHitTextView.setVisibility(View.GONE);
        }
    }

    private void updateArrowButton(int position){
        // A single card needs no arrows. An empty list falls into the position-0 branch, but the
        // whole carousel is GONE then.
        if (mRelatedDiscounts.size() == 1) {
            mLeftCardButton.setVisibility(View.INVISIBLE);
            mRightCardButton.setVisibility(View.INVISIBLE);
        } else {
            if (position == 0){
                mLeftCardButton.setVisibility(View.INVISIBLE);
                mRightCardButton.setVisibility(View.VISIBLE);
            } else if ((mRelatedDiscounts.size() - 1) == position){
                mLeftCardButton.setVisibility(View.VISIBLE);
                mRightCardButton.setVisibility(View.INVISIBLE);
            } else if (position > 0 && position < mRelatedDiscounts.size()){
                mLeftCardButton.setVisibility(View.VISIBLE);
                mRightCardButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private final BroadcastReceiver mOnLocationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that carry no location are ignored.
            Location location = GeofenceTransitionService.extractLocationResult(intent);
            if (location == null){
                return;
            }

            float distance = DistanceUtils.distanceBetween(
                    location.getLatitude(),
                    location.getLongitude(),
                    mCardItem.getShop().getLt(),
                    mCardItem.getShop().getLn());

            // Chooses the range in the same speed-dependent way as updateUI, so the formatted
            // string matches what updateUI would show.
            double codeRange;
            double speedKmhCurrent = location.getSpeed() * 3.6;
            if (speedKmhCurrent > RangesPreference.getWalkSpeedLimit(getActivity())) {
                codeRange = RangesPreference.getCarCodeRange(getActivity());
            } else {
                codeRange = RangesPreference.getWalkCodeRange(getActivity());
            }

            String distanceStr = DistanceUtils.distanceStringFormat(distance, codeRange);
            String currentDistance = mDistanceTextView.getText().toString();
            // Skips the redraw when the formatted distance equals the shown label. A blank label,
            // as left by a null start location, differs from any non-empty formatted distance, so
            // the first fix redraws.
            if (currentDistance.equals(distanceStr)){
                return;
            }

            // updateUI(false) redraws without moving the carousel or resetting the address.
            mLocation = location;
            updateUI(false);
        }
    };

    private class DiscountAdapter extends RecyclerView.Adapter<DiscountHolder> {

        @Override
        public DiscountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with no parent and then sets explicit size params, making each card 0.43102
            // of the width and width × 100 / 108.584 tall; at 1080 px that is 465 × 994.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_list_item, null);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            double cardWidth = dm.widthPixels * 0.43102;
            double cardHeight = (dm.widthPixels * 100) / 108.584;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) cardWidth, (int) cardHeight);

            view.setLayoutParams(params);
            // One listener serves every card, and each click finds its position from the
            // RecyclerView.
            view.setOnClickListener(mOnClickListener);

            return new DiscountHolder(view);
        }

        @Override
        public void onBindViewHolder(DiscountHolder holder, int position) {
            Discount discount = mRelatedDiscounts.get(position);
            holder.bindDiscount(discount);
        }

        @Override
        public int getItemCount() {
            return mRelatedDiscounts.size();
        }

        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position =
                        mRelatedDiscountRecyclerView.getChildLayoutPosition(v);
                // A view that is not laid out gives -1 and is ignored.
                if (position > -1) {
                    Discount discount = mRelatedDiscounts.get(position);
                    Shop shop = mCardItem.getShop();

                    if (mSaleFragmentCallbacks != null){
                        // Opens the clicked related discount at the same shop, passing null as the
                        // third argument.
                        mSaleFragmentCallbacks.OnClickCardItem(new CardItem(shop, discount, null));
                    }
                }
            }
        };
    }

    private class DiscountHolder extends RecyclerView.ViewHolder {

        private View mCardView;
        private View mBigPotatoView;
        private ImageView mBannerImageView;
        private TextView mHitTextView;
        private TextView mPriceWithDiscountTextView;
        private TextView mPriceTextView;
        private TextView mMeasurementTextView;
        private View mDiagonallyDividerView;
        private TextView mDashTextView;
        private TextView mWholePartDiscountTextView;
        private TextView mFractionalPartDiscountTextView;
        private TextView mPercentTextView;
        private TextView mDescriptionTextView;

        /**
         * Styles every card the same way (green background, yellow discount digits, vector image
         * and distance hidden); bindDiscount later fills in only the data.
         */
        public DiscountHolder(View itemView) {
            super(itemView);

            mCardView = itemView.findViewById(R.id.relative_layout1);
            mBigPotatoView = itemView.findViewById(R.id.big_potato_view);
            mBigPotatoView.setBackground(getResources()
                    .getDrawable(R.drawable.big_green_potato));
            mBannerImageView = itemView.findViewById(R.id.banner_image_view);
            mHitTextView = itemView.findViewById(R.id.hit_text_view);
            mPriceWithDiscountTextView = itemView.findViewById(R.id.price_with_discount_text_view);
            mPriceTextView = itemView.findViewById(R.id.price_text_view);
            mMeasurementTextView = itemView.findViewById(R.id.measurement_text_view);
            mDiagonallyDividerView = itemView.findViewById(R.id.diagonally_divider_view);
            mDashTextView = itemView.findViewById(R.id.dash_text_view);
            mWholePartDiscountTextView = itemView.findViewById(R.id.discount_text_view);
            mFractionalPartDiscountTextView = itemView.findViewById(R.id.decimal_part_discount_text_view);
            mPercentTextView = itemView.findViewById(R.id.percent_text_view);

            mDashTextView.setTextColor(Color.parseColor("#FFE53A"));
            mWholePartDiscountTextView.setTextColor(Color.parseColor("#FFE53A"));
            mFractionalPartDiscountTextView.setTextColor(Color.parseColor("#FFE53A"));
            mPercentTextView.setTextColor(Color.parseColor("#FFE53A"));

            mDescriptionTextView = itemView.findViewById(R.id.description_text_view);
            itemView.findViewById(R.id.vector_image_view).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.distance_text_view).setVisibility(View.INVISIBLE);
        }

        /**
         * A null discount leaves the recycled views showing whatever they were last bound to.
         */
        public void bindDiscount(Discount discount){
            if (discount == null) return;

            if (discount.getBannerUrl() != null) {
                Picasso.with(getContext()).load("https://discounts.example" + discount.getBannerUrl())
                        .into(mBannerImageView);
            }

            // The card price uses the plain discount, with no increase multiplier, unlike the main
            // block in updateUI.
            if (discount.getPrice() > 0) {
                String priceWithDiscount = PriceUtils.priceStringFormat(
                        PriceUtils.calculatePriceWithDiscount(
                                discount.getPrice(), discount.getDiscountValue()));
                mPriceWithDiscountTextView.setText(priceWithDiscount);

                mMeasurementTextView.setText(String.format(" \u20BD/%s", discount.getMeasurement()));

                String price = PriceUtils.priceStringFormat(discount.getPrice());
                mPriceTextView.setText(price);

                mDiagonallyDividerView.setVisibility(View.VISIBLE);
            } else {
                mPriceWithDiscountTextView.setText(getString(R.string.discount_on_all));

                mMeasurementTextView.setText("");
                mPriceTextView.setText("");

                mDiagonallyDividerView.setVisibility(View.GONE);
            }

            DiscountHelper discountHelper = new DiscountHelper(discount.getDiscountValue());

            mWholePartDiscountTextView.setText(discountHelper.getWholePart());

            // As in updateUI, a fractional part that parses to zero shows no decimals.
            if (Integer.parseInt(discountHelper.getFractionalPart()) > 0) {
                mFractionalPartDiscountTextView.setText("," + discountHelper.getFractionalPart());
            } else {
                mFractionalPartDiscountTextView.setText("");
            }

            mDescriptionTextView.setText(discount.getAnons());

            // Ended discounts are dimmed to half alpha. Both branches set alpha because holders
            // are recycled and would otherwise keep an earlier card's state.
            if (DateUtils.discountIsEnd(discount.getDiscountEndTime())) {
                mCardView.setAlpha(0.5f);
            } else {
                mCardView.setAlpha(1);
            }

            // Both branches set the hit label for the same recycling reason.
            if (discount.isFlagman()) {
                mHitTextView.setVisibility(View.VISIBLE);
            } else {
                mHitTextView.setVisibility(View.GONE);
            }
        }
    }

    private class UpdateOtherOffersButton extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread and asks storage whether this shop has discounts besides
            // the one shown.
            return SpecificDiscountStorage.get(getActivity())
                    .hasDiscountsInShop(mCardItem.getShop(), mCardItem.getDiscount());
        }

        @Override
        protected void onPostExecute(Boolean hasOtherOffers) {
            // onPostExecute runs on the main thread, so the button can be shown or hidden here.
            if (hasOtherOffers) {
                mOtherOffersButton.setVisibility(View.VISIBLE);
            } else {
                mOtherOffersButton.setVisibility(View.GONE);
            }
        }
    }
}
