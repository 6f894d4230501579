/*
 * Page for either setting up or answering a security question that leads to changing the password.
 * In SET_PASSWORD_RECOVERY mode it shows the question field and prefills both fields from saved
 * preferences. On submit it saves the question, the answer and PREF_PASSWORD_RECOVERY_ENABLE. In
 * the other modes it shows the saved question as the label and compares the typed answer with the
 * saved one; a match opens ChangePasswordActivity and calls finishAffinity. Submit comes from the
 * keyboard action or the menu_next item, and back and home both hide the keyboard and finish the
 * activity.
 */
package com.app.autocallrecorder.pages;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.lite.R;
import com.app.autocallrecorder.modes.PasswordRecoveryMode;
import com.app.autocallrecorder.task.Prefs;

public class PasswordRecoveryPage extends BasePage {

    /**
     * Fixed at construction; the one-argument constructor uses PASSWORD_RECOVERY.
     */
    private final PasswordRecoveryMode mode;
    /**
     * Bound only in SET_PASSWORD_RECOVERY mode and left null otherwise; only saveRecovery reads
     * it, and onSubmit calls that in that mode alone.
     */
    private EditText questionInput;
    private TextView questionHint;
    private TextView answerHint;
    private EditText answerInput;

    public PasswordRecoveryPage(final Activity activity) {
        super(activity);
        mode = PasswordRecoveryMode.PASSWORD_RECOVERY;
    }

    public PasswordRecoveryPage(final Activity activity, final PasswordRecoveryMode mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_password_recovery;
    }

    @Override
    protected void initViews(final View parentView) {
        bindViews(parentView);
        // IME_NULL comes from the enter key and IME_ACTION_DONE from the done button; either one
        // submits and consumes the event.
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.integer.track || actionId == EditorInfo.IME_NULL ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        });
        answerInput.setFocusableInTouchMode(true);
        // A back key delivered to the answer field is consumed and leaves the page the same way
        // home does.
        answerInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitPage();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public boolean onMenuItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitPage();
                return true;
            case R.id.menu_next:
                onSubmit();
                return true;
        }
        return super.onMenuItemSelected(item);
    }

    /**
     * SET_PASSWORD_RECOVERY saves; PASSWORD_RECOVERY and SETTING both verify.
     */
    private void onSubmit() {
        if (mode == PasswordRecoveryMode.SET_PASSWORD_RECOVERY) {
            saveRecovery();
        } else {
            verifyAnswer();
        }
    }

    private void exitPage() {
        hideKeyboard(answerInput);
        getActivity().finish();
    }

    /**
     * Checks run in order and stop at the first error set on the field: empty, then shorter than
     * four characters ("abc" fails, "abcd" passes), then an exact, case-sensitive match with
     * PREF_SECURITY_ANSWER.
     */
    private void verifyAnswer() {
        final String answer = answerInput.getText().toString();
        if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getResources().getString(R.string.enter_password_answer));
            return;
        } else if (answer.length() < 4) {
            answerInput.setError(getResources().getString(R.string.answer_minimum_characters));
            return;
        } else if (!answer.equals(Prefs.getString(getContext(), "PREF_SECURITY_ANSWER", ""))) {
            answerInput.setError(getResources().getString(R.string.wrong_answer));
            return;
        }
        hideKeyboard(answerInput);
        launchIntent(new Intent(getContext(), ChangePasswordActivity.class));
        // finishAffinity closes this activity and those beneath it in the task, leaving
        // ChangePasswordActivity as the screen shown.
        getActivity().finishAffinity();
    }

    @Override
    public void inflateMenu(final Menu menu, final MenuInflater menuInflater) {
        super.inflateMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.cml_change_password, menu);
        // Reuses the change-password menu, with its next item relabeled to the done string.
        menu.findItem(R.id.menu_next).setTitle(getResources().getString(R.string.done));

    }

    /**
     * Runs from initViews, so the views are looked up again each time createView or bindView runs.
     */
    private void bindViews(View parentView) {

        answerInput = parentView.findViewById(R.id.etv_pin_ans);
        answerHint = parentView.findViewById(R.id.tv_msg_ans);

        if (mode == PasswordRecoveryMode.SET_PASSWORD_RECOVERY) {
            questionInput = parentView.findViewById(R.id.etv_pin);
            questionHint = parentView.findViewById(R.id.tv_msg);
            questionInput.setVisibility(View.VISIBLE);
            questionHint.setVisibility(View.VISIBLE);

            // Saved values are prefilled, so submitting without edits keeps the current question
            // and answer.
            String saveQuestion = Prefs.getString(getContext(), "PREF_SECURITY_QUESTION", "");
            String saveAnswer = Prefs.getString(getContext(), "PREF_SECURITY_ANSWER", "");

            if (!TextUtils.isEmpty(saveQuestion)) {
                questionInput.setText(saveQuestion);
                questionInput.setSelection(saveQuestion.length());
            }
            if (!TextUtils.isEmpty(saveAnswer)) {
                answerInput.setText(saveAnswer);
            }
            questionInput.requestFocus();
            questionInput.setSelection(questionInput.length());
        } else {
            // In the verify modes, the label above the answer shows the saved question.
            answerHint.setText(Prefs.getString(getContext(), "PREF_SECURITY_QUESTION", ""));
            answerInput.requestFocus();
            answerInput.setSelection(answerInput.length());
        }
    }

    /**
     * Validates the question first and then the answer, each needing at least four characters; the
     * first failure sets an error, focuses that field and returns before anything is written.
     */
    private void saveRecovery() {

        final String question = questionInput.getText().toString();
        if (TextUtils.isEmpty(question)) {
            questionInput.setError(getResources().getString(R.string.enter_password_question));
            questionInput.requestFocus();
            return;
        } else if (question.length() < 4) {
            questionInput.setError(
                    getResources().getString(R.string.question_minimum_characters));
            questionInput.requestFocus();
            return;
        }

        final String answer = answerInput.getText().toString();
        if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getResources().getString(R.string.enter_password_answer));
            answerInput.requestFocus();
            return;
        } else if (answer.length() < 4) {
            answerInput.setError(getResources().getString(R.string.answer_minimum_characters));
            answerInput.requestFocus();
            return;
        }
        // The three preferences are written only after both checks pass, and then the page closes.
        Prefs.putString(getContext(), "PREF_SECURITY_QUESTION", question);
        Prefs.putString(getContext(), "PREF_SECURITY_ANSWER", answer);
        Prefs.putBoolean(getContext(), "PREF_PASSWORD_RECOVERY_ENABLE", true);

        exitPage();
    }
}
