// Part of the stand-in for the home API server, which can't be had: the two RSS 2.0 feeds the car
// library reads (news and offices, parsed by data/dataprovider/parser/rss), with a page for each
// news item, from the seed (State.news, State.offices).
package standin.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.server.State.NewsItem;
import standin.server.State.Office;

public final class RssApi implements Api {

    public static final String NEWS = "/m/press-czentr/novosti_rss.html";
    public static final String NEWS_PAGES = "/m/press-czentr/novosti/";
    public static final String OFFICES = "/m/rss_ofisov.html";
    static final String RSS_TYPE = "application/rss+xml; charset=utf-8";

    @Override
    public void register(Routes r) {
        // Fetched by a plain client without cookies.
        r.openGet(NEWS, this::news);
        r.openGet(NEWS_PAGES + "*", this::newsPage);
        r.openGet(OFFICES, this::offices);
    }

    static String xml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String cdata(String s) {
        return "<![CDATA[" + (s == null ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
    }

    static String rfc822(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return f.format(new Date(time));
    }

    /**
     * News items with guid, title, link, description (HTML) and pubDate, without whitespace inside
     * the items. The app's news handler keeps all text read since the last element that ended
     * inside an item, so each item starts with its guid: that takes up the channel's own title and
     * link read before the first item, and the title that follows starts clean.
     */
    private void news(Call c) throws Exception {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>")
                .append("<title>Новости</title><link>").append(xml(c.origin() + NEWS_PAGES)).append("</link>")
                .append("<description>Новости компании</description><language>ru</language>");
        for (int i = 0; i < c.state().news.size(); i++) {
            NewsItem n = c.state().news.get(i);
            String link = c.origin() + NEWS_PAGES + (i + 1) + ".html";
            x.append("<item><guid>").append(xml(link)).append("</guid><title>").append(xml(n.title))
                    .append("</title><link>").append(xml(link)).append("</link><description>").append(cdata(n.description))
                    .append("</description><pubDate>").append(rfc822(n.time)).append("</pubDate></item>");
        }
        x.append("</channel></rss>");
        c.bytes(200, RSS_TYPE, x.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The page a news link opens: the item's title, date and text. */
    private void newsPage(Call c) throws Exception {
        String name = c.path().substring(NEWS_PAGES.length());
        int n;
        try {
            n = Integer.parseInt(name.replace(".html", ""));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > c.state().news.size()) {
            c.bytes(404, "text/html; charset=utf-8",
                    "<html><body><p>Новость не найдена</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        NewsItem item = c.state().news.get(n - 1);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + xml(item.title) + "</title></head><body><h1>" + xml(item.title) + "</h1><p><i>"
                + HomeApi.format("dd.MM.yyyy", HomeApi.SERVER_ZONE).format(new Date(item.time)) + "</i></p>"
                + item.description + "</body></html>";
        c.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Offices with title, country, city, address, phone (numbers joined by commas), latitude,
     * longitude, and a description holding "Часы работы: ..." (the handler takes the hours from it).
     */
    private void offices(Call c) throws Exception {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
                .append("<title>Офисы</title>\n<link>").append(xml(c.origin() + OFFICES)).append("</link>\n")
                .append("<description>Офисы продаж и обслуживания</description>\n");
        for (Office o : c.state().offices) {
            x.append("<item>\n<title>").append(xml(o.title)).append("</title>\n<country>").append(xml(o.country))
                    .append("</country>\n<city>").append(xml(o.city)).append("</city>\n<address>").append(xml(o.address))
                    .append("</address>\n<phone>").append(xml(o.phone)).append("</phone>\n<latitude>")
                    .append(String.format(Locale.US, "%.6f", o.latitude)).append("</latitude>\n<longitude>")
                    .append(String.format(Locale.US, "%.6f", o.longitude)).append("</longitude>\n<description>")
                    .append(xml(o.address + "<br/>Часы работы: " + o.hours)).append("</description>\n</item>\n");
        }
        x.append("</channel>\n</rss>\n");
        c.bytes(200, RSS_TYPE, x.toString().getBytes(StandardCharsets.UTF_8));
    }
}
