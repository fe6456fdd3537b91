/*
 * Base for pages that need no account: it only keeps the attaching context as a FragmentActivity
 * for subclasses, and the cast throws ClassCastException if the host is any other kind of context.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    private final static String TAG = BaseFragment.class.getSimpleName();
    protected FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
