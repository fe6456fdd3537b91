/*
 * Base for pages that need the account: it keeps the attaching context, cast to FragmentActivity,
 * and holds an account the host pushes in through setAccount. setAccount returns the fragment so
 * calls can be chained after a subclass's own setter.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;

public abstract class BaseAccountFragment extends Fragment {
    private final static String TAG = BaseAccountFragment.class.getSimpleName();
    protected FragmentActivity activity;
    /**
     * Stays null until setAccount runs, so subclasses must check it.
     */
    protected ItemAccount account = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public BaseAccountFragment setAccount(ItemAccount account) {
        this.account = account;
        return this;
    }
}
