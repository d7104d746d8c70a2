/*
 * Holds the full generic type of a cached category list result, so Gson can rebuild its nested
 * list from JSON.
 */
package com.raltevex.support.presenter.mall

import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.SuperBaseResult
import com.google.gson.reflect.TypeToken

class CategoryListCacheTypeToken : TypeToken<SuperBaseResult<MutableList<CategoryEntity>>>()
