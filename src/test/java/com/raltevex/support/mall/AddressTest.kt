/*
 * Checks the address list and the add/edit form, opened from personal info, through the screens
 * and against the addresses StubServer holds for a fresh Buyer. The first test fills the form one
 * field at a time: each save press must show the next validation toast before that field is
 * filled. It then edits and deletes the saved address and compares the server's copy after each
 * step. The second test seeds two addresses through the model and checks that only the default one
 * carries the marker, listed first.
 */
package com.raltevex.support.mall

import com.raltevex.support.AppDriver
import com.raltevex.support.ui.mall.AddAddressActivity
import com.raltevex.support.ui.mall.AddressListActivity
import com.raltevex.support.ui.mine.PersonalInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The addresses (AddressListActivity, AddAddressActivity with the area picker) from personal info, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AddressTest {
    /**
     * Each test gets a new buyer, so no address from another test can show up in the list.
     */
    @Before
    fun buyer() = Buyer.new()

    /**
     * Reads the server's addresses under its lock. Each address becomes name, area id, full
     * address (area plus detail) and the first flag as a string, so a saved default address
     * compares as "true".
     */
    private fun addresses() = Buyer.server { Buyer.me().addresses.map { listOf(it.name, it.area_id, it.area + it.address, "${it.first}") } }

    @Test
    fun addEditAndDeleteWithTheChecksInOrder() {
        val app = AppDriver().open(PersonalInfoActivity::class.java).click("addressListBtn")
            .until(what = "the empty page") { it.top is AddressListActivity && it.find("暂无收货地址信息~") != null }
        app.click("rightImage").until(what = "the form") { it.top is AddAddressActivity }
        // Each Triple is the field to fill, its value, and the toast expected before filling it.
        // For example, iteration 2 expects the phone toast because tel is still empty and then
        // types 7 digits. Iteration 3 expects the same toast for those 7 digits and then types 11
        // digits. An empty field name stands for the area picker.
        for ((field, value, check) in listOf(Triple("name", "王五", "请输入收货人姓名"), Triple("tel", "1390000", "手机号填写不正确"),
            Triple("tel", "13900003333", "手机号填写不正确"), Triple("", "", "请选择所在地区"), Triple("addressPostfix", "示例路2号", "请填写详细地址"))) {
            app.click("saveBtn")
            assertEquals(check, app.toast())
            // The area is chosen by picking province, city and district in turn once the picker
            // has loaded.
            if (field.isEmpty()) app.click("addressPrefix").until(what = "the areas") { it.find("四川省") != null }
                .click("四川省").click("成都市").click("锦江区")
            else app.type(field, value)
        }
        // The form's postcode differs from the area_id the server stores, which is 510104, as the
        // next assert shows.
        assertEquals("四川省成都市锦江区" to "610021", app.text("addressPrefix") to app.text("postcode"))
        app.click("saveBtn").until(what = "the list") { it.top is AddressListActivity && it.find("王五") != null }
        assertEquals(listOf(listOf("王五", "510104", "四川省成都市锦江区示例路2号", "true")), addresses())
        assertEquals("默认", app.text("addressDefault"))

        app.click("王五").until(what = "the editor") { it.top is AddAddressActivity && it.find("编辑地址") != null }
        assertEquals("610021", app.text("postcode"))
        // Saving in the editor updates the existing record: the server still holds exactly one
        // address, now with the new name.
        app.type("name", "王五五").click("saveBtn").until(what = "the list") { it.top is AddressListActivity && it.find("王五五") != null }
        assertEquals(listOf(listOf("王五五", "510104", "四川省成都市锦江区示例路2号", "true")), addresses())
        app.click("王五五").until(what = "the editor") { it.top is AddAddressActivity }.click("删除")
            .until(what = "the empty page") { it.top is AddressListActivity && it.find("暂无收货地址信息~") != null }
        assertEquals(emptyList<Any>(), addresses())
    }

    @Test
    fun onlyTheDefaultAddressIsMarked() {
        Buyer.addAddress("甲", first = false)
        Buyer.addAddress("乙", first = true)
        val app = AppDriver().open(AddressListActivity::class.java).until(what = "the list") { it.find("甲") != null }
        // Reads name and default-marker texts in screen order, so the default address 乙 comes
        // first and carries the only marker.
        assertEquals(listOf("乙", "默认", "甲"), app.texts("name", "addressDefault"))
    }
}
