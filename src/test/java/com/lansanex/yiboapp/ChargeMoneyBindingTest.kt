/*
 * Robolectric checks of the generated view binding for the charge page: inflation finds each view
 * by its id, and bind on a tree missing a required view fails and names that view.
 */
package com.lansanex.yiboapp

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lansanex.yiboapp.databinding.ActivityChargeMoneyBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChargeMoneyBindingTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun inflateGivesEveryView() {
        val binding = ActivityChargeMoneyBinding.inflate(inflater)
        // The layout's root view is the one bound as item.
        assertSame(binding.root, binding.item)
        assertEquals(R.id.header, binding.header.id)
        assertEquals(R.id.middle_title, binding.title.middleTitle.id)
        assertEquals(R.id.input_money, binding.inputMoney.id)
    }

    @Test
    fun bindOnALayoutLackingAViewNamesIt() {
        // The cast holds only while the layout's root is a LinearLayout.
        val root = inflater.inflate(R.layout.activity_charge_money, null) as LinearLayout
        root.removeView(root.findViewById(R.id.money_tip))
        val error = runCatching { ActivityChargeMoneyBinding.bind(root) }.exceptionOrNull()
        // The message carries the full resource name of the missing id.
        assertEquals("Missing required view with ID: com.lansanex.yiboapp:id/money_tip", error?.message)
    }
}
