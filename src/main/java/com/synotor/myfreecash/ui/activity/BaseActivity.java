/*
 * Shared base for the app's activities: it binds views with ButterKnife, reads the UserDetails
 * parcelable from the starting intent, wires an optional back button and title, and turns API
 * errors into dialogs. Subclasses must call setContentView before super.onCreate, since binding
 * looks up views in the current layout. The static foreground flag is written here in onResume and
 * onPause and read by the messaging service.
 */
package com.synotor.myfreecash.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.models.AppError;
import com.synotor.myfreecash.models.UserDetails;
import com.synotor.myfreecash.ui.dialogs.GenericDialogFramgent;
import com.synotor.myfreecash.utils.AppCache;

public class BaseActivity extends AppCompatActivity {

    public static final String USER_DETAILS = "com.rewards.userDetails";
    /**
     * True between onResume and onPause of any subclass. When one activity replaces another, the
     * old one's onPause runs before the new one's onResume, so the flag ends up true.
     */
    public static boolean isAppInForground = false;

    @BindView(R.id.balance_text_view)
    public TextView coinBalance;

    @BindView(R.id.toolbar)
    @Nullable
    protected Toolbar toolbar;

    @BindView(R.id.back_button)
    @Nullable
    protected ImageView backButton;

    @BindView(R.id.action_bar_title)
    @Nullable
    TextView actionBarTitle;

    /**
     * Null when the intent has no USER_DETAILS extra; only the balance display here checks for
     * that.
     */
    protected UserDetails userDetails;

    @Override
    protected void onResume() {
        super.onResume();
        isAppInForground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppInForground = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        userDetails = getIntent().getParcelableExtra(USER_DETAILS);
        if (userDetails != null) {
            coinBalance.setText(String.format("%d", userDetails.getUserBalance()));
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity to the front and finishes the
                    // activities above it, and finish() also closes this one.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            });
        }

        // getActionBarTitle is a subclass hook; the empty default leaves whatever text the layout
        // already has.
        if (actionBarTitle != null && !TextUtils.isEmpty(getActionBarTitle())) {
            actionBarTitle.setText(getActionBarTitle());
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // no call for super()
    }

    protected String getActionBarTitle() { return ""; }

    protected AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * A no-internet error gets a dialog with a shortcut to the wireless settings. Any other error
     * is logged from its stack trace and shown as the generic "something wrong" message.
     */
    protected void handleAPIError(AppError error) {
        if (error.isNoInternetConnectionError()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_internet_connection_title)
                    .setMessage(R.string.no_internet_connection_message)
                    .setPositiveButton(getString(R.string.check_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null || !isFinishing()) {
                                dialog.dismiss();
                            }
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNegativeButton(getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null || !isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .create();

            // Skips showing the dialog while the activity is closing.
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            showTryAgainLater(error.getStackTrace());
        }
    }

    protected void showTryAgainLater(String error) {
        // Appending "" lets a null error log as "null".
        Log.w(AppCache.TAG, error + "");
        getMessageDialog(getResources().getString(R.string.something_wrong));
    }

    protected void getMessageDialog(String msg) {
        // FragmentManager can throw IllegalStateException when a dialog is shown after the
        // activity's state is saved. Here it is only printed, so no message appears in that case.
        try {
            new GenericDialogFramgent.Builder()
                    .message(msg)
                    .build().show(getFragmentManager(), null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
