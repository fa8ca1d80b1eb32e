// Stand-in for the game's server, which can't be had here: a small HTTP server on this machine at
// the address of R.string.multiplayer_join (http://localhost:8093/uno). It keeps users, groups and
// random matches in memory and computes each reply from the requests it has had, in the one-line
// forms that the app's SendPostRequest.onPostExecute branches read.
// Run it with: java stubs/gameserver/GameServer.java [port]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    static final int GROUP_SIZE = 4;

    static class User {
        String uname, fname, lname, pic, fbId;
        int won, lost, draw, life;

        int points() {
            return (2 * won + draw - lost) * 5;
        }
    }

    /** A group, or a random match when random is true; members in joining order. */
    static class Group {
        String gid, gname;
        boolean random;
        List<String> members = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    int nextGid = 1;
    HttpServer http;

    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer();
        server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.http.createContext("/uno", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("game server on http://localhost:" + (args.length > 0 ? args[0] : "8093") + "/uno");
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] reply = (reply(form) + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized String reply(Map<String, String> f) {
        String type = f.getOrDefault("type", "");
        String name = f.getOrDefault("name", "");
        switch (type) {
            case "facebook_add":
                return facebookAdd(f);
            case "myrank": {
                User u = users.get(name);
                if (u == null)
                    return "NA";
                takeCounts(u, f);
                return "success1|$|" + rank(u);
            }
            case "leader_board":
                return leaderBoard(f);
            case "join_fetch":
                return joinFetch();
            case "join_add":
                return joinAdd(name, f.getOrDefault("gnames", "").trim());
            case "join_upload":
                return joinUpload(name, f.get("gid"));
            case "join_random":
                return joinRandom(name);
            case "join_random_search":
                return joinRandomSearch(name, f.getOrDefault("gnames", ""));
            case "new_random":
                return newRandom(name);
            case "random_delete":
                groups.values().removeIf(g -> g.random && g.members.size() == 1 && g.members.contains(name));
                return "deleted";
            default:
                return "ERROR";
        }
    }

    /** A new account is stored; the same account again gets its stored counts; a taken name gets ERRORS. */
    String facebookAdd(Map<String, String> f) {
        for (User u : users.values())
            if (u.fbId.equals(f.get("fb_id")))
                return u.won + "|$|" + u.lost + "|$|" + u.draw + "|$|" + u.life + "|$|" + u.uname;
        String uname = f.getOrDefault("uname", "");
        if (uname.isEmpty() || users.containsKey(uname))
            return "ERRORS";
        User u = new User();
        u.uname = uname;
        u.fname = f.getOrDefault("fname", "");
        u.lname = f.getOrDefault("lname", "");
        u.pic = f.getOrDefault("pic_link", "NA");
        u.fbId = f.getOrDefault("fb_id", "");
        takeCounts(u, f);
        users.put(uname, u);
        return "success";
    }

    static void takeCounts(User u, Map<String, String> f) {
        u.won = count(f.get("won"));
        u.lost = count(f.get("lost"));
        u.draw = count(f.get("draw"));
        u.life = count(f.get("life"));
    }

    static int count(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    List<User> ranked() {
        List<User> list = new ArrayList<>(users.values());
        list.sort((a, b) -> b.points() - a.points());
        return list;
    }

    int rank(User u) {
        return ranked().indexOf(u) + 1;
    }

    /** top50: the first fifty by points. myrank: the podium, then the players around this user. */
    String leaderBoard(Map<String, String> f) {
        List<User> list = ranked();
        List<Integer> shown = new ArrayList<>();
        if (f.getOrDefault("fetch", "").equals("myrank")) {
            User me = users.get(f.getOrDefault("uname", ""));
            if (me == null)
                return "error";
            takeCounts(me, f);
            list = ranked();
            int mine = list.indexOf(me);
            for (int i = 0; i < list.size(); i++)
                if (i < 3 || Math.abs(i - mine) <= 5)
                    shown.add(i);
        } else {
            for (int i = 0; i < list.size() && i < 50; i++)
                shown.add(i);
        }
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (int i : shown) {
            User u = list.get(i);
            if (json.charAt(json.length() - 1) == '}')
                json.append(',');
            json.append("{\"name\":").append(quote(u.fname + " " + u.lname)).append(",\"username\":").append(quote(u.uname))
                    .append(",\"points\":\"").append(u.points()).append("\",\"pic_link\":").append(quote(u.pic))
                    .append(",\"rank\":\"").append(i + 1).append("\"}");
        }
        return json.append("]}").toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    String joinFetch() {
        StringBuilder json = new StringBuilder();
        for (Group g : groups.values())
            if (!g.random)
                json.append(json.length() == 0 ? "" : ",").append("{\"gid\":\"").append(g.gid).append("\",\"gname\":")
                        .append(quote(g.gname)).append(",\"members\":\"").append(g.members.size()).append("\"}");
        return json.length() == 0 ? "ERRORS" : "{\"result\":[" + json + "]}";
    }

    Group newGroup(String gname, boolean random, String member) {
        Group g = new Group();
        g.gid = String.valueOf(nextGid++);
        g.gname = gname;
        g.random = random;
        g.members.add(member);
        groups.put(g.gid, g);
        return g;
    }

    String joinAdd(String name, String gname) {
        for (Group g : groups.values())
            if (!g.random && g.gname.equalsIgnoreCase(gname))
                return "EXISTS";
        return "success|$|" + newGroup(gname, false, name).gid;
    }

    String joinUpload(String name, String gid) {
        Group g = groups.get(gid);
        if (g == null || g.random)
            return "NOTFOUND";
        if (g.members.contains(name))
            return "success";
        if (g.members.size() >= GROUP_SIZE)
            return "FULL";
        g.members.add(name);
        return "success";
    }

    /** Joins a random match that another player waits in, or opens one to wait in. */
    String joinRandom(String name) {
        for (Group g : groups.values())
            if (g.random && g.members.size() == 1 && !g.members.contains(name)) {
                g.members.add(name);
                return "starts|$|" + g.gname + "|$|" + g.gid + "|$|" + g.members.get(0) + "_" + g.gid;
            }
        return "insert|$|" + newGroup("random" + nextGid, true, name).gname;
    }

    /** The waiting player's poll: NA until a second player has joined its match. */
    String joinRandomSearch(String name, String gname) {
        for (Group g : groups.values())
            if (g.random && g.gname.equals(gname) && g.members.contains(name)) {
                if (g.members.size() < 2)
                    return "NA";
                String other = g.members.get(g.members.get(0).equals(name) ? 1 : 0);
                return "success|$|" + other + "_" + g.gid + "|$|" + g.gid;
            }
        return "NA";
    }

    /** A last look for any other waiting player, answered as that player's name, username and picture. */
    String newRandom(String name) {
        for (Group g : groups.values())
            if (g.random && g.members.size() == 1 && !g.members.contains(name)) {
                String other = g.members.get(0);
                g.members.add(name);
                User u = users.get(other);
                return "found_random|$|" + (u == null ? other : u.fname + " " + u.lname) + "|$|" + other + "|$|"
                        + (u == null ? "NA" : u.pic);
            }
        return "NA";
    }
}
