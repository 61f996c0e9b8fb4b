/*
 * Opens a transaction on the activity's support fragment manager and commits it, to add several
 * fragments to one container, to show one fragment of a group while hiding the others, or to
 * replace a container's content.
 */
package app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.addFragments(containerViewId: Int, vararg fragment: Fragment) {
    val fragmentTransaction = supportFragmentManager
        .beginTransaction()
    fragment.forEach {
        fragmentTransaction.add(containerViewId, it)
    }
    fragmentTransaction.commit()
}

fun FragmentActivity.switchFragment(fragments: Array<Fragment>, to: Fragment) {
    // Membership is checked with equals, and an unknown target throws before any transaction
    // begins, so nothing is shown or hidden.
    if (!fragments.contains(to)) throw RuntimeException("Fragment $to not in $fragments")
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.show(to)
    fragments.forEach {
        if (it != to)
            fragmentTransaction.hide(it)
    }
    fragmentTransaction.commit()
}

fun FragmentActivity.replaceFragment(containerViewId: Int, to: Fragment) {
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.replace(containerViewId, to)
    fragmentTransaction.commit()
}
