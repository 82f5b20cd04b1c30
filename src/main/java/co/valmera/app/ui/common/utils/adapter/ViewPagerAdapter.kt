package co.valmera.app.ui.common.utils.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The home's pages, one fragment per tab, each found again by its tab's screen.
 */
class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<Fragment>()
    private val screens = ArrayList<String?>()

    fun addFragment(fragment: Fragment, screen: String?) {
        fragments.add(fragment)
        screens.add(screen)
    }

    /** -1 when no page has the screen. */
    fun getPositionOfTab(screen: String?): Int = screens.indexOf(screen)

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    companion object {
        /** The page a FragmentPagerAdapter left in the manager, e.g. before the activity was recreated. */
        fun findFragment(fm: FragmentManager, containerId: Int, position: Int): Fragment? =
            fm.findFragmentByTag("android:switcher:$containerId:$position")
    }
}
