/*
 * Lists the user's redemption choices and sends a redeem request for the one picked. onCreate
 * builds a flat list with a header followed by the UserDetails options for each of four types, and
 * the adapter reports a tap through onOptionSelected. redeem then checks the balance and
 * availability, asks for email, address and name in a dialog, and posts the URL-encoded values
 * through APIManager. A progress dialog covers the call and is hidden on success, failure and
 * error alike.
 */
package com.synotor.myfreecash.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.adapters.RedeemOptionAdapter;
import com.synotor.myfreecash.models.AppError;
import com.synotor.myfreecash.models.RedeemOption;
import com.synotor.myfreecash.models.SimpleStatus;
import com.synotor.myfreecash.networking.APIManager;
import com.synotor.myfreecash.networking.SimpleAPICallback;
import com.synotor.myfreecash.ui.view.ProgressIndicatorDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RedeemActivity extends BaseActivity implements RedeemOptionAdapter.RedeemListener {

    /**
     * Intent extra key for the id sent as the first argument of the redeem request.
     */
    public static final String USER_INERNAL_ID = "com.rewards.redeem.userAdvertismentID";
    private String internalID;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @Override
    public void onOptionSelected(RedeemOption option) {
        redeem(option.getRequiredBalance(), option.getType(), option);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.redeem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because BaseActivity binds views and sets the balance
        // text against the current layout.
        setContentView(R.layout.activity_redeem);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        internalID = getIntent().getStringExtra(USER_INERNAL_ID);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The strings passed to getRedeemOptionsForType are used exactly as written. A header is
        // added for each of the four types whatever that type's list contains.
        List<RedeemOption> allOptions = new ArrayList<>();
        allOptions.add(new RedeemOption.RedeemOptionHeader(getString(R.string.paypal_cash)));
        allOptions.addAll(userDetails.getRedeemOptionsForType("paypal"));
        allOptions.add(new RedeemOption.RedeemOptionHeader(getString(R.string.amazon_voucher)));
        allOptions.addAll(userDetails.getRedeemOptionsForType("amazon"));
        allOptions.add(new RedeemOption.RedeemOptionHeader(getString(R.string.google_play_voucher)));
        allOptions.addAll(userDetails.getRedeemOptionsForType("Google Play"));
        allOptions.add(new RedeemOption.RedeemOptionHeader(getString(R.string.bank_transfer)));
        allOptions.addAll(userDetails.getRedeemOptionsForType("bank transfer"));
        recyclerView.setAdapter(new RedeemOptionAdapter(allOptions, this));
    }

    /**
     * The balance must be at least the required amount. For example, a balance of 500 with 500
     * required passes, while 499 shows the no-balance message. An unavailable option shows a
     * message naming its type instead of opening the dialog.
     */
    private void redeem(long requiredBalance, final String type, final RedeemOption redeemOption) {
        if (userDetails.getUserBalance() > requiredBalance || userDetails.getUserBalance() == requiredBalance) {

            if (redeemOption.isCurrentlyAvailable()) {
                final Dialog d = new Dialog(this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.redeem_dialog);
                d.setCanceledOnTouchOutside(true);

                TextView continueButton = d.findViewById(R.id.txt_redeem_continue);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EditText editTextEmail = d.findViewById(R.id.edit_text_email);
                        String email = editTextEmail.getText().toString();
                        EditText editTextFullAddress = d.findViewById(R.id.edit_text_full_address);
                        String fullAddress = editTextFullAddress.getText().toString();
                        EditText editTextFullName = d.findViewById(R.id.edit_text_full_name);
                        String fullName = editTextFullName.getText().toString();

                        // Each field only needs to be non-empty, so text of spaces alone passes.
                        // If any field is empty, a toast is shown and the dialog stays open.
                        if (email != null && !email.isEmpty() && fullAddress != null && !fullAddress.isEmpty() && fullName != null && !fullName.isEmpty()) {
                            // The form dialog is dismissed before the progress dialog is shown, so
                            // only one dialog is on screen during the call.
                            d.dismiss();
                            showProgressBar(true);
                            // The balance argument is the user's whole current balance as a
                            // decimal string, and the option's value is cast to int. Only the
                            // three typed fields go through encodeParam.
                            APIManager.sharedInstance().service().redeemRequest(internalID, userDetails.getUserBalance() + "", type, encodeParam(email), encodeParam(fullAddress), encodeParam(fullName), (int) redeemOption.getValue()).enqueue(new SimpleAPICallback<SimpleStatus>() {
                                @Override
                                public void onSuccess(SimpleStatus response) {
                                    if (!response.isSuccess()) {
                                        showTryAgainLater("no success from redeem request: " + response.toString());
                                        showProgressBar(false);
                                    } else {
                                        getMessageDialog(getResources().getString(R.string.redeem_message_success));
                                        showProgressBar(false);
                                    }
                                }

                                @Override
                                public void onError(AppError e) {
                                    // handleAPIError decides between the no-internet dialog and
                                    // the generic error message.
                                    handleAPIError(e);
                                    showProgressBar(false);
                                }
                            });
                        } else {
                            Toast.makeText(RedeemActivity.this, "Please provide required details", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                d.show();
            } else {
                getMessageDialog(redeemOption.getType() + " is currently not available. Please try another method.");
            }
        } else {
            getMessageDialog(getResources().getString(R.string.no_ballance_message));
        }
    }

    private void showProgressBar(boolean show) {
        if (show) {
            ProgressIndicatorDialog.showDialog(this, true);
        } else {
            ProgressIndicatorDialog.hideDialog();
        }
    }

    /**
     * URL-encodes the text as UTF-8; for example, "a b@c" becomes "a+b%40c". If encoding throws,
     * the text is returned unchanged.
     */
    private String encodeParam(String param) {
        String encodedParam = param;
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedParam;
    }

}
