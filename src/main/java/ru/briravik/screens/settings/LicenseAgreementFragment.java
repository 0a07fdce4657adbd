/*
 * Shows the license agreement text from the server. The inflated view gets a back control that
 * finishes the host activity. An asynchronous request then fills the text view when it completes.
 */
package ru.briravik.screens.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.briravik.R;
import ru.briravik.common.VisibleFragment;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultLicenseAgreement;

public class LicenseAgreementFragment extends VisibleFragment {

    private TextView mLicenseAgreementTextView;

    public static Fragment newInstance() {
        return new LicenseAgreementFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_license_agreement, container, false);

        view.findViewById(R.id.back_button_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Must be assigned before the request below starts, because its callback writes straight
        // into this field.
        mLicenseAgreementTextView = (TextView) view.findViewById(R.id.license_agreement_text_view);

        // A new request is made each time the view is created. Nothing is cached here, so the text
        // appears only once the response arrives.
        RequestApi.getLicenseAgreement(new Request.ResultCallback<ResultLicenseAgreement>() {
            @Override
            public void onCompleted(ResultLicenseAgreement result) {
                mLicenseAgreementTextView.setText(result.getText());
            }
        }).executeAsync();

        return view;
    }
}
