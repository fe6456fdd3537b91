/*
 * Checks AccountStore's rules on the stored account list. Each test calls AppState.reset() first,
 * because its assertions expect the list to hold only what that test saved. Accounts come from
 * account(), are written with saveAccounts, and are changed by createDefaultAccount,
 * replaceActiveAccount or removeActiveAccount. They are read back with loadAccounts and
 * getActiveAccount, and names() and actives() flatten the result so that a whole list is compared
 * in one assertion.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.AppState;
import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models.ItemAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account list rules the first run rests on: a new default account drops the invalid ones and
 * is the only active one; replacing and removing touch only the active account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void newDefaultAccountDropsInvalidOnesAndIsTheOnlyActive() {
        // Ann and Bea survive and the other four are dropped, so the probes bracket period 1 to 12
        // and cycle 20 to 80: period 0 or 13 and cycle 19 or 81 are rejected. Ann's quote and
        // backslash check that such a name comes back unchanged.
        AccountStore.saveAccounts(Arrays.asList(
                account("Ann \"A\" \\ B", 1, 20, true), account("lowPeriod", 0, 28, true),
                account("highPeriod", 13, 28, false), account("lowCycle", 5, 19, false),
                account("highCycle", 5, 81, false), account("Bea", 12, 80, true)));

        ItemAccount created = AccountStore.createDefaultAccount();
        assertEquals("Default user", created.name);
        assertEquals(Arrays.asList("Ann \"A\" \\ B", "Bea", "Default user"), names(AccountStore.loadAccounts()));
        // Ann and Bea were both saved active, yet both lose the flag, so the new account, appended
        // last, is the only active one.
        assertEquals(Arrays.asList(false, false, true), actives(AccountStore.loadAccounts()));
        assertEquals("Default user", AccountStore.getActiveAccount().name);

        // The unfinished default account (period 0) is itself invalid the next time round.
        assertEquals("Default user 1", AccountStore.createDefaultAccount().name);
        // Only the second default account is present, so the first one, dropped as invalid, does
        // not stay beside it.
        assertEquals(Arrays.asList("Ann \"A\" \\ B", "Bea", "Default user 1"), names(AccountStore.loadAccounts()));
        // Reading the kept account back checks that its period, cycle and start date survive, not
        // just its name.
        ItemAccount first = AccountStore.loadAccounts().get(0);
        assertEquals(1, first.period);
        assertEquals(20, first.cycle);
        assertEquals(1234567890123L, first.startDate);
    }

    @Test
    public void replaceAndRemoveTouchOnlyTheActiveAccount() {
        // B is the only active account and sits between two inactive neighbours, so a write to the
        // wrong slot would show in the order or in the period at index 1.
        AccountStore.saveAccounts(Arrays.asList(account("A", 4, 28, false), account("B", 5, 30, true), account("C", 6, 32, false)));
        ItemAccount replacement = account("B", 7, 35, true);
        AccountStore.replaceActiveAccount(replacement);
        List<ItemAccount> stored = AccountStore.loadAccounts();
        // The names still read A, B, C, so the replacement took B's place rather than being added
        // as a fourth entry.
        assertEquals(Arrays.asList("A", "B", "C"), names(stored));
        assertEquals(7, stored.get(1).period);
        assertEquals(35, AccountStore.getActiveAccount().cycle);

        // Only the last active account goes; with none active nothing goes.
        AccountStore.saveAccounts(Arrays.asList(account("A", 4, 28, true), account("B", 5, 30, false), account("C", 6, 32, true)));
        // A and C are active here: the first removal takes C, the second takes A, and the third
        // finds none active and leaves B.
        AccountStore.removeActiveAccount();
        assertEquals(Arrays.asList("A", "B"), names(AccountStore.loadAccounts()));
        AccountStore.removeActiveAccount();
        assertEquals(Arrays.asList("B"), names(AccountStore.loadAccounts()));
        AccountStore.removeActiveAccount();
        assertEquals(Arrays.asList("B"), names(AccountStore.loadAccounts()));
        // B was saved inactive and is not promoted by the removals, so with no active account
        // getActiveAccount gives null.
        assertFalse(AccountStore.loadAccounts().get(0).active);
        assertTrue(AccountStore.getActiveAccount() == null);
    }

    /**
     * Builds an unsaved account. Every account gets the same start date, 1234567890123, so a
     * stored date can be compared exactly.
     */
    private static ItemAccount account(String name, int period, int cycle, boolean active) {
        ItemAccount account = new ItemAccount();
        account.name = name;
        account.period = period;
        account.cycle = cycle;
        account.startDate = 1234567890123L;
        account.active = active;
        return account;
    }

    /**
     * Collects the names in list order, so an assertion checks both membership and order.
     */
    private static List<String> names(List<ItemAccount> accounts) {
        List<String> names = new ArrayList<>();
        for (ItemAccount account : accounts) {
            names.add(account.name);
        }
        return names;
    }

    /**
     * Collects the active flags in list order, to line up with names().
     */
    private static List<Boolean> actives(List<ItemAccount> accounts) {
        List<Boolean> actives = new ArrayList<>();
        for (ItemAccount account : accounts) {
            actives.add(account.active);
        }
        return actives;
    }
}
