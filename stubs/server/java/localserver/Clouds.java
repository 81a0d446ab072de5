// Part of the local stand-in for the app's servers: the TConnect API (regions, projects, folders,
// download URLs) over catalog/tconnect/<region>/<project>/..., and the Dropbox v2 API (account,
// list_folder, search, download, token revoke) over catalog/dropbox/.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.LocalServer.map;

/**
 * Serves two cloud storage APIs from folders on disk. The tconnect handler takes the region from
 * the path, gives folder listings whose ids are the URL-safe Base64 of each path under TC, and
 * hands out download URLs. The dropbox handler checks the bearer token against the catalog, then
 * answers the account, listing, search, download and revoke routes. Both handlers keep each
 * requested path inside its root by comparing canonical paths.
 */
final class Clouds {
    /** The catalog's cloud folders, set on each start (the catalog may be another copy). */
    static File TC, DBX;
    private static final Set<String> revoked = ConcurrentHashMap.newKeySet();

    private static String date(File f, String format) {
        SimpleDateFormat d = new SimpleDateFormat(format);
        d.setTimeZone(TimeZone.getTimeZone("UTC"));
        return d.format(new Date(f.lastModified()));
    }

    private static String rel(File root, File f) {
        return root.toPath().relativize(f.toPath()).toString();
    }

    private static String id(File f) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(rel(TC, f).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean inside(File f, File root) throws IOException {
        return (f.getCanonicalPath() + File.separator).startsWith(root.getCanonicalPath() + File.separator);
    }

    /** The file an id names, if it lies in the given region. */
    private static File file(String id, String region) throws IOException {
        File f = new File(TC, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
        return f.exists() && inside(f, new File(TC, region)) ? f : null;
    }

    private static File[] children(File dir) {
        File[] l = dir.listFiles();
        if (l == null) return new File[0];
        Arrays.sort(l);
        return l;
    }

    private static long size(File f) {
        long n = f.isDirectory() ? 0 : f.length();
        for (File c : children(f)) n += size(c);
        return n;
    }

    private static Map<String, Object> entity(File f, File dir, File project) {
        String d = date(f, "yyyy-MM-dd'T'HH:mm:ssZ");
        return map("id", id(f), "projectId", id(project), "name", f.getName(), "parentId", id(dir), "versionId", "1",
                "type", f.isDirectory() ? "FOLDER" : "FILE", "size", size(f), "thumbnailUrl", List.of(),
                "hasChildren", children(f).length > 0, "createdOn", d, "modifiedOn", d);
    }

    static void tconnect(HttpExchange x, String path, Map<String, String> q) throws IOException {
        int at = path.indexOf("/tc/");
        String host = x.getRequestHeaders().getFirst("Host"), region = path.substring(1, Math.max(1, at)), rest = path.substring(at + 4);
        File regionDir = new File(TC, region);
        if (!region.matches("[\\w-]*") || !regionDir.isDirectory()) {
            LocalServer.notFound(x);
            return;
        }
        if (rest.startsWith("dl/")) {
            File f = file(rest.substring(3), region);
            LocalServer.file(x, f, "application/octet-stream");
            return;
        }
        String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !LocalServer.tcTokens.containsKey(auth.substring(7))) {
            LocalServer.json(x, 401, map("errorcode", "API_ACCESS_TOKEN_EXPIRED", "message", "Access token expired."));
            return;
        }
        String tail = rest.replaceFirst("^app/2.0/", "");
        String[] s = tail.split("/");
        List<Object> out = new ArrayList<>();
        File project = region.isEmpty() ? null : file(q.getOrDefault("projectId", ""), region), dir = null;
        if (region.isEmpty() && tail.equals("regions")) {
            for (File r : children(TC)) out.add(map("location", r.getName(), "baseurl", "//" + host + "/" + r.getName()));
        } else if (!region.isEmpty() && tail.equals("projects")) {
            for (File p : children(regionDir))
                out.add(map("projectID", id(p), "projectName", p.getName(), "size", size(p), "modifiedDate", date(p, "yyyy-MM-dd'T'HH:mm:ssZ")));
        } else if (s.length == 4 && tail.startsWith("files/fs/") && s[3].equals("downloadurl") && file(s[2], region) != null) {
            LocalServer.json(x, 200, map("url", "https://" + host + "/" + region + "/tc/dl/" + s[2]));
            return;
        } else {
            if (project != null && regionDir.equals(project.getParentFile())) {
                if (tail.equals("folders/by_path")) dir = new File(regionDir, q.getOrDefault("path", ""));
                else if (s.length == 3 && s[0].equals("folders") && s[2].equals("items")) dir = file(s[1], region);
            }
            if (dir == null || !dir.isDirectory() || !inside(dir, project)) {
                LocalServer.json(x, 404, map("errorcode", "NOT_FOUND", "message", "Not found."));
                return;
            }
            for (File f : children(dir)) out.add(entity(f, dir, project));
        }
        LocalServer.json(x, 200, out);
    }

    private static Map<String, Object> meta(File f) throws IOException {
        String p = "/" + rel(DBX, f);
        if (f.isDirectory()) return map(".tag", "folder", "name", f.getName(), "id", "id:" + Math.abs(p.hashCode()), "path_lower", p.toLowerCase(), "path_display", p);
        String t = date(f, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        return map(".tag", "file", "name", f.getName(), "id", "id:" + Math.abs(p.hashCode()), "client_modified", t, "server_modified", t,
                "rev", rev(f), "size", f.length(), "path_lower", p.toLowerCase(), "path_display", p);
    }

    private static String rev(File f) throws IOException {
        try {
            // The rev is the first 16 hex digits of the file's SHA-1, so it changes only when the
            // content does; Dropbox revs are opaque values assigned by the server.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath()))).substring(0, 16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The file a Dropbox path names ("" is the root), or null if there is none. */
    private static File dbxFile(Object path) throws IOException {
        File f = new File(DBX, String.valueOf(path));
        return f.exists() && (f.getCanonicalPath() + File.separator).startsWith(DBX.getCanonicalPath() + File.separator) ? f : null;
    }

    private static void search(File dir, List<String> words, List<Object> out) throws IOException {
        for (File f : children(dir)) {
            // Only file and folder names are matched, each query word as a substring, and any mode
            // argument is ignored, whereas Dropbox search can also match file content.
            if (words.stream().allMatch(f.getName().toLowerCase()::contains)) out.add(map("match_type", map(".tag", "filename"), "metadata", meta(f)));
            if (f.isDirectory()) search(f, words, out);
        }
    }

    @SuppressWarnings("unchecked")
    static void dropbox(HttpExchange x, String route) throws IOException {
        Map<String, Object> account = (Map<String, Object>) LocalServer.catalog.get("dropbox");
        String token = String.valueOf(x.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        if (!token.equals(account.get("token")) || revoked.contains(token)) {
            LocalServer.json(x, 401, map("error_summary", "invalid_access_token/", "error", map(".tag", "invalid_access_token")));
            return;
        }
        String arg = x.getRequestHeaders().getFirst("Dropbox-API-Arg");
        Map<String, Object> a = (Map<String, Object>) Json.parse(arg != null ? arg : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> notFound = map("error_summary", "path/not_found/", "error", map(".tag", "path", "path", map(".tag", "not_found")));
        if (route.equals("users/get_current_account")) {
            Map<String, Object> u = LocalServer.user((String) account.get("user"));
            String first = (String) u.get("firstName"), last = (String) u.get("lastName");
            LocalServer.json(x, 200, map("account_id", account.get("account_id"),
                    "name", map("given_name", first, "surname", last, "familiar_name", first, "display_name", u.get("displayName"),
                            "abbreviated_name", first.substring(0, 1) + last.substring(0, 1)),
                    "email", u.get("email"), "email_verified", true, "disabled", false, "locale", "en", "referral_link", "https://www.dropbox.com/referrals/local",
                    "is_paired", false, "account_type", map(".tag", "basic"), "root_info", map(".tag", "user", "root_namespace_id", "1", "home_namespace_id", "1")));
        } else if (route.equals("auth/token/revoke")) {
            revoked.add(token);
            LocalServer.send(x, 200, "application/json", "null".getBytes());
        } else if (route.equals("files/list_folder")) {
            File dir = dbxFile(a.get("path"));
            if (dir == null || !dir.isDirectory()) {
                LocalServer.json(x, 409, notFound);
                return;
            }
            List<Object> entries = new ArrayList<>();
            for (File f : children(dir)) entries.add(meta(f));
            // Unlike Dropbox, the whole folder comes back in one page with a fixed cursor and
            // has_more false, and no recursive argument is read.
            LocalServer.json(x, 200, map("entries", entries, "cursor", "local", "has_more", false));
        } else if (route.equals("files/search")) {
            File dir = dbxFile(a.get("path"));
            List<Object> matches = new ArrayList<>();
            if (dir != null) search(dir, Arrays.asList(String.valueOf(a.get("query")).toLowerCase().trim().split("\\s+")), matches);
            int start = Math.min(((Number) a.getOrDefault("start", 0L)).intValue(), matches.size());
            int end = Math.min(matches.size(), start + ((Number) a.getOrDefault("max_results", 100L)).intValue());
            LocalServer.json(x, 200, map("matches", matches.subList(start, end), "more", end < matches.size(), "start", end));
        } else if (route.equals("files/download")) {
            File f = dbxFile(a.get("path"));
            if (f == null || !f.isFile() || a.get("rev") != null && !a.get("rev").equals(rev(f))) {
                LocalServer.json(x, 409, notFound);
                return;
            }
            x.getResponseHeaders().set("Dropbox-API-Result", Json.write(meta(f)));
            LocalServer.file(x, f, "application/octet-stream");
        } else {
            LocalServer.notFound(x);
        }
    }
}
