/*
 * Collects a feedback message, a name and an email and sends them to the server. All three fields
 * share one text watcher that re-runs updateUI, which enables the send button only while none of
 * the fields is empty. fillFields prefills name and email from the stored User. After a successful
 * send the callback clears the fields, hides the keyboard, shows a toast and prefills again, so
 * only the message has to be typed anew.
 */
package ru.briravik.screens.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.common.base.Strings;

import ru.briravik.R;
import ru.briravik.common.AbstractTextWatcher;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.User;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultFeedback;

public class FeedbackFragment extends VisibleFragment {

    private static final String TAG = "ru.briravik.screens.settings.FeedbackFragment";

    /**
     * All four views are assigned in onCreateView and read by updateUI, so updateUI must not run
     * before mSendButton is set.
     */
    private EditText mFeedbackEditText;
    private EditText mNameEditText;
    private EditText mEmailEditText;
    private Button mSendButton;

    public static Fragment newInstance() {
        return new FeedbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        view.findViewById(R.id.back_button_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mFeedbackEditText = (EditText) view.findViewById(R.id.feedback_edit_text);
        mFeedbackEditText.addTextChangedListener(mTextWatcher);

        mNameEditText = (EditText) view.findViewById(R.id.name_edit_text);
        mNameEditText.addTextChangedListener(mTextWatcher);

        mEmailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        mEmailEditText.addTextChangedListener(mTextWatcher);

        mSendButton = (Button) view.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so whatever is in the fields when the button is
                // pressed is what gets sent.
                RequestApi.sendFeedback(
                        mFeedbackEditText.getText().toString(),
                        mNameEditText.getText().toString(),
                        mEmailEditText.getText().toString(),
                        new Request.ResultCallback<ResultFeedback>() {
                            @Override
                            public void onCompleted(ResultFeedback resultFeedback) {

                                // On error the typed text is kept so the user can resend, and no
                                // message is shown. Nor is one once the user has left the screen.
                                if (resultFeedback.hasError() || !isAdded()) {
                                    return;
                                }

                                // Each setText fires the shared watcher, so the button drops to
                                // disabled here before fillFields and updateUI below run.
                                mFeedbackEditText.setText("");
                                mNameEditText.setText("");
                                mEmailEditText.setText("");

                                // The keyboard is hidden only when some view in the activity holds
                                // focus, because the focused view supplies the window token.
                                View focus = getActivity().getCurrentFocus();
                                if (focus != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                                            .INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                                }

                                Toast.makeText(getActivity(), "Спасибо. Ваше сообщение отправлено", Toast.LENGTH_SHORT).show();
                                // Name and email come back from the stored User when set, but the
                                // message stays empty, so the following updateUI leaves the button
                                // disabled.
                                fillFields();
                                updateUI();
                            }
                        }).executeAsync();
            }
        });

        // This runs after mSendButton is assigned because fillFields calls setText, which fires
        // the watcher, and updateUI touches the button.
        fillFields();
        updateUI();

        return view;
    }

    /**
     * Only a non-empty stored value overwrites a field. A null or empty name or email leaves the
     * field as it is.
     */
    private void fillFields() {
        User user = User.get(getActivity());

        String name = user.getName();
        String email = user.getEmail();

        if (!Strings.isNullOrEmpty(name)) {
            mNameEditText.setText(name);
        }

        if (!Strings.isNullOrEmpty(email)) {
            mEmailEditText.setText(email);
        }
    }

    private void updateUI() {

        // Example: message "Hi", name "Ann", email "" gives a disabled button at half opacity.
        // Only isEmpty is checked, so a single space counts as filled.
        if (mFeedbackEditText.getText().toString().isEmpty() ||
                mNameEditText.getText().toString().isEmpty() ||
                mEmailEditText.getText().toString().isEmpty()) {
            mSendButton.setEnabled(false);
            mSendButton.setAlpha(0.5f);
        } else {
            mSendButton.setEnabled(true);
            mSendButton.setAlpha(1f);
        }
    }

    /**
     * Built with the fragment, before onCreateView attaches it to all three fields. Only
     * onTextChanged is overridden, so every edit in any field re-evaluates the button.
     */
    private final TextWatcher mTextWatcher = new AbstractTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateUI();
        }
    };
}
