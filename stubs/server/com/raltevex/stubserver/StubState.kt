/*
 * Stand-in for the app's backend (test and start example only): the in-memory state of StubServer,
 * seeded from one data file (stubs/server/seed.json). Field names are the JSON names the app reads.
 */
package com.raltevex.stubserver

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

class Fail(val code: Int, msg: String) : RuntimeException(msg)

fun fail(msg: String): Nothing = throw Fail(0, msg)
fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

class User(
    var id: Int = 0, var mobile: String = "", var user_login: String = "", var user_nickname: String = "",
    var password: String = "", var pay_password: String = "", var balance: String = "0.00", var avatar: String = "",
    var merchant_id: String = ""
) {
    @Transient val cart = mutableListOf<CartLine>()
    @Transient val addresses = mutableListOf<Address>()
    @Transient val collections = mutableListOf<String>()
    @Transient val footprints = mutableListOf<String>()
    @Transient val complaints = mutableListOf<Map<String, String>>()
}

class CartLine(val id: String, val gid: String, val spec: String, var number: Int)

class Address(
    var id: String = "", var name: String = "", var mobile: String = "", var area_id: String = "", var area: String = "",
    var address: String = "", var postcode: String = "", var first: Boolean = false
)

class Category(var id: String = "", var name: String = "", var describe: String = "", var status: Int = 1, var kind: String = "")

class Store(
    var uid: String = "", var name: String = "", var logo: String = "", var address: String = "", var create_time: String = "",
    var mobile: String = "", var shop_score: String = "5"
)

class Goods(
    var id: String = "", var uid: String = "", var goods_name: String = "", var describe: String = "", var type: Int = 0,
    var address: String = "", var area_id: String = "", var freight: String = "0", var express: String = "0",
    var label: List<String> = listOf(), var sales_volume: Int = 0, var spec: List<String> = listOf(),
    var price: List<String> = listOf(), var stock: MutableList<Int> = mutableListOf(), var images: List<String> = listOf(),
    var details: List<String> = listOf(), var newest: Boolean = false
)

class Banner(var id: String = "", var url: String = "", var status: Boolean = true)
class Article(
    var id: String = "", var type: String = "", var type_name: String = "", var title: String = "", var cover: String = "",
    var content: String = "", var first: Boolean = false, var author: String = "", var create_time: String = ""
)
class Rank(var id: String = "", var name: String = "", var top: String = "")
class Area(
    var id: String = "", var pid: String = "", var name: String = "", var shortname: String = "", var level: Int = 1,
    var pinyin: String = "", var code: String = "", var zip_code: String = "", var list: List<Area> = listOf()
)
class Question(var id: String = "", var type: String = "", var question: String = "", var answer: String = "")
class Version(var code: Int = 1, var version: String = "", var content: String = "", var update: Boolean = false)

/** One goods line of an order; the serialised fields are those of the app's OrderGoodsEntity. */
class Line(
    val id: String, val order_id: String, val goods_id: String, val goods_img: String, val goods_name: String,
    val price: String, val spec: String, val number: Int, val freight: String, val total_price: String
) {
    var status = 1
    var invoice = 0
    @Transient var before = 0
    @Transient var refundType = ""
    @Transient var refundStatus = ""
    @Transient var refundReason = ""
    @Transient val steps = mutableListOf<List<String>>()
    @Transient var backCompany = ""
    @Transient var backNo = ""
}

class Child(val merchant_id: String, val merchant_name: String, val list: MutableList<Line> = mutableListOf())

class Order(val parent_order: String, val uid: Int, val take_name: String, val take_phone: String, val destination: String, val remark: String) {
    val create_time = now()
    var payment_type = ""
    var payment_time = ""
    var prover_img = ""
    var company = ""
    var logistics_no = ""
    val children = mutableListOf<Child>()
    val lines get() = children.flatMap { it.list }
    val total get() = lines.fold(BigDecimal.ZERO) { a, l -> a + BigDecimal(l.total_price) }
}

class Invoice(val invoice: String, val uid: Int, val line: Line, val order: Order, val fields: Map<String, String>) {
    var status = 1
    var image = ""
}

class Seed {
    var users = mutableListOf<User>()
    var waiter = ""
    var bank = mapOf<String, String>()
    var version = Version()
    var coupons = mutableMapOf<String, String>()
    var hotGoodsWords = listOf<String>()
    var hotArticleWords = listOf<String>()
    var categories = listOf<Category>()
    var stores = listOf<Store>()
    var goods = mutableListOf<Goods>()
    var banners = listOf<Banner>()
    var articleTypes = listOf<Category>()
    var articles = listOf<Article>()
    var loveTop = listOf<Rank>()
    var areas = listOf<Area>()
    var questions = listOf<Question>()
}

/** The whole mutable state; every change goes through here under the server's lock. */
class StubState(val seed: Seed, val base: String) {
    val users get() = seed.users
    val goods get() = seed.goods
    val tokens = mutableMapOf<String, User>()
    val sms = mutableMapOf<String, String>()
    val orders = mutableListOf<Order>()
    val invoices = mutableListOf<Invoice>()
    val uploads = mutableMapOf<String, ByteArray>()
    private var seq = 1000

    init {
        seed.banners.forEach { it.url = img(it.url) }
        seed.stores.forEach { it.logo = img(it.logo) }
        seed.users.forEach { it.avatar = if (it.avatar.isEmpty()) "" else img(it.avatar) }
        seed.articles.forEach { a -> a.type_name = seed.articleTypes.firstOrNull { it.id == a.type }?.name ?: "" }
    }

    fun img(name: String) = if (name.startsWith("http")) name else "${base}img/$name"
    fun nextId() = (++seq).toString()
    fun stamp() = SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + nextId()

    fun goods(id: String) = goods.firstOrNull { it.id == id }
    fun store(uid: String) = seed.stores.firstOrNull { it.uid == uid }
    fun userBy(name: String) = users.firstOrNull { it.mobile == name || (it.user_login.isNotEmpty() && it.user_login == name) }

    /** The area with this id and every area under it. */
    fun areaIds(id: String): Set<String> {
        fun find(list: List<Area>): Area? = list.firstNotNullOfOrNull { if (it.id == id) it else find(it.list) }
        fun all(a: Area): List<String> = listOf(a.id) + a.list.flatMap { all(it) }
        return find(seed.areas)?.let { all(it).toSet() } ?: setOf(id)
    }

    fun issueCode(mobile: String): String {
        if (!Regex("1\\d{10}").matches(mobile)) fail("请输入正确的手机号")
        val code = (100000..999999).random().toString()
        sms[mobile] = code
        println("[stub-server] SMS code for $mobile: $code")
        return code
    }

    /** A code is good once: it is taken back whether or not it matches. */
    fun takeCode(mobile: String, code: String) {
        val issued = sms.remove(mobile)
        if (code.isEmpty() || issued != code) fail("验证码错误或已失效")
    }

    fun login(user: User): Map<String, String> {
        val token = java.util.UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user
        return mapOf("token" to token)
    }

    fun register(mobile: String) = User(users.maxOfOrNull { it.id }?.plus(1) ?: 1, mobile, "", "", balance = "0.00").also { users += it }

    fun specIndex(g: Goods, spec: String): Int {
        val i = if (spec.isEmpty() && g.spec.size == 1) 0 else g.spec.indexOf(spec)
        if (i < 0) fail("请选择商品规格")
        return i
    }

    fun addToCart(u: User, gid: String, spec: String, number: Int) {
        val g = goods(gid) ?: fail("商品不存在")
        val i = specIndex(g, spec)
        if (number < 1) fail("数量不正确")
        val line = u.cart.firstOrNull { it.gid == gid && it.spec == g.spec[i] }
        if ((line?.number ?: 0) + number > g.stock[i]) fail("该商品库存不足")
        if (line != null) line.number += number else u.cart.add(0, CartLine(nextId(), gid, g.spec[i], number))
    }

    fun userOrder(u: User, parent: String) = orders.firstOrNull { it.parent_order == parent && it.uid == u.id } ?: fail("订单不存在")

    /** Looks a goods line up by its id or its order number. */
    fun userLine(u: User, oid: String): Pair<Order, Line> {
        for (o in orders) if (o.uid == u.id) o.lines.firstOrNull { it.id == oid || it.order_id == oid }?.let { return o to it }
        fail("订单不存在")
    }

    /** Makes one order of the wanted goods, grouped by store; stock is held back and used cart lines go. */
    fun makeOrder(u: User, addressId: String, remark: String, items: List<Triple<String, String, Int>>, cartIds: List<String>): Order {
        val addr = u.addresses.firstOrNull { it.id == addressId } ?: u.addresses.firstOrNull { it.first && addressId.isEmpty() }
            ?: fail("请选择收货地址")
        if (items.isEmpty()) fail("请选择商品")
        val wanted = items.map { (gid, spec, n) ->
            val g = goods(gid) ?: fail("商品不存在")
            val i = specIndex(g, spec)
            if (n < 1) fail("数量不正确")
            Triple(g, i, n)
        }
        wanted.groupBy { it.first to it.second }.forEach { (k, v) ->
            if (v.sumOf { it.third } > k.first.stock[k.second]) fail("${k.first.goods_name}库存不足")
        }
        val o = Order("P" + stamp(), u.id, addr.name, addr.mobile, addr.area + addr.address, remark)
        for ((g, i, n) in wanted) {
            g.stock[i] -= n
            val child = o.children.firstOrNull { it.merchant_id == g.uid }
                ?: Child(g.uid, store(g.uid)?.name ?: "").also { o.children += it }
            val total = (BigDecimal(g.price[i]) + BigDecimal(g.freight)) * BigDecimal(n)
            child.list += Line(nextId(), "O" + stamp(), g.id, img(g.images.firstOrNull() ?: ""), g.goods_name, g.price[i], g.spec[i], n, g.freight, money(total))
            u.cart.removeIf { it.id in cartIds || (it.gid == g.id && it.spec == g.spec[i]) }
        }
        orders.add(0, o)
        return o
    }

    fun payByBalance(u: User, o: Order, pass: String) {
        if (u.pay_password.isEmpty()) fail("您未设置支付密码")
        if (pass != u.pay_password) fail("支付密码错误")
        if (o.lines.any { it.status != 1 }) fail("订单不是待付款状态")
        val left = BigDecimal(u.balance) - o.total
        if (left.signum() < 0) fail("余额不足")
        u.balance = money(left)
        o.payment_type = "3"
        o.payment_time = now()
        o.lines.forEach { l -> l.status = 2; goods(l.goods_id)?.let { it.sales_volume += l.number } }
    }

    fun cancel(o: Order) {
        if (o.lines.any { it.status != 1 }) fail("订单当前状态不能取消")
        o.lines.forEach { l ->
            l.status = 8
            goods(l.goods_id)?.let { g -> g.spec.indexOf(l.spec).takeIf { it >= 0 }?.let { g.stock[it] += l.number } }
        }
    }

    /** What the merchant does with a transfer proof: takes the order as paid. */
    fun confirmTransfer(parent: String) {
        val o = orders.firstOrNull { it.parent_order == parent } ?: fail("订单不存在")
        if (o.payment_type != "4" || o.lines.any { it.status != 1 }) fail("没有待确认的转账")
        o.payment_time = now()
        o.lines.forEach { l -> l.status = 2; goods(l.goods_id)?.let { it.sales_volume += l.number } }
    }

    /** What the merchant does: ships every paid line of an order. */
    fun ship(parent: String, company: String = "示例快递", no: String = "SF" + stamp()) {
        val o = orders.firstOrNull { it.parent_order == parent } ?: fail("订单不存在")
        val paid = o.lines.filter { it.status == 2 }
        if (paid.isEmpty()) fail("没有待发货的商品")
        o.company = company
        o.logistics_no = no
        paid.forEach { it.status = 3 }
    }

    /** What the merchant does with a refund request: accept (in one or two steps for returns) or refuse. */
    fun reviewRefund(oid: String, accept: Boolean) {
        val (o, l) = orders.firstNotNullOfOrNull { o -> o.lines.firstOrNull { it.id == oid || it.order_id == oid }?.let { o to it } }
            ?: fail("订单不存在")
        if (l.status != 5) fail("该商品不在退款中")
        when {
            !accept -> { l.status = 7; l.refundStatus = "-1"; l.steps += listOf("商家拒绝退款", now()) }
            l.refundType == "1" && l.refundStatus == "0" -> { l.refundStatus = "1"; l.steps += listOf("商家同意退货，请寄回商品", now()) }
            l.refundType == "1" && l.refundStatus == "1" -> fail("等待买家寄回商品")
            else -> {
                l.status = 6
                l.refundStatus = "3"
                l.steps += listOf("退款成功，款项已退回余额", now())
                users.firstOrNull { it.id == o.uid }?.let { it.balance = money(BigDecimal(it.balance) + BigDecimal(l.total_price)) }
            }
        }
    }

    /** What the merchant does with an invoice request: issues it with an image. */
    fun issueInvoice(id: String) {
        val inv = invoices.firstOrNull { it.invoice == id } ?: fail("发票不存在")
        inv.status = 2
        inv.image = img("invoice$id.png")
    }
}
