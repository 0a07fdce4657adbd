/*
 * Shows the About text. The inflated view gets a back control that finishes the host activity. An
 * asynchronous request then fetches the text and writes it into the text view when it completes.
 * Until then the view shows whatever the layout declares.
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
import ru.briravik.network.results.ResultInfoAbout;

public class AboutFragment extends VisibleFragment {

    private static final String TAG = "ru.briravik.screens.settings.AboutFragment";

    private TextView mAboutTextView;

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        view.findViewById(R.id.back_button_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mAboutTextView = (TextView) view.findViewById(R.id.about_text_view);

        // The request starts on every view creation, so the text is fetched again each time. The
        // callback writes into mAboutTextView, which must be assigned above before the request
        // starts.
        RequestApi.getInfoAbout(new Request.ResultCallback<ResultInfoAbout>() {
            @Override
            public void onCompleted(ResultInfoAbout result) {
                mAboutTextView.setText(result.getText());
            }
        }).executeAsync();

        return view;
    }
}
