/*
 * Supplies pages to a FragmentPagerAdapter. getItem builds each fragment by position, filling it
 * with OnDataListener data when that is non-null. It records the fragment in map so the typed
 * getters can return the created instance. The page count starts at 1, gains one with
 * withSenderData and one per addPage call, and notifyDataSetChanged makes the pager pick up new
 * pages.
 */
package ua.np.createewmodule.ui.activity

import android.content.res.Resources

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList
import java.util.LinkedHashMap

import ua.np.createewmodule.R
import ua.np.createewmodule.base.BaseFragment
import ua.np.createewmodule.data.dictionary.service.AvailableService
import ua.np.createewmodule.data.ew_info.DescriptionInfo
import ua.np.createewmodule.data.ew_info.PaymentInfo
import ua.np.createewmodule.data.ew_info.SenderRecipientInfo
import ua.np.createewmodule.ui.fragment.description.DescriptionFragment
import ua.np.createewmodule.ui.fragment.payment.PaymentFragment
import ua.np.createewmodule.ui.fragment.sender_recipient.SenderRecipientFragment
import ua.np.createewmodule.ui.fragment.service.ServicesFragment

class CreateEwPagerAdapter(fragmentManager: FragmentManager, res: Resources, withSenderData: Boolean,
                           private val onDataListener: OnDataListener) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Example: with withSenderData true there are 2 pages, and two addPage calls then give 4.
     */
    private var pageCount: Int = 1
    private val titleArray = res.getStringArray(R.array.createEwTitles)
    /**
     * Keyed by position, and getItem overwrites an entry when the pager rebuilds that page.
     */
    private val map: MutableMap<Int, BaseFragment> = LinkedHashMap()

    init {
        if(withSenderData) pageCount++
    }

    override fun getItem(position: Int): Fragment {
        val fr = when(position){

            0 -> {
                val data = onDataListener.onGetSenderInfo()

                // With sender data the immutable sender variant is used; otherwise an empty sender
                // form is created.
                if(null == data) SenderRecipientFragment.createSenderFragment() else{
                    SenderRecipientFragment.createSenderImmutableFragment(data)
                }
            }

            1 -> {
                val data = onDataListener.onGetRecipientInfo()
                if(null == data) SenderRecipientFragment.createRecipientFragment() else{
                    SenderRecipientFragment.createRecipientFragmentWithData(data)
                }
            }

            2 -> {
                val data = onDataListener.onGetDescriptionInfo()
                if(null == data) DescriptionFragment.createFragment() else{
                    DescriptionFragment.createFragmentWithInfo(data)
                }
            }

            3 -> {
                val data = onDataListener.onGetPaymentInfo()
                if(null == data) PaymentFragment.createFragment() else{
                    PaymentFragment.createFragmentWithInfo(data)
                }
            }

            4 -> {
                ServicesFragment.createFragment(onDataListener.onGetAvailableServicesList())
            }

            else -> {
                null
            }
        }

        // pageCount must not exceed 5, since a position above 4 yields null and !! throws
        // NullPointerException.
        map[position] = fr!!

        return fr
    }

    fun addPage(){
        pageCount++
        notifyDataSetChanged()
    }

    val senderFragment: SenderRecipientFragment get() {
        // Throws if getItem has not yet built page 0, since a null entry cannot be cast to the
        // non-null type.
        return map[0] as SenderRecipientFragment
    }

    val recipientFragment: SenderRecipientFragment get() {
        return map[1] as SenderRecipientFragment
    }

    val descriptionFragment: DescriptionFragment get() {
        return map[2] as DescriptionFragment
    }

    val paymentFragment: PaymentFragment get() {
        return map[3] as PaymentFragment
    }

    val servicesFragment: ServicesFragment? get() {
        // Keys are positions 0 to 4, so size exceeds 4 only once page 4 has been built.
        return if(map.size > 4) map[4] as ServicesFragment else null
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Indexes createEwTitles by position, so the array needs at least getCount entries.
        return titleArray[position]
    }

    override fun getCount(): Int {
        return pageCount
    }

    /**
     * getItem uses these callbacks to prefill pages, and a null return makes that page start
     * empty.
     */
    interface OnDataListener{
        fun onGetSenderInfo(): SenderRecipientInfo?

        fun onGetRecipientInfo(): SenderRecipientInfo?

        fun onGetDescriptionInfo(): DescriptionInfo?

        fun onGetPaymentInfo(): PaymentInfo?

        fun onGetAvailableServicesList(): ArrayList<AvailableService>
    }
}
