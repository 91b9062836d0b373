/*
 * Tests the phone-book number converter and the useful-numbers screen. openConverter opens the
 * converter through the deep-link router and waits until its list is filled or the
 * nothing-to-convert message shows. convert presses the button and picks a mode in the
 * confirmation dialog. The tests check which contacts are offered, the numbers written back in
 * each mode, and that kept numbers are not offered again. They also check that a write refused by
 * the contacts provider ends in an error toast, and that the city chosen on the second screen is
 * still shown when it is reopened.
 */
package com.peltelix.screen.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.R;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.host.Contacts;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class ConvertContactTest extends HostedTest {

    /**
     * This is the exact message the screen shows when no contact needs converting; openConverter
     * also waits on it.
     */
    private static final String NOTHING_TO_CONVERT = "Không có số điện thoại nào trong danh bạ cần chuyển đổi.";

    /** A phone book that refuses every change. */
    public static class ReadOnlyContacts extends Contacts {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Once registered under the contacts authority, this provider makes every update fail,
            // so the app's error path runs.
            throw new UnsupportedOperationException("read-only");
        }
    }

    private static Activity openConverter() {
        Activity home = Host.launch();
        DeepLinkRouter.getInstance().openLink(home, "peltelix://com.peltelix.contact.convert");
        Activity screen = Host.next(home);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Either an adapter on the list or the message ends the wait, within 5000 ms; which of the
        // two happened is left to the caller to check.
        Host.await(() -> list.getAdapter() != null || Host.texts(screen).contains(NOTHING_TO_CONVERT), 5000);
        return screen;
    }

    /** Presses convert and picks the mode: 0 keeps the old number beside the new one, 1 replaces it. */
    private static void convert(Activity screen, int mode) {
        screen.findViewById(R.id.convert_contact_btn).performClick();
        MaterialDialog dialog = Touch.dialog();
        ((RadioGroup) dialog.getCustomView().findViewById(R.id.confirm_cv_contact_radio)).getChildAt(mode).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void oldNumbersAreReplacedInThePhoneBook() {
        Host.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Contacts.install();
        long an = Contacts.add("An", "0123 456 7890");
        long binh = Contacts.add("Bình", "+841661234567");
        long chi = Contacts.add("Chi", "0912345678");
        Activity screen = openConverter();
        assertTrue(Host.texts(screen).containsAll(Arrays.asList("An", "Bình")));
        // A number already in the new format is not offered.
        assertFalse(Host.texts(screen).contains("Chi"));

        convert(screen, 1);
        assertTrue(Host.await(() -> Host.texts(screen).contains("Đã chuyển đổi thành công 2 số điện thoại trong danh bạ."), 5000));
        // Spaces are dropped and the old prefix maps to the new one. For example, 0123 456 7890
        // becomes 0834567890, and +84 166 becomes +84 36 with the rest of the digits kept.
        assertEquals(Collections.singletonList("0834567890"), Contacts.numbers(an));
        assertEquals(Collections.singletonList("+84361234567"), Contacts.numbers(binh));
        assertEquals(Collections.singletonList("0912345678"), Contacts.numbers(chi));
    }

    @Test
    public void keptOldNumbersAreNotOfferedAgainAndARefusedWriteIsReported() {
        Host.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Contacts.install();
        long binh = Contacts.add("Bình", "+841661234567");
        Activity screen = openConverter();
        convert(screen, 0);
        assertTrue(Host.await(() -> Host.texts(screen).contains("Đã chuyển đổi thành công 1 số điện thoại trong danh bạ."), 5000));
        // Mode 0 keeps the old number and adds the converted one after it.
        assertEquals(Arrays.asList("+841661234567", "+84361234567"), Contacts.numbers(binh));
        // Converted already: nothing is left to convert.
        Activity again = openConverter();
        // Once the contact also holds the new number, it is not offered again.
        assertTrue(Host.texts(again).contains(NOTHING_TO_CONVERT));

        Contacts.add("Dũng", "01281234567");
        Activity refused = openConverter();
        // The read-only provider is installed after the screen has loaded its list, so reading
        // succeeds and only the write fails.
        Robolectric.setupContentProvider(ReadOnlyContacts.class, ContactsContract.AUTHORITY);
        convert(refused, 1);
        // The failure is reported as a toast, polled for up to 5000 ms.
        assertTrue(Host.await(() -> "Đã có lỗi xảy ra. Vui lòng thử lại sau.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void usefulNumbersFollowTheChosenCity() {
        Activity home = Host.launch();
        String route = "peltelix://" + ConvertContactFragment2.class.getName();
        DeepLinkRouter.getInstance().openLink(home, route);
        Activity screen = Host.next(home);
        AutoCompleteTextView province = screen.findViewById(R.id.province);
        // The user types and picks the first city the dropdown offers.
        province.setText("Đà");
        // The dropdown is filtered in the background, so the wait ends when typing "Đà" leaves
        // exactly one suggestion.
        assertTrue(Host.await(() -> province.getAdapter().getCount() == 1, 5000));
        // A ListView with the same adapter supplies the parent and row view that the item click
        // listener receives, as when the first suggestion is picked.
        ListView dropdown = new ListView(screen);
        dropdown.setAdapter(province.getAdapter());
        province.getOnItemClickListener().onItemClick(dropdown, province.getAdapter().getView(0, null, dropdown), 0, 0);
        ((ExpandableListView) screen.findViewById(R.id.gridView)).expandGroup(1);
        Host.settle(100);
        assertTrue(Host.texts(screen).contains("02363565656"));

        // Opened again, the screen shows the chosen city.
        DeepLinkRouter.getInstance().openLink(home, route);
        Activity reopened = Host.next(home);
        ((ExpandableListView) reopened.findViewById(R.id.gridView)).expandGroup(1);
        Host.settle(100);
        // The reopened screen names the city and lists its number without any typing, so the
        // choice outlives the screen.
        assertTrue(Host.texts(reopened).containsAll(Arrays.asList("Đà Nẵng", "02363565656")));
    }
}
