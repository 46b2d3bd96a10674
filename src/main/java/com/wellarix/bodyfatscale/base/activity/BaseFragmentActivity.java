/*
 * Activity base that swaps BaseFragment instances into the container given by getContainerId and
 * records each swap on the back stack. popFragment undoes one replace, or at the last entry
 * finishes the top activity through ActivityStack.
 */
package com.wellarix.bodyfatscale.base.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.base.fragment.BaseFragment;
import com.wellarix.bodyfatscale.util.ActivityStack;

/**
 * 封装Fragment切换的Activity
 */

public abstract class BaseFragmentActivity extends BaseActivity {

    public void showFragment(BaseFragment fragment) {
        showFragment(fragment, 0);
    }

    public void showFragment(BaseFragment fragment, int animateType) {
        replaceFragment(fragment, animateType);
    }


    private void replaceFragment(BaseFragment fragment, int animateType) {
        // Fragments are tagged by their simple class name. If that exact instance is already
        // attached under its tag, nothing is committed, so repeated calls do not stack duplicate
        // entries; a new instance of the same class is still added.
        Fragment topFragment = getFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
        if (topFragment == fragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (animateType != 0) {
            fragmentTransaction.setCustomAnimations(
                    R.animator.slide_fragment_horizontal_right_in,
                    R.animator.slide_fragment_horizontal_left_out,
                    R.animator.slide_fragment_horizontal_left_in,
                    R.animator.slide_fragment_horizontal_right_out);
        }
        fragmentTransaction.replace(getContainerId(), fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    protected abstract int getContainerId();

    public void popFragment() {
        // Popping the last entry would reverse the first replace and leave the container empty, so
        // the activity is finished instead.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            ActivityStack.getInstance().finishTop();
        }
    }
}
