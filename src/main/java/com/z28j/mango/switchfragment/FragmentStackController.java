/*
 * Keeps a stack of fragments inside the BackSwipeLayout, pushing each new fragment over the
 * current one and popping it when a back swipe completes. Each push names its back-stack entry
 * after the tag of the fragment it hides, so the newest entry name leads to the fragment
 * underneath the visible one. Swipe events reveal that underlying fragment while the gesture runs,
 * then either pop the stack or hide it again. Each event is forwarded to the listener given
 * through setBackSwipeListener, and back-stack changes enable swiping only while there is an entry
 * to pop.
 */
package com.z28j.mango.switchfragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.z28j.mango.R;

public class FragmentStackController implements FragmentManager.OnBackStackChangedListener, BackSwipeLayout.BackSwipeListener {
   
    private final FragmentManager fragmentManager;
    private final BackSwipeLayout backSwipeLayout;
    private final int containerId;
    /**
     * Tags and entry names are this prefix, an underscore and a stack depth, e.g. StackEntry_0 for
     * the first fragment added.
     */
    private final String tagPrefix = "StackEntry";
    private BackSwipeLayout.BackSwipeListener listener;

    public FragmentStackController(FragmentManager fragmentManager, BackSwipeLayout backSwipeLayout) {
        this.backSwipeLayout = backSwipeLayout;
        backSwipeLayout.setBackSwipeInterface(this);
        // Swiping starts enabled only if the manager already holds back-stack entries;
        // onBackStackChanged keeps it in step after that.
        backSwipeLayout
                .setBackSwipeEnabled(fragmentManager.getBackStackEntryCount() > 0);
        // The layout's own view id is the container that every fragment is added to.
        this.containerId = backSwipeLayout.getId();
        this.fragmentManager = fragmentManager;
        this.fragmentManager.addOnBackStackChangedListener(this);

    }

    /**
     * Returns the fragment whose tag equals the newest entry name, which is the fragment hidden by
     * the last push; e.g. after two pushes the count is 2 and the entry name StackEntry_1 finds
     * the fragment added by the first push. With an empty stack it returns null.
     */
    private Fragment findTopFragment() {
        Fragment fragment;
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(count - 1);
            fragment = fragmentManager.findFragmentByTag(entry.getName());
        } else {
            fragment = null;
        }
        return fragment;
    }

    @Override
    public void onBackSwiped() {
        Fragment fragment = findTopFragment();
        if (fragment != null) {
            try {
                // Shows the covered fragment so it is visible beneath the one being swiped away;
                // if the commit throws, the listener is not told.
                fragmentManager.beginTransaction().show(fragment).commit();
                listener.onBackSwiped();
            } catch (IllegalStateException ex) {
                // the transaction can no longer be committed in the current state; ignored
            }
        }
    }

    public void addFragment(Fragment fragment) {
        FragmentTransaction actions = fragmentManager.beginTransaction();
        // Tagged with the current depth, so a fragment added before any push becomes StackEntry_0,
        // the name the first push gives its entry.
        actions.add(containerId, fragment, tagPrefix + "_"
                + fragmentManager.getBackStackEntryCount());
        actions.commit();

    }

    public void setBackSwipeListener(BackSwipeLayout.BackSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSwipeMove(boolean canUp) {
        listener.onSwipeMove(canUp);
    }

    public void pushFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction actions = fragmentManager.beginTransaction();
            Fragment topFragment = fragmentManager.findFragmentById(containerId);
            int count = fragmentManager.getBackStackEntryCount();
            // The entry takes the depth before the push and the new fragment the depth plus one,
            // e.g. with count 0 the entry is StackEntry_0 and the new tag StackEntry_1.
            actions.addToBackStack(tagPrefix + "_" + count);
            // Enter and exit slides for the push, then the reverse slides played when this entry
            // is popped.
            actions.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_in_left, R.anim.slide_out_right);
            actions.add(containerId, fragment, tagPrefix + "_" + (count + 1));
            if (topFragment != null) {
                actions.hide(topFragment);
            }
            // Allowing state loss lets a push go through even after state has been saved; any
            // other failure is swallowed.
            actions.commitAllowingStateLoss();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onSwipeFinished(boolean pop) {
        if (pop) {
            try {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                }
            } catch (Throwable e) {
                // A failed pop is reported to the listener as a cancelled swipe.
                pop = false;
            }
        } else {
            // Swipe cancelled: hide again the fragment onBackSwiped revealed, so only the top
            // fragment stays visible.
            Fragment fragment = findTopFragment();
            if (fragment != null) {
                fragmentManager.beginTransaction().hide(fragment).commit();
            }
        }
        listener.onSwipeFinished(pop);
    }

    @Override
    public void onBackStackChanged() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            backSwipeLayout.setBackSwipeEnabled(false);

        } else {
            backSwipeLayout.setBackSwipeEnabled(true);
        }
    }
}
