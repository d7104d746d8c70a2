/*
 * Declares the shop's view–presenter pairs: categories, the mall home page, goods lists and goods
 * detail, the cart, order confirmation with payment, stores, and delivery addresses. Each view
 * names its presenter, and each presenter names its view, through the IBaseView and IBasePresenter
 * type parameters. Requests return Unit, so an outcome reaches the screen only through the paired
 * on… callback as a BaseResult. Paged lists arrive wrapped in PageWrapperEntity.
 */
package com.raltevex.support.contract

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.IBasePresenter
import com.raltevex.support.base.IBaseView
import com.raltevex.support.entity.AddressEntity
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CartEntity
import com.raltevex.support.entity.CategoryEntity
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.GoodsDetailEntity
import com.raltevex.support.entity.MakeOrderCallbackEntity
import com.raltevex.support.entity.MallIndexEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.entity.StoreEntity
import com.google.gson.JsonArray

interface MallContract {
    interface IMallView : IBaseView<IMallPresenter> {
        fun onGetCategoryListData(result: BaseResult<List<CategoryEntity>>)
    }

    interface IMallPresenter : IBasePresenter<IMallView> {
        fun getCategoryListData()

    }

    interface IMallIndexView : IBaseView<IMallIndexPresenter> {
        fun onGetMallIndexData(result: BaseResult<MallIndexEntity>)
    }

    interface IMallIndexPresenter : IBasePresenter<IMallIndexView> {
        fun getMallIndexData()
    }

    interface ICategoryView : IBaseView<ICategoryPresenter> {

        fun onGetGoodsListData(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>)

    }

    interface ICategoryPresenter : IBasePresenter<ICategoryView> {
        /**
         * Paging and filter parameters travel inside the HttpRequest that the caller builds. The
         * page comes back to onGetGoodsListData as a PageWrapperEntity of goods.
         */
        fun getGoodsListData(httpRequest: HttpRequest)
    }

    interface IGoodsDetailView : IBaseView<IGoodsDetailPresenter> {

        fun onGetGoodsDetailData(result: BaseResult<GoodsDetailEntity>)

        fun onAddGoodsToCart(result: BaseResult<Any>)

        fun onAddGoodsToCollectionList(result: BaseResult<Any>)

        fun onRemoveGoodsCollectionList(result: BaseResult<Any>)

    }

    interface IGoodsDetailPresenter : IBasePresenter<IGoodsDetailView> {

        fun getGoodsDetailData(goodsId: String)

        fun addGoodsToCart(httpRequest: HttpRequest)

        /**
         * Adding and removing a collection entry both use goodsId alone as the key. Each has its
         * own callback in IGoodsDetailView, so a view can tell the two outcomes apart.
         */
        fun addGoodsToCollectionList(goodsId: String)

        fun removeGoodsFromCollectionList(goodsId: String)

    }

    interface ICartView : IBaseView<ICartPresenter> {

        fun onGetCartListData(result: BaseResult<CartEntity>)

        fun onRemoveGoodsFrom(result: BaseResult<Any>)

        fun onReduceQuantityOfGoodsInCart(result: BaseResult<Any>)

        fun onAddGoodsToCart(result: BaseResult<Any>)

    }

    interface ICartPresenter : IBasePresenter<ICartView> {

        fun getCartListData(httpRequest: HttpRequest)

        /**
         * Removal is keyed by goodsId, while reduceQuantityOfGoodsInCart takes a cartId, so the
         * caller must keep both identifiers for each cart line.
         */
        fun removeGoodsFromCart(goodsId: String)

        fun reduceQuantityOfGoodsInCart(cartId: String)

        fun addGoodsToCart(httpRequest: HttpRequest)

    }

    interface IConfirmOrderView : IBaseView<IConfirmOrderPresenter> {

        fun onGetAddressListData(result: BaseResult<PageWrapperEntity<List<AddressEntity>>>)

        fun onGetBankAccountInfo(result: BaseResult<BankAccountEntity>)

        fun onPay(result: BaseResult<PayCallbackEntity>)

        fun onOrder(result: BaseResult<MakeOrderCallbackEntity>)

        /**
         * The union-pay reply is left as a raw Gson JsonArray rather than a typed entity, so the
         * view must read its elements itself.
         */
        fun onUnionPay(result: BaseResult<JsonArray>)

    }

    /**
     * Combines address and bank-account lookups with placing the order and two payment routes, and
     * sets no order among these calls. order takes one string-keyed map for each entry of
     * storeMapList and is answered in onOrder with a MakeOrderCallbackEntity.
     */
    interface IConfirmOrderPresenter : IBasePresenter<IConfirmOrderView> {

        fun getAddressListData(httpRequest: HttpRequest)

        fun getBankAccountInfo()

        /**
         * 去支付
         */
        fun pay(httpRequest: HttpRequest)

        /**
         * 去下单
         */
        fun order(storeMapList: MutableList<Map<String, Any>>)

        fun unionPay(httpRequest: HttpRequest)

    }

    interface IGoodsListView : IBaseView<IGoodsListPresenter> {

        fun onGetGoodsListData(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>)

    }

    interface IGoodsListPresenter : IBasePresenter<IGoodsListView> {

        fun getGoodsListData(httpRequest: HttpRequest)

    }

    interface IStoreView : IBaseView<IStorePresenter> {

        /**
         * Uses two levels of paging: the outer PageWrapperEntity holds StoreEntity values, and
         * each of those carries its own page of GoodsDetailEntity lists.
         */
        fun onGetStoreData(result: BaseResult<PageWrapperEntity<StoreEntity<PageWrapperEntity<List<GoodsDetailEntity>>>>>)

    }

    interface IStorePresenter : IBasePresenter<IStoreView> {

        fun getStoreData(httpRequest: HttpRequest)

    }

    interface IAddressListView : IBaseView<IAddressListPresenter> {

        fun onGetAddressListData(result: BaseResult<PageWrapperEntity<List<AddressEntity>>>)


    }

    interface IAddressListPresenter : IBasePresenter<IAddressListView> {

        fun getAddressListData(httpRequest: HttpRequest)

    }

    interface IAddAddressView : IBaseView<IAddAddressPresenter> {

        fun onAddOrModifyAddress(result: BaseResult<String>)

        fun onGetCityListData(result: BaseResult<List<CityItem>>)

        fun onDeleteAddress(result: BaseResult<String>)

    }

    interface IAddAddressPresenter : IBasePresenter<IAddAddressView> {

        /**
         * One call serves both adding and modifying an address. The outcome and its String payload
         * arrive in onAddOrModifyAddress.
         */
        fun addOrModifyAddress(httpRequest: HttpRequest)

        fun getCityListData()

        fun deleteAddress(addressId: String)

    }

}
