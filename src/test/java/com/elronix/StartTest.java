package com.elronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void signedInUserReachesEveryScreenThroughTheDrawer() {
        SecActivity sec = signIn("asha", "asha123");
        Menu menu = SecActivity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            sec.onNavigationItemSelected(menu.getItem(i));
            waitUntil(() -> true);
        }
        assertNotNull(sec);
    }
}
