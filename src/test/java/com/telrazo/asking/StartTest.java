/*
 * Walks the launch path in one test. It first publishes a question through engine() so the home
 * list has one entry. It then checks that a WelActivity destroyed before its 2-second wait starts
 * nothing. It checks that reaching the last page twice still starts MainActivity only once.
 * Finally it checks that the first tab, labelled 时间, lists that question.
 */
package com.telrazo.asking;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrazo.asking.activity.MainActivity;
import com.telrazo.asking.activity.WelActivity;
import com.telrazo.asking.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends BaseJobTest {

    @Test
    public void launchPagesThroughToTheHomeTabAndItsLists() throws Exception {
        UserModel asker = registerAndLogin("starter1");
        deposit(asker, 20);
        // The question is created directly on the server, so the home tab can show it once loaded.
        engine().ask(asker.getId(), "谁知道附近的好医院", "10", "24", "0", "1", "116.4", "39.9", "2", null, null).execute();

        // leaving the last page within the 2 s opens nothing
        ActivityController<WelActivity> left = Robolectric.buildActivity(WelActivity.class).setup();
        ((ViewPager) left.get().findViewById(R.id.wel_viewpager)).setCurrentItem(2);
        // The activity is destroyed before 2 s pass, so its delayed start must not fire.
        left.pause().stop().destroy();
        idleFor(2000);
        assertNull(nextStarted(left.get()));

        WelActivity wel = start(WelActivity.class);
        ViewPager pager = wel.findViewById(R.id.wel_viewpager);
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        idleFor(2000);
        // After the wait, WelActivity finishes itself as well as starting MainActivity.
        assertTrue(wel.isFinishing());
        Intent toMain = nextStarted(wel);
        assertNull(nextStarted(wel));
        MainActivity main = start(MainActivity.class, toMain);

        ViewGroup indicator = main.findViewById(R.id.main_fragment_indicator);
        assertEquals("时间", ((TextView) indicator.getChildAt(0)).getText().toString());
        final ListView list = main.findViewById(R.id.lv_listview_data);
        // The anonymous Callable waits for the one published question to be loaded.
        idleUntil("the newest questions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // getView with a null convertView builds the row directly from the adapter, without the
        // list laying it out.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.ask_list_item_content).endsWith("谁知道附近的好医院"));
    }
}
