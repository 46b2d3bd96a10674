package com.wellarix.bodyfatscale.module.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.other.UserEntity;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.storage.UserInfoStore;
import com.wellarix.bodyfatscale.testutil.FakeScale;
import com.wellarix.bodyfatscale.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleConnectTest {

    private FakeScale scale;
    private HomeActivity home;

    @Before
    public void setUp() {
        scale = new FakeScale();
        UserInfoStore.saveUserInfo(new UserEntity("u1", "小王", "1990-01-01", 1, 175, 70.0, ""));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String state() {
        return ((TextView) home.findViewById(R.id.tv_ble_icon)).getText().toString();
    }

    @Test
    public void homeFindsConnectsAndSyncsTheUser() {
        scale.idleFor(5000);
        assertTrue(scale.isConnected());
        assertEquals(FakeScale.ADDRESS, PreferenceHelper.getDefault(home, "save_device_address_key", ""));
        System.out.println(state() + " " + scale.writtenHex());
        String user = String.format("0101%02XAF02BC01E4", AppUtils.calculateAge("1990-01-01"));
        assertTrue(scale.writtenHex().contains("A5FA0C00" + user));
    }
}
