// Stand-in for the navigation host (the config's dhurl and the default dhurl hosts the code names): suggested
// and saved websites with share codes, WeChat articles, jokes, GIFs, the daily article and the coupon shop with its item pages.
package standin;

import static standin.Store.PAGE;
import static standin.Store.fmt;
import static standin.Store.m;
import static standin.Store.page;
import static standin.Store.where;
import static standin.StandInServer.esc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Req;
import standin.StandInServer.Res;
import standin.Store.Article;
import standin.Store.Goods;
import standin.Store.Joke;
import standin.Store.Site;
import standin.Store.User;
import standin.Store.Wx;

/**
 * Every request goes through handle, which switches on the path and reads or changes the one
 * shared Store: per-user site lists are made empty on first lookup, and share codes are matched by
 * prefix. The other data (articles, jokes, GIFs, WeChat posts, goods) is filtered, paged and
 * returned as JSON maps or small HTML pages, with null when no path or record matches.
 */
final class Nav {
    private static final Store s = Store.s;

    static Res handle(Req r) {
        String p = r.path;
        switch (p) {
            case "/index/app/getSuggestWebsites": return Res.json(m("errno", 0, "msg", "", "data", s.suggest));
            case "/index/app/getWebsiteByUid":
                return r.i("uid", 0) <= 0 ? Forum.err("请先登录") : Res.json(m("errno", 0, "msg", "", "data", sites(r.i("uid", 0))));
            case "/index/app/addWebsite":
            case "/index/app/updateWebsite": return save(r, p.endsWith("addWebsite"));
            case "/index/app/deleteWebsite":
                return sites(r.i("uid", 0)).removeIf(x -> x.wid == r.i("wid", 0)) ? Forum.ok("删除成功") : Forum.err("网站不存在");
            case "/index/app/batchAddWebsite": {
                if (r.i("uid", 0) <= 0) return Forum.err("请先登录");
                List<Site> list = sites(r.i("uid", 0));
                for (JsonElement e : JsonParser.parseString(r.p("webs")).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Site x = new Site();
                    x.wid = o.get("wid").getAsInt();
                    x.webName = str(o, "web_name");
                    x.url = str(o, "url");
                    x.color = str(o, "color");
                    x.category = str(o, "category");
                    list.removeIf(y -> y.wid == x.wid);
                    list.add(x);
                }
                return Res.json(m("errno", 0, "msg", "同步成功", "count", list.size()));
            }
            case "/index/app/getWebsitesByCode": {
                String code = r.p("code").trim(), key = Store.first(new ArrayList<>(s.shareCodes.keySet()), code::startsWith);
                if (key == null) return Forum.err("分享码无效或已过期");
                User u = s.user(s.shareCodes.get(key));
                List<Object> websites = new ArrayList<>();
                for (Site x : sites(u.uid)) websites.add(m("web_name", x.webName, "url", x.url, "color", x.color, "category", x.category));
                return Res.json(m("errno", 0, "author", u.username, "desc", u.username + "分享的网站", "date", fmt(System.currentTimeMillis()), "websites", websites));
            }
            case "/weixinjx.php": return weixin(r);
            case "/xiaohua.php": return jokes(r);
            case "/gif.php": return gifs(r);
            case "/index/app/today": return article(s.articles.stream().mapToInt(a -> a.id).max().orElse(0));
            case "/index/app/article": return article(r.i("id", 0));
            case "/index/shop/contentNav": return Res.json(m("errno", 0, "msg", "", "data", s.contentNav));
            case "/index/shop/getHotList": {
                List<Object> data = new ArrayList<>();
                for (Goods g : where(s.goods, g -> g.hot))
                    data.add(m("id", g.id, "goodsId", g.goodsId, "title", g.title, "mainPic", g.pic, "originalPrice", g.price,
                            "actualPrice", after(g), "couponPrice", g.coupon, "monthSales", g.sales, "shopType", g.tmall ? 1 : 0));
                return Res.json(m("errno", 0, "msg", "", "data", data));
            }
            case "/index/shop/convert": return convert(r);
            case "/":
            case "/item.htm":
            case "/shop.html": return shopPage(r);
            case "/movie.html": {
                StringBuilder b = new StringBuilder("<h3>热映电影</h3><ul>");
                for (Store.Movie x : s.movies)
                    b.append("<li><a href=\"https://m.douban.com/movie/subject/").append(x.id).append("/\">").append(esc(x.title)).append("</a> ")
                            .append(x.year).append(" 评分 ").append(x.rating).append("</li>");
                return Res.html("电影", b.append("</ul>").toString());
            }
            case "/weixin.html": {
                Wx w = Store.first(s.weixin, x -> x.id == r.i("id", 0));
                return w == null ? null : Res.html(w.title, "<h3>" + esc(w.title) + "</h3><p>" + esc(w.userName) + " " + fmt(Store.at(w.ago)) + "</p>");
            }
            default: return p.startsWith("/index/shop/") ? shopList(r, p.substring(12)) : null;
        }
    }

    private static List<Site> sites(int uid) {
        return s.sites.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static Res save(Req r, boolean add) {
        int uid = r.i("uid", 0), wid = r.i("wid", 0);
        if (uid <= 0 || wid <= 0) return Forum.err("参数错误");
        if (r.p("webName").isEmpty() || !r.p("url").startsWith("http")) return Forum.err("网站名称或网址不正确");
        Site x = Store.first(sites(uid), y -> y.wid == wid);
        if (x == null) {
            if (!add) return Forum.err("网站不存在");
            x = new Site();
            x.wid = wid;
            sites(uid).add(x);
        }
        x.webName = r.p("webName");
        x.url = r.p("url");
        x.color = r.p("color");
        x.category = r.p("category");
        return Forum.ok(add ? "添加成功" : "修改成功");
    }

    private static String img(String name) {
        return s.picture(name);
    }

    /** WeChat articles of a type (typeid 1, the hot tab, shows all), ten a page from page 1. */
    private static Res weixin(Req r) {
        int typeid = r.i("typeid", 0), page = Math.max(1, r.i("page", 1));
        List<Wx> all = where(s.weixin, w -> typeid == 1 || w.typeid == typeid);
        List<Object> list = new ArrayList<>();
        for (Wx w : page(all, page - 1, PAGE))
            list.add(m("url", s.nav() + "/weixin.html?id=" + w.id, "title", w.title, "contentImg", img("wx" + w.id), "date", fmt(Store.at(w.ago)), "userName", w.userName));
        return Res.json(m("showapi_res_code", "0", "showapi_res_error", "", "showapi_res_body", m("ret_code", 0, "pagebean",
                m("allNum", all.size(), "allPages", (all.size() + PAGE - 1) / PAGE, "currentPage", page, "maxResult", PAGE, "contentlist", list))));
    }

    private static Res jokes(Req r) {
        String type = r.p("type");
        if (!type.equals("txt") && !type.equals("pic")) return Forum.err("参数错误");
        int page = Math.max(1, r.i("pagenum", 1));
        List<Joke> all = where(s.jokes, j -> type.equals("txt") == j.type.equals("txt"));
        List<Object> list = new ArrayList<>();
        for (Joke j : page(all, page - 1, PAGE))
            list.add(m("title", j.title, "content", j.content, "pic", j.type.equals("txt") ? "" : img("joke" + j.id),
                    "gif", j.type.equals("gif") ? img("joke" + j.id) : "", "time", fmt(Store.at(j.ago))));
        return Res.json(m("errno", 0, "msg", "", "result", m("pagenum", page, "pagesize", PAGE, "total", all.size(), "list", list)));
    }

    private static Res gifs(Req r) {
        int size = Math.max(1, r.i("maxResult", 20)), page = Math.max(1, r.i("page", 1));
        List<Joke> all = where(s.jokes, j -> j.type.equals("gif"));
        List<Object> list = new ArrayList<>();
        for (Joke j : page(all, page - 1, size)) list.add(m("type", 2, "img", img("joke" + j.id), "title", j.title, "ct", fmt(Store.at(j.ago))));
        return Res.json(m("showapi_res_code", 0, "showapi_res_error", "", "showapi_res_body", m("allNum", all.size(),
                "allPages", (all.size() + size - 1) / size, "currentPage", page, "maxResult", size, "ret_code", 0, "contentlist", list)));
    }

    private static Res article(int id) {
        Article a = Store.first(s.articles, x -> x.id == id);
        return a == null ? Forum.err("文章不存在") : Res.json(m("errno", 0, "msg", "", "data", a));
    }

    static String after(Goods g) {
        return new BigDecimal(g.price).subtract(new BigDecimal(g.coupon)).stripTrailingZeros().toPlainString();
    }

    static String itemUrl(Goods g) {
        return (g.tmall ? "https://detail.tmall.com/item.htm?id=" : "https://item.taobao.com/item.htm?id=") + g.goodsId;
    }

    static double price(Goods g) {
        return Double.parseDouble(g.price);
    }

    /** The shop's lists, ten a page from page 1; past the end errno 1 with "301" in msg. */
    private static Res shopList(Req r, String type) {
        List<Goods> all;
        switch (type) {
            case "baoYou99": all = where(s.goods, g -> Double.parseDouble(after(g)) <= 9.9); break;
            case "nowTop": all = new ArrayList<>(s.goods); all.sort(Comparator.comparingInt(g -> -g.sales)); break;
            case "juHuaSuan":
            case "ddq":
            case "todayTop": all = where(s.goods, g -> g.lists.contains(type)); break;
            default: return null;
        }
        int page = Math.max(1, r.i("page", 1));
        List<Object> data = new ArrayList<>();
        for (Goods g : page(all, page - 1, PAGE))
            data.add(m("tao_id", g.goodsId, "title", g.title, "pict_url", g.pic, "size", g.price, "quanhou_jiage", after(g),
                    "coupon_info_money", g.coupon, "volume", g.sales, "user_type", g.tmall ? "1" : "0"));
        if (data.isEmpty() && page > 1) return Res.json(m("errno", 1, "msg", "301 没有更多商品了", "data", data));
        return Res.json(m("errno", 0, "msg", "", "data", data));
    }

    /** Finds the goods an item link, item id, share text or title names, with its coupon. */
    private static Res convert(Req r) {
        String id = r.p("id").trim();
        Matcher mt = Pattern.compile("[?&]id=(\\d+)").matcher(id);
        String goodsId = mt.find() ? mt.group(1) : id.matches("\\d+") ? id : "-";
        Goods g = Store.first(s.goods, x -> x.goodsId.equals(goodsId) || !x.tpwd.isEmpty() && id.contains(x.tpwd.replace("￥", "")) || id.contains(x.title));
        if (g == null) return Forum.err("宝贝已下架或暂无优惠券");
        boolean coupon = new BigDecimal(g.coupon).signum() > 0;
        Map<String, Object> data = m("detail", m("pict_url", g.pic, "title", g.title, "zk_final_price", g.price),
                "coupon_info", coupon ? "满" + (int) Math.ceil(price(g)) + "元减" + g.coupon + "元" : null, "item_url", itemUrl(g),
                "coupon_click_url", s.nav() + "/shop.html?id=" + g.goodsId, "tpwd", g.tpwd);
        return Res.json(m("errno", 0, "msg", "", "data", data));
    }

    private static Res shopPage(Req r) {
        StringBuilder b = new StringBuilder("<h3>领券购物</h3><ul>");
        for (Goods g : where(s.goods, x -> r.p("id").isEmpty() || x.goodsId.equals(r.p("id"))))
            b.append("<li><img src=\"").append(g.pic).append("\" width=\"64\"> ").append(esc(g.title)).append(" 原价 ").append(g.price)
                    .append(" 券后 ").append(after(g)).append(" <a href=\"").append(itemUrl(g)).append("\">去购买</a></li>");
        return Res.html("领券购物", b.append("</ul>").toString());
    }
}
