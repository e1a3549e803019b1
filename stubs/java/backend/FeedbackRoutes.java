// Stand-in for the app's backend: an applet's sign-in (an auth code the main page got for the
// user, traded for the user's token), the user's profile, picture upload and the town mailbox
// (advice submitted, the user's advice with status and reply).
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class FeedbackRoutes {

    static void register(Backend b) {
        // OAuth authorization_code grant: the bare token body, not the app's envelope.
        b.post("api/auth/oauth/token", c -> {
            JsonObject code = c.store.first("authCodes", "code", c.param("code"));
            if (!"authorization_code".equals(c.param("grant_type")) || code == null || !str(code, "appId").equals(c.param("appId"))) {
                throw new Backend.Fail(400, "invalid_grant", "授权码无效");
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", str(c.store.first("users", "id", str(code, "userId")), "accessToken"));
            token.addProperty("token_type", "bearer");
            token.addProperty("scope", c.param("scope"));
            return new Backend.Raw("application/json", token.toString().getBytes(StandardCharsets.UTF_8));
        });
        b.get("api/application/user", c -> {
            JsonObject user = c.user(), out = new JsonObject();
            out.add("id", user.get("id"));
            out.add("nickName", user.get("nickName"));
            out.add("name", user.get("userName"));
            out.add("userPhone", user.get("userPhone"));
            out.add("mobile", user.get("userPhone"));
            out.add("portrait", user.get("userImg"));
            out.add("accountType", user.get("accountType"));
            return out;
        });
        // A picture into the named folder; the answer is its URL.
        b.post("api/application/reportrepair/uploadPic", c -> {
            c.user();
            Map<String, String> parts = multipart(c);
            if (!parts.containsKey("file")) throw new Backend.Fail("FILE_MISSING", "请选择图片");
            String name = parts.get("path") + "-" + c.store.nextId() + ".png";
            c.store.object("files").addProperty(name, "base64," + Base64.getEncoder().encodeToString(parts.get("file").getBytes(StandardCharsets.ISO_8859_1)));
            return "{server}/files/" + name;
        });
        b.post("api/application/adviceBox/submit", c -> {
            JsonObject advice = new JsonObject();
            advice.addProperty("id", c.store.nextId());
            advice.addProperty("userId", str(c.user(), "id"));
            for (String key : new String[]{"advice", "mobile", "screenShot"}) advice.addProperty(key, c.param(key));
            advice.addProperty("gmtCreate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            advice.addProperty("status", 0);
            advice.addProperty("replyContent", "");
            c.store.list("advices").add(advice);
            return null;
        });
        b.get("api/application/adviceBox/list", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : c.store.where("advices", "userId", str(c.user(), "id"))) out.add(a);
            return out;
        });
    }

    /** The fields of a multipart/form-data body, each part's bytes as ISO-8859-1 text. */
    static Map<String, String> multipart(Backend.Call c) {
        Map<String, String> parts = new HashMap<>();
        String type = String.valueOf(c.header("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(c.raw, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int at = part.indexOf("name=\"");
            if (split < 0 || at < 0 || at > split) continue;
            String name = part.substring(at + 6, part.indexOf('"', at + 6));
            parts.put(name, part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)));
        }
        return parts;
    }
}
