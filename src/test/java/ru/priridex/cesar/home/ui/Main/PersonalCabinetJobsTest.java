/*
 * Robolectric UI tests that log in, open the personal cabinet from the drawer, and check its
 * contact persons, finance and tariff pages against the data held by Host.server(). The static
 * helpers read and wait on the view tree. texts flattens visible TextViews into a bracketed string
 * that assertions match, and shown and loading act as wait conditions for Host.waitFor. Each test
 * starts from openCabinet, taps through the screens and waits for the page to settle. It then
 * checks both what the screen shows and what the server stored for the contract with pin 60992,
 * which starts with two contact persons.
 */
package ru.priridex.cesar.home.ui.Main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;


import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesarcar_home.data.adapter.group.GroupCFParent;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 10: the personal cabinet from the drawer: contact persons, finance, tariffs. */
public class PersonalCabinetJobsTest extends AppTest {

    /** The shown texts of a view tree, each in brackets. */
    static String texts(View v) {
        // Walks the tree depth first, so texts come out in layout order; a row holding the
        // TextViews "2" and a name yields "[2][name]". A hidden group is still descended into, but
        // its children fail isShown and add nothing.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static boolean shown(MainTabScreen main, int id) {
        View view = main.findViewById(id);
        // isShown needs the view and every ancestor to be visible; null covers an id that is
        // absent from the current layout.
        return view != null && view.isShown();
    }

    /** Whether a page in this tree still shows its progress. */
    static boolean loading(View v) {
        // Uses getVisibility rather than isShown, so a progress frame counts even when an ancestor
        // is hidden, such as a page of another object that is not on screen.
        if (v.getId() == R.id.progress_frame && v.getVisibility() == View.VISIBLE) return true;
        // The instanceof test in the loop condition ends the loop at once for plain views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (loading(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    static MainTabScreen openCabinet() {
        // Login comes from the superclass; the cabinet item of the drawer is then tapped and the
        // test waits until the contact list is on screen.
        MainTabScreen main = logInPastWhatsNew();
        main.findViewById(R.id.menuLKItem).performClick();
        Host.waitFor("contact persons", () -> shown(main, R.id.expandableListView));
        return main;
    }

    /** The contact persons of the first object, their groups collapsed by a tap on the open one. */
    static ExpandableListView persons(MainTabScreen main) {
        ExpandableListView persons = main.findViewById(R.id.expandableListView);
        // Clicking group position 0 toggles the first group; Host.idle lets the list lay out again
        // so that later reads of its children see the new state.
        persons.performItemClick(persons.getChildAt(0), 0, 0);
        Host.idle();
        return persons;
    }

    static View row(ListView list, int position) {
        // getChildAt indexes only the children currently on screen, so the adapter position is
        // shifted by the first visible one; position 5 with first visible 3 is child 2, and an
        // off-screen position gives null or the wrong row.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static State.Contract contract(String pin) {
        // Reads the server's stored account directly, so assertions see what was saved and not
        // what the screen shows.
        return Host.server().state().account(LOGIN).contractOfPin(pin);
    }

    /** Opens the form for a new contact person and fills in Сидоров Пётр's name, mobile and e-mail. */
    static void fillNewContact(MainTabScreen main) {
        main.findViewById(R.id.addContact).performClick();
        Host.waitFor("contact form", () -> shown(main, R.id.valueFullNameEdit));
        ((TextView) main.findViewById(R.id.valueFullNameEdit)).setText("Сидоров Пётр");
        // Row 0 of the ways-to-reach list is filled with the mobile and row 1 with the e-mail, the
        // order the saved fields are checked in below.
        DragSortListView list = main.findViewById(android.R.id.list);
        ((TextView) row(list, 0).findViewById(R.id.contactValue)).setText("+79165550011");
        ((TextView) row(list, 1).findViewById(R.id.contactValue)).setText("sidorov@mail.example");
    }

    @Test
    public void addContactPerson() {
        MainTabScreen main = openCabinet();
        assertEquals("Квартира", ((TextView) main.findViewById(R.id.tvPin)).getText().toString());
        assertEquals("К-60992", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        String page = texts(persons(main));
        // Only a prefix is compared because more rows may follow; passing page as the message
        // prints the actual text on failure.
        assertTrue(page, page.startsWith("[1][Иванов Иван Иванович][2][Иванова Мария Петровна]"));

        fillNewContact(main);
        main.findViewById(R.id.btnSave).performClick();

        // Waiting for the progress frame to go as well as the list to appear ensures the save
        // request has finished before the server is read.
        Host.waitFor("cabinet again", () -> shown(main, R.id.expandableListView) && !shown(main, R.id.progress_frame));
        // Index 2 is the new person, appended after the two seeded ones.
        State.ContactPerson added = contract("60992").contactPersons.get(2);
        assertEquals("Сидоров Пётр", added.name);
        assertEquals("+79165550011", added.mobilephone);
        assertEquals("sidorov@mail.example", added.email);
        // Shown when the cabinet is opened again.
        main.onBackPressed();
        Host.idle();
        main.findViewById(R.id.menuLKItem).performClick();
        // Reopening reloads the list, so the wait is for the adapter to reach three groups rather
        // than only for the list to show.
        Host.waitFor("three persons", () -> shown(main, R.id.expandableListView)
                && ((ExpandableListView) main.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListView persons = main.findViewById(R.id.expandableListView);
        // The group's note holds the person's name.
        assertEquals("Сидоров Пётр", ((GroupCFParent) persons.getExpandableListAdapter().getGroup(2)).getNote());
    }

    @Test
    public void editContactPersonReordersWaysToReach() {
        MainTabScreen main = openCabinet();
        ExpandableListView persons = persons(main);
        // The second person's group row: Мария, with mobile, e-mail and home phone.
        View maria = null;
        // The loop keeps the last matching row; with no match maria stays null and the click below
        // fails the test.
        for (int i = 0; i < persons.getChildCount(); i++) {
            if (texts(persons.getChildAt(i)).equals("[2][Иванова Мария Петровна]")) maria = persons.getChildAt(i);
        }
        maria.findViewById(R.id.cfGroupEdit).performClick();
        Host.waitFor("contact form", () -> shown(main, R.id.valueFullNameView));
        assertEquals("Иванова Мария Петровна", ((TextView) main.findViewById(R.id.valueFullNameView)).getText().toString());
        DragSortListView list = main.findViewById(android.R.id.list);
        // Before the drag, row 2 holds the home phone.
        assertEquals("+74951234567", ((TextView) row(list, 2).findViewById(R.id.contactValue)).getText().toString());

        // The home phone is dragged to the top: it becomes the mobile, the old mobile the home phone.
        list.moveItem(2, 0);
        Host.idle();
        main.findViewById(R.id.btnSave).performClick();
        Host.waitFor("cabinet again", () -> shown(main, R.id.expandableListView) && !shown(main, R.id.progress_frame));
        State.ContactPerson edited = contract("60992").contactPerson("c2");
        assertEquals("+74951234567", edited.mobilephone);
        assertEquals("+79161112233", edited.homephone);
        assertEquals("maria@mail.example", edited.email);
    }

    @Test
    public void financeShowsBalanceAndPayments() {
        MainTabScreen main = openCabinet();
        main.findViewById(R.id.finance).performClick();
        // each object's page asks for its payments: all of them answered
        Host.waitFor("payments", () -> shown(main, R.id.lvPaymentHistory) && !loading(main.findViewById(R.id.content_frame)));
        // The toolbar title confirms the finance screen replaced the cabinet.
        assertEquals(main.getString(R.string.financial_information), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        String page = texts(main.findViewById(R.id.content_frame));
        assertTrue(page, page.startsWith("[Квартира][Баланс][450,00руб.][Дней до блокировки][12][Сумма пополнения][650,00]"));
        ListView payments = main.findViewById(R.id.lvPaymentHistory);
        // The first object has three payments, and row 0 shows its amount formatted with a comma
        // and "руб.".
        assertEquals(3, payments.getCount());
        assertEquals("1500,00 руб.", ((TextView) row(payments, 0).findViewById(R.id.paymentAmount)).getText().toString());
    }

    /** A refused payments request (the session has ended) is reported on the page. */
    @Test
    public void financeReportsARefusedPaymentsRequest() throws Exception {
        MainTabScreen main = openCabinet();
        // Resetting the server ends the session, so the payments request is refused and the page
        // shows the 401 as a toast.
        Host.server().reset();
        main.findViewById(R.id.finance).performClick();
        Host.waitFor("the error", () -> ShadowToast.showedToast("Error 401"));
    }

    /** Replies that come after their screen was left are dropped: the finance page's and the contact form's. */
    @Test
    public void repliesAfterLeavingTheScreenAreDropped() throws Exception {
        MainTabScreen main = openCabinet();
        // The tap and the back press run while the test holds the server state's lock, so the test
        // expects the reply to be handled only after the screen was left.
        synchronized (Host.server().state()) {
            main.findViewById(R.id.finance).performClick();
            Host.idle();
            main.onBackPressed();
            Host.idle();
        }
        // Waiting on the log alone is not enough: answered also gives the reply time to reach the
        // app before the checks.
        answered("GetPaymentsByContract");

        fillNewContact(main);
        synchronized (Host.server().state()) {
            main.findViewById(R.id.btnSave).performClick();
            main.onBackPressed();
            Host.idle();
        }
        answered("InsertCustContact");
        // The insert still reached the server although its reply was dropped by the closed form.
        assertEquals("Сидоров Пётр", contract("60992").contactPersons.get(2).name);
    }

    /** Waits until the server has answered that request and its answer has reached the app. */
    private static void answered(String request) throws InterruptedException {
        // Log entries end with the request name after a slash, so a suffix match finds the request
        // whatever path comes before it.
        Host.waitFor(request, () -> Host.server().log().stream().anyMatch(r -> r.endsWith("/" + request)));
        // The log shows the server's side only; the sleep lets the reply reach the app, and
        // Host.idle then runs what it posted to the main thread.
        Thread.sleep(500);
        Host.idle();
    }

    @Test
    public void tariffsShowOptions() {
        MainTabScreen main = openCabinet();
        main.findViewById(R.id.tarifs).performClick();
        Host.waitFor("tariff", () -> shown(main, R.id.tvNameTariff));
        assertEquals("Тариф \" Квартира Стандарт \". Полная стоимость: 1100,00 рублей",
                ((TextView) main.findViewById(R.id.tvNameTariff)).getText().toString());
        ExpandableListView options = main.findViewById(R.id.expandableListView);
        // Tapping group 0 expands the options; four children are the group row plus its three
        // options.
        options.performItemClick(options.getChildAt(0), 0, 0);
        Host.waitFor("options", () -> options.getChildCount() == 4);
        assertEquals("[Опции][SMS-оповещение,][50,00 руб.][Подключена][Видеоархив 7 дней,][150,00 руб.][Подключена]"
                + "[Страхование имущества,][200,00 руб.][Не подключена]", texts(options));
    }
}
