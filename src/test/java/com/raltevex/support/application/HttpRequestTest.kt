/*
 * Checks how HttpRequest fills its paging entries from a list adapter and the PageHelper it is
 * given. Each request built from the same helper asks for the next page, and refresh() starts
 * again at page one. With no helper, page and size are both one. An adapter that is not a
 * load-more list gets neither key. The request is read by key, like a map.
 */
package com.raltevex.support.application

import com.raltevex.support.adapter.GoodsListAdapter
import com.raltevex.support.adapter.LiveBarrageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Paging keys go only into requests of load-more lists, from the list's PageHelper. */
@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {

    @Test
    fun loadMoreListsPageThroughTheirHelper() {
        val adapter = GoodsListAdapter()
        // The !! relies on GoodsListAdapter creating its own helper.
        val helper = adapter.pageHelper!!
        assertEquals(1, HttpRequest(adapter, helper)[HttpRequest.PAGE_KEY])
        // Building a request advances the helper: the first request took page 1, so this one reads
        // 2.
        val second = HttpRequest(adapter, helper)
        assertEquals(2, second[HttpRequest.PAGE_KEY])
        assertEquals(helper.pageSize, second[HttpRequest.PAGE_SIZE_KEY])
        // refresh() puts the helper back, so the next request asks for page 1 again.
        helper.refresh()
        assertEquals(1, HttpRequest(adapter, helper)[HttpRequest.PAGE_KEY])
    }

    @Test
    fun withoutHelperPageAndSizeAreOne() {
        // A load-more adapter with a null helper still gets both keys, each set to 1.
        val request = HttpRequest(GoodsListAdapter(), null)
        assertEquals(1, request[HttpRequest.PAGE_KEY])
        assertEquals(1, request[HttpRequest.PAGE_SIZE_KEY])
    }

    @Test
    fun otherListsGetNoPagingKeys() {
        // Even with a null helper, this adapter gets no paging keys at all.
        val request = HttpRequest(LiveBarrageAdapter(), null)
        assertFalse(request.containsKey(HttpRequest.PAGE_KEY))
        assertFalse(request.containsKey(HttpRequest.PAGE_SIZE_KEY))
    }
}
