/*
 * Declares the view–presenter pairs for the user's own area: profile and settings, account
 * security, orders, refunds, invoices, collections, footprints, help questions and app version.
 * Each presenter request returns Unit, and its outcome reaches the paired view through a
 * BaseResult callback. Only ISettingPresenter.getCacheSize hands back a value directly.
 * IOrderFragView, and onCancelDrawback in IDrawbackOrderView, give their callbacks empty default
 * bodies, so implementers override only the ones they use and any other result is dropped
 * silently.
 */
package com.raltevex.support.contract

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.application.HttpRequest
import com.raltevex.support.base.IBasePresenter
import com.raltevex.support.base.IBaseView
import com.raltevex.support.entity.AppVersionEntity
import com.raltevex.support.entity.BankAccountEntity
import com.raltevex.support.entity.BaseGoodsEntity
import com.raltevex.support.entity.CityItem
import com.raltevex.support.entity.DeliveryInfoEntity
import com.raltevex.support.entity.DrawbackOrderEntity
import com.raltevex.support.entity.DrawbackProcessEntity
import com.raltevex.support.entity.InvoiceDetailEntity
import com.raltevex.support.entity.InvoiceOrderEntity
import com.raltevex.support.entity.OrderDetailEntity
import com.raltevex.support.entity.OrderEntity
import com.raltevex.support.entity.PageWrapperEntity
import com.raltevex.support.entity.PayCallbackEntity
import com.raltevex.support.entity.QuestionEntity
import com.raltevex.support.entity.QuestionGroupEntity
import com.raltevex.support.entity.UserInfoEntity
import com.raltevex.support.entity.WaitForPayOrderStoreGroupEntity
import com.google.gson.JsonArray

interface MineContract {

    interface IMineView : IBaseView<IMinePresenter> {
        fun onGetMineInfoData(result: BaseResult<UserInfoEntity>)

        /**
         * The customer service data arrives as a plain String rather than an entity.
         */
        fun onGetCustomerServiceData(result: BaseResult<String>)
    }

    interface IMinePresenter : IBasePresenter<IMineView> {
        fun getMineInfoData()

        fun getCustomerServiceData()
    }


    interface ISuggestionView : IBaseView<ISuggestionPresenter> {

        fun onSuggest(result: BaseResult<Any>)
        
    }

    interface ISuggestionPresenter : IBasePresenter<ISuggestionView> {

        fun suggest(httpRequest: HttpRequest)

    }

    /**
     * Every callback here has an empty default body, so one view class can serve several order
     * tabs and override only the results its tab requests. A result sent to a callback that is not
     * overridden is discarded without notice.
     */
    interface IOrderFragView : IBaseView<IOrderFragPresenter> {

        fun onGetOrderListData(result: BaseResult<PageWrapperEntity<List<OrderEntity>>>) {}

        fun onGetWaitForPayOrderListData(result: BaseResult<PageWrapperEntity<List<WaitForPayOrderStoreGroupEntity>>>) {}

        fun onConfirmReceive(result: BaseResult<Any>) {}

        fun onCancelDrawback(result: BaseResult<Any>) {}

        fun onCancelOrder(result: BaseResult<Any>) {}

        fun onGetBankAccountInfo(result: BaseResult<BankAccountEntity>) {}

        fun onPay(result: BaseResult<PayCallbackEntity>) {}

        fun onUnionPay(result: BaseResult<JsonArray>) {}

    }

    interface IOrderFragPresenter : IBasePresenter<IOrderFragView> {

        fun getOrderListData(httpRequest: HttpRequest)

        fun getWaitForPayOrderListData(httpRequest: HttpRequest)

        /**
         * Takes an array of order ids, so several orders can be handled in one call, and
         * cancelDrawback does the same. cancelOrder instead works on a single parent order number.
         */
        fun confirmReceive(orderIdArray: Array<String>)

        fun cancelDrawback(orderIdArray: Array<String>)

        fun cancelOrder(parentOrderNo: String)

        /**
         * 获取账户的银行卡信息
         */
        fun getBankAccountInfo()

        fun pay(httpRequest: HttpRequest)

        /**
         * Its reply is delivered to onUnionPay as a raw Gson JsonArray, which the view must unpack
         * itself.
         */
        fun uniPay(httpRequest: HttpRequest)

    }

    interface IOrderDetailView : IBaseView<IOrderDetailPresenter> {

        fun onGetBankAccountInfo(result: BaseResult<BankAccountEntity>)

        fun onGetOrderDetailData(result: BaseResult<OrderDetailEntity>)

        fun onCancelOrder(result: BaseResult<Any>)

        fun onConfirmReceive(result: BaseResult<Any>)

        fun onPay(result: BaseResult<PayCallbackEntity>)

        fun onUnionPay(result: BaseResult<JsonArray>)

    }

    interface IOrderDetailPresenter : IBasePresenter<IOrderDetailView> {

        fun getBankAccountInfo()

        fun getOrderDetailData(orderId: String)

        fun cancelOrder(parentOrderNo: String)

        /**
         * Receipt is confirmed per goods order, using an array of ids, while the detail itself is
         * loaded by a single orderId.
         */
        fun confirmReceive(goodsOrderIds: Array<String>)

        fun pay(httpRequest: HttpRequest)

        fun unionPay(httpRequest: HttpRequest)

    }

    interface ISettingView : IBaseView<ISettingPresenter> {

        fun onClearCache(result: BaseResult<String>)

        fun onRefreshCache(result: BaseResult<String>)

        fun onLogout(result: BaseResult<String>)

        fun onLogoutForever(result: BaseResult<String>)

    }

    interface ISettingPresenter : IBasePresenter<ISettingView> {

        /**
         * The only request in these contracts that returns a value: the cache size comes back
         * directly as a String, while clearCache reports later through onClearCache.
         */
        fun getCacheSize(): String

        fun clearCache()

        fun refreshCache()

        /**
         * logout and logoutForever report through separate callbacks, so the view can react to
         * each kind of sign-out differently.
         */
        fun logout()

        fun logoutForever()

    }

    interface IPersonalInfoView : IBaseView<IPersonalInfoPresenter> {

        fun onGetMineInfoData(result: BaseResult<UserInfoEntity>)

        fun onModifyAvatar(result: BaseResult<String>)

    }

    interface IPersonalInfoPresenter : IBasePresenter<IPersonalInfoView> {

        fun getMineInfoData()

        /**
         * The avatar is passed as a url string, and the result comes back as a String in
         * onModifyAvatar.
         */
        fun modifyAvatar(url: String)

    }

    interface IModifyNameView : IBaseView<IModifyNamePresenter> {

        fun onModifyName(result: BaseResult<String>)

    }

    interface IModifyNamePresenter : IBasePresenter<IModifyNameView> {

        fun modifyName(name: String)

    }

    interface IAuthenticationView : IBaseView<IAuthenticationPresenter> {

        fun onGetSmsVerificationCode(result: BaseResult<Any>)

        fun onVerifyVerificationCode(result: BaseResult<Any>)

    }

    /**
     * verifyVerificationCode takes the tel together with the code requested through
     * getSmsVerificationCode. Both replies are BaseResult<Any>, so neither returns a typed
     * payload.
     */
    interface IAuthenticationPresenter : IBasePresenter<IAuthenticationView> {

        fun getSmsVerificationCode(tel: String)

        fun verifyVerificationCode(tel: String, verificationCode: String)

    }

    interface IModifyTelView : IBaseView<IModifyTelPresenter> {

        fun onGetVerificationCode(result: BaseResult<Any>)

        fun onModifyTel(result: BaseResult<String>)

    }

    interface IModifyTelPresenter : IBasePresenter<IModifyTelView> {

        fun getVerificationCode(tel: String)

        /**
         * Takes the new number together with the code requested for it by getVerificationCode. The
         * result arrives in onModifyTel as a String.
         */
        fun modifyTel(tel: String, verificationCode: String)

    }

    interface IModifyPasswordView : IBaseView<IModifyPasswordPresenter> {

        fun onSetLoginPassword(result: BaseResult<String>)

    }

    interface IModifyPasswordPresenter : IBasePresenter<IModifyPasswordView> {

        fun setLoginPassword(password: String)

    }

    interface IModifyPwdOfPaymentView : IBaseView<IModifyPwdOfPaymentPresenter> {

        fun onSetPwdOfPayment(result: BaseResult<String>)

    }

    interface IModifyPwdOfPaymentPresenter : IBasePresenter<IModifyPwdOfPaymentView> {

        /**
         * Both entries are passed on, so checking that the confirmation matches is left to the
         * implementation.
         */
        fun setPwdOfPayment(password: String, confirmPassword: String)

    }
    interface IRechargeView : IBaseView<IRechargePresenter> {
        fun onRecharge(result: BaseResult<String>)
    }
    interface IRechargePresenter : IBasePresenter<IRechargeView>{
        /**
         * Recharging uses the coupon number alone, and the reply comes back to onRecharge as a
         * String.
         */
        fun recharge(couponNo: String)
    }
    interface ICollectionView : IBaseView<ICollectionPresenter> {

        fun onGetCollectedGoodsList(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>)

        fun onRemoveGoodsFromCollectionList(result: BaseResult<Any>)

    }

    interface ICollectionPresenter : IBasePresenter<ICollectionView> {

        fun getCollectedGoodsList(httpRequest: HttpRequest)


        /**
         * Removal is keyed by goodsId, the same key used by
         * IGoodsDetailPresenter.removeGoodsFromCollectionList.
         */
        fun removeGoodsFromCollectionList(goodsId: String)
    }

    interface IFootprintView : IBaseView<IFootprintPresenter> {

        fun onGetFootprintListData(result: BaseResult<PageWrapperEntity<List<BaseGoodsEntity>>>)

        fun onRemoveGoodsFromFootprint(result: BaseResult<Any>)

    }

    interface IFootprintPresenter : IBasePresenter<IFootprintView> {

        fun getFootprintListData(httpRequest: HttpRequest)

        fun removeGoodsFromFootprint()

    }

    interface IQuestionView : IBaseView<IQuestionPresenter> {

        /**
         * Questions arrive already grouped as a list of QuestionGroupEntity, without paging.
         */
        fun onGetQuestionListData(result: BaseResult<List<QuestionGroupEntity>>)

    }

    interface IQuestionPresenter : IBasePresenter<IQuestionView> {

        fun getQuestionListData()

    }

    interface IQuestionDetailView : IBaseView<IQuestionDetailPresenter> {

        fun onGetQuestionDetailData(result: BaseResult<QuestionEntity>)

    }

    interface IQuestionDetailPresenter : IBasePresenter<IQuestionDetailView> {

        fun getQuestionDetailData(questionId: String)

    }

    interface IDrawbackOrderView : IBaseView<IDrawbackOrderPresenter> {

        fun onGetDrawbackOrderListData(result: BaseResult<PageWrapperEntity<List<DrawbackOrderEntity>>>)

        /**
         * Has an empty default body, so a drawback list view ignores cancellation results unless
         * it overrides this.
         */
        fun onCancelDrawback(result: BaseResult<Any>) {}

    }

    interface IDrawbackOrderPresenter : IBasePresenter<IDrawbackOrderView> {

        /**
         * Paging parameters travel in the HttpRequest built by the caller, and the page is
         * delivered to onGetDrawbackOrderListData.
         */
        fun getDrawbackOrderListData(httpRequest: HttpRequest)

        fun cancelDrawback(orderIdArray: Array<String>)

    }

    interface IInvoiceOrderView : IBaseView<IInvoiceOrderPresenter> {

        fun onGetInvoiceOrderListData(result: BaseResult<PageWrapperEntity<List<InvoiceOrderEntity>>>)

    }

    interface IInvoiceOrderPresenter : IBasePresenter<IInvoiceOrderView> {

        fun getInvoiceOrderListData(httpRequest: HttpRequest)

    }

    interface IDrawbackProcessView : IBaseView<IDrawbackProcessPresenter> {

        fun onGetDrawbackProcessData(result: BaseResult<DrawbackProcessEntity>)

    }

    interface IDrawbackProcessPresenter : IBasePresenter<IDrawbackProcessView> {

        /**
         * The refund progress for one orderId comes back as a single DrawbackProcessEntity.
         */
        fun getDrawbackProcessData(orderId: String)

    }

    interface IDrawbackReasonView : IBaseView<IDrawbackReasonPresenter> {

        fun onDrawbackCommit(result: BaseResult<Any>)

    }

    interface IDrawbackReasonPresenter : IBasePresenter<IDrawbackReasonView> {

        /**
         * The refund request, with its reason, is sent as one HttpRequest built by the caller.
         */
        fun drawbackCommit(httpRequest: HttpRequest)

    }

    interface IExpressInfoView : IBaseView<IExpressInfoPresenter> {

        fun onGetExpressInfoListData(result: BaseResult<List<DeliveryInfoEntity>>)

    }

    interface IExpressInfoPresenter : IBasePresenter<IExpressInfoView> {

        /**
         * Delivery info for several orders is fetched in one call and returned as one list of
         * DeliveryInfoEntity.
         */
        fun getExpressInfoListData(orderIdArray: Array<String>)

    }

    interface IUploadProofView : IBaseView<IUploadProofPresenter> {

        fun onUploadProofImage(result: BaseResult<String>)

        fun onUploadAllInfoAndImage(result: BaseResult<Any>)

    }

    interface IUploadProofPresenter : IBasePresenter<IUploadProofView> {

        /**
         * The image step reports a String through onUploadProofImage. This is separate from the
         * final uploadAllInfoAndImage submission, whose reply has no typed payload.
         */
        fun uploadProofImage(imageUrl: String)

        fun uploadAllInfoAndImage(httpRequest: HttpRequest)

    }

    interface IApplyInvoiceView : IBaseView<IApplyInvoicePresenter> {

        fun onGetCityListData(result: BaseResult<List<CityItem>>)

        fun onApplyInvoice(result: BaseResult<Any>)

    }

    interface IApplyInvoicePresenter : IBasePresenter<IApplyInvoiceView> {

        /**
         * The same no-argument city list lookup as in IAddAddressPresenter, answered through this
         * view's own onGetCityListData.
         */
        fun getCityListData()

        fun applyInvoice(httpRequest: HttpRequest)

    }

    interface IInvoiceDetailView : IBaseView<IInvoiceDetailPresenter> {

        fun onGetInvoiceDetailData(result: BaseResult<InvoiceDetailEntity>)

    }

    interface IInvoiceDetailPresenter : IBasePresenter<IInvoiceDetailView> {

        fun getInvoiceDetailData(invoiceId: String)

    }

    interface IWriteExpressInfoView : IBaseView<IWriteExpressInfoPresenter> {

        fun onWriteExpressInfo(result: BaseResult<Any>)

    }

    interface IWriteExpressInfoPresenter : IBasePresenter<IWriteExpressInfoView> {

        /**
         * Express details are submitted in one HttpRequest, and the reply has no typed payload.
         */
        fun writeExpressInfo(httpRequest: HttpRequest)

    }

    interface ISeeInvoiceView : IBaseView<ISeeInvoicePresenter> {

        fun onGetInvoiceImage(result: BaseResult<String>)

    }

    interface ISeeInvoicePresenter : IBasePresenter<ISeeInvoiceView> {

        /**
         * The invoice image is identified by invoiceId and returned as a String in
         * onGetInvoiceImage.
         */
        fun getInvoiceImage(invoiceId: String)

    }

    interface IAboutUsView : IBaseView<IAboutUsPresenter> {

        fun onCheckUpdate(result: BaseResult<AppVersionEntity>)

    }

    interface IAboutUsPresenter : IBasePresenter<IAboutUsView> {

        /**
         * The reply reaches the view through onCheckUpdate as an AppVersionEntity.
         */
        fun checkVersion()

    }

}
