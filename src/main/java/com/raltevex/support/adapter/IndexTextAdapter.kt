/*
 * Header adapter for string items that adds no binding of its own.
 */
package com.raltevex.support.adapter

import com.raltevex.support.R
import com.raltevex.support.inject.ItemView

@ItemView(R.layout.item_list_index_text_header)
class IndexTextAdapter : BaseAdapter<String>()
