// Part of the stand-in for the home API server, which can't be had: the payment form the app
// opens in a WebView (FillUpActivity, "/cshome/v2/Main/GetPaymentForm?pin=&auto=&sum="). It is a
// billing stand-in: the form shows the contract and sum, and sending it never pays; the result
// page says the payment was not made and the balance stays as it was.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import standin.server.State.Account;
import standin.server.State.Contract;

public final class PaymentPage implements Api {

    public static final String FORM = CabinetApi.ROOT + "v2/Main/GetPaymentForm";
    public static final String RESULT = CabinetApi.ROOT + "v2/Main/PaymentResult";
    static final String HTML = "text/html; charset=utf-8";

    @Override
    public void register(Routes r) {
        // The WebView carries none of the app's cookies: the pin in the address names the contract.
        r.openGet(FORM, this::form);
        r.openGet(RESULT, this::result);
        r.openPost(RESULT, this::result);
    }

    static String esc(String s) {
        return RssApi.xml(s);
    }

    static void page(Call c, int status, String title, String body) throws Exception {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px}label{display:block;margin-top:12px}"
                + "input{width:100%;padding:8px;box-sizing:border-box}button{margin-top:16px;width:100%;padding:12px}"
                + ".note{color:#666;font-size:90%}.error{color:#b00020}</style></head><body><h2>" + esc(title) + "</h2>"
                + body + "</body></html>";
        c.bytes(status, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    /** The account and contract of a pin, from any account; null when no contract has it. */
    static Object[] contract(State s, String pin) {
        for (Account a : s.accounts) {
            Contract k = pin == null ? null : a.contractOfPin(pin.trim());
            if (k != null) return new Object[]{a, k};
        }
        return null;
    }

    /** A positive sum in roubles, or -1. */
    static double sum(String text) {
        if (text == null) return -1;
        try {
            double v = Double.parseDouble(text.trim().replace(" ", "").replace(',', '.'));
            return v > 0 && v < 1_000_000 ? v : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void form(Call c) throws Exception {
        String pin = c.param("pin");
        Object[] found = contract(c.state(), pin);
        if (found == null) {
            page(c, 404, "Оплата услуг", "<p class=\"error\">Договор для объекта " + esc(pin) + " не найден.</p>");
            return;
        }
        Account a = (Account) found[0];
        Contract k = (Contract) found[1];
        double sum = sum(c.param("sum"));
        boolean auto = "true".equals(c.param("auto"));
        String shown = sum > 0 ? String.format(Locale.US, "%.2f", sum) : "";
        page(c, 200, "Оплата услуг",
                "<p>Объект: <b>" + esc(k.pin) + "</b><br>Договор: <b>" + esc(k.contractId) + "</b><br>Баланс: <b>"
                        + CabinetApi.money(CabinetApi.roubles(a.balance(k))) + " руб.</b></p>"
                        + (sum > 0 ? "" : "<p class=\"error\">Укажите сумму платежа.</p>")
                        + "<form method=\"get\" action=\"" + RESULT + "\">"
                        + "<input type=\"hidden\" name=\"pin\" value=\"" + esc(k.pin) + "\">"
                        + "<input type=\"hidden\" name=\"auto\" value=\"" + auto + "\">"
                        + "<label>Сумма, руб.<input name=\"sum\" inputmode=\"decimal\" value=\"" + shown + "\"></label>"
                        // The card fields have no names: the browser sends none of them.
                        + "<label>Номер карты<input inputmode=\"numeric\" autocomplete=\"off\"></label>"
                        + "<label>Срок действия (ММ/ГГ)<input autocomplete=\"off\"></label>"
                        + "<label>CVC<input inputmode=\"numeric\" autocomplete=\"off\"></label>"
                        + (auto ? "<p class=\"note\">Будет подключён автоплатёж по этой карте.</p>" : "")
                        + "<button type=\"submit\">Оплатить</button></form>"
                        + "<p class=\"note\">Тестовая платёжная страница: оплата не проводится.</p>");
    }

    /** Records the attempt and answers that nothing was paid. */
    private void result(Call c) throws Exception {
        String pin = c.param("pin");
        Object[] found = contract(c.state(), pin);
        double sum = sum(c.param("sum"));
        if (found == null) {
            page(c, 404, "Оплата не выполнена", "<p class=\"error\">Договор для объекта " + esc(pin) + " не найден.</p>");
            return;
        }
        Account a = (Account) found[0];
        Contract k = (Contract) found[1];
        if (sum <= 0) {
            page(c, 400, "Оплата не выполнена", "<p class=\"error\">Неверная сумма платежа.</p>"
                    + "<p><a href=\"" + FORM + "?pin=" + esc(k.pin) + "&amp;auto=" + esc(c.param("auto")) + "&amp;sum=\">Назад</a></p>");
            return;
        }
        State.PaymentAttempt attempt = new State.PaymentAttempt();
        attempt.pin = k.pin;
        attempt.sum = String.format(Locale.US, "%.2f", sum);
        attempt.auto = "true".equals(c.param("auto"));
        attempt.time = System.currentTimeMillis();
        c.state().paymentAttempts.add(attempt);
        page(c, 200, "Оплата не выполнена",
                "<p class=\"error\">Платёж на сумму " + CabinetApi.money(sum) + " руб. не проведён: приём платежей недоступен.</p>"
                        + "<p>Деньги не списаны. Баланс договора " + esc(k.contractId) + ": "
                        + CabinetApi.money(CabinetApi.roubles(a.balance(k))) + " руб.</p>");
    }
}
