/*
 * Pages one MembersFragment per key of a map from title to MessageItem list. setItems replaces the
 * map, takes the page order from the map's key order and notifies the pager. That order follows
 * HashMap iteration, not insertion order. getItemPosition lets the pager keep pages whose title
 * survives a setItems call and rebuild the others.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.cylara.MembersFragment
import html.HtmlUtils
import model.MessageItem
import util.FormatUtils

class SessionPagerAdapter (fm: FragmentManager): FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var itemsByTitle: HashMap<String, ArrayList<MessageItem>> = HashMap()
    private var titles: List<String> = emptyList()

    override fun getPageTitle(position: Int): String {
       // Every title except "All" is decoded and followed by a space and its item count. For
       // example, a decoded title with three items ends in " 3"; a title missing from the map ends
       // in " null".
       return when( titles[position]){
            "All" -> "All"
             else ->  decodeTitle(titles[position]) + " " + itemsByTitle[titles[position]]?.size
       }
    }

    // Titles have the form "label^^^hex code"; a result of 4 or more chars falls back to the label
    fun decodeTitle(s:String):String{
            val result = s.split("^^^")
            val emoji = HtmlUtils.unescape("&#x" + result[1] + ";")
            return if (emoji.length >= 4) {
                FormatUtils.formatLabel(result[0]).toString()
            } else {
                emoji
            }
    }


    fun setItems(items: HashMap<String, ArrayList<MessageItem>>) {
        this.itemsByTitle = items
        this.titles = items.keys.toList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {


        // getItemPosition later depends on finding this title in the fragment's arguments under
        // "EXTRA_TITLE".
        return MembersFragment.newInstance(titles[position], itemsByTitle[titles[position]])
    }

    override fun getItemPosition(`object`: Any): Int {
        // The cast relies on getItem creating only MembersFragment pages.
        val frag = `object` as MembersFragment
        val position = this.titles.indexOf(frag.arguments?.getString("EXTRA_TITLE"))
        // POSITION_NONE: the page is recreated
        return if (position == -1) { POSITION_NONE } else { position }
    }
}
