/*
 * A form screen that adds a new shipping address, or edits and deletes one when an AddressEntity
 * arrives in the intent. The region is chosen through ChooseAddressDialog: the city list is
 * fetched from the presenter on first use and cached, and callback stores the picked city and
 * fills the region text and postcode. onClick validates the fields, builds an HttpRequest and
 * hands it to the presenter. The presenter's results return through the on methods, which hide the
 * progress dialog, toast the message and, on success, set RESULT_OK and finish.
 */
package com.raltevex.support.ui.mall

import android.app.Activity
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import com.raltevex.support.R
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.MvpActivity
import com.raltevex.support.contract.MallContract
import com.raltevex.support.dialog.ChooseAddressDialog
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.entity.CityItem
import com.raltevex.support.ext.isNull
import com.raltevex.support.ext.singleClick
import com.raltevex.support.ext.toast
import com.raltevex.support.holder.TitleBar
import com.raltevex.support.inject.ContentView
import com.raltevex.support.presenter.mall.AddAddressPresenter
import com.raltevex.support.util.RegexUtils
import kotlinx.android.synthetic.main.activity_add_address.*

/**
 * 添加地址
 */
@ContentView(R.layout.activity_add_address)
class AddAddressActivity : MvpActivity<MallContract.IAddAddressPresenter>(),
    MallContract.IAddAddressView {
    // Null when the extra is absent or is not an AddressEntity, and that null puts the screen in
    // add mode.
    private val addressEntity: AddressEntity? by lazy {
        intent.getSerializableExtra("addressEntity") as? AddressEntity
    }
    // Set only by callback, so it stays null until the user picks a region in the dialog.
    private var cityItem: CityItem? = null
    // Cache of the fetched city list, so the network load happens only while it is empty.
    private val cityItemList: ArrayList<CityItem> = ArrayList()
    override fun createPresenter(): MallContract.IAddAddressPresenter = AddAddressPresenter(this)
    override fun initView() {
        config {
            darkFont = true
        }
        val titleBar = TitleBar.getTitleBar(this, if (addressEntity.isNull()) "添加地址" else "编辑地址")
            .setStatusColor()
        leftImage.singleClick {
            finishWithAnimation()
        }
        // Edit mode only. Inside apply, bare names refer to the entity's properties, so the views
        // need the this@AddAddressActivity qualifier.
        addressEntity?.apply {
            titleBar.setRightText("删除")
            rightText.singleClick {
                showProgressDialog("删除中")
                mPresenter?.deleteAddress(id)
            }
            this@AddAddressActivity.name.setText(name)
            this@AddAddressActivity.tel.setText(tel)
            this@AddAddressActivity.addressPrefix.text = addressPrefix
            this@AddAddressActivity.addressPostfix.setText(addressPostfix)
            this@AddAddressActivity.postcode.setText(postcode)
            // The two radio buttons form a pair, so exactly one is checked from the entity's
            // isDefault.
            if (isDefault) this@AddAddressActivity.setDefault.isChecked = true
            else this@AddAddressActivity.setNotDefault.isChecked = true
        }
        addressPrefix.singleClick{
            KeyboardUtils.hideSoftInput(this)
            // The first tap loads the list, and onGetCityListData opens the dialog once the data
            // arrives; later taps reuse the cache.
            if (cityItemList.isEmpty()){
                showProgressDialog("加载中")
                mPresenter?.getCityListData()
            }else
                ChooseAddressDialog(this, cityItemList,::callback).showPopupWindow()
        }
    }

    fun onClick(view: View) {
        val name = name.text.toString().trim()
        val tel = tel.text.toString().trim()
        val addressPrefix = addressPrefix.text.toString().trim()
        val addressPostfix = addressPostfix.text.toString().trim()
        val isDefault = setDefault.isChecked
        //名字不能为空
        if (name.isBlank()) {
            toast("请输入收货人姓名")
            return
        }
        //检查手机号是否正确
        if (!RegexUtils.isTel(tel)) {
            toast("手机号填写不正确")
            return
        }
        //地址不能为空
        if (addressPrefix.isBlank()) {
            toast("请选择所在地区")
            return
        }
        if (addressPostfix.isBlank()) {
            toast("请填写详细地址")
            return
        }
        val params = HttpRequest()
        // The id is sent only when editing an existing address.
        addressEntity?.run { params.put("id", this.id) }
        params.put("mobile", tel)
        params.put("name", name)
        // Falls back in order: the city picked now, then the edited entity's stored cityId, then
        // an empty string. For example, editing without reopening the dialog sends the stored
        // cityId.
        params.put("area_id", cityItem?.id?:addressEntity?.cityId?:"")
        params.put("area", addressPrefix)
        params.put("address", addressPostfix)
        params.put("postcode", postcode.text.toString().trim())
        // The default flag is sent as 1 or 0.
        params.put("first", if (isDefault) 1 else 0)
        showProgressDialog("提交中")
        mPresenter?.addOrModifyAddress(params)
    }

    override fun onGetCityListData(result: BaseResult<List<CityItem>>) {
        hideProgressDialog()
        if (result.isSuccess){
            val cityList = result.data
            // If a success carries null data, nothing opens and the cache stays empty, so the next
            // tap fetches again.
            if (cityList != null){
                cityItemList.clear()
                cityItemList.addAll(cityList)
                ChooseAddressDialog(this, result.data!!,::callback).showPopupWindow()
            }
        }else
            toast(result.msg)
    }

    // Called by ChooseAddressDialog. It overwrites the postcode with the city's zipCode, replacing
    // anything the user typed.
    fun callback(cityItem: CityItem){
        this.cityItem = cityItem
        addressPrefix.text = cityItem.name
        postcode.setText(cityItem.zipCode)
    }


    // On failure the screen stays open with its input kept, so the user can resubmit.
    override fun onAddOrModifyAddress(result: BaseResult<String>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess) {
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        }
    }

    override fun onDeleteAddress(result: BaseResult<String>) {
        hideProgressDialog()
        toast(result.msg)
        if (result.isSuccess){
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        }
    }
}
