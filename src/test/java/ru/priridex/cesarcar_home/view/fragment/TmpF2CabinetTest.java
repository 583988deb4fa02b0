package ru.priridex.cesarcar_home.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import ru.priridex.cesar.home.testing.AppTest;
import ru.priridex.cesar.home.testing.Host;
import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.view.activity.CarStartJobsTest;
import ru.priridex.cesarcar_home.view.activity.MainTabScreen2;

public class TmpF2CabinetTest extends AppTest {
    @Before
    public void newProcess() throws Exception { CarStartJobsTest.newCarProcess(); }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void cabinet() throws Exception {
        MainTabScreen2 main = CarStartJobsTest.carLogIn();
        for (int pos : new int[]{3, 4, 5, 13}) {
            CarStartJobsTest.drawerRow(main, pos);
            for (int i = 0; i < 30; i++) { Host.advance(200); Host.idle(); }
            Host.waitFor("x", () -> true);
            System.out.println("F2POS " + pos + " " + main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            System.out.println("F2TEXT " + pos + " " + texts(main.findViewById(R.id.content_frame)) + " title=" + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
            Host.screenshot(main, "f2-" + pos);
        }
    }
}
