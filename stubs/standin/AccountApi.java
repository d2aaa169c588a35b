/*
 * Stand-in for the operator API's account methods: 1-1-2 login, 1-1-3 heartbeat and 1-1-6 card recharge.
 * It is no part of the app. The operator account is a licence and expiry check, so the stand-in never lets
 * it pass: login and heartbeat always refuse, card recharge always answers unpaid. The refusal is computed
 * from the request's params and stubs/data/accounts.json. Reply shape (read by response.LoginResponse and
 * response.PayResponse): {"code": int, "msg": text, "data": {...}}.
 *   login:     unknown client_id (or, without one, unknown sn) -> 1001 not registered;
 *              wrong password -> 1002; account state "elsewhere" -> 1004; any other account -> 1003 expired.
 *   heartbeat: 1001 / 1002 as login; otherwise 1005 token not valid (this server issues no tokens).
 *   recharge:  card number or password missing -> 2002; otherwise 2001 unpaid.
 * install() also starts the feedback-log FTP stand-in (FtpStandIn).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

final class AccountApi {
    static final int NOT_REGISTERED = 1001;
    static final int WRONG_PASSWORD = 1002;
    static final int EXPIRED = 1003;
    static final int LOGGED_IN_ELSEWHERE = 1004;
    static final int TOKEN_INVALID = 1005;
    static final int UNPAID = 2001;
    static final int CARD_MISSING = 2002;

    private AccountApi() {
    }

    static void install(StandInServer server) {
        server.api("1-1-2", (request, s) -> account(request, s, false));
        server.api("1-1-3", (request, s) -> account(request, s, true));
        server.api("1-1-6", AccountApi::recharge);
        FtpStandIn.start();
    }

    private static StandInServer.Reply account(JsonObject request, StandInServer server, boolean heartbeat)
            throws IOException {
        JsonObject params = params(request);
        String clientId = str(params, "client_id");
        String sn = str(params, "sn");
        JsonObject account = findAccount(server, clientId, sn);
        JsonObject data = new JsonObject();
        data.addProperty("sys_time", System.currentTimeMillis() / 1000L);
        if (account == null) {
            return reply(NOT_REGISTERED, "device or account not registered", data);
        }
        data.addProperty("client_id", str(account, "client_id"));
        String password = str(params, "password");
        if (!password.isEmpty() && !password.equals(str(account, "password"))
                || password.isEmpty() && !clientId.isEmpty()) {
            return reply(WRONG_PASSWORD, "wrong password", data);
        }
        if (heartbeat) {
            return reply(TOKEN_INVALID, "token not valid, log in again", data);
        }
        if ("elsewhere".equals(str(account, "state"))) {
            return reply(LOGGED_IN_ELSEWHERE, "account logged in on another device", data);
        }
        data.addProperty("expire", 0);
        data.addProperty("expire_date", str(account, "expire_date"));
        return reply(EXPIRED, "account expired", data);
    }

    private static StandInServer.Reply recharge(JsonObject request, StandInServer server) {
        JsonObject params = params(request);
        JsonObject data = new JsonObject();
        String cardSn = str(params, "card_sn");
        data.addProperty("card_sn", cardSn);
        if (cardSn.isEmpty() || str(params, "card_pwd").isEmpty()) {
            return reply(CARD_MISSING, "card number or password missing", data);
        }
        return reply(UNPAID, "card not paid", data);
    }

    /** The account with the client id, or (when the request has none) with the device sn; null when unknown. */
    private static JsonObject findAccount(StandInServer server, String clientId, String sn) throws IOException {
        JsonArray accounts = JsonParser.parseString(server.readData("accounts.json")).getAsJsonObject()
                .getAsJsonArray("accounts");
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (!clientId.isEmpty() ? clientId.equals(str(account, "client_id"))
                    : !sn.isEmpty() && sn.equalsIgnoreCase(str(account, "sn"))) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject params(JsonObject request) {
        JsonElement params = request.get("params");
        return params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static StandInServer.Reply reply(int code, String msg, JsonObject data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("code", code);
        obj.addProperty("msg", msg);
        obj.add("data", data);
        return StandInServer.Reply.json(obj.toString());
    }
}
