// Stand-in for the app's backend: the cashier. An order's detail, the channels of a terminal, and
// placing a payment, which answers the channel's order string; the order stays unpaid until the
// payment service reports it paid (it never does here).
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class PayRoutes {

    static void register(Backend b) {
        b.get("/pay/order/info", c -> {
            JsonObject order = order(c).deepCopy();
            order.remove("userId");
            return order;
        });
        b.get("/pay/channel", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject ch : c.store.where("payChannels", "terminalId", c.param("terminalId"))) out.add(ch);
            return out;
        });
        b.post("/pay/trad/add", c -> {
            JsonObject order = order(c);
            String channel = c.param("channelType");
            if (c.store.first("payChannels", "channelType", channel) == null) throw new Backend.Fail("CHANNEL_NOT_FOUND", "不支持的支付方式");
            if (!str(order, "orderStatus").equals("UNPAID")) throw new Backend.Fail("ORDER_STATUS_ERROR", "订单状态错误");
            order.addProperty("channelType", channel);
            order.addProperty("tradeNo", c.store.nextId());
            String pay = "out_trade_no=" + str(order, "orderNo") + "&trade_no=" + str(order, "tradeNo") + "&total_amount=" + str(order, "total") + "&subject=" + str(order, "description");
            JsonObject out = new JsonObject();
            out.addProperty(channel.equals("ALI_PAY") ? "aliPayResult" : "wxPayResult", pay);
            return out;
        });
    }

    /** The signed-in user's order named by orderNo. */
    private static JsonObject order(Backend.Call c) {
        JsonObject order = c.store.first("payOrders", "orderNo", c.param("orderNo"));
        if (order == null || !str(order, "userId").equals(str(c.user(), "id"))) throw new Backend.Fail("ORDER_NOT_FOUND", "订单不存在");
        return order;
    }
}
