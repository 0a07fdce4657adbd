/*
 * Resolves the city for a given location on request. It downloads the city list, updates the local
 * city storage through Actualizer, picks the stored city nearest the location, and replies through
 * the caller's ResultReceiver. The reply carries RESULT_OK with the city, or RESULT_CANCELED with
 * a null city when none is found. Callers read the city back with fetchResult.
 */
package ru.briravik.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;

import ru.briravik.db.models.City;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.utils.CityUtils;
import ru.briravik.network.Actualizer;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultCity;

public class FetchCityIntentService extends IntentService {
    private static final String TAG = FetchCityIntentService.class.getName();

    private static final String ARG_CITY = "city";
    private static final String EXTRA_LOCATION = "location";
    private static final String EXTRA_RECEIVER = "receiver";

    /**
     * Set from each intent before the request. IntentService handles intents one at a time, so the
     * callback reads the values for the current request.
     */
    protected ResultReceiver mReceiver;
    protected Location mLocation;

    public static Intent newIntent(Context context, ResultReceiver receiver, Location location) {
        Intent intent = new Intent(context, FetchCityIntentService.class);
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        return intent;
    }

    public FetchCityIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        mLocation = intent.getParcelableExtra(EXTRA_LOCATION);
        mReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        final Context context = this;

        RequestApi.getCities(new Request.ResultCallback<ResultCity>() {
            @Override
            public void onCompleted(ResultCity result) {
                Actualizer.actualizeCities(
                        context,
                        result.getCities(),
                        result.getLastUpdate()
                );

                // Searches CityStorage after the update, rather than result.getCities(), so the
                // freshly stored list is used.
                City nearestCity = CityUtils.findNearestCityForLocation(
                        CityStorage.get(context).getCities(), mLocation);

                if (nearestCity == null) {
                    deliverResultToReceiver(Activity.RESULT_CANCELED, null);
                } else {
                    deliverResultToReceiver(Activity.RESULT_OK, nearestCity);
                }


            }
        }).executeSync();


    }

    private void deliverResultToReceiver(int result, City city) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CITY, city);
        mReceiver.send(result, bundle);
    }

    @Nullable
    public static City fetchResult(Bundle resultData) {
        return resultData.getParcelable(ARG_CITY);
    }
}
