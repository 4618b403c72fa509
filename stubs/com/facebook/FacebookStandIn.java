// Not a real Facebook SDK class: the stand-in for what Facebook's servers hold for the share, graph and
// game-request stand-ins. Each user's invitable friends are a list of names a test sets (empty by default),
// keyed by the account typed into FacebookLoginStandInActivity; GraphRequest answers /me/invitable_friends
// from it. Posts and game requests sent through FacebookShareStandInActivity are recorded for the tests.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FacebookStandIn {

    private static final Map<String, List<String>> invitableFriends = new HashMap<>();
    private static final List<String> shares = new ArrayList<>();
    private static final List<String> gameRequests = new ArrayList<>();

    private FacebookStandIn() {
    }

    /** Test hook: the names of the friends the account (as typed at login) can invite; replaces earlier ones. */
    public static synchronized void setInvitableFriends(String account, String... names) {
        invitableFriends.put(account, new ArrayList<>(Arrays.asList(names)));
    }

    /** Test hook: posts shared so far, as "url=... title=... description=... image=..." (unset parts left out). */
    public static synchronized List<String> getShares() {
        return new ArrayList<>(shares);
    }

    /** Test hook: game requests sent so far, as "<request id> to=[...] title=... message=...". */
    public static synchronized List<String> getGameRequests() {
        return new ArrayList<>(gameRequests);
    }

    /** Test hook: forgets friends, posts and requests. */
    public static synchronized void reset() {
        invitableFriends.clear();
        shares.clear();
        gameRequests.clear();
    }

    static synchronized void recordShare(String share) {
        shares.add(share);
    }

    static synchronized void recordGameRequest(String request) {
        gameRequests.add(request);
    }

    /** The account inside a stand-in token ("fb." + base64url(account)); null when it is not one. */
    static String accountOf(AccessToken token) {
        if (token == null || token.getToken() == null || !token.getToken().startsWith("fb.")) {
            return null;
        }
        try {
            String account = new String(Base64.getUrlDecoder().decode(token.getToken().substring(3)),
                    StandardCharsets.UTF_8);
            return account.isEmpty() ? null : account;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The Graph API's answer to a GET of graphPath with the token. */
    static synchronized GraphResponse answerGraph(AccessToken token, String graphPath) {
        if (token == null) {
            return GraphResponse.error("An active access token must be used to query information about the current user.");
        }
        String account = accountOf(token);
        if (account == null) {
            return GraphResponse.error("Invalid OAuth access token.");
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+", "");
        if (!path.equals("me/invitable_friends")) {
            return GraphResponse.error("Unknown path components: /" + path);
        }
        try {
            JSONArray data = new JSONArray();
            List<String> names = invitableFriends.get(account);
            if (names != null) {
                for (String name : names) {
                    JSONObject friend = new JSONObject();
                    friend.put("id", inviteToken(account, name));
                    friend.put("name", name);
                    data.put(friend);
                }
            }
            return GraphResponse.of(new JSONObject().put("data", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The opaque id Facebook gives an invitable friend: the same for the same user and friend. */
    private static String inviteToken(String account, String name) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((account + "\n" + name).getBytes(StandardCharsets.UTF_8));
            return "AV" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
