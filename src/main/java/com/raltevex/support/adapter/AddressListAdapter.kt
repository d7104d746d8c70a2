/*
 * Binds each AddressEntity to one item_list_address row, showing name, phone, full address and a
 * default marker.
 */
package com.raltevex.support.adapter

import com.raltevex.support.R
import com.raltevex.support.entity.AddressEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddressListAdapter :
        BaseQuickAdapter<AddressEntity, BaseViewHolder>(R.layout.item_list_address) {

    override fun convert(holder: BaseViewHolder, entity: AddressEntity) {
        holder.setText(R.id.name, entity.name)
        holder.setText(R.id.phone, entity.tel)
        // The shown address is the two parts joined with no separator, so any spacing must already
        // be inside addressPrefix or addressPostfix.
        holder.setText(R.id.address, entity.addressPrefix + entity.addressPostfix)
        holder.setVisible(R.id.addressDefault, entity.isDefault)
    }

}
