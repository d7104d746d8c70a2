/*
 * Supplies the FAQ screen with a fixed, locally defined set of question groups.
 * getQuestionListData builds the groups on an IO thread from three parallel arrays and emits one
 * BaseResult with code 1. QuestionListErrorHandler maps any error to a result, and the view's
 * onGetQuestionListData receives it on the main thread. createModel attaches a MineModel to the
 * base presenter.
 */
package com.raltevex.support.presenter.mine

import com.raltevex.network.entity.BaseResult
import com.raltevex.support.base.BaseObserver
import com.raltevex.support.base.BasePresenter
import com.raltevex.support.contract.MineContract.IQuestionPresenter
import com.raltevex.support.contract.MineContract.IQuestionView
import com.raltevex.support.entity.QuestionEntity
import com.raltevex.support.entity.QuestionGroupEntity
import com.raltevex.support.model.MineModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @描述 常见问题
 */

class QuestionPresenter(v: IQuestionView) : BasePresenter<IQuestionView, MineModel>(v),
    IQuestionPresenter {
    /**
     * imageResArr, typeTxtArr and questionList are parallel: index 0 is the hot-question group and
     * index 1 the common-question group, so all three must keep the same length and order.
     */
    private val imageResArr = intArrayOf(com.raltevex.support.R.mipmap.ic_question_hot, com.raltevex.support.R.mipmap.ic_question_pay)
    private val typeTxtArr = arrayOf("热门问题", "常见问题")
    /**
     * Each question is a one-entry map from the numbered question text to its answer; only the
     * first key and first value are read, so extra entries in a map would be ignored.
     */
    private val questionList = arrayOf(
        /*热门问题*/
        arrayOf(
            /*1、订单如何取消？*/
            mapOf(
                "1、订单如何取消？" to "　　登录四川扶贫App客户端，点击页面右下方【我的】-【我的订单】查看全部订单，查找需要取消的订单，点击订单下方【取消订单】按钮即可取消。（订单取消成功后将无法撤销且无法恢复）"
            ),
            /*2、订单申请退款后多久审核？*/
            mapOf(
                "2、订单申请退款后多久审核？" to "　　点击申请退款按钮后，我们在1-3个工作日内会根据您的订单详情进行审核。审核结果您可以通过【我的】-【我的订单】退款-【订单详情页】-【查看退款】查看，若超过上述处理失效仍未处理，您可以在个人中心内添加客服微信咨询。"
            ),
            /*3、退货/换货地址是哪里？*/
            mapOf(
                "3、退货/换货地址是哪里？" to "　　退款服务单审核后，可登录客户端查看商品返回地址：登录四川扶贫App客户端，点击页面右下方【我的】-【我的订单】退款-【订单详情页】-【查看退款】便可查看当前退款进度以及商家给到的退换货地址。"
            ),
            /*4、如何开具发票？*/
            mapOf(
                "4、如何开具发票？" to
                        "　　在确认收货完成此交易后，在【我的】-【我的订单】内找到想要开票的订单，选择【申请开票】，之后则根据您的需求选择【发票类型】开具电子普通发票或增值税专用发票，填好相关信息即可。"
            )
        ),
        /*常见问题*/
        arrayOf(
            /*1、如何设置/修改支付密码？*/
            mapOf("1、如何设置/修改支付密码？" to "　　进入【我的】，点击头像右边的跳转按钮，进入【个人信息】，选择【支付密码】，进行支付密码设置或修改即可。"),
            /*2、注销账户有什么影响？*/
            mapOf(
                "2、注销账户有什么影响？" to
                        "　　1、四川扶贫账户一旦被注销将不可恢复，请您在操作之前自行备份四川扶贫账户相关的所有信息和数据。请您保存订单商品和服务的交易凭证、票据等资料，否则您有可能须支付额外的账户和订单查询费用，或无法享受售后服务。\n" +
                        "　　2、如果您的四川扶贫账户同时也是四川扶贫平台的商家，请您先到商户后台下架您的所有商品后再申请注销。\n" +
                        "　　3、在四川扶贫账户注销期间，如果您的四川扶贫账户涉及争议纠纷，包括但不限于投诉、举报、诉讼、仲裁、国家有权机关调查等，四川扶贫有权终止此账户的注销而无需另行等到您的同意。\n" +
                        "　　4、注销四川扶贫账户期间，您将无法再使用此账户，也将无法找回您四川扶贫账户中及与账户相关的任何内容或信息，包括但不限于：\n" +
                        "(1)您将无法登录、使用本四川扶贫账户；\n" +
                        "(2)本四川扶贫账户的个人资料和历史信息（包括但不限于用户名、头像、购物记录、收藏商品、浏览记录等）都将无法找回；\n" +
                        "　　5、注销本四川扶贫账户并不代表本四川扶贫账户注销前的账户行为和相关责任的到豁免或减轻。"
            )
        )
    )

    override fun createModel() {
        setModel(MineModel())
    }

    override fun getQuestionListData() {
        // The time is taken before subscribing and handed to DelayOnNext and DelayOnError.
        val currentTimeMillis = System.currentTimeMillis()
        Observable.create<BaseResult<List<QuestionGroupEntity>>> {
            val result = BaseResult<List<QuestionGroupEntity>>().apply {
                code = 1
            }
            val list = mutableListOf<QuestionGroupEntity>()
            // Iteration follows imageResArr, so if typeTxtArr or questionList were shorter, the
            // index lookup would throw inside create, go downstream as an error and come out as
            // the unknown-error result.
            imageResArr.forEachIndexed { index, _ ->

                //一组数据
                val groupEntity = QuestionGroupEntity().apply {
                    icon = imageResArr[index]
                    type = typeTxtArr[index]
                    qaList = mutableListOf()
                    // With the current data, group 0 gets four QuestionEntity items and group 1
                    // gets two.
                    questionList[index].forEach { map ->
                        qaList.add(QuestionEntity().apply {
                            question = map.keys.first()
                            answer = map.values.first()
                        })
                    }
                }
                list.add(groupEntity)
            }
            result.data = list
            // One result is emitted per call.
            it.onNext(result)
        }.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayOnNext(currentTimeMillis))
            .doOnError(DelayOnError(currentTimeMillis))
            .observeOn(AndroidSchedulers.mainThread())//线程调度
            .doOnSubscribe(DelayOnSubscribe(this))
            .onErrorReturn(QuestionListErrorHandler)
            .subscribe(object : BaseObserver<BaseResult<List<QuestionGroupEntity>>, List<QuestionGroupEntity>>() {
                override fun onNext(t: BaseResult<List<QuestionGroupEntity>>) {
                    super.onNext(t)
                    // view is nullable, so when it is null the result is dropped here.
                    view?.onGetQuestionListData(t)
                }
            })
    }

}
