// Stand-in for the hosts outside the forum that the app calls: its configuration and ad list, the banner list,
// movie lists and movie search, search suggestions (JSONP and taobao's), goods searches, cloud-drive searches
// and share pages, talent.html, taobao short links and app packages.
package standin;

import static standin.Store.PAGE;
import static standin.Store.fmt;
import static standin.Store.has;
import static standin.Store.m;
import static standin.Store.page;
import static standin.Store.where;
import static standin.StandInServer.GSON;
import static standin.StandInServer.esc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer.Req;
import standin.StandInServer.Res;
import standin.Store.Goods;
import standin.Store.Movie;
import standin.Store.Share;
import standin.Store.Talent;
import standin.Store.Topic;

final class Outside {
    private static final Store s = Store.s;

    static Res handle(String group, Req r) {
        String p = r.path;
        switch (group + p) {
            case "config/leyuappver2.html": return Res.json(s.config);
            case "config/adlist.txt": return new Res(200, "text/plain", String.join("\n", s.adlist));
            case "portal/banner2.html": return Res.json(m("errno", 0, "data", s.banners));
            case "douban/j/search/": return movieSearch(r);
            case "baidu/5a1Fazu8AA54nxGko9WTAnF6hhy/su": {
                List<String> words = new ArrayList<>();
                for (String w : suggestions(r.p("wd").trim())) words.add(GSON.toJson(w));
                return new Res(200, "text/javascript", "window.baidu.sug({q:" + GSON.toJson(r.p("wd")) + ",p:false,s:[" + String.join(",", words) + "]});");
            }
            case "taobao/sug": {
                List<Object> result = new ArrayList<>();
                for (Goods g : found(r.p("q"), false)) if (result.size() < 10) result.add(new String[]{g.title, String.valueOf(g.sales)});
                return Res.json(m("result", result));
            }
            case "alimama/items/search.json": return alimama(r);
            case "meibeijie/index.php": return r.p("s").contains("super_search") ? meibeijie(r) : null;
            case "yunsou/pc/app": {
                String kw = r.p("keyword").trim();
                if (kw.isEmpty()) return Forum.err("请输入关键词");
                List<Object> data = new ArrayList<>();
                List<Share> all = shares(kw);
                for (Share x : page(all, r.i("page", 1) - 1, 20))
                    data.add(m("url", "https://pan.baidu.com/s/" + x.shorturl, "type", String.valueOf(x.type), "title", x.title, "size", size(x.size), "feedtime", fmt(Store.at(x.ago))));
                return Res.json(m("errno", 0, "msg", "", "counts", all.size(), "data", data));
            }
            case "ifkdy/ifkdy/index/index": {
                String kw = r.p("keyword").trim();
                List<Object> data = new ArrayList<>();
                for (Share x : page(shares(kw), r.i("page", 1) - 1, Math.max(1, r.i("list_rows", 10))))
                    data.add(m("link", "https://pan.baidu.com/s/" + x.shorturl, "title", x.title.replace(kw, "<em>" + kw + "</em>")));
                return Res.json(m("error_code", 0, "msg", "", "data", data));
            }
            case "pan/wap/share/home": return shareHome(r);
            case "talent/talent.html": {
                List<Object> data = new ArrayList<>();
                for (Talent t : s.talents) data.add(m("username", t.username, "avatar", s.picture("talent" + t.uk), "desc", t.desc, "uk", String.valueOf(t.uk)));
                return Res.json(m("errno", 0, "data", data));
            }
            default: break;
        }
        if (group.equals("douban") && p.startsWith("/v2/movie/")) return movies(r, p.substring(10));
        if (group.equals("douban") && p.startsWith("/movie/subject/")) {
            Movie x = Store.first(s.movies, y -> p.startsWith("/movie/subject/" + y.id + "/"));
            return x == null ? null : Res.html(x.title, "<h3>" + esc(x.title) + " (" + x.year + ")</h3><p>评分 " + x.rating + "</p><p>导演："
                    + esc(String.join(" / ", x.directors)) + "</p><p>主演：" + esc(String.join(" / ", x.casts)) + "</p>");
        }
        if (group.equals("panduoduo") && p.startsWith("/s/name/")) return panduoduo(p.substring(8).trim());
        if (group.equals("pan") && p.startsWith("/s/")) {
            Share x = Store.first(s.shares, y -> p.equals("/s/" + y.shorturl));
            return x == null ? null : Res.html(x.title, "<h3>" + esc(x.title) + "</h3><p>" + size(x.size) + " " + fmt(Store.at(x.ago)) + "</p>");
        }
        if (group.equals("apps") && p.startsWith("/app/")) return apk(p.substring(5));
        if (group.equals("tb")) {
            Goods g = Store.first(s.goods, x -> p.equals("/" + x.shortCode));
            return g == null ? null : Res.html("淘宝", "<script>var url = '" + Nav.itemUrl(g) + "';location.href = url;</script>");
        }
        return null;
    }

    /** An app's package: a zip whose manifest names the app, its package and version. */
    private static Res apk(String id) {
        Store.App a = Store.first(s.apps, x -> x.id.equals(id));
        if (a == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real Android package is a zip that holds a binary AndroidManifest.xml and compiled
        // code, and it must be signed to install. This stub's zip holds only one plain-text
        // META-INF/MANIFEST.MF entry with Package, Name and Version lines, so it is served with
        // the APK content type but cannot be installed.
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            z.write(("Package: " + a.pkg + "\nName: " + a.name + "\nVersion: " + a.version + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Res(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private static String img(Movie x) {
        return s.picture("movie" + x.id);
    }

    /** in_theaters, coming_soon and top250 (by rating), from {@code start}, {@code count} at most. */
    private static Res movies(Req r, String list) {
        List<Movie> all = where(s.movies, x -> x.lists.contains(list));
        if (all.isEmpty()) return null;
        if (list.equals("top250")) all.sort(Comparator.comparingDouble((Movie x) -> x.rating).reversed());
        int start = Math.max(0, r.i("start", 0)), count = Math.min(100, Math.max(1, r.i("count", 20)));
        List<Object> subjects = new ArrayList<>();
        for (Movie x : all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count))) {
            List<Object> casts = new ArrayList<>(), directors = new ArrayList<>();
            for (String n : x.casts) casts.add(m("name", n));
            for (String n : x.directors) directors.add(m("name", n));
            subjects.add(m("id", x.id, "title", x.title, "year", x.year, "genres", x.genres, "rating", m("average", x.rating, "max", 10),
                    "casts", casts, "directors", directors, "images", m("small", img(x), "large", img(x)),
                    "alt", "https://m.douban.com/movie/subject/" + x.id + "/"));
        }
        return Res.json(m("count", subjects.size(), "start", start, "total", all.size(), "subjects", subjects));
    }

    /** The mobile search page's JSON: its html holds one li per movie, ten a page from p=0. */
    private static Res movieSearch(Req r) {
        String q = r.p("q").trim();
        List<Movie> all = where(s.movies, x -> has(x.title, q) || x.casts.contains(q) || x.directors.contains(q));
        List<Movie> shown = page(all, r.i("p", 0), PAGE);
        StringBuilder b = new StringBuilder("<ul>");
        for (Movie x : shown)
            b.append("<li><a href=\"https://m.douban.com/movie/subject/").append(x.id).append("/\"><img src=\"").append(img(x))
                    .append("\"><div><span class=\"subject-title\">").append(esc(x.title)).append("</span><p><span class=\"rating-stars\" data-rating=\"")
                    .append(Math.round(x.rating * 10)).append("\"></span><span>").append(x.rating).append("</span></p></div></a></li>");
        return Res.json(m("count", shown.size(), "html", b.append("</ul>").toString(), "limit", PAGE,
                "more", (r.i("p", 0) + 1) * PAGE < all.size(), "total", all.size()));
    }

    /** Titles of threads, movies, goods and shares that hold the word, ten at most. */
    private static Set<String> suggestions(String wd) {
        Set<String> words = new LinkedHashSet<>();
        List<String> all = new ArrayList<>();
        for (Topic t : s.threads) all.add(t.subject);
        for (Movie x : s.movies) all.add(x.title);
        for (Goods g : s.goods) all.add(g.title);
        for (Share x : s.shares) all.add(x.title);
        for (String w : all) if (has(w, wd) && words.size() < 10) words.add(w);
        return words;
    }

    private static List<Goods> found(String q, boolean couponOnly) {
        return where(s.goods, g -> has(g.title, q.trim()) && (!couponOnly || Double.parseDouble(g.coupon) > 0));
    }

    private static List<Goods> sort(List<Goods> list, String by) {
        if (by.equals("priceAsc")) list.sort(Comparator.comparingDouble(Nav::price));
        if (by.equals("priceDesc")) list.sort(Comparator.comparingDouble(Nav::price).reversed());
        if (by.equals("sales")) list.sort(Comparator.comparingInt((Goods g) -> g.sales).reversed());
        return list;
    }

    /** Goods search: sortType 4 price up, 3 price down, 9 or queryType 2 sales; dpyhq=1 only with coupons. */
    private static Res alimama(Req r) {
        String q = r.p("q").trim();
        int sort = r.i("sortType", 0), page = Math.max(1, r.i("toPage", 1));
        List<Goods> all = sort(found(q, "1".equals(r.p("dpyhq"))), sort == 4 ? "priceAsc" : sort == 3 ? "priceDesc"
                : sort == 9 || r.i("queryType", 0) == 2 ? "sales" : "");
        List<Object> list = new ArrayList<>();
        for (Goods g : page(all, page - 1, Math.max(1, r.i("perPageSize", 50))))
            list.add(m("title", g.title.replace(q, "<span class=H>" + q + "</span>"), "pictUrl", g.pic, "zkPrice", g.price,
                    "couponAmount", g.coupon, "biz30day", g.sales, "userType", g.tmall ? 1 : 0, "auctionUrl", Nav.itemUrl(g)));
        return Res.json(m("data", m("head", m("docsfound", all.size(), "pageNo", page), "pageList", list)));
    }

    /** The second goods search: sort price (up), minPrice (down), volume or hits (sales); coupon=1 only with coupons. */
    private static Res meibeijie(Req r) {
        String wd = r.p("wd").trim(), sort = r.p("sort");
        List<Goods> all = sort(found(wd, "1".equals(r.p("coupon"))), sort.equals("price") ? "priceAsc" : sort.equals("minPrice") ? "priceDesc"
                : sort.equals("volume") || sort.equals("hits") ? "sales" : "");
        List<Object> data = new ArrayList<>();
        for (Goods g : page(all, Math.max(1, r.i("p", 1)) - 1, PAGE))
            data.add(m("goods_id", g.goodsId, "title", g.title.replace(wd, "<font color=red>" + wd + "</font>"), "img", g.pic, "price", g.price,
                    "discount_price", Nav.after(g), "coupon_price", g.coupon, "volume", g.sales, "shop_type", g.tmall ? "B" : "C"));
        return Res.json(m("code", 1, "msg", "", "data", data));
    }

    private static List<Share> shares(String kw) {
        List<Share> all = where(s.shares, x -> has(x.title, kw));
        all.sort(Comparator.comparingLong(x -> x.ago));
        return all;
    }

    private static String size(long bytes) {
        String[] units = {"B", "K", "M", "G"};
        int i = 0;
        double v = bytes;
        while (v >= 1024 && i < 3) {
            v /= 1024;
            i++;
        }
        return String.format("%.1f%s", v, units[i]);
    }

    /** The search page of panduoduo: one div.content per share, with its tag, /r/{id} link and h3 title. */
    private static Res panduoduo(String kw) {
        StringBuilder b = new StringBuilder("<div class=\"search-list\">");
        for (Share x : shares(kw))
            b.append("<div class=\"content\"><a class=\"tag\" href=\"/c/").append(x.type).append("\">").append(esc(x.cat))
                    .append("</a> <a href=\"/r/").append(x.id).append("\"><h3>").append(esc(x.title)).append("</h3></a><p>")
                    .append(size(x.size)).append(' ').append(fmt(Store.at(x.ago))).append("</p></div>");
        return Res.html(kw + " - 搜索结果", b.append("</div>").toString());
    }

    /** A user's share page: its script holds yunData.feedata, 20 records from {@code start}, newest first. */
    private static Res shareHome(Req r) {
        long uk;
        try {
            uk = Long.parseLong(r.p("uk"));
        } catch (NumberFormatException e) {
            return Forum.err("uk错误");
        }
        Talent t = Store.first(s.talents, x -> x.uk == uk);
        List<Share> all = where(s.shares, x -> x.uk == uk);
        all.sort(Comparator.comparingLong(x -> x.ago));
        int start = Math.max(0, r.i("start", 0));
        List<Object> records = new ArrayList<>();
        for (Share x : all.subList(Math.min(start, all.size()), Math.min(all.size(), start + 20)))
            records.add(m("album_id", "", "feed_time", Store.at(x.ago), "feed_type", "share", "shareid", String.valueOf(x.id),
                    "shorturl", x.shorturl, "uk", uk, "title", x.title, "username", t == null ? "" : t.username,
                    "filelist", new Object[]{m("md5", Store.md5(x.title), "size", x.size, "isdir", x.isdir)}));
        String feed = GSON.toJson(m("errno", 0, "total_count", all.size(), "records", records));
        return Res.html((t == null ? "" : t.username) + "的分享", "<script>window.yunData = {\"feedata\":" + feed + ",\"uk\":" + uk + "};</script>"
                + "<p>共 " + all.size() + " 个分享</p>");
    }
}
