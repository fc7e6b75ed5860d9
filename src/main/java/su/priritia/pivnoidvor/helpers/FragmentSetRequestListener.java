/*
 * Lets a component ask its host to show the fragment named by a Fragments value, with a Bundle.
 */
package su.priritia.pivnoidvor.helpers;

import android.os.Bundle;

import su.priritia.pivnoidvor.fragments.base.Fragments;

public interface FragmentSetRequestListener {
    void setFragment(Fragments fragments, Bundle bundle);
}
