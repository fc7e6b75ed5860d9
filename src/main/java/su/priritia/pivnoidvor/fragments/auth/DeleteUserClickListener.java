/*
 * Reads the phone field of an AuthPhoneFragment and normalizes it, then either warns or opens that
 * fragment's delete-user confirmation.
 */
package su.priritia.pivnoidvor.fragments.auth;

import android.view.View;

import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.helpers.utils.Utils;

class DeleteUserClickListener implements View.OnClickListener {
    final AuthPhoneFragment fragment;

    DeleteUserClickListener(AuthPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final String phone = StringExtensionsKt.tryAddPlusToStart(Utils.onlyDigits(fragment.etPhoneNumber.getText().toString()));
        // One character or fewer means nothing usable was entered, for example an empty field or a
        // lone "+".
        if (phone.length() <= 1) {
            fragment.warning("input phone " + "to delete");
        } else {
            fragment.deleteUser(phone);
        }
    }

}
