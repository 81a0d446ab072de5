// Part of the local stand-in for the app's servers: the warehouse API (search and listing with
// query, filters, sort and paging; item detail; model and thumbnail binaries; users).
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.LocalServer.CATALOG;
import static localserver.LocalServer.map;

/**
 * Answers warehouse routes from the catalog's items and users. An item with a members list is a
 * collection and any other item is an entity; private items are shown only to their creator, found
 * through the SID or SSID cookie. Search filters and sorts the items, then pages them.
 */
final class Warehouse {
    private static final List<String> THUMBS = List.of("lt", "st", "bot_lt", "bot_st", "custom_lt", "custom_st");

    @SuppressWarnings("unchecked")
    static void handle(HttpExchange x, String path, Map<String, String> q) throws IOException {
        String[] s = path.split("/");
        String me = LocalServer.authKeys.get(LocalServer.cookie(x)), host = x.getRequestHeaders().getFirst("Host");
        if (s[0].equals("users") && s.length > 1) {
            Map<String, Object> u = LocalServer.user(s[1]);
            if (u == null) LocalServer.notFound(x);
            else if (s.length == 4 && s[2].equals("binaries")) LocalServer.file(x, new File(CATALOG, "avatar.png"), "image/png");
            else if (s.length > 2) LocalServer.notFound(x);
            else {
                Map<String, Object> r = map("id", u.get("id"), "welvavexId", u.get("tid"), "displayName", u.get("displayName"),
                        "picture", "https://" + host + "/warehouse/v1.0/users/" + u.get("id") + "/binaries/avatar?download=true");
                if (u.get("id").equals(me)) r.put("emailAddress", u.get("email"));
                LocalServer.json(x, 200, r);
            }
            return;
        }
        if (s.length == 1 && List.of("entities", "collections", "items").contains(s[0])) {
            search(x, s[0], q, me, host);
            return;
        }
        Map<String, Object> it = s.length > 1 ? item(s[1]) : null;
        if (it == null || !s[0].equals(it.containsKey("members") ? "collections" : "entities")) {
            LocalServer.notFound(x);
        } else if (Boolean.TRUE.equals(it.get("private")) && !it.get("creator").equals(me)) {
            LocalServer.send(x, 403, "text/plain", "Private".getBytes());
        } else if (s.length == 2) {
            LocalServer.json(x, 200, entry(it, true, host));
        } else if (s.length == 4 && s[2].equals("binaries")) {
            File f = binary(it, s[3]);
            LocalServer.file(x, f, THUMBS.contains(s[3]) ? "image/png" : "application/octet-stream");
        } else {
            LocalServer.notFound(x);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(String id) {
        for (Object o : LocalServer.list("items")) if (((Map<String, Object>) o).get("id").equals(id)) return (Map<String, Object>) o;
        return null;
    }

    private static List<String> binaryNames(Map<String, Object> it) {
        // Binary names are fixed here: a collection lists only bot_st, and an entity lists its
        // version-based s name plus two thumbnail names, all served from one .skp file per item.
        return it.containsKey("members") ? List.of("bot_st") : List.of("s" + it.get("version"), "bot_lt", "bot_st");
    }

    private static File binary(Map<String, Object> it, String name) {
        if (THUMBS.contains(name)) return new File(CATALOG, "thumbs/" + it.get("id") + ".png");
        return binaryNames(it).contains(name) ? new File(CATALOG, "models/" + it.get("id") + ".skp") : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> entry(Map<String, Object> it, boolean meta, String host) {
        Map<String, Object> e = new LinkedHashMap<>();
        for (String k : List.of("id", "title", "description", "createTime", "modifyTime", "popularity", "reviewCount", "averageRating", "location"))
            if (it.containsKey(k)) e.put(k, it.get(k));
        e.put("isPrivate", Boolean.TRUE.equals(it.get("private")));
        Map<String, Object> u = LocalServer.user((String) it.get("creator"));
        e.put("creator", map("id", u.get("id"), "displayName", u.get("displayName")));
        List<String> members = (List<String>) it.get("members");
        if (members != null) {
            long cols = members.stream().filter(m -> item(m).containsKey("members")).count();
            e.put("collectionCount", cols);
            e.put("entityCount", members.size() - cols);
        }
        if (!meta) {
            e.put("binaryNames", binaryNames(it));
            return e;
        }
        Map<String, Object> b = new LinkedHashMap<>();
        String kind = members != null ? "/collections/" : "/entities/";
        for (String n : binaryNames(it)) {
            File f = binary(it, n);
            b.put(n, map("id", it.get("id") + "-" + n, "contentUrl", "https://" + host + "/warehouse/v1.0" + kind + it.get("id") + "/binaries/" + n + "?download=true",
                    "fileSize", f.length(), "modifyTime", it.get("modifyTime"), "originalFileName", f.getName()));
        }
        e.put("binaries", b);
        return e;
    }

    private static int score(Map<String, Object> it, List<String> words) {
        int n = 0;
        for (String w : words)
            n += (((String) it.get("title")).toLowerCase().contains(w) ? 2 : 0) + (((String) it.get("description")).toLowerCase().contains(w) ? 1 : 0);
        return n;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void search(HttpExchange x, String kind, Map<String, String> q, String me, String host) throws IOException {
        List<String> classes = new ArrayList<>(kind.equals("entities") ? List.of("entity") : kind.equals("collections") ? List.of("collection") : List.of("entity", "collection"));
        String creator = null, parent = null;
        for (String c : q.getOrDefault("fq", "").split(";")) {
            if (c.startsWith("creator.id==")) creator = c.substring(12);
            else if (c.startsWith("parentCollectionId==")) parent = c.substring(20);
            else if (c.startsWith("subjectClass=in=")) classes.retainAll(Arrays.asList(c.substring(16).replaceAll("[()']", "").split(",")));
        }
        List<String> words = Arrays.asList(q.getOrDefault("q", "").toLowerCase().trim().split("\\s+"));
        Map<String, Object> in = parent == null ? null : item(parent);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : LocalServer.list("items")) {
            Map<String, Object> it = (Map<String, Object>) o;
            String text = (it.get("title") + " " + it.get("description") + " " + LocalServer.user((String) it.get("creator")).get("displayName")).toLowerCase();
            if (classes.contains(it.containsKey("members") ? "collection" : "entity")
                    && (creator == null || creator.equals(it.get("creator")))
                    && (parent == null || in != null && ((List<String>) in.getOrDefault("members", List.of())).contains(it.get("id")))
                    && (!Boolean.TRUE.equals(it.get("private")) || it.get("creator").equals(me))
                    && words.stream().allMatch(text::contains)) found.add(it);
        }
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        String[] sort = q.getOrDefault("sortBy", "relevance DESC").split(" ");
        // Only key and direction pairs are read, so a trailing key with no direction is dropped;
        // any key other than relevance or title is compared as the raw catalog value.
        for (int i = 0; i + 1 < sort.length; i += 2) {
            String key = sort[i];
            Comparator<Map<String, Object>> c = key.equals("relevance") ? Comparator.comparingInt(it -> score(it, words))
                    : key.equals("title") ? Comparator.comparing(it -> ((String) it.get("title")).toLowerCase())
                    : Comparator.comparing(it -> (Comparable) it.get(key));
            order = order.thenComparing(sort[i + 1].equals("ASC") ? c : c.reversed());
        }
        found.sort(order);
        int offset = Math.min(Integer.parseInt(q.getOrDefault("offset", "0")), found.size());
        int end = Math.min(found.size(), offset + Integer.parseInt(q.getOrDefault("count", "" + found.size())));
        List<Object> entries = new ArrayList<>();
        for (Map<String, Object> it : found.subList(offset, end)) entries.add(entry(it, "true".equals(q.get("showBinaryMetadata")), host));
        // startRow is one-based and endRow is the exclusive end index, so the first ten rows
        // report startRow 1 and endRow 10.
        LocalServer.json(x, 200, map("total", found.size(), "startRow", offset + 1, "endRow", end, "entries", entries));
    }
}
