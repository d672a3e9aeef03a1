// Part of the platform server's stand-in: the checkout paths (promo codes, wallet credits, orders
// and their results), answered from the stand-in's data: "promoCodes", each user's "credits", the
// org's "walletSettings", and the "orders" it records.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class CheckoutApi {
    private CheckoutApi() { }

    /** {status, body} for a checkout path, or null when the path is not one of them. */
    public static Object[] handle(String method, String path, Map<String, String> params, JSONObject data,
                                  JSONObject user) throws JSONException {
        String[] p = path.replaceAll("^/+", "").split("/");
        if (p.length == 3 && p[0].equals("promocodes") && p[1].equals("applicable") && method.equals("GET")) {
            return ok(applicable(data, num(params.get("amount"))).toString());
        }
        if (p.length == 3 && p[0].equals("promocodes") && p[2].equals("redeem") && method.equals("POST")) {
            return ok(redeem(data, p[1], num(params.get("amount"))).toString());
        }
        if (p.length == 4 && p[0].equals("transactions") && p[1].equals("credits") && method.equals("GET")) {
            return ok(credits(data, user, num(params.get("amount"))).toString());
        }
        if (p.length == 1 && p[0].equals("pretransactions") && method.equals("POST")) {
            return pretransaction(data, user, new JSONObject(params.get("transaction")));
        }
        if (p.length == 1 && p[0].equals("posttransactions") && method.equals("POST")) {
            return posttransaction(data, new JSONObject(params.get("transaction")));
        }
        return null;
    }

    private static Object[] ok(String body) { return new Object[]{200, body}; }

    private static double num(String s) {
        try { return s == null ? 0 : Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    private static JSONArray array(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    private static JSONObject findPromo(JSONObject data, String code) throws JSONException {
        JSONArray promos = array(data, "promoCodes");
        for (int i = 0; i < promos.length(); i++) {
            if (promos.getJSONObject(i).optString("code").equalsIgnoreCase(code)) return promos.getJSONObject(i);
        }
        return null;
    }

    /** A code's discount on an amount: a percentage or a flat amount, never more than the amount. */
    private static double discount(JSONObject promo, double amount) {
        double value = promo.optDouble("discountValue", 0);
        double d = "percent".equals(promo.optString("discountType")) ? amount * value / 100 : value;
        return Math.min(d, amount);
    }

    private static JSONArray applicable(JSONObject data, double amount) throws JSONException {
        JSONArray out = new JSONArray(), promos = array(data, "promoCodes");
        for (int i = 0; i < promos.length(); i++) {
            if (amount >= promos.getJSONObject(i).optDouble("minAmount", 0)) out.put(promos.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject redeem(JSONObject data, String code, double amount) throws JSONException {
        JSONObject promo = findPromo(data, code);
        if (promo == null || amount < promo.optDouble("minAmount", 0)) {
            return new JSONObject().put("valid", false).put("error", "This promo code is not valid");
        }
        double d = discount(promo, amount);
        return new JSONObject().put("valid", true).put("id", promo.optString("id")).put("code", promo.optString("code"))
                .put("discount", d).put("total", amount - d);
    }

    /** The user's credits that apply to an amount, each worth the org's walletSettings.creditValue. */
    private static JSONObject credits(JSONObject data, JSONObject user, double amount) throws JSONException {
        double value = data.optJSONObject("org") == null ? 1
                : data.getJSONObject("org").optJSONObject("walletSettings") == null ? 1
                : data.getJSONObject("org").getJSONObject("walletSettings").optDouble("creditValue", 1);
        long own = user == null ? 0 : user.optLong("credits", 0);
        long usable = Math.min(own, (long) Math.floor(amount / value));
        return new JSONObject().put("creditsApplicable", usable).put("creditsValue", usable * value).put("monetaryValue", value);
    }

    /**
     * Records the order. Refused: without a user (401), an order id seen before (409), or an amount
     * other than the items' prices less the promo code's discount and the credits (406).
     */
    private static Object[] pretransaction(JSONObject data, JSONObject user, JSONObject tx) throws JSONException {
        if (user == null) return new Object[]{401, "Auth token do not match"};
        JSONArray orders = array(data, "orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).optString("ORDERID").equals(tx.optString("ORDERID"))) return new Object[]{409, "conflict"};
        }
        double total = 0;
        JSONArray items = tx.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) total += num(items.getJSONObject(i).optString("price"));
        if (tx.has("promocode")) {
            JSONObject promo = findPromo(data, tx.getString("promocode"));
            if (promo == null) return new Object[]{406, "This promo code is not valid"};
            total -= discount(promo, total);
        }
        double creditsValue = tx.optDouble("creditsValue", 0);
        if (tx.optLong("creditsUsed", 0) > user.optLong("credits", 0)) return new Object[]{406, "Not enough credits"};
        double expected = Math.max(0, total - creditsValue);
        if (Math.abs(expected - tx.optDouble("TXNAMOUNT", -1)) > 0.01) {
            return new Object[]{406, "The amount does not match the order"};
        }
        orders.put(new JSONObject(tx.toString()).put("status", "initiated"));
        return ok(new JSONObject().put("response", true).put("orderId", tx.optString("ORDERID")).toString());
    }

    /** The result of a payment: recorded on the order. */
    private static Object[] posttransaction(JSONObject data, JSONObject result) throws JSONException {
        JSONArray orders = array(data, "orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.optString("ORDERID").equals(result.optString("ORDERID"))) {
                order.put("status", result.optString("STATUS"));
                return ok("{\"response\":true}");
            }
        }
        return new Object[]{404, "no such order"};
    }
}
