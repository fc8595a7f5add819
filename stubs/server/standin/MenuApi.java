/*
 * Part of the stand-in server (stubs/): the floating menu's data (a stand-in, not the real
 * service). It hands the update check its menu, serves the menu icons (plain coloured squares),
 * the web pages the menu links to, the service agreement, the notice page, the window ads
 * (ids 1001 and 1002) with their images and takes the ad click reports.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

final class MenuApi implements StandInServer.Api {

    static final String PAGES = "http://www.menuhost.example/";
    /** Languages that have icons of their own under /menu/<lang>/. */
    static final String[] ICON_LANGUAGES = {"en", "zh-tw"};

    /** One menu item: id, title, page (empty: handled inside the SDK), icon colour and the word on its icon. */
    static final class Item {
        final String id, title, page, word;
        final int colour;

        Item(String id, String title, String page, int colour, String word) {
            this.id = id;
            this.title = title;
            this.page = page;
            this.colour = colour;
            this.word = word;
        }
    }

    /** One window ad: its image size and colour and the page it links to. */
    static final class Ad {
        final int width, height, colour;
        final String link;

        Ad(int width, int height, int colour, String link) {
            this.width = width;
            this.height = height;
            this.colour = colour;
            this.link = link;
        }
    }

    final List<Item> menu = new ArrayList<>();
    final Map<String, Ad> ads = new LinkedHashMap<>();
    final String noticeTitle = "停服维护公告";
    final String noticeText = "本周四 02:00-06:00 停服维护，请提前下线。";

    MenuApi() {
        menu.add(new Item("1", "新手攻略", "guide.php", 0xE67E22, "Guide"));
        menu.add(new Item("2", "充值中心", "", 0x27AE60, "Pay"));
        menu.add(new Item("3", "每日活动", "activity.php", 0x8E44AD, "Events"));
        menu.add(new Item("4", "账号中心", "", 0x2980B9, "Account"));
        menu.add(new Item("5", "在线客服", "service.php", 0x16A085, "Help"));
        menu.add(new Item("6", "更多", "", 0x7F8C8D, "More"));
        menu.add(new Item("7", "注销", "", 0xC0392B, "Logout"));
        menu.add(new Item("8", "玩家论坛", "forum.php", 0xD35400, "Forum"));
        ads.put("1001", new Ad(480, 320, 0xF1C40F, PAGES + "activity.php"));
        ads.put("1002", new Ad(300, 400, 0x1ABC9C, PAGES + "guide.php"));
    }

    @Override
    public void register(StandInServer server) {
        List<Object> items = new ArrayList<>();
        for (Item item : menu) {
            items.add(Json.obj("title", item.title, "url", item.page.isEmpty() ? "" : PAGES + item.page,
                    "id", item.id, "seq", Integer.parseInt(item.id)));
            byte[] icon = icon(item.colour, item.word);
            server.route("static.menuhost.example", "/menu/" + item.id + ".png", call -> StandInServer.Reply.bytes("image/png", icon));
            for (String lang : ICON_LANGUAGES) {
                byte[] langIcon = icon(item.colour ^ 0x202020, item.word);
                server.route("static.menuhost.example", "/menu/" + lang + "/" + item.id + ".png",
                        call -> StandInServer.Reply.bytes("image/png", langIcon));
            }
            if (!item.page.isEmpty()) {
                server.route("www.menuhost.example", "/" + item.page, call -> page(item.title, item.title + "：本页由菜单打开。"));
            }
        }
        server.menuJson = Json.write(items);
        server.route("notice-service.example", "/notice.php", call -> page(noticeTitle, noticeText));
        server.route("www.sdkvendor.example", "/Agreement.php", call -> page("用户服务协议", "使用本游戏服务即表示同意本协议。"));
        server.route("adapi.example", "/adreq.php", this::adRequest);
        for (Map.Entry<String, Ad> e : ads.entrySet()) {
            byte[] image = png(e.getValue().width, e.getValue().height, e.getValue().colour);
            server.route("adapi.example", "/img/" + e.getKey() + ".png", call -> StandInServer.Reply.bytes("image/png", image));
        }
        server.route("ads.sdk.example", "/click.php", call -> adClick(server, call));
    }

    private StandInServer.Reply adRequest(StandInServer.Call call) {
        Ad ad = ads.get(call.param("ad"));
        if (ad == null) {
            return StandInServer.plain(Json.obj("result", 0, "desc", "unknown ad " + call.param("ad")));
        }
        return StandInServer.plain(Json.obj("type", 1, "img", "http://adapi.example/img/" + call.param("ad") + ".png", "url", ad.link));
    }

    private StandInServer.Reply adClick(StandInServer server, StandInServer.Call call) {
        String id = call.param("adcode");
        if (!ads.containsKey(id)) return server.refuse("unknown ad " + id);
        return server.encrypted(Json.obj("result", 1, "desc", ""));
    }

    static StandInServer.Reply page(String title, String text) {
        return StandInServer.Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>");
    }

    /** A menu icon: a one-colour square with the item's word on it (the plain square if no font can draw). */
    static byte[] icon(int rgb, String word) {
        try {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.drawString(word, (96 - g.getFontMetrics().stringWidth(word)) / 2, 54);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Throwable noFont) {
            return png(96, 96, rgb);
        }
    }

    /** A plain one-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(rgb >> 16 & 0xFF);
                        z.write(rgb >> 8 & 0xFF);
                        z.write(rgb & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
