// State of the stand-in server: the seed file (stubs/standin/seed.json) read into users, sessions, sections,
// threads, posts, notes, saved websites, goods, movies and cloud-drive shares, which the requests then change.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {
    static Store s;
    static final int PAGE = 10;
    static final long START = System.currentTimeMillis();

    Map<String, String> hosts;
    Map<String, Integer> shareCodes;
    JsonObject config, contentNav;
    JsonArray banners;
    List<Wx> weixin;
    List<Joke> jokes;
    List<Article> articles;
    List<Talent> talents;
    List<App> apps;
    List<String> adlist;
    String tokenSalt, signSalt, systemHeader;
    int bonusGolds;
    List<User> users;
    List<Section> sections;
    List<Topic> threads;
    List<Note> notes;
    List<Follow> follows;
    Map<Integer, List<Site>> sites;
    List<Site> suggest;
    List<Goods> goods;
    List<Movie> movies;
    List<Share> shares;
    final transient List<Post> posts = new ArrayList<>();
    final transient Map<String, Integer> sessions = new HashMap<>();
    final transient Map<String, byte[]> uploads = new HashMap<>();
    final transient Map<String, String> devices = new HashMap<>();
    /** Host and path of each picture held: those that seed.json names, the users' avatars and the items' pictures. */
    private final transient Set<String> pictures = new HashSet<>();
    private static final Pattern PICTURE = Pattern.compile("(https?://|\\[#picdomain#])[^\\s\"'<>\\\\]+?\\.(png|jpe?g|gif)");

    static class User {
        int uid, golds;
        String username, password, avatar, mobile = "", email = "", label = "", qqopenid = "", lastBonus = "";
        boolean needmobile;
        long ago, time;
        List<Integer> forums = new ArrayList<>(), favs = new ArrayList<>(), black = new ArrayList<>();
    }

    static class Section {
        int bid, golds;
        String name, nickname, img = "", hint = "", note = "", category = "";
        boolean needmobile, recommend;
    }

    static class Topic {
        int tid, bid, uid, top, digest, views, likes, color, bold;
        boolean gonggao;
        String subject, content, label = "", status = "";
        long ago, time;
        List<Reply> replies;
        transient int pid;
    }

    static class Reply {
        int uid;
        String content;
        long ago;
        List<Reply> floor;
    }

    static class Post {
        int pid, tid, uid, parent;
        String content;
        long time;
    }

    static class Note {
        int uid;
        String type, note;
        boolean read;
        long ago, time;
    }

    static class Follow {
        int id, from, to;
        long ago, time;
    }

    static class Site {
        int wid;
        String webName, url, color = "", category = "";
    }

    static class Goods {
        int id, sales;
        String goodsId, title, pic, price, coupon, tpwd = "", shortCode = "";
        boolean tmall, hot;
        List<String> lists = new ArrayList<>();
    }

    static class Movie {
        String id, title, year;
        double rating;
        List<String> genres, casts, directors, lists;
    }

    static class Wx {
        int id, typeid;
        String title, userName;
        long ago;
    }

    static class Joke {
        int id;
        String type, title, content;
        long ago;
    }

    static class Article {
        int id;
        String title, author, article;
    }

    static class Talent {
        long uk;
        String username, desc;
    }

    static class App {
        String id, name, pkg, version;
    }

    static class Share {
        int id, type, isdir;
        long uk, size, ago;
        String title, cat, shorturl;
    }

    static synchronized void load() {
        if (s != null) return;
        String file = System.getProperty("standin.seed", "stubs/standin/seed.json");
        try (InputStream in = new File(file).exists() ? new FileInputStream(file) : Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found: run from the project directory or put stubs/ on the class path");
            String seed = new String(StandInServer.readAll(in), StandardCharsets.UTF_8);
            s = StandInServer.GSON.fromJson(seed, Store.class);
            // every picture address in the file, also those under "pictures" that only the app's own code names
            for (Matcher m = PICTURE.matcher(seed); m.find(); ) s.hold(m.group().replace("[#picdomain#]", s.bbs()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.init();
    }

    private void init() {
        for (Movie x : movies) hold(picture("movie" + x.id));
        for (Talent t : talents) hold(picture("talent" + t.uk));
        for (Wx w : weixin) hold(picture("wx" + w.id));
        for (Joke j : jokes) if (!j.type.equals("txt")) hold(picture("joke" + j.id));
        for (User u : users) u.time = at(u.ago);
        for (Note n : notes) n.time = at(n.ago);
        for (Follow f : follows) f.time = at(f.ago);
        for (Topic t : threads) {
            t.time = at(t.ago);
            t.pid = add(t.tid, t.uid, 0, t.content, t.time).pid;
            if (t.replies != null) for (Reply r : t.replies) {
                int pid = add(t.tid, r.uid, 0, r.content, at(r.ago)).pid;
                if (r.floor != null) for (Reply f : r.floor) add(t.tid, f.uid, pid, f.content, at(f.ago));
            }
            t.replies = null;
            t.content = null;
        }
    }

    static long at(long minutesAgo) {
        return START - minutesAgo * 60000L;
    }

    Post add(int tid, int uid, int parent, String content, long time) {
        Post p = new Post();
        p.pid = posts.isEmpty() ? 1 : posts.get(posts.size() - 1).pid + 1;
        p.tid = tid;
        p.uid = uid;
        p.parent = parent;
        p.content = content;
        p.time = time;
        posts.add(p);
        return p;
    }

    void note(int uid, int from, String type, String html) {
        User u = user(uid);
        if (u == null || uid == from || u.black.contains(from)) return;
        Note n = new Note();
        n.uid = uid;
        n.type = type;
        n.note = html;
        n.time = System.currentTimeMillis();
        notes.add(n);
    }

    /** The address of an item's own picture on the navigation host. */
    String picture(String name) {
        return nav() + "/static/img/" + name + ".png";
    }

    /** Holds the picture at the address (scheme left out), so that it is served. */
    void hold(String url) {
        pictures.add(url.replaceFirst("^\\w+://", ""));
    }

    boolean holds(String hostAndPath) {
        return pictures.contains(hostAndPath);
    }

    String app() {
        return config.get("appdomain").getAsString();
    }

    String bbs() {
        return config.get("bbsdomain").getAsString();
    }

    String nav() {
        return config.get("dhurl").getAsString();
    }

    User user(int uid) {
        return first(users, u -> u.uid == uid);
    }

    User byName(String name) {
        return first(users, u -> u.username.equals(name));
    }

    Section section(int bid) {
        return first(sections, x -> x.bid == bid);
    }

    Topic topic(int tid) {
        return first(threads, t -> t.tid == tid);
    }

    Post post(int pid) {
        return first(posts, p -> p.pid == pid);
    }

    /** The signed-in user: the lytoken parameter when the request has one, else the lytoken or user cookie. */
    User me(StandInServer.Req r) {
        Integer uid = sessions.get(token(r));
        return uid == null ? null : user(uid);
    }

    static String token(StandInServer.Req r) {
        return r.params.containsKey("lytoken") ? r.p("lytoken") : r.cookies.getOrDefault("lytoken", r.cookies.getOrDefault("user", ""));
    }

    String session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.uid);
        return token;
    }

    static <T> T first(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> where(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    /** Page {@code page} (from 0) of {@code size} items. */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String fmt(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean has(String text, String word) {
        return text != null && !word.isEmpty() && text.toLowerCase().contains(word.toLowerCase());
    }
}
