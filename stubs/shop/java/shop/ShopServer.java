// A stand-in for the shop's server (the one under Helper.ins().baseurl), which can't be had here.
// It answers the app's paths (ayarlar.json, lokasyon.json, slides.json, kategoriler.json,
// restservis.php, restuye.php, siparisapiv2.php, resimler/, assets/) from the JSON files and
// placeholder pictures in its data folder, and keeps members, addresses, favourites and orders in
// memory, so every call that changes them shows in later calls. Nothing is written back to disk.
// The card side of siparisapiv2.php (tip 1) is a billing stand-in: it refuses every charge unless a
// test calls setCardAccepted(true) on the instance.
package shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ShopServer {
    /** Products per page for islem=urunler and islem=ara; page 0 is the first. */
    public static final int PAGE_SIZE = 6;
    public static final String DEFAULT_DATA_DIR = "stubs/shop/data";
    private static final Locale TR = new Locale("tr");

    static class Adres {
        String id, isim, adr, sehir, semt;
        transient String gps = "";
    }

    static class Uye {
        String email, sifre, isim, telefon;
        List<Adres> adresler = new ArrayList<>();
        List<String> favoriler = new ArrayList<>();
    }

    static class Siparis {
        String id, tarih, icerik, not, toplam, durum;
        transient String email, adresid, adres, tip;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Path dataDir;
    private final Map<String, byte[]> staticFiles = new HashMap<>();
    private final List<JsonObject> kategoriler = new ArrayList<>();
    private final Map<String, String> parentOf = new HashMap<>();
    private final List<JsonObject> urunler = new ArrayList<>();      // as served: no "kategori" key
    private final Map<String, String> urunKategori = new HashMap<>();
    private final Map<String, JsonObject> urunById = new HashMap<>();
    private final Map<String, Uye> uyeler = new LinkedHashMap<>();   // key: lower-cased email
    private final List<Siparis> siparisler = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    private int lastAdresId, lastSiparisId;
    private volatile boolean cardAccepted = false;

    public ShopServer(int port) throws IOException {
        this(port, Paths.get(DEFAULT_DATA_DIR));
    }

    /** Loads the data and binds 127.0.0.1:port (0 = any free port); call start() to serve. */
    public ShopServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String f : new String[] {"ayarlar.json", "lokasyon.json", "slides.json"}) {
            byte[] b = Files.readAllBytes(dataDir.resolve(f));
            new JsonParser().parse(new String(b, StandardCharsets.UTF_8)); // fail early on bad JSON
            staticFiles.put("/" + f, b);
        }
        JsonObject katalog = readJson("katalog.json").getAsJsonObject();
        for (JsonElement e : katalog.getAsJsonArray("kategoriler")) {
            JsonObject k = e.getAsJsonObject();
            kategoriler.add(k);
            parentOf.put(k.get("id").getAsString(), k.get("parent").getAsString());
        }
        for (JsonElement e : katalog.getAsJsonArray("urunler")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String id = u.get("id").getAsString();
            urunKategori.put(id, u.remove("kategori").getAsString());
            urunler.add(u);
            urunById.put(id, u);
        }
        List<Uye> seed = gson.fromJson(readJson("uyeler.json"), new TypeToken<List<Uye>>() {}.getType());
        for (Uye u : seed) {
            uyeler.put(key(u.email), u);
            for (Adres a : u.adresler) lastAdresId = Math.max(lastAdresId, Integer.parseInt(a.id));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public ShopServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for Helper.ins().baseurl, e.g. http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Billing stand-in: whether a card charge (siparisapiv2.php, tip 1) is accepted. Default false. */
    public void setCardAccepted(boolean accepted) {
        cardAccepted = accepted;
    }

    public boolean isCardAccepted() {
        return cardAccepted;
    }

    /** Emails for which islem=forgot recorded a reset (no mail is ever sent). */
    public synchronized List<String> getResetRequests() {
        return new ArrayList<>(resetRequests);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        ShopServer s = new ShopServer(port, dir).start();
        System.out.println("Shop server stand-in on " + s.getBaseUrl() + " (data: " + dir + ")");
    }

    // ---- HTTP plumbing ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(Object o) {
        String s = o instanceof JsonElement ? gson.toJson((JsonElement) o) : gson.toJson(o);
        return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String s) {
        return text(200, s);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String method = ex.getRequestMethod();
            Map<String, List<String>> p = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                try (InputStream in = ex.getRequestBody()) {
                    String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    byte[] body = readAll(in);
                    if (ct.startsWith("multipart/")) {
                        r = text(415, "multipart is not supported; post application/x-www-form-urlencoded");
                        send(ex, r);
                        return;
                    }
                    parseForm(new String(body, StandardCharsets.UTF_8)).forEach(
                            (k, v) -> p.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
                }
            }
            synchronized (this) {
                r = route(ex.getRequestURI().getRawPath(), method, p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = text(500, "server error: " + e);
        }
        send(ex, r);
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** application/x-www-form-urlencoded (or a query string), UTF-8; repeated keys keep every value. */
    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // malformed %-escape: keep the text as sent
        }
    }

    private static String get(Map<String, List<String>> p, String k) {
        List<String> v = p.get(k);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static List<String> all(Map<String, List<String>> p, String k) {
        List<String> v = p.get(k);
        return v == null ? new ArrayList<String>() : v;
    }

    private JsonElement readJson(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    // ---- routes ----

    private Reply route(String path, String method, Map<String, List<String>> p) throws IOException {
        if (staticFiles.containsKey(path)) {
            return new Reply(200, "application/json; charset=utf-8", staticFiles.get(path));
        }
        switch (path) {
            case "/kategoriler.json": return kategoriJson();
            case "/restservis.php": return servis(get(p, "islem"), p);
            case "/restuye.php": return uye(get(p, "islem"), method, p);
            case "/siparisapiv2.php":
                return "POST".equals(method) ? siparisVer(p) : text(405, "POST required");
        }
        if (path.startsWith("/resimler/")) return picture("resimler", path.substring(10));
        if (path.startsWith("/assets/")) return picture("assets", path.substring(8));
        return text(404, "not found: " + path);
    }

    private Reply picture(String dir, String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_-]+\\.jpg")) return text(404, "no such picture");
        Path f = dataDir.resolve(dir).resolve(name);
        if (!Files.isRegularFile(f)) return text(404, "no such picture");
        return new Reply(200, "image/jpeg", Files.readAllBytes(f));
    }

    private Reply kategoriJson() {
        JsonArray out = new JsonArray();
        for (JsonObject k : kategoriler) {
            JsonObject c = k.deepCopy();
            JsonArray list = new JsonArray();
            for (JsonObject u : kategoriUrunleri(k.get("id").getAsString())) list.add(u);
            c.add("kategoriUrun", list);
            out.add(c);
        }
        return json(out);
    }

    /** Products of the category or of any category under it, in catalogue order. */
    private List<JsonObject> kategoriUrunleri(String katId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : urunler) {
            String k = urunKategori.get(u.get("id").getAsString());
            for (int depth = 0; k != null && !k.equals("0") && depth < 20; depth++) {
                if (k.equals(katId)) {
                    out.add(u);
                    break;
                }
                k = parentOf.get(k);
            }
        }
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, String pageParam) {
        int page;
        try {
            page = pageParam.isEmpty() ? 0 : Integer.parseInt(pageParam.trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        long from = (long) page * PAGE_SIZE;
        if (page < 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE)));
    }

    private Reply servis(String islem, Map<String, List<String>> p) {
        switch (islem) {
            case "urunler":
                return json(page(kategoriUrunleri(get(p, "id").trim()), get(p, "page")));
            case "ara": {
                String q = get(p, "q").trim().toLowerCase(TR);
                List<JsonObject> found = new ArrayList<>();
                if (!q.isEmpty()) {
                    for (JsonObject u : urunler) {
                        if (u.get("isim").getAsString().toLowerCase(TR).contains(q)) found.add(u);
                    }
                }
                return json(page(found, get(p, "page")));
            }
            case "populer": {
                List<JsonObject> pop = new ArrayList<>();
                for (JsonObject u : urunler) if ("1".equals(u.get("pro").getAsString())) pop.add(u);
                return json(pop);
            }
            case "faval": {
                Uye u = uyeler.get(key(get(p, "email")));
                List<JsonObject> favs = new ArrayList<>();
                if (u != null) for (String id : u.favoriler) if (urunById.containsKey(id)) favs.add(urunById.get(id));
                return json(favs);
            }
            case "favekle":
            case "favsil": {
                Uye u = uyeler.get(key(get(p, "email")));
                String uid = get(p, "uid").trim();
                if (u == null) return text("nouser");
                if (!urunById.containsKey(uid)) return text("nourun");
                u.favoriler.remove(uid);
                if (islem.equals("favekle")) u.favoriler.add(uid);
                return text("success");
            }
            default:
                return text(400, "unknown islem: " + islem);
        }
    }

    private Reply uye(String islem, String method, Map<String, List<String>> p) {
        boolean post = "POST".equals(method);
        String email = get(p, "email").trim();
        Uye u = uyeler.get(key(email));
        switch (islem) {
            case "register": {
                if (!post) return text(405, "POST required");
                if (u != null) return text("already");
                if (email.isEmpty() || get(p, "sifre").isEmpty()) return text("error: email and sifre are required");
                Uye n = new Uye();
                n.email = email;
                n.sifre = get(p, "sifre");
                n.isim = get(p, "isim");
                n.telefon = get(p, "telefon");
                uyeler.put(key(email), n);
                return text(newToken());
            }
            case "login":
                if (!post) return text(405, "POST required");
                if (u == null || !u.sifre.equals(get(p, "sifre"))) return text("nouser");
                return text(newToken());
            case "forgot":
                if (!post) return text(405, "POST required");
                if (u == null) return text("Bu e-posta adresiyle kayıtlı üye bulunamadı.");
                resetRequests.add(u.email);
                return text("Şifre sıfırlama bağlantısı " + u.email + " adresine gönderildi.");
            case "adresler":
                return json(u == null ? new ArrayList<Adres>() : u.adresler);
            case "adresekle": {
                if (!post) return text(405, "POST required");
                if (u == null) return text("nouser");
                if (get(p, "il").isEmpty() || get(p, "ilce").isEmpty()) return text("error: il and ilce are required");
                Adres a = new Adres();
                a.id = String.valueOf(++lastAdresId);
                fill(a, p);
                u.adresler.add(a);
                return text("success");
            }
            case "adresduzenle": {
                if (!post) return text(405, "POST required");
                String id = get(p, "id").trim();
                for (Uye x : uyeler.values()) {
                    for (Adres a : x.adresler) {
                        if (a.id.equals(id)) {
                            fill(a, p);
                            return text("success");
                        }
                    }
                }
                return text("noadres");
            }
            case "siparisler": {
                List<Siparis> mine = new ArrayList<>();
                for (Siparis s : siparisler) if (key(s.email).equals(key(email))) mine.add(0, s); // newest first
                return json(mine);
            }
            default:
                return text(400, "unknown islem: " + islem);
        }
    }

    private static void fill(Adres a, Map<String, List<String>> p) {
        a.isim = get(p, "isim");
        a.sehir = get(p, "il");
        a.semt = get(p, "ilce");
        a.gps = get(p, "gps");
        a.adr = get(p, "adres");
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Reply siparisVer(Map<String, List<String>> p) {
        Uye u = uyeler.get(key(get(p, "email")));
        if (u == null) return text("Hata: üye bulunamadı");
        List<String> ad = all(p, "urunAd[]"), adet = all(p, "urunAdet[]"), tutar = all(p, "urunToplam[]");
        if (ad.isEmpty() || ad.size() != adet.size() || ad.size() != tutar.size()) {
            return text("Hata: sepet boş ya da eksik");
        }
        double toplam = 0;
        try {
            for (String t : tutar) toplam += Double.parseDouble(t.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return text("Hata: geçersiz tutar");
        }
        Adres adres = null;
        for (Adres a : u.adresler) if (a.id.equals(get(p, "adresid").trim())) adres = a;
        if (adres == null) return text("Hata: adres bulunamadı");
        String tip = get(p, "tip").trim();
        if (tip.equals("1")) {
            if (get(p, "cardNumber").isEmpty() || get(p, "cardCvc").isEmpty()
                    || get(p, "cardAy").isEmpty() || get(p, "cardYil").isEmpty()) {
                return text("Ödeme alınamadı: kart bilgileri eksik");
            }
            if (!cardAccepted) return text("Ödeme alınamadı: kart reddedildi");
        } else if (!tip.equals("0")) {
            return text("Hata: geçersiz ödeme tipi");
        }
        Map<String, List<String>> icerik = new LinkedHashMap<>();
        icerik.put("urunler", ad);
        icerik.put("adet", adet);
        icerik.put("toplam", tutar);
        Siparis s = new Siparis();
        s.id = String.valueOf(++lastSiparisId);
        s.tarih = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        s.icerik = gson.toJson(icerik);
        s.not = get(p, "siparisnot");
        s.toplam = String.format(Locale.ROOT, "%.2f", toplam);
        s.durum = "0";
        s.email = u.email;
        s.adresid = adres.id;
        s.adres = get(p, "adres");
        s.tip = tip;
        siparisler.add(s);
        return text("success");
    }
}
