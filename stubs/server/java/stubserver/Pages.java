/*
 * The HTML pages the app's WebViews open under /group/wap/: the user agreement (regist), the tip
 * rules (coupon), how to use a coupon (usecoupon), the vote rules (rule) and a bulletin's article
 * page (bulletin?id=N, the "url" of each bulletin).
 */
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.Store.s;

class Pages {
    static String page(String name, Req r) {
        switch (name) {
            case "regist":
                return html("User agreement", "<p>By using this app you agree to behave politely in groups and votes, to post only photos you may share, "
                        + "and that tips and recharges are final.</p>");
            case "coupon":
                return html("Tip rules", "<p>Tip a chat message with money from your balance or with a coupon of the group's shops. "
                        + "Money goes to the author's balance; a coupon goes to the author's coupon list.</p>");
            case "usecoupon":
                return html("Using a coupon", "<p>Show the coupon's QR code at the shop before its end date. The shop scans it and the coupon is marked as used.</p>");
            case "rule":
                return html("Vote rules", "<p>Pick side A or B. Speakers of each side hold the votes given to them and may pass them on. "
                        + "Everyone else votes once for someone on their side and may change sides up to three times until the vote ends.</p>");
            case "bulletin": {
                JsonObject b;
                synchronized (r.db) {
                    b = r.db.one("bulletins", "id", r.get("id"));
                }
                if (b == null) return null;
                String pic = s(b, "picture").isEmpty() ? "" : "<img src=\"" + esc(s(b, "picture")) + "\" style=\"max-width:100%\">";
                String video = s(b, "video").isEmpty() ? "" : "<video src=\"" + esc(s(b, "video")) + "\" controls style=\"max-width:100%\"></video>";
                return html(s(b, "title"), pic + video + "<p>" + esc(s(b, "content")).replace("\n", "<br>") + "</p>");
            }
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
