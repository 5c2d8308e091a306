// Stand-in for the forum hosts (the config's appdomain and bbsdomain, and forum.example): accounts and the
// sign-in page, sections, thread lists and pages, posting and image upload, follows, favourites, notes,
// blacklist, daily bonus, the invite and shop pages and the install report.
package standin;

import static standin.Store.PAGE;
import static standin.Store.fmt;
import static standin.Store.m;
import static standin.Store.page;
import static standin.Store.where;
import static standin.StandInServer.esc;

import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Req;
import standin.StandInServer.Res;
import standin.Store.Follow;
import standin.Store.Note;
import standin.Store.Post;
import standin.Store.Section;
import standin.Store.Topic;
import standin.Store.User;

final class Forum {
    private static final Store s = Store.s;
    private static final Pattern IMG = Pattern.compile("<img[^>]+src=\"([^\"]+)\"");
    private static final Pattern AT = Pattern.compile("@([^\\s@:：,，<]+)");

    static Res handle(Req r) {
        String p = r.path;
        if (p.startsWith("/t/")) return thread(r, num(p.substring(3)));
        if (p.startsWith("/p/")) {
            Post post = s.post(num(p.substring(3)));
            return post == null ? null : new Res(302, "text/plain", "").header("Location", "/t/" + post.tid + "#p" + post.pid);
        }
        if (p.startsWith("/upload/")) {
            byte[] b = s.uploads.get(p);
            return b == null ? null : new Res(200, "image/" + p.substring(p.lastIndexOf('.') + 1).replace("jpg", "jpeg"), b);
        }
        if (p.startsWith("/index/app/forum/name/")) return forumByName(p.substring(22));
        if (p.startsWith("/f/")) {
            Section x = section(p.substring(3));
            return x == null ? null : listPage(r, x.nickname, "<h3>" + esc(x.nickname) + "</h3>" + x.note,
                    sorted(where(s.threads, t -> t.bid == x.bid && !t.gonggao), "last"), p + "?");
        }
        if (p.startsWith("/downapp/")) return install(r);
        switch (p) {
            case "/signin": return r.method.equals("POST") ? signin(r, false) : signinPage("");
            case "/signup": return signin(r, true);
            case "/signout":
                s.sessions.remove(Store.token(r));
                return Res.json(m("errno", 0, "msg", "注销成功")).header("Set-Cookie", "lytoken=; Max-Age=0; Path=/");
            case "/index/app/userinfo": return userinfo(r);
            case "/index/app/qqlognin": {
                String openid = r.p("openid");
                User u = openid.isEmpty() ? null : Store.first(s.users, x -> openid.equals(x.qqopenid));
                return u == null ? err("该QQ尚未绑定社区账号，请先用账号密码登录") : Res.json(m("errno", 0, "msg", "登录成功", "token", s.session(u)));
            }
            case "/index/api/getforums": return forums(r);
            case "/index/api/applist": return applist(r);
            case "/index/api/apphotlist": {
                User viewer = s.user(r.i("uid", 0));
                List<Topic> all = where(s.threads, t -> !t.gonggao && visible(t, viewer));
                return list(page(sorted(all, "thread".equals(r.p("order")) ? "time" : "last"), r.i("page", 0), PAGE));
            }
            case "/index/api/appweekhotlist":
                return list(page(sorted(where(s.threads, t -> !t.gonggao && t.time > System.currentTimeMillis() - 7 * 86400000L), "hot"), 0, PAGE));
            case "/index/api/appdigestlist": return list(page(sorted(where(s.threads, t -> t.digest == 1), "time"), 0, PAGE));
            case "/index/api/appusertop": {
                List<User> all = new ArrayList<>(s.users);
                all.sort(Comparator.comparingInt(u -> -u.golds));
                List<Object> data = new ArrayList<>();
                for (User u : page(all, 0, PAGE)) data.add(m("rank", data.size() + 1, "username", u.username, "avatar", u.avatar, "credits", u.golds));
                return Res.json(m("errno", 0, "name", "财富榜", "data", data));
            }
            case "/index/api/appfocuslist": {
                User u = s.me(r);
                if (u == null || u.uid != r.i("userid", u.uid)) return login();
                List<Integer> ids = following(u.uid);
                return list(page(sorted(where(s.threads, t -> ids.contains(t.uid) && !t.gonggao), "time"), r.i("page", 0), PAGE));
            }
            case "/index/api/appuserlistv2": return userThreads(r);
            case "/index/api/read": {
                Topic t = s.topic(r.i("tid", 0));
                if (t == null) return err("帖子不存在");
                t.views++;
                return Res.json(m("errno", 0, "msg", "", "views", t.views));
            }
            case "/index/app/search": {
                String wd = r.p("wd").trim();
                return wd.isEmpty() ? err("请输入搜索关键词") : list(page(sorted(matches(wd, 0), "time"), 0, PAGE));
            }
            case "/xs": return searchPage(r);
            case "/index/app/getAppContentOut": return contentOut(r);
            case "/index/post/mpost": return mpost(r);
            case "/index/post/appinfloor": return inFloor(r);
            case "/static/umeditor/php/imageUp.php": return upload(r);
            case "/index/user/avatar": {
                User u = s.me(r);
                if (u == null) return login();
                if (r.files.get("upfile") == null) return err("请选择头像图片");
                u.avatar = s.bbs() + store(r);
                return userinfo(r);
            }
            case "/index/user/follow":
            case "/index/user/unfollow": return follow(r, p.endsWith("/follow"));
            case "/index/user/followForum": {
                User u = s.me(r);
                Section sec = s.section(r.i("bid", 0));
                if (u == null) return login();
                if (sec == null) return err("版块不存在");
                u.forums.remove(Integer.valueOf(sec.bid));
                if (r.i("follow", 0) != 1) return ok("取消关注成功");
                u.forums.add(sec.bid);
                return ok("关注成功");
            }
            case "/index/user/fans":
            case "/index/user/follows": return people(r, p.endsWith("fans"));
            case "/index/user/getcollection":
            case "/index/user/deletecollect":
            case "/index/user/collect": return favourites(r);
            case "/index/user/appsystemnote": {
                User u = s.me(r);
                if (u == null) return login();
                List<Object> data = new ArrayList<>();
                for (Note n : read(u, "system")) data.add(m("time", fmt(n.time), "note", n.note));
                return Res.json(m("errno", 0, "msg", "", "note", s.systemHeader, "data", data));
            }
            case "/index/user/replynote":
            case "/index/user/atnote": return notesPage(r, p.endsWith("replynote") ? "reply" : "at");
            case "/index/user/appreply": return myReplies(r);
            case "/index/user/blacklist": return blacklist(r);
            case "/index/user/dailybonus": return bonus(r);
            case "/index/user/getInviteUrl":
            case "/index/index/shop": {
                User u = s.me(r);
                String title = p.endsWith("shop") ? "论坛商城" : "邀请推广";
                if (u == null) return notice(title, "请先登录");
                return notice(title, p.endsWith("shop") ? "您有 " + u.golds + " 鱼币，商城暂无可兑换的商品" : "您的邀请链接：" + s.bbs() + "/signin?invite=" + u.uid);
            }
            default: return null;
        }
    }

    static Res err(String msg) {
        return Res.json(m("errno", 1, "msg", msg));
    }

    static Res ok(String msg) {
        return Res.json(m("errno", 0, "msg", msg));
    }

    private static Res login() {
        return err("请先登录");
    }

    private static Res notice(String title, String text) {
        return Res.html(title, "<p>" + text + "</p><p><a href=\"javascript:history.back()\">返回</a></p>");
    }

    private static int num(String text) {
        String d = text.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String pics(String html) {
        return html.replace("[#picdomain#]", s.bbs());
    }

    private static String member(User u) {
        return "<a href=\"" + s.app() + "/member/" + enc(u.username) + "\">" + esc(u.username) + "</a>";
    }

    private static boolean visible(Topic t, User viewer) {
        return viewer == null || !viewer.black.contains(t.uid);
    }

    private static List<Post> replies(Topic t) {
        return where(s.posts, p -> p.tid == t.tid && p.parent == 0 && p.pid != t.pid);
    }

    private static long last(Topic t) {
        long last = t.time;
        for (Post p : s.posts) if (p.tid == t.tid) last = Math.max(last, p.time);
        return last;
    }

    private static List<Topic> sorted(List<Topic> list, String by) {
        Comparator<Topic> c = by.equals("time") ? Comparator.comparingLong(t -> t.time)
                : by.equals("hot") ? Comparator.comparingLong(t -> t.views + 10L * replies(t).size()) : Comparator.comparingLong(Forum::last);
        list.sort(c.reversed());
        return list;
    }

    private static List<Topic> matches(String wd, int bid) {
        return where(s.threads, t -> (bid == 0 || t.bid == bid) && (Store.has(t.subject, wd) || Store.has(s.post(t.pid).content, wd)));
    }

    private static List<Integer> following(int uid) {
        List<Integer> ids = new ArrayList<>();
        for (Follow f : s.follows) if (f.from == uid) ids.add(f.to);
        return ids;
    }

    private static int fans(int uid) {
        return where(s.follows, f -> f.to == uid).size();
    }

    /** A thread as the app's MyList. */
    private static Map<String, Object> item(Topic t) {
        User a = s.user(t.uid);
        String html = pics(s.post(t.pid).content);
        List<Object> images = new ArrayList<>();
        Matcher mt = IMG.matcher(html);
        while (mt.find() && images.size() < 9) images.add(m("thumbImage", mt.group(1), "bigImage", mt.group(1)));
        String text = html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
        return m("tid", t.tid, "fid", t.bid, "uid", t.uid, "bid", t.bid, "posts", replies(t).size(), "color", t.color,
                "bold", t.bold, "top", t.top, "digest", t.digest, "likes", t.likes, "views", t.views, "subject", t.subject,
                "avatar", a.avatar, "last_date", fmt(last(t)), "author", a.username, "status", t.status, "label", t.label,
                "bbsname", s.section(t.bid).nickname, "brief", text.length() > 60 ? text.substring(0, 60) : text,
                "images", images, "videos", new ArrayList<>(), "showVideo", false);
    }

    private static List<Object> items(List<Topic> list) {
        List<Object> data = new ArrayList<>();
        for (Topic t : list) data.add(item(t));
        return data;
    }

    private static Res list(List<Topic> list) {
        return Res.json(m("errno", 0, "msg", "", "data", items(list)));
    }

    private static Res userinfo(Req r) {
        User u = s.me(r);
        if (u == null) return login();
        int replys = unread(u, "reply"), ats = unread(u, "at"), sys = unread(u, "system");
        return Res.json(m("errno", 0, "msg", "", "userid", u.uid, "username", u.username, "avatar", u.avatar,
                "golds", u.golds, "needmobile", u.needmobile, "dailybonus", Store.today().equals(u.lastBonus),
                "mobile", u.mobile, "email", u.email, "label", u.label, "notes", replys + ats + sys, "replys", replys,
                "atcounts", ats, "systemnotes", sys, "fans", fans(u.uid), "follows", following(u.uid).size(),
                "threads", where(s.threads, t -> t.uid == u.uid).size()));
    }

    private static Res signinPage(String error) {
        return Res.html("登录", (error.isEmpty() ? "" : "<p style=\"color:red\">" + esc(error) + "</p>")
                + "<h3>登录</h3>" + form("/signin", "登录") + "<h3>注册新账号</h3>" + form("/signup", "注册")
                + "<p><a href=\"" + s.app() + "/index/sns/qqbind\">QQ登录</a></p>");
    }

    private static String form(String action, String label) {
        return "<form method=\"post\" action=\"" + s.bbs() + action + "\"><p><input name=\"username\" placeholder=\"用户名\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p><p><button type=\"submit\">" + label + "</button></p></form>";
    }

    /** Signs in (or registers) and sets the lytoken and user cookies for both forum hosts. */
    private static Res signin(Req r, boolean register) {
        String name = r.p("username").trim(), password = r.p("password");
        User u = s.byName(name);
        if (register) {
            if (name.length() < 2 || password.length() < 6) return signinPage("用户名至少2个字符，密码至少6位");
            if (u != null) return signinPage("该用户名已被注册");
            u = new User();
            u.uid = s.users.get(s.users.size() - 1).uid + 1;
            u.username = name;
            u.password = password;
            u.avatar = s.app() + "/static/img/u" + u.uid + ".png";
            s.hold(u.avatar);
            u.time = System.currentTimeMillis();
            s.users.add(u);
        } else if (u == null || !u.password.equals(password)) {
            return signinPage("用户名或密码错误");
        }
        String token = s.session(u), host = URI.create(s.bbs()).getHost(), parent = host.substring(host.indexOf('.') + 1);
        String attrs = "; Path=/" + (URI.create(s.app()).getHost().endsWith("." + parent) ? "; Domain=" + parent : "");
        return Res.html("登录成功", "<p>" + esc(u.username) + "，欢迎回来！</p><p><a href=\"" + s.app() + "/appreload\">返回</a></p>")
                .header("Set-Cookie", "lytoken=" + token + attrs).header("Set-Cookie", "user=" + token + attrs)
                .header("Set-Cookie", "lyuid=" + u.uid + attrs);
    }

    private static Res forums(Req r) {
        String type = r.p("type");
        List<Section> list;
        if ("关注".equals(type)) {
            User u = s.me(r);
            if (u == null) return Res.json(m("errno", 1, "msg", "请先登录", "data", new ArrayList<>()));
            list = where(s.sections, x -> u.forums.contains(x.bid));
        } else {
            list = where(s.sections, x -> "推荐".equals(type) ? x.recommend : x.category.equals(type));
        }
        List<Object> data = new ArrayList<>();
        for (Section x : list) data.add(m("bid", x.bid, "bbsname", x.name, "img", x.img, "golds", x.golds, "nickname", x.nickname));
        return Res.json(m("errno", 0, "msg", "", "data", data));
    }

    private static Section section(String key) {
        return Store.first(s.sections, y -> y.name.equalsIgnoreCase(key) || y.nickname.equals(key) || String.valueOf(y.bid).equals(key));
    }

    private static Res forumByName(String key) {
        Section x = section(key);
        return x == null ? err("版块不存在") : Res.json(m("errno", 0, "msg", "", "bid", x.bid, "name", x.name, "nickname", x.nickname));
    }

    /** A section's threads: o 0 by last reply, 1 by post time, 2 hot, 3 digest; the pinned ones lead page 0. */
    private static Res applist(Req r) {
        Section sec = s.section(r.i("bid", 0));
        if (sec == null) return err("版块不存在");
        User viewer = s.user(r.i("uid", 0));
        int o = r.i("o", 0), page = r.i("page", 0);
        List<Topic> all = sorted(where(s.threads, t -> t.bid == sec.bid && !t.gonggao && visible(t, viewer) && (o != 3 || t.digest == 1)),
                o == 1 ? "time" : o == 2 ? "hot" : "last");
        List<Topic> shown = page == 0 ? where(all, t -> t.top == 1) : new ArrayList<>();
        shown.addAll(page(where(all, t -> t.top != 1), page, PAGE));
        return Res.json(m("errno", 0, "msg", "", "follow", viewer != null && viewer.forums.contains(sec.bid), "golds", sec.golds,
                "hint", sec.hint, "needmobile", sec.needmobile, "note", sec.note, "data", items(shown),
                "gonggao", items(where(s.threads, t -> t.gonggao && t.bid == sec.bid))));
    }

    private static Res userThreads(Req r) {
        User u = s.byName(r.p("username"));
        if (u == null) return err("用户不存在");
        int viewer = r.i("userid", 0);
        List<Topic> mine = sorted(where(s.threads, t -> t.uid == u.uid && !t.gonggao), "time");
        return Res.json(m("errno", 0, "msg", "", "follow", following(viewer).contains(u.uid),
                "user", m("avatar", u.avatar, "create_date", fmt(u.time), "threads", mine.size(), "fans", fans(u.uid), "follows", following(u.uid).size()),
                "data", items(page(mine, r.i("page", 0), PAGE))));
    }

    private static Res searchPage(Req r) {
        String wd = r.p("wd").trim();
        int bid = r.i("bid", 0);
        String form = "<form action=\"/xs\"><input name=\"wd\" value=\"" + esc(wd) + "\"><input type=\"hidden\" name=\"bid\" value=\""
                + bid + "\"><button type=\"submit\">搜索</button></form>";
        return listPage(r, "搜索：" + wd, form, wd.isEmpty() ? new ArrayList<>() : sorted(matches(wd, bid), "time"), "/xs?wd=" + enc(wd) + "&bid=" + bid + "&");
    }

    /** A page of thread links (to bbsdomain/t/{tid}), ten a page from page=1. */
    private static Res listPage(Req r, String title, String head, List<Topic> found, String next) {
        int page = Math.max(1, r.i("page", 1));
        StringBuilder b = new StringBuilder(head + "<p>共 " + found.size() + " 个帖子</p><ul>");
        for (Topic t : page(found, page - 1, PAGE))
            b.append("<li><a href=\"").append(s.bbs()).append("/t/").append(t.tid).append("\">[").append(esc(s.section(t.bid).nickname))
                    .append("] ").append(esc(t.subject)).append("</a> ").append(esc(s.user(t.uid).username)).append("</li>");
        b.append("</ul>");
        if (page * PAGE < found.size()) b.append("<a href=\"").append(next).append("page=").append(page + 1).append("\">下一页</a>");
        return Res.html(title, b.toString());
    }

    /** The thread page: 20 floors a page, each with its in-floor replies and reply link. */
    private static Res thread(Req r, int tid) {
        Topic t = s.topic(tid);
        if (t == null) return notice("帖子不存在", "帖子不存在或已被删除");
        t.views++;
        String app = s.app();
        List<Post> floors = new ArrayList<>();
        floors.add(s.post(t.pid));
        floors.addAll(replies(t));
        int page = Math.max(1, r.i("page", 1)), floor = (page - 1) * 20;
        StringBuilder b = new StringBuilder("<h3>" + esc(t.subject) + "</h3><p>" + esc(s.section(t.bid).nickname) + " · 浏览 "
                + t.views + " · 回复 " + (floors.size() - 1) + "</p>");
        for (Post p : page(floors, page - 1, 20)) {
            User a = s.user(p.uid);
            b.append("<div id=\"p").append(p.pid).append("\"><p>").append(member(a)).append(" <small>#").append(++floor).append(' ')
                    .append(fmt(p.time)).append("</small></p><div>").append(pics(p.content)).append("</div>");
            for (Post f : where(s.posts, x -> x.parent == p.pid))
                b.append("<p>&nbsp;&nbsp;").append(member(s.user(f.uid))).append("：").append(f.content).append("</p>");
            b.append("<p><a href=\"").append(app).append("/index/app/replyto?to=").append(enc(a.username)).append("&bid=").append(t.bid)
                    .append("&tid=").append(t.tid).append("&pid=").append(p.pid).append("\">回复</a></p></div><hr>");
        }
        b.append("<p><a href=\"").append(s.bbs()).append("/index/post/mreply?bid=").append(t.bid).append("&tid=").append(t.tid)
                .append("\">回帖</a> | <a href=\"").append(app).append("/index/user/collect?tid=").append(t.tid).append("\">收藏</a></p>");
        if (page > 1) b.append("<a href=\"").append(app).append("/t/").append(tid).append("?page=").append(page - 1).append("\">上一页</a> ");
        if (page * 20 < floors.size()) b.append("<a href=\"").append(app).append("/t/").append(tid).append("?page=").append(page + 1).append("\">下一页</a>");
        return Res.html(t.subject, b.toString());
    }

    private static Res contentOut(Req r) {
        Topic t = s.topic(r.i("tid", 0));
        Post p = r.i("pid", 0) > 0 ? s.post(r.i("pid", 0)) : t == null ? null : s.post(t.pid);
        if (t == null || p == null || p.tid != t.tid) return err("帖子不存在");
        if (p.uid != r.i("uid", 0)) return err("您无权编辑该内容");
        return Res.json(m("errno", 0, "msg", "", "data", m("content", pics(p.content), "subject", p.pid == t.pid ? t.subject : "", "bid", t.bid, "pid", p.pid)));
    }

    /** New thread, reply, and their edits; the text's line breaks come as F0738F, uploaded images as myimg. */
    private static Res mpost(Req r) {
        User u = s.me(r);
        if (u == null) return login();
        String content = esc(r.p("content")).replace("F0738F", "<br />") + r.p("myimg"), title = r.p("title").trim();
        if (content.trim().isEmpty()) return err("内容不能为空");
        Topic t = s.topic(r.i("tid", 0));
        long now = System.currentTimeMillis();
        switch (r.p("type")) {
            case "thread": {
                Section sec = s.section(r.i("bid", 0));
                if (sec == null) return err("版块不存在");
                if (title.isEmpty()) return err("标题不能为空");
                if (u.golds < sec.golds) return err("本版块发帖最低要求鱼币>=" + sec.golds);
                if ((sec.needmobile || u.needmobile) && u.mobile.isEmpty()) return err("请先绑定手机号码");
                Topic n = new Topic();
                n.tid = s.threads.stream().mapToInt(x -> x.tid).max().orElse(0) + 1;
                n.bid = sec.bid;
                n.uid = u.uid;
                n.subject = title;
                n.time = now;
                n.pid = s.add(n.tid, u.uid, 0, content, now).pid;
                s.threads.add(n);
                u.golds += 2;
                at(u, n, content);
                return ok("发表成功");
            }
            case "editthread": {
                if (t == null || t.uid != u.uid) return err("您无权编辑该帖子");
                if (title.isEmpty()) return err("标题不能为空");
                t.subject = title;
                s.post(t.pid).content = content;
                return ok("编辑成功");
            }
            case "reply": {
                if (t == null) return err("帖子不存在");
                if (s.user(t.uid).black.contains(u.uid)) return err("对方已将您加入黑名单，无法回复");
                s.add(t.tid, u.uid, 0, content, now);
                u.golds += 1;
                s.note(t.uid, u.uid, "reply", member(u) + " 回复了您的帖子 " + link(t));
                at(u, t, content);
                return ok("回复成功");
            }
            case "editreply": {
                Post p = s.post(r.i("pid", 0));
                if (p == null || p.uid != u.uid) return err("您无权编辑该回复");
                p.content = content;
                return ok("编辑成功");
            }
            default: return err("未知的操作类型");
        }
    }

    private static Res inFloor(Req r) {
        User u = s.me(r);
        if (u == null) return login();
        Topic t = s.topic(r.i("tid", 0));
        Post target = s.post(r.i("pid", 0));
        String content = esc(r.p("content").trim());
        if (t == null || target == null || target.tid != t.tid) return err("帖子不存在");
        if (content.isEmpty()) return err("回复内容不能为空");
        if (s.user(target.uid).black.contains(u.uid)) return err("对方已将您加入黑名单，无法回复");
        s.add(t.tid, u.uid, target.parent == 0 ? target.pid : target.parent, content, System.currentTimeMillis());
        s.note(target.uid, u.uid, "reply", member(u) + " 在 " + link(t) + " 中回复了您");
        at(u, t, content);
        return ok("回复成功");
    }

    private static String link(Topic t) {
        return "<a href=\"" + s.app() + "/t/" + t.tid + "\">" + esc(t.subject) + "</a>";
    }

    private static void at(User from, Topic t, String content) {
        Matcher mt = AT.matcher(content);
        while (mt.find()) {
            User to = s.byName(mt.group(1));
            if (to != null) s.note(to.uid, from.uid, "at", member(from) + " 在 " + link(t) + " 中提到了您");
        }
    }

    /** Answers the kept image's path with escaped slashes, as the editor's uploader does. */
    private static Res upload(Req r) {
        if (r.files.get("upfile") == null) return Res.json(m("state", "未找到上传文件"));
        String path = store(r), name = r.fileNames.get("upfile");
        // UMEditor's own imageUp.php also answers with name and size, and wraps the answer in a
        // script call when a callback parameter is given; this one ignores callback and answers
        // only these four fields.
        return Res.json(StandInServer.GSON.toJson(m("state", "SUCCESS", "url", ".." + path, "type", path.substring(path.lastIndexOf('.')),
                "originalName", name)).replace("/", "\\/"));
    }

    /** Keeps the uploaded "upfile" under /upload/{day}/{n}.{ext} and answers that path. */
    private static String store(Req r) {
        String name = r.fileNames.get("upfile"), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        // UMEditor names a stored file from the time and a random number. Here the name is the
        // count of kept uploads plus one, so with four kept, "a.PNG" is stored at
        // /upload/{day}/5.png.
        String path = "/upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + (s.uploads.size() + 1) + ext;
        s.uploads.put(path, r.files.get("upfile"));
        return path;
    }

    private static Res follow(Req r, boolean on) {
        User u = s.me(r), o = s.byName(r.p("username"));
        if (u == null) return login();
        if (o == null) return err("用户不存在");
        if (o == u) return err("不能关注自己");
        Follow f = Store.first(s.follows, x -> x.from == u.uid && x.to == o.uid);
        if (!on) {
            if (f == null) return err("您还没有关注TA");
            s.follows.remove(f);
            return ok("已取消关注");
        }
        if (f != null) return err("您已经关注过TA了");
        f = new Follow();
        f.id = s.follows.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        f.from = u.uid;
        f.to = o.uid;
        f.time = System.currentTimeMillis();
        s.follows.add(f);
        s.note(o.uid, u.uid, "system", member(u) + " 关注了您");
        return ok("关注成功");
    }

    private static Res people(Req r, boolean fans) {
        User u = s.me(r);
        if (u == null) return login();
        List<Follow> rel = where(s.follows, f -> fans ? f.to == u.uid : f.from == u.uid);
        rel.sort(Comparator.comparingLong((Follow f) -> f.time).reversed());
        List<Object> data = new ArrayList<>();
        for (Follow f : page(rel, r.i("page", 0), PAGE)) {
            User o = s.user(fans ? f.from : f.to);
            List<Topic> latest = sorted(where(s.threads, t -> t.uid == o.uid), "time");
            data.add(m("follow_id", f.id, "subject", latest.isEmpty() ? "" : latest.get(0).subject, "uid", o.uid,
                    "username", o.username, "avatar", o.avatar, "time", fmt(f.time)));
        }
        return Res.json(m("errno", 0, "msg", "", "data", data));
    }

    private static Res favourites(Req r) {
        User u = s.me(r);
        if (r.path.endsWith("/collect")) {
            Topic t = s.topic(r.i("tid", 0));
            if (u == null) return notice("收藏", "请先登录");
            if (t == null) return notice("收藏", "帖子不存在");
            if (u.favs.contains(t.tid)) return notice("收藏", "您已经收藏过该帖子");
            u.favs.add(t.tid);
            return notice("收藏", "收藏成功：" + link(t));
        }
        if (u == null) return login();
        if (r.path.endsWith("/deletecollect")) {
            int n = 0;
            for (String x : r.p("t").split("#")) if (u.favs.remove(Integer.valueOf(num(x)))) n++;
            return n == 0 ? err("请选择要删除的收藏") : Res.json(m("errno", 0, "msg", "删除成功", "count", u.favs.size()));
        }
        List<Object> data = new ArrayList<>();
        for (int i = u.favs.size() - 1; i >= 0; i--) {
            Topic t = s.topic(u.favs.get(i));
            if (t != null) data.add(m("tid", String.valueOf(t.tid), "title", t.subject));
        }
        return Res.json(m("errno", 0, "msg", "", "count", data.size(), "data", data));
    }

    private static int unread(User u, String type) {
        return where(s.notes, n -> n.uid == u.uid && n.type.equals(type) && !n.read).size();
    }

    /** The user's notes of a type, newest first; reading them marks them read. */
    private static List<Note> read(User u, String type) {
        List<Note> list = where(s.notes, n -> n.uid == u.uid && n.type.equals(type));
        list.sort(Comparator.comparingLong((Note n) -> n.time).reversed());
        for (Note n : list) n.read = true;
        return list;
    }

    private static Res notesPage(Req r, String type) {
        User u = s.me(r);
        String title = type.equals("reply") ? "回复我的" : "@我的";
        if (u == null) return notice(title, "请先登录");
        StringBuilder b = new StringBuilder("<h3>" + title + "</h3><ul>");
        for (Note n : read(u, type)) b.append("<li>").append(n.note).append(" <small>").append(fmt(n.time)).append("</small></li>");
        return Res.html(title, b.append("</ul>").toString());
    }

    private static Res myReplies(Req r) {
        User u = s.me(r);
        if (u == null) return notice("我的回复", "请先登录");
        StringBuilder b = new StringBuilder("<h3>我的回复</h3><ul>");
        List<Post> mine = where(s.posts, p -> p.uid == u.uid && p.pid != s.topic(p.tid).pid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Post p = mine.get(i);
            b.append("<li>").append(link(s.topic(p.tid))).append("：").append(pics(p.content)).append(" <small>").append(fmt(p.time)).append("</small></li>");
        }
        return Res.html("我的回复", b.append("</ul>").toString());
    }

    private static Res blacklist(Req r) {
        User u = s.me(r);
        if (u == null) return login();
        if (r.p("type").equals("black")) {
            User o = s.byName(r.p("username"));
            if (o == null) return err("用户不存在");
            if (o == u) return err("不能把自己加入黑名单");
            if (u.black.contains(o.uid)) return err("TA已经在您的黑名单中");
            u.black.add(o.uid);
            return ok("已加入黑名单");
        }
        if (r.p("type").equals("unblack"))
            return u.black.remove(Integer.valueOf(r.i("blackuid", 0))) ? ok("已移出黑名单") : err("TA不在您的黑名单中");
        List<Object> data = new ArrayList<>();
        for (int uid : u.black) data.add(m("blackuid", uid, "username", s.user(uid).username, "avatar", s.user(uid).avatar));
        return Res.json(m("errno", 0, "msg", "", "data", data));
    }

    /** Check-in, signed with MD5(v + salt + timestamp); once a day per account and per device. */
    private static Res bonus(Req r) {
        User u = s.me(r);
        if (u == null) return login();
        if (!Store.md5(r.p("v") + s.signSalt + r.p("timestamp")).equalsIgnoreCase(r.p("token"))) return err("签名错误，请升级到最新版本");
        if (Math.abs(System.currentTimeMillis() / 1000 - r.i("timestamp", 0)) > 600) return err("请求已过期，请校准手机时间");
        String today = Store.today(), device = s.devices.getOrDefault(r.p("deviceId"), "");
        if (today.equals(u.lastBonus)) return err("您今天已经签到过了，明天再来吧！");
        if (device.startsWith(today) && !device.equals(today + ":" + u.uid)) return err("该设备今天已为其他账号签到");
        u.golds += s.bonusGolds;
        u.lastBonus = today;
        s.devices.put(r.p("deviceId"), today + ":" + u.uid);
        return Res.json(m("errno", 0, "msg", "签到成功，获得" + s.bonusGolds + "鱼币", "golds", s.bonusGolds));
    }

    private static Res install(Req r) {
        if (!Store.md5(s.tokenSalt + r.p("_t")).equalsIgnoreCase(r.p("token"))) return err("token错误");
        boolean fresh = s.devices.put("install:" + r.p("deviceId"), r.p("v")) == null;
        return Res.json(m("errno", 0, "msg", fresh ? "ok" : "已记录", "installs", where(new ArrayList<>(s.devices.keySet()), k -> k.startsWith("install:")).size()));
    }
}
