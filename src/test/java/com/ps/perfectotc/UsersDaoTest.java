package com.ps.perfectotc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ps.perfectotc.Dao.UsersDao;
import com.ps.perfectotc.Entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsersDaoTest {

    @Test
    public void keepsOneUserReadAndUpdatedByDevice() {
        UsersDao dao = new UsersDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.insertUser("Old", "old@example.com", "9000000000", "D0", "B0", "L0", "DEVICE0", "0", "2026-01-01", "2026-01-01 10:00:00"));
        assertTrue(dao.insertUser("Asha", "asha@example.com", "9876543210", "North", "BR01", "DL100", "DEVICE1", "0", "2026-12-01", "2026-12-01 09:30:00"));
        assertNull(dao.readUser("DEVICE0"));
        User user = dao.readUser("DEVICE1");
        assertEquals("9876543210", user.getUserMobile());
        assertEquals("North", user.getDivisionCode());
        assertEquals("BR01", user.getBranchCode());
        assertEquals("DL100", user.getDealerCode());

        assertTrue(dao.updateUser("Asha R", "asha@example.com", "9876543210", "South", "BR02", "DL200", "DEVICE1", "1", "2026-12-01", "2026-12-01 09:30:00"));
        user = dao.readUser("DEVICE1");
        assertEquals("Asha R", user.getUserName());
        assertEquals("South", user.getDivisionCode());
        assertEquals("BR02", user.getBranchCode());
        assertEquals("DL200", user.getDealerCode());
        assertEquals("1", user.getValidity());
    }
}
