/*
 * Shows one shop from a CardItem, its banner, its distance from the user and a list of other
 * discounts for that shop from SpecificDiscountStorage. onCreate reads the card item and optional
 * location from the arguments; onCreateView binds the views and calls updateUI, which loads the
 * discount list and attaches DiscountAdapter once. DiscountAdapter and DiscountHolder read the
 * fragment's mDiscounts and turn each discount into a row. Tapping a row builds a new CardItem for
 * the same shop with that discount and returns it as the activity result. The route button hands
 * the shop's coordinates to a navigation intent.
 */
package ru.briravik.screens.sales;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.R;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.helpers.DateHelper;
import ru.briravik.helpers.DateUtils;
import ru.briravik.helpers.DiscountHelper;
import ru.briravik.utils.DistanceUtils;
import ru.briravik.utils.PriceUtils;

public class OtherOffersFragment extends VisibleFragment {

    private static final String TAG = OtherOffersFragment.class.getName();

    private static final String ARG_CARD_ITEM = "card_item";
    private static final String ARG_LOCATION = "location";

    private CardItem mCardItem;
    /**
     * updateUI replaces this list rather than changing it. The adapter reads this field on each
     * call, so it sees the new list after notifyDataSetChanged.
     */
    private List<Discount> mDiscounts = new ArrayList<>();
    /**
     * Null when the caller had no location; the distance text is then left as inflated.
     */
    private Location mLocation;

    private TextView mAddressTextView;
    private ImageView mLogoImageView;
    private TextView mDistanceTextView;
    private ImageButton mRouteImageButton;
    private RecyclerView mOtherOffersRecyclerView;

    private DiscountAdapter mDiscountAdapter;

    public static Fragment newInstance(CardItem cardItem, Location location) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CARD_ITEM, cardItem);
        args.putParcelable(ARG_LOCATION, location);
        Fragment fragment = new OtherOffersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCardItem = getArguments().getParcelable(ARG_CARD_ITEM);
        mLocation = getArguments().getParcelable(ARG_LOCATION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_other_offers, container, false);

        mAddressTextView = (TextView) v.findViewById(R.id.address_text_view);
        mLogoImageView = (ImageView) v.findViewById(R.id.logo_image_view);
        mDistanceTextView = (TextView) v.findViewById(R.id.distance_text_view);

        mRouteImageButton = (ImageButton) v.findViewById(R.id.route_image_button);
        mRouteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation URI takes the form q=latitude,longitude, built from the shop's
                // coordinates.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + mCardItem.getShop().getLt() + "," + mCardItem.getShop().getLn()));

                getActivity().startActivity(intent);
            }
        });

        mOtherOffersRecyclerView = (RecyclerView) v.findViewById(R.id.other_offers_recycler_view);
        mOtherOffersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        updateUI();
        return v;
    }

    private void updateUI() {
        mAddressTextView.setText(mCardItem.getShop().getAddress());

        // The discount's banner path is appended to a fixed base address, and Picasso loads the
        // image into the logo view.
        Picasso.with(getContext()).load("https://discounts.example" + mCardItem.getDiscount().getBannerUrl())
                .into(mLogoImageView);

        if (mLocation != null) {
            // Distance from the user to the shop; it is narrowed to float before DistanceUtils
            // formats it.
            double distance = DistanceUtils.distanceBetween(mLocation.getLatitude(),
                    mLocation.getLongitude(),
                    mCardItem.getShop().getLt(),
                    mCardItem.getShop().getLn());
            String result = DistanceUtils.distanceStringFormat((float)distance);
            mDistanceTextView.setText(result);
        }

        // Other discounts in this shop, as selected by the storage using the card's own discount.
        mDiscounts = SpecificDiscountStorage.get(getActivity())
                .getDiscountsInShop(mCardItem.getShop(), mCardItem.getDiscount());

        // The adapter is created and attached only once; later calls just refresh it.
        if (mDiscountAdapter == null) {
            mDiscountAdapter = new DiscountAdapter();
            mOtherOffersRecyclerView.setAdapter(mDiscountAdapter);
        }

        mDiscountAdapter.notifyDataSetChanged();
    }

    private class DiscountAdapter extends RecyclerView.Adapter<DiscountHolder> {

        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tapped row view. A result of -1 means the view is
                // not a laid-out child, and the tap is ignored.
                int position = mOtherOffersRecyclerView.getChildLayoutPosition(v);
                if (position > -1) {
                    Discount discount = mDiscounts.get(position);
                    Shop shop = mCardItem.getShop();
                    // The third CardItem argument is left null for the returned item.
                    returnResult(new CardItem(shop, discount, null));
                }
            }
        };

        @Override
        public DiscountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.other_offers_list_item, null);

            // One listener is shared by all rows; it finds the row from the view itself, so
            // holders need no position field.
            v.setOnClickListener(mOnClickListener);

            return new DiscountHolder(v);
        }

        @Override
        public void onBindViewHolder(DiscountHolder discountHolder, int position) {
            Discount discount = mDiscounts.get(position);
            discountHolder.bindDiscount(discount);
        }

        @Override
        public int getItemCount() {
            return mDiscounts.size();
        }
    }

    private class DiscountHolder extends RecyclerView.ViewHolder {

        private TextView mMinusTextView;
        private TextView mFractionalPartTextView;
        private TextView mPercentTextView;
        private TextView mDecimalPartTextView;

        private TextView mPriceWithDiscountTextView;
        private TextView mMeasurementTextView;

        private TextView mPriceTextView;
        private View mDeviderView;

        private TextView mTitleTextView;
        private TextView mWorkingTimeTextView;

        public DiscountHolder(View itemView) {
            super(itemView);

            mMinusTextView = (TextView) itemView.findViewById(R.id.minus_text_view);
            mFractionalPartTextView = (TextView) itemView.findViewById(R.id.fractional_part_text_view);
            mPercentTextView = (TextView) itemView.findViewById(R.id.percent_text_view);
            mDecimalPartTextView = (TextView) itemView.findViewById(R.id.decimal_part_text_view);

            mPriceWithDiscountTextView = (TextView) itemView.findViewById(R.id.price_with_discount_text_view);
            mMeasurementTextView = (TextView) itemView.findViewById(R.id.measurement_text_view);

            mPriceTextView = (TextView) itemView.findViewById(R.id.price_text_view);
            mDeviderView = itemView.findViewById(R.id.view_10);

            mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            mWorkingTimeTextView = (TextView) itemView.findViewById(R.id.working_time_text_view);
        }

        private void bindDiscount(Discount discount) {

            mTitleTextView.setText(discount.getAnons());

            // A positive price shows the discounted price from PriceUtils with its unit, plus the
            // original price and the divider. A price of zero or less shows the discount_on_all
            // string and blanks the other price fields.
            if (discount.getPrice() > 0) {
                double priceWithDiscount = PriceUtils.calculatePriceWithDiscount(discount.getPrice(), discount.getDiscountValue());

                mPriceWithDiscountTextView.setText(PriceUtils.priceStringFormat(priceWithDiscount));
                // The unit follows " ₽/", so a measurement of kg gives " ₽/kg".
                String measurement = String.format(" ₽/%s", discount.getMeasurement());
                mMeasurementTextView.setText(measurement);

                mPriceTextView.setText(PriceUtils.priceStringFormat(discount.getPrice()));
                mDeviderView.setVisibility(View.VISIBLE);
            } else {
                mPriceWithDiscountTextView.setText(getString(R.string.discount_on_all));
                mMeasurementTextView.setText("");
                mPriceTextView.setText("");
                mDeviderView.setVisibility(View.GONE);
            }

            DiscountHelper discountHelper = new DiscountHelper(discount.getDiscountValue());
            // The whole part of the discount value goes into the view named
            // mFractionalPartTextView, and the percent sign follows it.
            mFractionalPartTextView.setText(discountHelper.getWholePart());
            mPercentTextView.setText("%");
            // The fractional part must parse as an integer. For example, "05" parses to 5 and
            // shows ",05", while "00" parses to 0 and clears the field.
            if (Integer.parseInt(discountHelper.getFractionalPart()) > 0) {
                mDecimalPartTextView.setText("," + discountHelper.getFractionalPart());
            } else {
                mDecimalPartTextView.setText("");
            }

            DateHelper dateBegin = new DateHelper(discount.getDiscountBeginTime());
            DateHelper dateEnd = new DateHelper(discount.getDiscountEndTime());
            // Begin and end times are wrapped in DateHelper so that DateUtils can format the
            // validity period text.
            String dateString = DateUtils.workingTimeString(dateBegin,  dateEnd);
            mWorkingTimeTextView.setText(dateString);
        }
    }

    private void returnResult(CardItem cardItem) {
        // A null context gives an intent that carries only the extras, used purely as result data.
        // Finishing right after ends the screen on the first valid tap.
        Intent data = OtherOffersActivity.newIntent(null, cardItem, null);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
