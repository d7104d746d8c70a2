/*
 * Stand-in for the app's backend (test and start example only): a small HTTP server on a loopback port
 * that serves the endpoints of the support/model Api files (same methods, paths and parameter names) in the
 * {code, msg, data} envelope of network/entity/BaseResult.kt, with the JSON names of the support/entity classes,
 * from the in-memory StubState seeded by seed.json. Code 10001 answers a call that needs a login
 * without a valid XX-Token. Third-party payment channels answer unpaid.
 * Also serves images (img/), uploads (upload/) and the app package (download/); the stub/ paths do what
 * a merchant would (ship, confirm a transfer, review a refund, issue an invoice) and show the last SMS code.
 */
package com.raltevex.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

object StubServer {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = HashMap<String, Route>()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** The state of the running server; tests may read it (under `synchronized(StubServer)`). */
    @JvmStatic lateinit var state: StubState
        private set

    private class Route(val auth: Boolean, val handle: Req.() -> Any?)
    class Res(val code: Int, val msg: String, val data: Any?)

    class Req(val ex: HttpExchange, val params: Map<String, List<String>>, val body: ByteArray, val user: User?) {
        val me get() = user!!
        fun p(k: String) = params[k]?.firstOrNull()?.trim() ?: ""
        /** Values of k, k[] and k[0], k[1], ... in index order. */
        fun all(k: String) = params.entries.filter { it.key == k || it.key.startsWith("$k[") }
            .sortedBy { it.key.substringAfter('[', "").removeSuffix("]").toIntOrNull() ?: -1 }.flatMap { it.value }
        fun ok(msg: String, data: Any? = null) = Res(1, msg, data)
        fun <T> page(all: List<T>, f: (T) -> Any?): Map<String, Any?> {
            val size = p("page_size").toIntOrNull()?.takeIf { it > 0 } ?: all.size.coerceAtLeast(1)
            val page = p("page").toIntOrNull()?.takeIf { it > 0 } ?: 1
            return linkedMapOf("total" to all.size, "per_page" to "$size", "current_page" to "$page",
                "last_page" to ((all.size + size - 1) / size).coerceAtLeast(1), "data" to all.drop((page - 1) * size).take(size).map(f))
        }
    }

    @JvmStatic @Synchronized
    fun start(port: Int): Int {
        stop()
        System.setProperty("java.awt.headless", "true")
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val seed = File(System.getProperty("stub.seed", "stubs/server/seed.json")).takeIf { it.exists() }?.readText()
            ?: StubServer::class.java.getResource("/seed.json")?.readText() ?: error("seed.json not found")
        state = StubState(gson.fromJson(seed, Seed::class.java), "http://127.0.0.1:${s.address.port}/")
        pool = Executors.newCachedThreadPool().also { s.executor = it }
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        return s.address.port
    }

    @JvmStatic @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args.firstOrNull()?.toInt() ?: 8080)
        println("[stub-server] listening on http://127.0.0.1:$port/ (run the app with -Dsupport.baseUrl=http://127.0.0.1:$port/)")
    }

    /** The SMS code last issued to this number and not yet used, as the server logged it. */
    @JvmStatic fun smsCode(mobile: String): String? = synchronized(this) { state.sms[mobile] }
    @JvmStatic fun ship(parentOrder: String) = synchronized(this) { state.ship(parentOrder) }
    @JvmStatic fun confirmTransfer(parentOrder: String) = synchronized(this) { state.confirmTransfer(parentOrder) }
    @JvmStatic fun reviewRefund(orderId: String, accept: Boolean) = synchronized(this) { state.reviewRefund(orderId, accept) }
    @JvmStatic fun issueInvoice(invoiceId: String) = synchronized(this) { state.issueInvoice(invoiceId) }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val body = ex.requestBody.readBytes()
            if (path.startsWith("img/") || path.startsWith("upload/") || path.startsWith("download/")) return file(ex, path)
            val route = routes["${ex.requestMethod} ${path.lowercase()}"]
                ?: return send(ex, if (routes.keys.any { it.endsWith(" " + path.lowercase()) }) 405 else 404, "text/plain", path.toByteArray())
            val params = LinkedHashMap<String, MutableList<String>>()
            decode(ex.requestURI.rawQuery, params)
            if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) decode(String(body), params)
            val res = synchronized(this) {
                val user = ex.requestHeaders.getFirst("XX-Token")?.let { state.tokens[it] }
                if (route.auth && user == null) Res(10001, "请先登录", null)
                else try {
                    route.handle(Req(ex, params, body, user)).let { it as? Res ?: Res(1, "获取成功", it) }
                } catch (f: Fail) {
                    Res(f.code, f.message ?: "", null)
                }
            }
            println("[stub-server] ${ex.requestMethod} /$path ${ex.requestURI.rawQuery ?: ""} -> ${res.code} ${res.msg}")
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun decode(s: String?, into: MutableMap<String, MutableList<String>>) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        into.getOrPut(URLDecoder.decode(it.substringBefore('='), "UTF-8")) { mutableListOf() } += URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    /** Images are one solid colour per name; the package is a small zip named after the version. */
    private fun file(ex: HttpExchange, path: String) {
        val name = path.substringAfter('/')
        val out = ByteArrayOutputStream()
        when {
            path.startsWith("upload/") -> synchronized(this) { state.uploads[name] }?.let { out.write(it) }
            path.startsWith("img/") -> BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB).also { img ->
                img.createGraphics().apply { color = Color(name.hashCode() and 0xFFFFFF or 0x303030); fillRect(0, 0, 64, 64); dispose() }
                ImageIO.write(img, "png", out)
            }
            else -> ZipOutputStream(out).use { it.putNextEntry(ZipEntry("README.txt")); it.write("stand-in package $name".toByteArray()) }
        }
        if (out.size() == 0) send(ex, 404, "text/plain", name.toByteArray())
        else send(ex, 200, when (path.substringBefore('/')) { "download" -> "application/vnd.android.package-archive"; "upload" -> "image/jpeg"; else -> "image/png" }, out.toByteArray())
    }

    /** The content of the first part of a multipart body. */
    private fun Req.filePart(): ByteArray? {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
        val s = String(body, Charsets.ISO_8859_1)
        val start = s.indexOf("\r\n\r\n", s.indexOf("--$boundary").coerceAtLeast(0)).takeIf { it >= 0 }?.plus(4) ?: return null
        val end = s.indexOf("\r\n--$boundary", start).takeIf { it >= 0 } ?: return null
        return body.copyOfRange(start, end)
    }

    private fun get(path: String, auth: Boolean = false, h: Req.() -> Any?) { routes["GET ${path.lowercase()}"] = Route(auth, h) }
    private fun post(path: String, auth: Boolean = false, h: Req.() -> Any?) { routes["POST ${path.lowercase()}"] = Route(auth, h) }

    private val tel = Regex("1\\d{10}")
    private fun typeName(g: Goods) = state.seed.categories.firstOrNull { it.id == "${g.type}" }?.name ?: ""
    private fun popular() = state.goods.sortedByDescending { it.sales_volume }
    private fun articles() = state.seed.articles.sortedWith(compareByDescending<Article> { it.first }.thenByDescending { it.create_time })
    private fun status(c: Child) = c.list.minOf { it.status }
    private fun childJson(o: Order, c: Child) = linkedMapOf("parent_order" to o.parent_order, "merchant_id" to c.merchant_id,
        "merchant_name" to c.merchant_name, "list" to c.list, "status" to status(c))

    /** BaseGoodsEntity: one spec, price and stock (the first). */
    private fun base(g: Goods) = linkedMapOf<String, Any?>("id" to g.id, "uid" to g.uid, "goods_name" to g.goods_name,
        "describe" to g.describe, "important_img" to g.images.map(state::img), "spec" to g.spec.firstOrNull().orEmpty(),
        "price" to g.price.firstOrNull().orEmpty(), "secondary_img" to g.details.map(state::img), "address" to g.address,
        "sales_volume" to "${g.sales_volume}", "freight" to g.freight, "express" to g.express, "type" to g.type,
        "type_name" to typeName(g), "stock" to "${g.stock.firstOrNull() ?: 0}", "label" to g.label)

    /** GoodsDetailEntity: every spec with its price and stock, the store, and whether the user collected it. */
    private fun detail(g: Goods, u: User?): Map<String, Any?> = state.store(g.uid).let { s ->
        base(g) + mapOf("spec" to g.spec, "price" to g.price, "stock" to g.stock.map { "$it" }, "merchant_name" to s?.name,
            "logo" to s?.logo, "merchant_create_time" to s?.create_time, "isCollected" to (u?.collections?.contains(g.id) == true),
            "shop_score" to s?.shop_score)
    }

    private fun cartJson(c: CartLine) = state.goods(c.gid)!!.let { g ->
        val i = g.spec.indexOf(c.spec)
        linkedMapOf("id" to c.id, "gid" to g.id, "goods_name" to g.goods_name, "number" to c.number, "merchant_name" to state.store(g.uid)?.name,
            "merchant_id" to g.uid, "img" to state.img(g.images.firstOrNull() ?: ""), "price" to g.price.getOrElse(i) { "0" },
            "spec" to c.spec, "freight" to g.freight, "stock" to "${g.stock.getOrElse(i) { 0 }}")
    }

    private fun lineOf(r: Req, oid: String): Pair<Order, Line> = state.orders.firstOrNull { it.uid == r.me.id && it.parent_order == oid }
        ?.let { o -> o to (o.lines.firstOrNull { it.status in 5..7 } ?: o.lines.first()) } ?: state.userLine(r.me, oid)

    private fun invoiceJson(i: Invoice) = linkedMapOf<String, Any?>("invoice" to i.invoice, "gid" to i.line.goods_id,
        "merchant_id" to i.order.children.first { i.line in it.list }.merchant_id, "merchant_name" to i.order.children.first { i.line in it.list }.merchant_name,
        "goods_name" to i.line.goods_name, "goods_img" to i.line.goods_img, "price" to i.line.price, "spec" to i.line.spec,
        "number" to "${i.line.number}", "total_price" to i.line.total_price, "status" to i.status)

    /** The order body: any JSON whose objects with a goods id (gid/goods_id/goodsId) are the goods to buy. */
    private fun makeOrder(r: Req): Map<String, Any?> {
        val root = gson.fromJson(String(r.body, Charsets.UTF_8), JsonElement::class.java) ?: fail("订单信息为空")
        fun JsonObject.str(vararg keys: String) = keys.firstNotNullOfOrNull { k ->
            get(k)?.let { if (it.isJsonObject && k == "address") it.asJsonObject.get("id")?.asString else if (it.isJsonPrimitive && k != "address") it.asString else null }
        }
        var address = ""; var remark = ""; var payType = ""
        val items = mutableListOf<Triple<String, String, Int>>(); val cartIds = mutableListOf<String>()
        fun walk(e: JsonElement) {
            if (e.isJsonArray) return e.asJsonArray.forEach { walk(it) }
            if (!e.isJsonObject) return
            val o = e.asJsonObject
            address = address.ifEmpty { o.str("address_id", "addressId", "address") ?: "" }
            remark = remark.ifEmpty { o.str("remark", "message", "note") ?: "" }
            payType = payType.ifEmpty { o.str("payment_type", "pay_type") ?: "" }
            val gid = o.str("gid", "goods_id", "goodsId")
            if (gid != null) {
                items += Triple(gid, o.str("spec", "specs") ?: "", o.str("number", "quantity", "quantityOfOrder", "num")?.toDoubleOrNull()?.toInt() ?: 0)
                (o.str("cart_id", "cartId") ?: if (o.has("gid")) o.str("id") else null)?.let { cartIds += it }
            } else o.entrySet().forEach { if (it.value.isJsonArray) walk(it.value) }
        }
        walk(root)
        val o = state.makeOrder(r.me, address, remark, items, cartIds)
        return linkedMapOf("payment_type" to payType, "parent_order" to o.parent_order, "name" to "${o.lines.first().goods_name}等商品",
            "price" to money(o.total), "describe" to "扶贫商品")
    }

    init {
        // ---- usual: SMS, login, upload, banners, hot words
        get("api/publics/index/send") { state.issueCode(p("mobile")); ok("验证码已发送") }
        post("api/publics/user/mobileLogin") {
            state.takeCode(p("mobile"), p("captcha"))
            ok("登录成功", state.login(state.users.firstOrNull { it.mobile == p("mobile") } ?: state.register(p("mobile"))))
        }
        get("api/publics/user/verificationSMS") { state.takeCode(p("mobile"), p("code")); ok("验证成功") }
        post("api/publics/user/passLogin") {
            val u = state.userBy(p("username"))
            if (u == null || u.password.isEmpty() || u.password != p("password")) fail("账号或密码错误")
            ok("登录成功", state.login(u))
        }
        post("api/publics/index/images", true) {
            val name = state.nextId() + ".jpg"
            state.uploads[name] = filePart() ?: fail("未收到图片")
            ok("上传成功", "${state.base}upload/$name")
        }
        get("api/admin/goods/bannerlist") { page(state.seed.banners) { it } }
        get("api/publics/index/hotSearch") { state.seed.hotGoodsWords }
        get("api/publics/index/articleSearch") { state.seed.hotArticleWords }

        // ---- index: home, version, honor ranks (goods by sales, stores by turnover, givers by what they paid)
        get("api/mall/index") { mapOf("banner" to state.seed.banners, "article" to articles().take(5), "goods" to popular().map(::base)) }
        get("api/publics/index/checkVersion") {
            val v = state.seed.version
            val newer = (p("current_version").toIntOrNull() ?: 0) < v.code
            mapOf("update" to (newer && v.update), "version" to v.version, "content" to (if (newer) v.content else ""),
                "down_url" to (if (newer) "${state.base}download/app-${v.version}.apk" else ""))
        }
        get("api/mall/index/goodsTop") { popular().map { Rank(it.id, it.goods_name, "${it.sales_volume}") } }
        get("api/mall/index/enterpriseTop") {
            state.seed.stores.map { s -> Rank(s.uid, s.name, money(state.goods.filter { it.uid == s.uid }
                .fold(BigDecimal.ZERO) { a, g -> a + BigDecimal(g.price.firstOrNull() ?: "0") * BigDecimal(g.sales_volume) })) }
                .sortedByDescending { BigDecimal(it.top) }
        }
        get("api/mall/index/loveTop") {
            val givers = state.users.map { u ->
                Rank("U${u.id}", u.user_nickname.ifEmpty { u.mobile.take(3) + "****" + u.mobile.takeLast(4) },
                    money(state.orders.filter { it.uid == u.id && it.payment_time.isNotEmpty() }.fold(BigDecimal.ZERO) { a, o -> a + o.total }))
            }.filter { BigDecimal(it.top).signum() > 0 }
            (state.seed.loveTop + givers).sortedByDescending { BigDecimal(it.top) }
        }

        // ---- news
        get("api/mall/article/index") {
            mapOf("banner" to state.seed.banners, "article" to state.seed.articleTypes.filter { it.kind == p("article_type") }
                .map { t -> mapOf("type_id" to t.id, "type_name" to t.name, "list" to articles().filter { it.type == t.id }) })
        }
        get("api/admin/article/typeList") { state.seed.articleTypes }
        get("api/mall/article/List") {
            if (p("id").isNotEmpty()) return@get state.seed.articles.firstOrNull { it.id == p("id") } ?: fail("文章不存在")
            val k = p("keyword")
            page(articles().filter { a -> (p("type").isEmpty() || a.type == p("type")) && (k.isEmpty() || a.title.contains(k) || a.content.contains(k)) }) { it }
        }

        // ---- mall: goods, stores, collections, cart
        get("api/mall/index/shop") {
            mapOf("banner" to state.seed.banners, "newest" to state.goods.filter { it.newest }.map(::base), "popular_goods" to popular().take(6).map(::base))
        }
        get("api/mall/goods/typeList") { state.seed.categories }
        get("api/mall/goods/list") {
            if (p("id").isNotEmpty()) return@get state.goods(p("id"))?.let { g -> user?.footprints?.run { remove(g.id); add(0, g.id) }; detail(g, user) }
            val areas = p("area_id").takeIf { it.isNotEmpty() }?.let(state::areaIds)
            val k = p("keyword")
            page(state.goods.filter { g ->
                p("type").let { it.isEmpty() || it == "0" || it == "${g.type}" } && (p("uid").isEmpty() || p("uid") == g.uid) &&
                    (k.isEmpty() || g.goods_name.contains(k) || g.describe.contains(k)) && (areas == null || g.area_id in areas)
            }, ::base)
        }
        get("api/mall/goods/merchantList") {
            val s = state.store(p("uid")) ?: return@get null
            val list = state.goods.filter { it.uid == s.uid }
            val days = (System.currentTimeMillis() - SimpleDateFormat("yyyy-MM-dd").parse(s.create_time).time) / 86_400_000L
            val store = linkedMapOf("merchant" to s, "running_days" to days, "goods_count" to list.size, "shop_score" to s.shop_score,
                "category" to state.seed.categories.filter { c -> list.any { "${it.type}" == c.id } }, "goods" to page(list) { detail(it, user) })
            mapOf("total" to 1, "per_page" to "1", "current_page" to "1", "last_page" to 1, "data" to store)
        }
        post("api/mall/collection/collection", true) {
            val g = state.goods(p("gid")) ?: fail("商品不存在")
            if (g.id in me.collections) fail("您已收藏过该商品")
            me.collections.add(0, g.id)
            ok("收藏成功")
        }
        post("api/mall/collection/del", true) {
            if (!me.collections.removeAll(p("gid").split(',').map { it.trim() })) fail("未收藏该商品")
            ok("已取消收藏")
        }
        get("api/mall/Collection/list", true) { page(me.collections.mapNotNull(state::goods), ::base) }
        post("api/mall/Shopping/add", true) {
            state.addToCart(me, p("gid"), p("spec"), p("number").toIntOrNull() ?: 0)
            ok("已加入购物车")
        }
        get("api/mall/shopping/reduce", true) {
            val c = me.cart.firstOrNull { it.id == p("id") } ?: fail("购物车中没有该商品")
            if (c.number <= 1) fail("数量不能少于1件")
            c.number--
            ok("操作成功")
        }
        get("api/mall/Shopping/del", true) {
            val ids = p("id").split(',').map { it.trim() }
            if (!me.cart.removeIf { it.id in ids }) fail("购物车中没有该商品")
            ok("删除成功")
        }
        get("api/mall/Shopping/list", true) {
            val (bad, good) = me.cart.partition { c -> state.goods(c.gid)!!.let { g -> g.stock.getOrElse(g.spec.indexOf(c.spec)) { 0 } <= 0 } }
            page(good, ::cartJson) + ("invalid" to bad.map(::cartJson))
        }

        // ---- areas and addresses
        get("api/publics/index/areaInfo") { state.seed.areas }
        get("api/publics/user/userEndArea", true) { page(me.addresses.sortedByDescending { it.first }) { it } }
        post("api/publics/user/endArea", true) {
            if (p("name").isEmpty()) fail("请输入收货人姓名")
            if (!tel.matches(p("mobile"))) fail("手机号填写不正确")
            if (p("area").isEmpty()) fail("请选择所在地区")
            if (p("address").isEmpty()) fail("请填写详细地址")
            val a = if (p("id").isEmpty()) Address(state.nextId()).also { me.addresses += it }
                else me.addresses.firstOrNull { it.id == p("id") } ?: fail("地址不存在")
            a.name = p("name"); a.mobile = p("mobile"); a.area_id = p("area_id"); a.area = p("area"); a.address = p("address")
            a.postcode = p("postcode").ifEmpty { a.postcode }
            a.first = p("first") == "1" || me.addresses.size == 1
            if (a.first) me.addresses.forEach { if (it !== a) it.first = false }
            ok(if (p("id").isEmpty()) "添加成功" else "修改成功", a.id)
        }
        get("api/publics/user/delEndArea", true) {
            if (!me.addresses.removeIf { it.id == p("id") }) fail("地址不存在")
            ok("删除成功")
        }

        // ---- orders and payment
        post("api/mall/order/add", true) { ok("下单成功", makeOrder(this)) }
        post("api/mall/unionpay", true) {
            val o = state.userOrder(me, p("parent_order"))
            when (p("pay_type")) {
                "3" -> { state.payByBalance(me, o, p("pass")); ok("支付成功", emptyMap<String, String>()) }
                "4" -> fail("单位转账请上传转账凭证")
                else -> fail("该支付渠道暂不可用，订单未支付")
            }
        }
        post("api/mall/prove/add", true) {
            val o = state.userOrder(me, p("parent_order"))
            if (o.lines.any { it.status != 1 }) fail("订单不是待付款状态")
            if (listOf("img", "bank", "prove_code", "payment_id", "price", "pay_name", "pay_account").any { p(it).isEmpty() }) fail("请填写完整的转账信息")
            o.payment_type = "4"
            o.prover_img = p("img")
            ok("提交成功，请等待审核")
        }
        get("api/publics/index/bankInfo") { state.seed.bank }
        get("api/mall/order/list", true) {
            page(state.orders.filter { it.uid == me.id }.flatMap { o -> o.children.map { o to it } }
                .filter { (_, c) -> p("status").isEmpty() || "${status(c)}" == p("status") }) { (o, c) -> childJson(o, c) }
        }
        get("api/mall/order/orderList", true) {
            page(state.orders.filter { o -> o.uid == me.id && o.lines.all { it.status == 1 } }) { o ->
                mapOf("parent_order" to o.parent_order, "total_number" to o.lines.sumOf { it.number }, "order_price" to money(o.total),
                    "order_info" to o.children.map { childJson(o, it) })
            }
        }
        get("api/mall/order/parentEdit", true) {
            val o = state.userOrder(me, p("parent_order"))
            linkedMapOf("parent_order" to o.parent_order, "company" to o.company, "logistics_no" to o.logistics_no, "take_name" to o.take_name,
                "take_phone" to o.take_phone, "destination" to o.destination, "create_time" to o.create_time, "payment_type" to o.payment_type,
                "payment_time" to o.payment_time, "invoice" to o.lines.any { it.invoice != 0 }, "prover_img" to o.prover_img,
                "order" to o.children.map { childJson(o, it) })
        }
        get("api/mall/order/cancellationOrder", true) { state.cancel(state.userOrder(me, p("parent_order"))); ok("订单已取消") }
        get("api/mall/order/received", true) {
            val ls = all("oid").map { state.userLine(me, it).second }.filter { it.status == 3 }
            if (ls.isEmpty()) fail("没有待收货的商品")
            ls.forEach { it.status = 4 }
            ok("确认收货成功")
        }
        get("api/publics/index/logisticsInfo", true) {
            all("oid").map { state.userLine(me, it) }.filter { it.first.logistics_no.isNotEmpty() }.map { (o, l) ->
                mapOf("id" to l.id, "order_id" to l.order_id, "logistics_no" to o.logistics_no, "company" to o.company,
                    "goods_name" to l.goods_name, "goods_img" to l.goods_img, "spec" to l.spec)
            }
        }

        // ---- refunds
        post("api/mall/order/refund", true) {
            val ls = all("oid").map { state.userLine(me, it).second }
            if (ls.isEmpty()) fail("请选择退款商品")
            if (ls.any { it.status !in 2..4 }) fail("所选商品不能申请退款")
            if (p("refund_result").isEmpty()) fail("请填写退款原因")
            ls.forEach {
                it.before = it.status; it.status = 5; it.refundType = if (p("refund_type") == "1") "1" else "0"; it.refundStatus = "0"
                it.refundReason = p("refund_result"); it.steps.clear(); it.steps += listOf("提交退款申请：${p("refund_result")}", now())
            }
            ok("退款申请已提交")
        }
        get("api/mall/order/refundList", true) {
            page(state.orders.filter { it.uid == me.id }.flatMap { o -> o.children.flatMap { c -> c.list.filter { it.status in 5..7 }.map { Triple(o, c, it) } } }) { (o, c, l) ->
                linkedMapOf("parent_order" to o.parent_order, "oid" to l.id, "order_id" to l.order_id, "merchant_id" to c.merchant_id,
                    "merchant_name" to c.merchant_name, "goods_img" to l.goods_img, "goods_name" to l.goods_name, "price" to l.price,
                    "spec" to l.spec, "number" to l.number, "total_price" to l.total_price, "freight" to l.freight, "status" to l.status,
                    "refund_type" to l.refundType, "refund_status" to l.refundStatus, "logistics_no" to l.backNo, "company" to l.backCompany)
            }
        }
        get("api/mall/order/cancellationRefund", true) {
            val l = state.userLine(me, p("oid")).second
            if (l.status != 5) fail("该商品不在退款中")
            l.status = l.before; l.refundStatus = ""; l.steps += listOf("买家取消退款", now())
            ok("已取消退款")
        }
        get("api/mall/order/refundInfo", true) {
            val (o, l) = lineOf(this, p("oid"))
            val c = o.children.first { l in it.list }
            val s = state.store(c.merchant_id)
            linkedMapOf("parent_order" to o.parent_order, "id" to l.id, "order_id" to l.order_id, "merchant_id" to c.merchant_id,
                "goods_img" to l.goods_img, "goods_name" to l.goods_name, "spec" to l.spec, "refund_type" to l.refundType,
                "refund_status" to l.refundStatus, "name" to s?.name, "iphone" to s?.mobile, "address" to s?.address, "refund" to l.steps)
        }
        post("api/mall/order/refundLogistics", true) {
            val l = state.userLine(me, p("oid")).second
            if (l.status != 5 || l.refundType != "1" || l.refundStatus != "1") fail("当前无需填写退货物流")
            if (p("company").isEmpty() || p("logistics_no").isEmpty()) fail("请填写物流信息")
            l.backCompany = p("company"); l.backNo = p("logistics_no"); l.refundStatus = "2"
            l.steps += listOf("买家已寄回商品：${l.backCompany} ${l.backNo}", now())
            ok("提交成功")
        }

        // ---- invoices
        post("api/mall/Invoice/add", true) {
            val ls = all("oid").map { state.userLine(me, it) }
            if (ls.isEmpty()) fail("请选择开票订单")
            if (p("ascription").isEmpty()) fail("请填写发票抬头")
            if (ls.any { (_, l) -> l.invoice != 0 || l.status !in 2..4 }) fail("所选订单不能开票")
            val fields = params.filterKeys { !it.startsWith("oid") }.mapValues { it.value.first() }
            ls.forEach { (o, l) -> Invoice(state.nextId(), me.id, l, o, fields).also { l.invoice = it.invoice.toInt(); state.invoices.add(0, it) } }
            ok("申请成功，请等待开票")
        }
        get("api/mall/Invoice/list", true) {
            if (p("invoice").isEmpty()) return@get page(state.invoices.filter { it.uid == me.id }, ::invoiceJson)
            val i = state.invoices.firstOrNull { it.invoice == p("invoice") && it.uid == me.id } ?: fail("发票不存在")
            val f = i.fields
            invoiceJson(i) + mapOf("order_status" to i.line.status, "parent_order" to i.order.parent_order, "create_time" to i.order.create_time,
                "invoice_type" to (f["invoice_type"] ?: "1"), "content" to (f["content"] ?: ""), "tax_id" to (f["tax_id"] ?: ""),
                "company" to (f["company"] ?: if (f["ascription_type"] == "1") "" else f["ascription"] ?: ""), "ascription" to (f["ascription"] ?: ""))
        }
        get("api/mall/invoice/getInvoiceImg", true) {
            val i = state.invoices.firstOrNull { it.invoice == p("invoice") && it.uid == me.id } ?: fail("发票不存在")
            if (i.status != 2) fail("开票中，暂无法查看发票图片")
            i.image
        }

        // ---- mine: account, balance, footprints, suggestions, FAQ
        get("api/mall/user/user_info", true) {
            linkedMapOf("mobile" to me.mobile, "user_login" to me.user_login, "user_nickname" to me.user_nickname, "avatar" to me.avatar,
                "balance" to me.balance, "merchant_id" to me.merchant_id, "user_pass" to me.password.isNotEmpty(), "payment_pass" to me.pay_password.isNotEmpty())
        }
        get("api/publics/index/waiter") { state.seed.waiter }
        get("api/mall/user/consume_coupon", true) {
            val amount = state.seed.coupons.remove(p("coupon")) ?: fail("兑换码无效或已使用")
            me.balance = money(BigDecimal(me.balance) + BigDecimal(amount))
            ok("充值成功", me.balance)
        }
        get("api/publics/User/getSeeHistory", true) { page(me.footprints.mapNotNull(state::goods), ::base) }
        get("api/publics/User/seedel", true) { me.footprints.clear(); ok("已清空浏览记录") }
        post("api/mall/Complaint", true) {
            if (p("type") !in listOf("1", "2", "3")) fail("请选择投诉建议类别")
            if (p("content").isEmpty()) fail("请填写投诉建议内容")
            me.complaints += mapOf("type" to p("type"), "content" to p("content"), "time" to now())
            ok("提交成功，感谢您的反馈")
        }
        get("api/admin/Question/list") {
            if (p("id").isNotEmpty()) state.seed.questions.firstOrNull { it.id == p("id") } ?: fail("问题不存在")
            else state.seed.questions.groupBy { it.type }.map { (t, qs) -> mapOf("type" to t, "qaList" to qs) }
        }
        get("api/mall/user/signOut", true) { state.tokens.remove(ex.requestHeaders.getFirst("XX-Token")); ok("已退出登录") }
        get("api/mall/user/cancellation", true) {
            state.users.remove(me); state.tokens.values.removeAll { it === me }
            ok("账号已注销")
        }
        post("api/mall/user/editAvatar", true) {
            if (p("avatar").isEmpty()) fail("请上传头像")
            me.avatar = p("avatar")
            ok("修改成功", me.avatar)
        }
        post("api/publics/user/setUserName", true) {
            val n = p("username")
            if (n.isEmpty()) fail("请输入用户名")
            if (state.users.any { it !== me && (it.user_login == n || it.mobile == n) }) fail("该用户名已被使用")
            me.user_login = n; me.user_nickname = n
            ok("修改成功", n)
        }
        post("api/mall/user/editMobile", true) {
            val m = p("mobile")
            if (!tel.matches(m)) fail("请输入正确的手机号")
            state.takeCode(m, p("code"))
            if (state.users.any { it !== me && it.mobile == m }) fail("该手机号已被使用")
            me.mobile = m
            ok("修改成功", m)
        }
        post("api/publics/user/setPassword", true) {
            if (!Regex("\\S{6,16}").matches(p("password"))) fail("请输入6-16位密码")
            me.password = p("password")
            ok("密码设置成功")
        }
        post("api/publics/user/SetPaymentPass", true) {
            if (!Regex("\\d{6}").matches(p("password"))) fail("请输入6位数字密码")
            if (p("password") != p("again_password")) fail("两次输入的密码不一致")
            me.pay_password = p("password")
            ok("支付密码设置成功")
        }

        // ---- what a merchant would do, and the last SMS code (for tests and manual runs)
        get("stub/sms") { state.sms[p("mobile")] }
        get("stub/ship") { state.ship(p("parent_order")); ok("已发货") }
        get("stub/transfer") { state.confirmTransfer(p("parent_order")); ok("已确认收款") }
        get("stub/refund") { state.reviewRefund(p("oid"), p("accept") != "0"); ok("已处理") }
        get("stub/invoice") { state.issueInvoice(p("invoice")); ok("已开票") }
    }
}
