/*
 * Finds the user's account name and screen name, asking through dialogs when none is saved, and
 * passes both to a callback. getCurrentUser uses the saved user name or picks a Google account.
 * userNameFound saves it and moves on to getScreenName, which uses the saved screen name or
 * prompts for one. screenNameFound saves that and calls the callback with (userName, screenName).
 * The callback must be set first, since it may run before getCurrentUser returns.
 */
package com.lormevan.lomotest.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.Pair;
import android.widget.EditText;

import com.lormevan.R;
import com.smsbackupandroid.lib.SettingsHelper;

public class UserNameProvider {
    private final static String USER_NAME_SETTING = "user_name";
    private final static String SCREEN_NAME_SETTING = "screen_name_new";
    private final Activity activity_;
    private ActionCallback<Pair<String, String>> userCallback_;

    public UserNameProvider(Activity activity) {
        activity_ = activity;
    }

    public final void setUserCallback(ActionCallback<Pair<String, String>> callback) {
        userCallback_ = callback;
    }

    public final void getCurrentUser() {
        String userName = SettingsHelper.getString(activity_, USER_NAME_SETTING, "");
        // An empty saved value counts as unset.
        if (!userName.equals(""))
            userNameFound(userName);
        else {
            final AccountManager accountManager = AccountManager.get(activity_);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            // With several accounts the user picks one from a list; with exactly one it is used
            // directly; with none nothing further happens and the callback never runs.
            if (accounts.length > 1) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
                builder.setTitle(activity_.getString(R.string.choose_account_dialog_title));
                final String[] items = new String[accounts.length];
                int i = 0;
                for (Account a : accounts) {
                    items[i++] = a.name;
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        userNameFound(items[item]);
                        dialog.dismiss();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
            } else if (accounts.length == 1)
                userNameFound(accounts[0].name);
        }
    }

    private void getScreenName(final String userName) {
        String screenName = SettingsHelper.getString(activity_, SCREEN_NAME_SETTING, "");
        if (!screenName.equals(""))
            screenNameFound(screenName, userName);
        else {
            // The entered text is read only when Ok is pressed.
            final EditText input = new EditText(activity_);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity_);
            alert.setTitle(activity_.getString(R.string.choose_screen_name_dialog_title))
                    .setView(input)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Editable value = input.getText();
                            // An empty entry, like Cancel, saves nothing and leaves the callback
                            // uncalled.
                            if (!value.toString().equals(""))
                                screenNameFound(value.toString(), userName);
                      }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                    }
            })
                    .show();
        }
    }

    private void userNameFound(String userName) {
        // Saving first means later calls skip the account lookup and its dialog.
        SettingsHelper.setString(activity_, USER_NAME_SETTING, userName);
        getScreenName(userName);
    }

    private void screenNameFound(String screenName, String userName) {
        SettingsHelper.setString(activity_, SCREEN_NAME_SETTING, screenName);
        // Pair.first is the account name and Pair.second the screen name.
        userCallback_.onAction(new Pair<String, String>(userName, screenName));
    }
}
