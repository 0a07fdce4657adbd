/*
 * Shows one list of notifications that merges stats stored on the device with the notification
 * history fetched from the server. When the view is created, it deletes the stats picked by the
 * StatUtils filters and reports them to StatPushService. It then lists the remaining local stats
 * at once and adds the server items when the asynchronous request completes. While the fragment is
 * started, a broadcast receiver takes each new location. It uses NotificationDiffUtilCallback to
 * redraw only the rows whose distance text changed. The item list and mLastLocation are shared by
 * the receiver, the adapter, the row holders and the click handler.
 */
package ru.briravik.screens.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.briravik.R;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.INotificationItem;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.Stat;
import ru.briravik.db.models.StatNotificationItem;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.utils.NotificationItemsReversComparator;
import ru.briravik.db.utils.StatUtils;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.helpers.DateUtils;
import ru.briravik.helpers.DiscountHelper;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultNotificationItems;
import ru.briravik.services.GeofenceTransitionService;
import ru.briravik.services.StatPushService;
import ru.briravik.utils.DistanceUtils;
import ru.briravik.utils.PriceUtils;

public class NotificationsFragment extends VisibleFragment {
    private static final String TAG = NotificationsFragment.class.getCanonicalName();

    private RecyclerView mNotificationsRecyclerView;
    /**
     * This one list is the adapter's data and is also passed to NotificationDiffUtilCallback,
     * which reads it as both the old and the new list. Rows therefore keep their positions while a
     * location diff is dispatched.
     */
    private List<INotificationItem> mNotificationItems = new ArrayList<>();
    private NotificationItemsAdapter mNotificationItemsAdapter;
    private ShopStorage mShopStorage;
    private DiscountStorage mDiscountStorage;

    /**
     * Seeded from the saved last known location and replaced by each location broadcast. While it
     * is null, rows show the distance stored in their stat, and SaleActivity is opened with null.
     */
    private Location mLastLocation;

    public static Fragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        mNotificationsRecyclerView = (RecyclerView) rootView.findViewById(R.id.notifications_recycler_view);
        mNotificationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The storages and the location must be set before fetchItems and updateUI, because
        // binding a row reads all three.
        mShopStorage = ShopStorage.get(getActivity());
        mDiscountStorage = DiscountStorage.get(getActivity());
        mLastLocation = SettingsPreference.getLastKnownLocation(getActivity());
        // Runs before fetchItems so that stats deleted here are never added to the list.
        clearStatsIfNeeded();
        fetchItems();
        // Draws the local items right away. The server items are added later by the request
        // callback.
        updateUI();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is active only between onStart and onStop. Because updateUI ran in
        // onCreateView, the adapter already exists when the first broadcast arrives.
        registerOnLocationChangedReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterOnLocationChangedReceiver();
    }

    private void registerOnLocationChangedReceiver() {
        IntentFilter filter = new IntentFilter("ru.briravik.ACTION_LOCATION_CHANGED");
        // Only broadcasters that hold this permission can deliver to the receiver. The null
        // handler makes onReceive run on the main thread, where the list and the adapter are
        // touched.
        getActivity().registerReceiver(mOnLocationChangedReceiver, filter, "ru.briravik.PRIVATE", null);
    }

    private void unregisterOnLocationChangedReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // exception is caught and printed so that onStop cannot crash.
        try {
            getActivity().unregisterReceiver(mOnLocationChangedReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver mOnLocationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null result means the intent held no location, and the broadcast is then ignored.
            Location newLocation = GeofenceTransitionService.extractLocationResult(intent);
            if (newLocation != null && mLastLocation != null) {
                // The diff is computed before mLastLocation is replaced, because the callback
                // compares the distance text at the old location with the text at the new one.
                // Rows whose text is equal are not rebound.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new NotificationDiffUtilCallback(context, newLocation, mLastLocation, mNotificationItems));
                mLastLocation = newLocation;
                diffResult.dispatchUpdatesTo(mNotificationItemsAdapter);
            } else if (newLocation != null) {
                // With no earlier location nothing can be compared, so every row is redrawn with
                // the new distance.
                mLastLocation = newLocation;
                mNotificationItemsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each of the three StatUtils filters selects one kind of stat: view-discount, enter-discount
     * or enter-code. All selected stats are deleted together and sent to StatPushService as three
     * separate lists. When no stat matches, nothing is deleted and no service is started.
     */
    private void clearStatsIfNeeded() {
        StatStorage statStorage = StatStorage.get(getActivity());
        List<Stat> stats = statStorage.getStats();
        List<Stat> viewStats = StatUtils.filteredViewDiscountStatsAfter24HoursAgo(stats);
        List<Stat> enterDiscountStats = StatUtils.filteredEnterDiscountStatsAfter24HoursAgo(stats);
        List<Stat> enterCodeStats = StatUtils.filteredEnterCodeStatsAfter24HoursAgo(stats);

        List<Stat> statsForDelete = new ArrayList<>();
        statsForDelete.addAll(viewStats);
        statsForDelete.addAll(enterDiscountStats);
        statsForDelete.addAll(enterCodeStats);

        if (!statsForDelete.isEmpty()) {
            StatUtils.deleteStats(statStorage, statsForDelete);
            Intent intent = StatPushService.newIntent(getActivity(), enterDiscountStats, enterCodeStats, viewStats);
            getActivity().startService(intent);
        }
    }

    /**
     * View-discount stats are excluded from the list. The list kept from an earlier view of this
     * fragment is emptied first, as the items are fetched anew for each view.
     */
    private void fetchItems() {
        mNotificationItems.clear();
        List<Stat> stats = StatUtils.filteredExcludeViewDiscountStats(StatStorage.get(getActivity()).getStats());
        for (Stat stat : stats) {
            mNotificationItems.add(new StatNotificationItem(stat));
        }
        // Sorting the local items before the request lets them show in the comparator's order at
        // once.
        Collections.sort(mNotificationItems, new NotificationItemsReversComparator());
        RequestApi.getNotificationsHistory(new Request.ResultCallback<ResultNotificationItems>() {
            @Override
            public void onCompleted(ResultNotificationItems result) {
                mNotificationItems.addAll(result.getNotificationItems());
                // Sorting again after the server items are appended interleaves the two sources in
                // one order instead of leaving the server items at the end.
                Collections.sort(mNotificationItems, new NotificationItemsReversComparator());
                updateUI();
            }
        }).executeAsync();
    }

    /**
     * The adapter is created on the first call for each view. Later calls just redraw it.
     */
    private void updateUI() {
        // The check uses the RecyclerView's own adapter, so a newly created view gets a new
        // adapter and the field is replaced. Calls on the same view only notify the adapter.
        if (mNotificationsRecyclerView.getAdapter() == null) {
            mNotificationItemsAdapter = new NotificationItemsAdapter();
            mNotificationsRecyclerView.setAdapter(mNotificationItemsAdapter);
        }
        mNotificationItemsAdapter.notifyDataSetChanged();
    }

    private class NotificationItemsAdapter extends RecyclerView.Adapter<NotificationItemHolder> {
        /**
         * One listener is shared by every row. It resolves the position when the row is clicked,
         * so a recycled view always opens the item it currently shows.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = mNotificationsRecyclerView.getChildLayoutPosition(view);
                // getChildLayoutPosition returns -1 when the view has no layout position, and then
                // the click is ignored.
                if (position > -1) {
                    INotificationItem notificationItem = mNotificationItems.get(position);
                    // Only stat rows open a discount screen. System rows do nothing when clicked.
                    if (notificationItem instanceof StatNotificationItem) {
                        Stat stat = ((StatNotificationItem) notificationItem).getStat();
                        Shop shop = ShopStorage.get(getActivity()).getShop(stat.getShopId());
                        Discount discount = DiscountStorage.get(getActivity()).getDiscount(stat.getDiscountId());
                        // The card is built from the shop and the discount looked up by the stat's
                        // ids, together with the stat itself. It is passed with the current
                        // location, which may be null.
                        CardItem cardItem = new CardItem(shop, discount, stat);
                        startActivity(SaleActivity.newIntent(getActivity(), cardItem, mLastLocation));
                    }
                }
            }
        };

        @Override
        public NotificationItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout parameters set on the item's root
            // element are not applied.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.notification_list_item, null);
            view.setOnClickListener(mOnClickListener);
            return new NotificationItemHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationItemHolder holder, int position) {
            INotificationItem notificationItem = mNotificationItems.get(position);
            // Rows always read from the shared list by position, so they reflect the latest merge
            // and sort.
            holder.bindNotificationItem(notificationItem);
        }

        @Override
        public int getItemCount() {
            return mNotificationItems.size();
        }
    }

    private class NotificationItemHolder extends RecyclerView.ViewHolder {
        private INotificationItem mNotificationItem;

        /**
         * The views from here to the distance text belong only to stat rows. The title,
         * description, address, action and time views are filled for every row type.
         */
        private View mBackgroundView;

        private TextView mDiscountTextView;
        private TextView mDiscountCallTextView;
        private TextView mPriceWithDiscountTextView;
        private TextView mPriceTextView;
        private TextView mMeasureTextView;
        private View mDeviderView;
        private ImageView mVectorImageView;
        private TextView mDistanceTextView;

        private TextView mTitleTextView;
        private TextView mDescriptionTextView;
        private TextView mAddressTextView;
        private TextView mActionTextView;
        private TextView mTimeTextView;

        public NotificationItemHolder(View itemView) {
            super(itemView);
            mBackgroundView = itemView.findViewById(R.id.percent_relative_layout_4);
            mDiscountTextView = (TextView) itemView.findViewById(R.id.discount_text_view);
            mDiscountCallTextView = (TextView) itemView.findViewById(R.id.discount_text_view);
            mPriceWithDiscountTextView = (TextView) itemView.findViewById(R.id.price_with_discount_text_view);
            mPriceTextView = (TextView) itemView.findViewById(R.id.price_text_view);
            mMeasureTextView = (TextView) itemView.findViewById(R.id.measurement_text_view);
            mDeviderView = itemView.findViewById(R.id.view_8);
            mVectorImageView = (ImageView) itemView.findViewById(R.id.vector_image_view);
            mDistanceTextView = (TextView) itemView.findViewById(R.id.distance_text_view);
            mDiscountCallTextView = (TextView) itemView.findViewById(R.id.discount_call_text_view);

            mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.description_text_view);
            mAddressTextView = (TextView) itemView.findViewById(R.id.address_text_view);
            mActionTextView = (TextView) itemView.findViewById(R.id.action_text_view);
            mTimeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
        }

        public void bindNotificationItem(INotificationItem notificationItem) {
            mNotificationItem = notificationItem;
            // Types outside the listed cases fall into the empty default branch, so their view
            // keeps whatever it showed when last bound.
            switch (mNotificationItem.getType()) {
                default: {
                    break;
                }
                case EnterDiscountRadius:
                case EnterCodeRadius:
                case GetCode: {
                    // Holders are recycled between stat rows and system rows, so every view a
                    // system row hides is made visible again here before it is filled.
                    mBackgroundView.setBackground(getResources().getDrawable(R.drawable.pentagon));
                    mDiscountTextView.setVisibility(View.VISIBLE);
                    mPriceWithDiscountTextView.setVisibility(View.VISIBLE);
                    mPriceTextView.setVisibility(View.VISIBLE);
                    mDeviderView.setVisibility(View.VISIBLE);
                    mMeasureTextView.setVisibility(View.VISIBLE);

                    mVectorImageView.setVisibility(View.VISIBLE);
                    mDiscountTextView.setVisibility(View.VISIBLE);
                    mDiscountCallTextView.setVisibility(View.INVISIBLE);
                    mActionTextView.setVisibility(View.VISIBLE);
                    mDistanceTextView.setVisibility(View.VISIBLE);

                    StatNotificationItem statNotificationItem = (StatNotificationItem) mNotificationItem;
                    Shop shop = mShopStorage.getShop(statNotificationItem.getStat().getShopId());
                    Discount discount = mDiscountStorage.getDiscount(statNotificationItem.getStat().getDiscountId());

                    // A positive price shows the discounted price, the unit and the original
                    // price. Otherwise the general discount text is shown and the price, unit and
                    // divider views are hidden.
                    if (discount.getPrice() > 0) {
                        double priceWithDiscount = PriceUtils.calculatePriceWithDiscount(discount.getPrice(), discount.getDiscountValue());
                        mPriceWithDiscountTextView.setText(PriceUtils.priceStringFormat(priceWithDiscount));
                        mMeasureTextView.setText(" ₽/" + discount.getMeasurement());
                        mPriceTextView.setText(PriceUtils.priceStringFormat(discount.getPrice()));
                        mDeviderView.setVisibility(View.VISIBLE);
                    } else {
                        mPriceWithDiscountTextView.setText(getString(R.string.discount_on_all));
                        mMeasureTextView.setVisibility(View.INVISIBLE);
                        mPriceTextView.setVisibility(View.INVISIBLE);
                        mDeviderView.setVisibility(View.INVISIBLE);
                    }
                    // Builds the percentage label from the whole and fractional parts. For
                    // example, a whole part of 12 with a fractional part "5" gives "-12,5%", and a
                    // fractional part "0" gives "-12%". Integer.parseInt throws if the fractional
                    // part is not numeric.
                    DiscountHelper discountHelper = new DiscountHelper(discount.getDiscountValue());
                    String discountStr = String.valueOf(discountHelper.getWholePart());
                    if (Integer.parseInt(discountHelper.getFractionalPart()) > 0) {
                        discountStr += "," + discountHelper.getFractionalPart() + "%";
                    } else {
                        discountStr += "%";
                    }
                    mDiscountTextView.setText("-" + discountStr);

                    mTitleTextView.setText(discount.getClientTitle());

                    // The range is chosen the same way as in NotificationDiffUtilCallback, so the
                    // diff there compares exactly the text shown here. getSpeed is in metres per
                    // second and ×3.6 turns it into km/h. For example, 5 m/s is 18 km/h, and if
                    // the walk limit is lower than that, the car code range is used.
                    float[] results = new float[]{0f};
                    double codeRange = 0;
                    if (mLastLocation != null) {
                        codeRange = mLastLocation.getSpeed() * 3.6 > RangesPreference.getWalkSpeedLimit(getActivity()) ? RangesPreference.getCarCodeRange(getActivity()) : RangesPreference.getWalkCodeRange(getActivity());
                        Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), shop.getLt(), shop.getLn(), results);
                    } else {
                        // Without a location, the stat's stored distance is formatted with a code
                        // range of 0.
                        results[0] = statNotificationItem.getStat().getDistance();
                    }
                    String distanceStr = DistanceUtils.distanceStringFormat(results[0], codeRange);

                    // The three stat types differ only in their description and action text. The
                    // distance text is the same for all of them.
                    if (mNotificationItem.getType() == INotificationItem.Type.EnterDiscountRadius) {
                        mDescriptionTextView.setText(discount.getAnons());
                        mActionTextView.setText("Посмотрите >>");
                        mDistanceTextView.setText(distanceStr);
                    } else if (mNotificationItem.getType() == INotificationItem.Type.EnterCodeRadius) {
                        mDescriptionTextView.setText("Доступен код на скидку " + discountStr + " по акции \"" + discount.getTitle() + "\"");
                        mActionTextView.setText("Получите >>");
                        mDistanceTextView.setText(distanceStr);
                    } else {
                        mDescriptionTextView.setText("Получен код на скидку " + discountStr + " по акции \"" + discount.getTitle() + "\"");
                        mActionTextView.setText("Подробнее >>");
                        mDistanceTextView.setText(distanceStr);
                    }

                    // The extra suffix is added only to enter-code rows whose stat reports isLots.
                    if (mNotificationItem.getType() == INotificationItem.Type.EnterCodeRadius && statNotificationItem.getStat().isLots()) {
                        mAddressTextView.setText(shop.getAddress() + " и увидеть еще много интересных предложений!");
                    } else {
                        mAddressTextView.setText(shop.getAddress());
                    }

                    // Stat times are used unchanged.
                    mTimeTextView.setText(DateUtils.historyTimeString(mNotificationItem.getTime().getTime()));
                    break;
                }
                case ChangeCategories:
                case ChangeProfile:
                case Admin: {
                    // System rows hide every price and distance view, show the call text view and
                    // use a fixed title. Two of the types get fixed descriptions, and the Admin
                    // type shows the text carried by the item.
                    mBackgroundView.setBackground(getResources().getDrawable(R.drawable.pentagon_tam_tam));
                    mDiscountTextView.setVisibility(View.INVISIBLE);
                    mPriceWithDiscountTextView.setVisibility(View.INVISIBLE);
                    mPriceTextView.setVisibility(View.INVISIBLE);
                    mDeviderView.setVisibility(View.INVISIBLE);
                    mVectorImageView.setVisibility(View.INVISIBLE);
                    mDiscountTextView.setVisibility(View.INVISIBLE);
                    mMeasureTextView.setVisibility(View.INVISIBLE);
                    mDiscountCallTextView.setVisibility(View.VISIBLE);
                    mActionTextView.setVisibility(View.INVISIBLE);
                    mDistanceTextView.setVisibility(View.INVISIBLE);

                    mTitleTextView.setText("TAM-TAM-SALE");
                    if (mNotificationItem.getType() == INotificationItem.Type.ChangeCategories) {
                        mDescriptionTextView.setText("Проверьте настройки своих интересов. Получайте больше интересных скидок!");
                    } else if (mNotificationItem.getType() == INotificationItem.Type.ChangeProfile) {
                        mDescriptionTextView.setText("Профиль заполнен не полностью. Заполните профиль! Получайте больше интересных акций и предложений!");
                    } else {
                        mDescriptionTextView.setText(mNotificationItem.getText());
                    }

                    mActionTextView.setText("Подробнее >>");
                    // ResultNotificationItems has already turned the server's seconds into a Date.
                    mTimeTextView.setText(DateUtils.historyTimeString(mNotificationItem.getTime().getTime()));
                    break;
                }
            }
        }
    }
}
