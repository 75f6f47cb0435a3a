/*
 * Two dialogs for VIP features. promptVip runs an action at once when AccountManager reports VIP.
 * Otherwise its dialog's confirm button pushes VipFragment, and the VIP state is checked again
 * when that page restores state. showExchangeDialog shows a message, a text field and cancel/ok
 * buttons, and passes the trimmed order number to PayManager.queryOrderResult.
 */
package com.z28j.account;

import android.view.View;
import android.widget.EditText;

import com.garralia.feel.R;
import com.z28j.feel.pay.PayManager;
import com.z28j.mango.R2;
import com.z28j.mango.frame.FragmentStateListener;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.row.EditItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.mango.view.row.TextItem;

/**
 * Dialogs of the VIP features: the VIP prompt and the exchange of a paid order number.
 */
public class AccountDialogs {

    /**
     * Runs the action at once for a VIP user. Anyone else is asked to become VIP; the VIP page
     * opens and the action runs when that page returns and the user has become VIP.
     */
    public static void promptVip(final PageFragment page, String title, String message, final Runnable run) {
        // The VIP check comes before the page check, so a VIP user's action runs even with a null
        // page.
        if (AccountManager.getInstance().isVip()) {
            if (run != null) {
                run.run();
            }
            return;
        }
        // Without a page no dialog can be shown, and a non-VIP user's action is dropped.
        if (page == null) {
            return;
        }
        // A null title or message is replaced by a default string. The confirm button reuses the
        // default title string, and the cancel button gets no listener of its own.
        MessageDialog.showDialog(page.getHostActivity(),
                title != null ? title : ResourceUtils.getString2(R.string.o_),
                message != null ? message : ResourceUtils.getString2(R.string.o9),
                ResourceUtils.getString2(R2.String.cancel),
                ResourceUtils.getString2(R.string.o_),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VipFragment vipFragment = new VipFragment();
                        vipFragment.setStateListener(new FragmentStateListener() {
                            @Override
                            public void saveState(int requestCode, Object state) {

                            }

                            @Override
                            public void restoreState(int requestCode, Object state) {
                                // This runs for any requestCode, so VIP is checked again, and
                                // returning from the VIP page without becoming VIP does not run
                                // the action.
                                if (run != null && AccountManager.getInstance().isVip()) {
                                    run.run();
                                }
                            }
                        });
                        page.pushPage(vipFragment);
                    }
                });
    }

    /**
     * Asks for the number of an order paid elsewhere; PayManager checks it with the order server
     * and tells the outcome.
     */
    public static void showExchangeDialog(PageFragment page, String message) {
        // Returns without a dialog when there is no page or host activity.
        if (page == null || page.getHostActivity() == null) {
            return;
        }
        final ItemGroup itemGroup = new ItemGroup(page.getHostActivity());
        itemGroup.addItem(new TextItem(message));
        final EditItem editItem = new EditItem(null, null);
        itemGroup.addItem(editItem);
        itemGroup.addItem(new SideTextButtonItem(ResourceUtils.getString2(R2.String.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemGroup.dismiss();
                    }
                }, ResourceUtils.getString2(R2.String.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final EditText editText = editItem.getEditText();
                        if (editText == null) {
                            return;
                        }
                        // Blank or whitespace-only input leaves the dialog open and sends nothing.
                        String orderNo = editText.getText().toString().trim();
                        if (orderNo.isEmpty()) {
                            return;
                        }
                        // The dialog closes before the query, so PayManager reports the outcome on
                        // its own.
                        itemGroup.dismiss();
                        PayManager.getInstance().queryOrderResult(orderNo);
                    }
                }));
        itemGroup.show();
    }
}
