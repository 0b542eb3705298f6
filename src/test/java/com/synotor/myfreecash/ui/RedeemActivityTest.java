/*
 * Exercises the redeem screen as a user reaches it. setUp opens MainActivity, clicks its redeem
 * button and builds RedeemActivity from the started intent. Tests read the list's rows by creating
 * and binding view holders directly, tap an option by its row text, fill the form dialog and wait
 * on the main looper for the result dialog. Server effects show in the request log. A successful
 * redeem lowers the server's balance, so later requests in the same test see less.
 */
package com.synotor.myfreecash.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.synotor.myfreecash.R;
import com.synotor.myfreecash.TestSupport;
import com.synotor.myfreecash.stubs.AppHost;
import com.synotor.myfreecash.ui.activity.MainActivity;
import com.synotor.myfreecash.ui.activity.RedeemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {

    private Context context;
    private RedeemActivity activity;
    private RecyclerView list;

    /** Opens the redeem screen from MainActivity's button, as the user does. */
    @Before
    public void setUp() throws Exception {
        context = TestSupport.fresh();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the details load, so the redeem click that follows carries filled user details
        // in its intent.
        AppHost.runUntil(() -> MainActivity.userDetails != null);
        main.findViewById(R.id.redeem_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building from the captured intent keeps the USER_INERNAL_ID and USER_DETAILS extras that
        // MainActivity put there.
        activity = Robolectric.buildActivity(RedeemActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
    }

    /** The rows as the adapter binds them: each row's texts joined. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = row(i).itemView;
            // Header rows are bare TextViews and become "# title". Option rows join option_value
            // and option_required_balance with a space, for example "5.9 1000 coins".
            rows.add(row instanceof TextView ? "# " + ((TextView) row).getText()
                    : ((TextView) row.findViewById(R.id.option_value)).getText() + " "
                    + ((TextView) row.findViewById(R.id.option_required_balance)).getText());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder row(int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A holder is made and bound on every call rather than taken from the laid-out list, so
        // rows work whether or not they are on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private Dialog tapOption(String text) {
        // The text must match a rows() entry exactly, such as "10.0 1400 coins".
        row(rows().indexOf(text)).itemView.performClick();
        // Returns the most recent dialog: the form for an allowed option, or a message dialog when
        // the option is refused.
        return ShadowDialog.getLatestDialog();
    }

    private void fill(Dialog form, String email, String address, String name) {
        ((EditText) form.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) form.findViewById(R.id.edit_text_full_address)).setText(address);
        ((EditText) form.findViewById(R.id.edit_text_full_name)).setText(name);
        // Continue is pressed only after all three fields are set. With an empty field, the form
        // stays open and a toast asks for details.
        form.findViewById(R.id.txt_redeem_continue).performClick();
    }

    private void awaitMessage(int message) throws Exception {
        // Polls until the shown dialog's message equals the given string resource, giving up after
        // runUntil's ten seconds.
        AppHost.runUntil(() -> context.getString(message).equals(TestSupport.dialogMessage()));
    }

    @Test
    public void screenShowsTitleBalanceAndOptionsUnderHeaders() {
        assertEquals("Redeem", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals("1500", activity.coinBalance.getText().toString());
        // Options are grouped under one header per type in this order. Values print as floats, so
        // 5 shows as 5.0 and 10 as 10.0.
        assertEquals(java.util.Arrays.asList(
                "# PayPal Cash", "5.9 1000 coins", "10.0 2000 coins",
                "# Amazon Voucher", "5.0 1000 coins",
                "# Google Play Voucher", "10.0 1400 coins",
                "# Bank Transfer", "25.0 5000 coins"), rows());
    }

    @Test
    public void redeemSendsTheEncodedRequestAndShowsSuccess() throws Exception {
        int before = TestSupport.requests().size();
        fill(tapOption("5.9 1000 coins"), "ann@example.com", "1 Main St", "Ann Lee");
        awaitMessage(R.string.redeem_message_success);

        // Index before is the redeem call. email, full_address and full_name are expected still
        // encoded, as in "ann%40example.com" and "1+Main+St".
        Map<String, String> request = TestSupport.requests().get(before);
        assertEquals("/redeeming_request", request.get("path"));
        // balance is the 1500 the screen holds, not the 1000-coin cost of the option.
        assertEquals("1500", request.get("balance"));
        assertEquals("paypal", request.get("type"));
        // amount is the option value cut to an integer: 5.9 becomes "5", the form the backend's
        // (int) comparison matches.
        assertEquals("5", request.get("amount"));
        assertEquals("ann%40example.com", request.get("email"));
        assertEquals("1+Main+St", request.get("full_address"));
        assertEquals("Ann+Lee", request.get("full_name"));
        assertEquals(context.getString(R.string.redeem_message_success), TestSupport.dialogMessage());
    }

    @Test
    public void redeemBranches() throws Exception {
        // 5000 coins exceeds the 1500 balance, so a no-balance message appears instead of a form.
        tapOption("25.0 5000 coins");
        assertEquals(context.getString(R.string.no_ballance_message), TestSupport.dialogMessage());

        tapOption("5.0 1000 coins");
        // The Amazon option shows a not-available message naming its type, even though its 1000
        // coins is within the balance.
        assertEquals("amazon is currently not available. Please try another method.", TestSupport.dialogMessage());

        Dialog form = tapOption("10.0 1400 coins");
        // The address is left empty, so validation keeps the form showing and raises a toast.
        fill(form, "ann@example.com", "", "Ann Lee");
        assertEquals("Please provide required details", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // The stand-in's balance drops to 500 with the first request, so it refuses the second.
        fill(tapOption("5.9 1000 coins"), "a@b.c", "x", "y");
        awaitMessage(R.string.redeem_message_success);
        // 1400 exceeds the 1500 − 1000 = 500 left, so the server answers success false and the
        // screen shows the generic error.
        fill(tapOption("10.0 1400 coins"), "a@b.c", "x", "y");
        awaitMessage(R.string.something_wrong);
        assertEquals(context.getString(R.string.something_wrong), TestSupport.dialogMessage());

        // After this the next redeem cannot reach the server, and the no-connection dialog appears
        // instead.
        TestSupport.serverDown();
        fill(tapOption("5.9 1000 coins"), "a@b.c", "x", "y");
        awaitMessage(R.string.no_internet_connection_message);
        assertEquals(context.getString(R.string.no_internet_connection_message), TestSupport.dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's click take effect before the started activity is read;
        // it must open wireless settings.
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backButtonReturnsToMain() {
        // Back starts MainActivity explicitly and finishes the redeem screen.
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
